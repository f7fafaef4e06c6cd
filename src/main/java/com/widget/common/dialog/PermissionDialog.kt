package com.widget.common.dialog

import android.app.Activity
import android.widget.TextView
import app.base.BaseDialog
import com.zz.callshow.fireglare.R

/**
 * Says why a permission is about to be asked for (type 2 camera, any other type storage); "允许"
 * closes it and runs the confirm listener, which makes the system request, and "取消" only closes it.
 */
class PermissionDialog(val activity: Activity, val type: Int) : BaseDialog(activity) {
    private var listener: OnConfirmListener? = null

    override fun layoutId(): Int = R.layout.dialog_lose_permissions

    override fun getWidthRatio(): Float = 0.8f

    override fun initView() {
        // Only type 2 shows the camera text. Every other value shows the storage text.
        findViewById<TextView>(R.id.tv_lose_permissions_title).text = if (type == 2) "需要相机权限" else "需要存储权限"
        findViewById<TextView>(R.id.tv_lose_permissions_details).text =
            if (type == 2) "拍摄衣服照片需要使用相机" else "选择和保存照片需要访问手机存储"
        findViewById<TextView>(R.id.tv_lose_permissions_sure).text = "允许"
        findViewById<TextView>(R.id.tv_lose_permissions_sure).setOnClickListener {
            // The dialog closes before onConfirm runs, so the listener can open the system request
            // next.
            dismiss()
            // With no listener set, "允许" only closes the dialog.
            listener?.onConfirm()
        }
        // Cancel never calls the listener.
        findViewById<TextView>(R.id.tv_lose_permissions_cancel).setOnClickListener { dismiss() }
    }

    fun setOnConfirm(onConfirmListener: OnConfirmListener) {
        listener = onConfirmListener
    }

    interface OnConfirmListener {
        fun onConfirm()
    }
}
