package client.remote.config

import app.net.RetrofitClient
import app.sdk.core.ResultCallback
import com.data.remote.bean.ConfigRequest
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

abstract class ConfigCallback : ResultCallback

/**
 * Reads one value (e.g. the app key "lxzswl") of app [appSource] from the config server and hands
 * it to the callback on the main thread. Also called as AppSdk.request.
 */
object ConfigLoader {
    fun fetch(appSource: String, debug: Boolean, configKey: String, callback: ResultCallback) {
        // Launched on Dispatchers.Main, so the callback always runs on the main thread.
        CoroutineScope(Dispatchers.Main).launch {
            val value = try {
                val request = ConfigRequest()
                request.appSource = appSource
                request.configKey = configKey
                RetrofitClient(2).create().updateStatus(request).data.configValue
            } catch (e: Exception) {
                // Any exception during the request reaches the callback as a null value, never as
                // a thrown error.
                null
            }
            callback.onResult(value)
        }
    }

    fun request(appSource: String, debug: Boolean, configKey: String, callback: ResultCallback) =
        fetch(appSource, debug, configKey, callback)
}
