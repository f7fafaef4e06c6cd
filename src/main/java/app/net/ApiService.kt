package app.net

import com.data.api.bean.VideoResponse
import com.data.module.bean.SubDataResponse
import com.data.remote.bean.ConfigRequest
import com.data.remote.bean.ConfigResult
import com.shared.data.model.FeedbackRequest
import com.star.fortune.bean.StarResponse
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.QueryMap

/** Everything the app asks its servers (also UpdateApi). */
interface ApiService {
    /** A column and its sub-columns: a (token), id, px, ps, tc. */
    @GET("columns")
    suspend fun fetch(@QueryMap params: Map<String, @JvmSuppressWildcards Any>): SubDataResponse

    /** One page (px, size ps) of a column's videos. */
    @GET("videos")
    suspend fun getVideoList(@QueryMap params: Map<String, @JvmSuppressWildcards Any>): VideoResponse

    /** The fortune of star sign "astroid". */
    @GET("fortune")
    suspend fun getFortune(@QueryMap params: Map<String, @JvmSuppressWildcards Any>): StarResponse

    /** The agreement URL list. */
    @GET("protocols")
    suspend fun fetch(): BaseResponse<List<ProtocolItem?>?>

    /**
     * The same GET protocols request as the no-argument fetch; either name may be called.
     */
    @GET("protocols")
    suspend fun getProtocols(): BaseResponse<List<ProtocolItem?>?>

    @POST("config")
    suspend fun updateStatus(@Body request: ConfigRequest): BaseResponse<ConfigResult>

    @POST("feedback")
    suspend fun requestFeedback(@Body request: FeedbackRequest): BaseResponse<String>

    /** A photo effect; data is the Base64 of the resulting image. */
    @FormUrlEncoded
    @POST("effect")
    fun effect(
        @Field("type") type: Int,
        @Field("image") image: String,
        @Field("image2") image2: String,
        @Field("name") name: String,
        @Field("age") age: Int,
        @Field("style") style: String
    ): Call<BaseResponse<String>>
}
