/*
 * Wraps API calls so thrown exceptions become ApiResult.Error, and checks for a usable connection
 * through the application context. NetworkUtils exposes both top-level functions as members that
 * simply delegate to them.
 */
package app.click

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Build
import com.zxhdj.qwhsj.ashdj.MyApplication as App
import com.app.data.model.ApiResult
import kotlinx.coroutines.CancellationException

/**
 * Turns any thrown Exception into ApiResult.Error so callers only branch on the result type; a
 * cancellation still cancels the caller.
 */
suspend fun <T> safeApiCall(block: suspend () -> ApiResult<T>): ApiResult<T> {
    return try {
        block()
    } catch (e: CancellationException) {
        throw e
    } catch (e: Exception) {
        ApiResult.Error(e)
    }
}



fun isNetworkAvailable(): Boolean {
    val context = App.getContext()
    val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager?
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
        if (cm == null) return false
        // With no active network the capabilities are null, which gives false. Only Wi‑Fi,
        // cellular and Ethernet transports count, and any other transport reports false.
        val activeNetwork = cm.activeNetwork
        val networkCapabilities = cm.getNetworkCapabilities(activeNetwork)
        return if (networkCapabilities != null) {
            networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)
                    || networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)
                    || networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET)
        } else false
    } else {
        if (cm == null) return false
        // Older releases use NetworkInfo types, where only Wi‑Fi or mobile count, so Ethernet
        // reads as unavailable on this path.
        val aNetworkInfo = cm.activeNetworkInfo
        return (aNetworkInfo != null && (aNetworkInfo.type == ConnectivityManager.TYPE_WIFI || aNetworkInfo.type == ConnectivityManager.TYPE_MOBILE))
    }
}

object NetworkUtils {
    suspend fun <T> safeCall(block: suspend () -> ApiResult<T>): ApiResult<T> = safeApiCall(block)
    /**
     * The full package name is needed because this member's name shadows the top-level function,
     * and an unqualified call would recurse into itself.
     */
    fun isNetworkAvailable(): Boolean = app.click.isNetworkAvailable()
}
