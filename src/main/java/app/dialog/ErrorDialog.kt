/*
 * A BaseDialog with a width ratio of 0.8 and the dialog_call_option layout. Its bt_cancle button
 * only dismisses it, and it has no extras.
 */
package app.dialog

import android.annotation.SuppressLint
import android.content.Context
import android.widget.TextView
import com.zz.callshow.fireglare.R
import app.base.BaseDialog

class ErrorDialog(context: Context) : BaseDialog(context) {
    override fun getLayoutId(): Int = R.layout.dialog_call_option

    override fun getWidthRatio(): Float = 0.8f

    @SuppressLint("SetTextI18n")
    override fun bindViews() {
        findViewById<TextView>(R.id.bt_cancle).setOnClickListener {
            dismiss()
        }
    }

    override fun initExtras(): Void? = null

    override fun bindExtras(): Void? = null
}
