/*
 * Wraps one Retrofit call to the effect endpoint behind four entry points. Each entry point takes
 * the same request fields and differs only in the callback interface it adapts. Every entry point
 * goes through request, which passes a response with code 200 and non-empty data to the success
 * lambda. Anything else, including a network failure, goes to the fail lambda.
 */
package com.module.feature.picture.api

import app.net.BaseResponse
import app.net.RetrofitClient
import com.feature.common.image.api.SaveListener
import com.picture.compose.module.core.ComposeCallback
import core.feature.photo.network.api.DialogCallback
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * For each request, exactly one of these two methods is called, and it is called once.
 */
interface RequestCallback {
    fun onFail()
    fun onSuccess(response: String)
}

/**
 * The photo-effect request of the effect screens:
 * sends effect [type], one or two Base64 images, an effect name or [style] and a target [age], and
 * calls back, off the main thread, with the Base64 of the image the server made.
 */
class EffectRequest {

    fun send(type: Int, image: String, image2: String, name: String, age: Int, style: String, callback: RequestCallback) =
        request(type, image, image2, name, age, style, { callback.onSuccess(it) }, { callback.onFail() })

    fun save(type: Int, image: String, image2: String, name: String, age: Int, style: String, callback: SaveListener) =
        request(type, image, image2, name, age, style, { callback.onSuccess(it) }, { callback.onFinish() })

    fun create(type: Int, image: String, image2: String, name: String, age: Int, style: String, callback: DialogCallback) =
        request(type, image, image2, name, age, style, { callback.onConfirm(it) }, { callback.onCancel() })

    fun compose(type: Int, image: String, image2: String, name: String, age: Int, style: String, callback: ComposeCallback) =
        request(type, image, image2, name, age, style, { callback.onSuccess(it) }, { callback.onFailure() })

    private fun request(
        type: Int, image: String, image2: String, name: String, age: Int, style: String,
        onSuccess: (String) -> Unit, onFail: () -> Unit
    ) {
        // A new RetrofitClient and service are built for every request. enqueue makes the call
        // asynchronous, so request returns before either callback runs.
        RetrofitClient(2).create().effect(type, image, image2, name, age, style)
            .enqueue(object : Callback<BaseResponse<String>> {
                override fun onResponse(call: Call<BaseResponse<String>>, response: Response<BaseResponse<String>>) {
                    val result = response.body()
                    // A null body (Retrofit gives one on a non-2xx status), a code other than 200,
                    // or null or empty data all count as failure. For example, code 200 with data
                    // "" calls onFail.
                    if (result != null && result.code == 200 && !result.data.isNullOrEmpty()) {
                        onSuccess(result.data)
                    } else {
                        onFail()
                    }
                }

                override fun onFailure(call: Call<BaseResponse<String>>, t: Throwable) {
                    onFail()
                }
            })
    }
}
