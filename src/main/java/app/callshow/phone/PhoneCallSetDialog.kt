/*
 * Dialog with the dialog_phone_call_set layout and a width ratio of 0.8. Its open button calls the
 * listener and then dismisses, while its close icon only dismisses.
 */
package app.callshow.phone

import android.content.Context
import android.widget.ImageView
import android.widget.TextView
import app.base.BaseDialog
import com.zz.callshow.fireglare.R

class PhoneCallSetDialog(context: Context) : BaseDialog(context) {

    /**
     * May stay null, in which case the open button just dismisses the dialog.
     */
    var listener: OnCallSetListener? = null

    override fun getWidthRatio(): Float {
        return 0.8F
    }

    override fun getLayoutId(): Int {
        return R.layout.dialog_phone_call_set
    }

    override fun getThemeRes(): Int? {
        return null
    }

    override fun getAnimationStyle(): Int? {
        return null
    }

    override fun onCreate() {
        findViewById<TextView>(R.id.tv_phone_call_set_open).setOnClickListener {
            listener?.onCallSet()
            dismiss()
        }
        findViewById<ImageView>(R.id.iv_phone_call_set_close).setOnClickListener {
            dismiss()
        }
    }

    interface OnCallSetListener {

        fun onCallSet()
    }
}
