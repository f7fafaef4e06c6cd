/*
 * A dialog whose confirm button finishes the owning activity and then dismisses itself.
 */
package app.dialog

import android.app.Activity
import android.widget.TextView
import com.zz.callshow.fireglare.R
import app.base.BaseDialog

class SuccessDialog(private val activity: Activity) : BaseDialog(activity) {
    override fun getLayoutId(): Int = R.layout.dialog_success

    override fun getWidthRatio(): Float = 0.8f

    override fun bindViews() {
        findViewById<TextView>(R.id.tv_successfully_saved_sure).setOnClickListener {
            // dismiss still runs after this, because finish only schedules the activity's close.
            activity.finish()
            dismiss()
        }
    }

    override fun bindExtras(): Void? = null

    override fun initExtras(): Void? = null
}
