package client.ui.widget.dialog

import android.app.Activity
import android.widget.TextView
import app.base.BaseDialog
import com.zz.callshow.fireglare.R

/**
 * Says why a permission is needed before the system asks: type 2 the camera, other types storage.
 * Confirming dismisses the dialog and calls the listener, which makes the request.
 */
class PermissionRequestDialog(activity: Activity, private val type: Int) : BaseDialog(activity) {
    private var listener: OnConfirmListener? = null

    override fun getLayoutId(): Int = R.layout.dialog_permission_request

    override fun getWidthRatio(): Float = 0.8f

    override fun bindViews() {
        // Every type other than 2 gets the storage wording, in both the title and the content.
        val what = if (type == 2) "相机" else "存储"
        findViewById<TextView>(R.id.tv_permission_request_title).text = "需要${what}权限"
        findViewById<TextView>(R.id.tv_permission_request_content).text =
            if (type == 2) "拍摄衣服照片需要使用相机" else "读取和保存图片、视频需要使用存储"
        findViewById<TextView>(R.id.tv_permission_request_cancel).setOnClickListener { dismiss() }
        findViewById<TextView>(R.id.tv_permission_request_sure).setOnClickListener {
            // The dialog is dismissed before the listener runs, so it is gone when the request
            // starts.
            dismiss()
            // With no listener set, confirming only closes the dialog.
            listener?.onConfirm()
        }
    }

    fun setOnConfirmListener(listener: OnConfirmListener) {
        this.listener = listener
    }

    /**
     * Same as setOnConfirmListener.
     */
    fun setOnConfirm(listener: OnConfirmListener) = setOnConfirmListener(listener)

    fun interface OnConfirmListener {
        fun onConfirm()
    }
}
