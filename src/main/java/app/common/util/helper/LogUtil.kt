package app.common.util.helper

import android.util.Log

/** Debug log under one tag; also reached as LogUtils. */
object LogUtil {
    private const val TAG = "CallShow"
    fun log(message: String) = Log.d(TAG, message)
    fun d(message: String) = Log.d(TAG, message)
    fun i(message: String) = Log.i(TAG, message)
    /**
     * A null message is logged as the text "null".
     */
    fun e(message: String?) = Log.e(TAG, message.toString())
}
