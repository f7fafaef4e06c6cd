package app.net

import com.zxhdj.qwhsj.ashdj.MyApplication
import com.zz.callshow.fireglare.R
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/**
 * The one Retrofit client (also ApiClient, StarApi, ProtocolApi, ProtocolRequest). The Int picks the
 * server: 2 app config / agreements / feedback / photo effects, 3 star signs, 4 videos; all of them
 * live under the string resource server_url.
 */
class RetrofitClient(type: Int) {

    @PublishedApi
    internal val retrofit: Retrofit = Retrofit.Builder()
        .baseUrl(baseUrl(type))
        .client(okHttpClient)
        .addConverterFactory(GsonConverterFactory.create())
        .build()

    inline fun <reified T : Any> createService(): T = retrofit.create(T::class.java)

    fun apiService(): ApiService = createService()
    fun getService(): ApiService = createService()
    fun create(): ApiService = createService()
    fun createCall(): ApiService = createService()
    fun build(): ApiService = createService()

    companion object {
        // One client is shared by all instances, so every server reuses its connection pool.
        val okHttpClient = OkHttpClient()

        // Example: type 3 yields server_url + "star/", while 2 or any unknown type yields "app/".
        fun baseUrl(type: Int): String =
            MyApplication.getContext().getString(R.string.server_url) + when (type) {
                3 -> "star/"
                4 -> "video/"
                else -> "app/"
            }
    }
}
