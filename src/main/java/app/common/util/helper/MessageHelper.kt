package app.common.util.helper

import android.widget.Toast
import com.zxhdj.qwhsj.ashdj.MyApplication

/** Short toasts; the toast helpers of the other screens (ToastUtil, ToastUtils, ToastHelper, ...) point here. */
object MessageHelper {
    /**
     * The application context lets any caller toast. Call from a thread with a Looper.
     */
    fun showMessage(message: String) = Toast.makeText(MyApplication.getContext(), message, Toast.LENGTH_SHORT).show()
    fun show(message: String) = showMessage(message)
    fun showToast(message: String) = showMessage(message)
}
