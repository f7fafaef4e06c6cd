/*
 * A confirmation dialog whose behaviour depends on type. For type 1 it shows save-to-album success
 * text, and its confirm button notifies the listener before dismissing. Other types only dismiss.
 * It also shows a banner in fl_ac through showBanner.
 */
package app.dialog

import android.app.Activity
import android.widget.FrameLayout
import android.widget.TextView
import com.zz.callshow.fireglare.R
import app.common.showBanner
import app.base.BaseDialog

/**
 * The !! makes a null activity throw at construction, so activity is non-null wherever bindViews
 * reads it.
 */
class SaveSuccessDialog(val activity: Activity?, val type: Int) : BaseDialog(activity!!) {

    var listener: OnConfirmListener? = null

    fun setOnConfirmListener(listener: OnConfirmListener) {
        this.listener = listener
    }

    override fun getLayoutId(): Int = R.layout.dialog_video_title

    override fun getWidthRatio(): Float = 0.8f

    override fun bindViews() {
        if (type == 1) {
            var titleView = findViewById<TextView>(R.id.tv_title)
            titleView.text = "保存成功"

            var contentView = findViewById<TextView>(R.id.tv_content)
            contentView.text = "已成功保存至相册"
        }

        findViewById<TextView>(R.id.tv_rxrh_tip_sure).setOnClickListener {
            when (type) {
                1 -> {
                    listener?.onConfirm()
                }
            }

            dismiss()
        }

        activity?.let {
            var flAc = findViewById<FrameLayout>(R.id.fl_ac)
            it.showBanner(flAc)
        }

    }

    override fun bindExtras(): Void? = null

    override fun initExtras(): Void? = null

    interface OnConfirmListener {
        fun onConfirm()
    }
}
