/*
 * Builds a fixed-width confirm dialog whose title and text depend on type, and sends the confirm
 * button to an optional callback before closing.
 */
package app.dialog.call.view

import android.app.Activity
import android.app.Dialog
import android.os.Bundle
import android.view.ViewGroup
import android.widget.TextView
import com.zz.callshow.fireglare.R

/**
 * Confirms setting the video as the call show (type 0), or, type 1, the guide shown when a
 * permission was refused; confirm calls the listener, both buttons close the dialog.
 */
class SetCallDialog @JvmOverloads constructor(activity: Activity, private val type: Int = 0) :
    Dialog(activity, R.style.DialogTheme) {

    private var callback: Callback? = null

    /**
     * Read at click time, so it may be set before or after show; when none is set, confirm only
     * closes the dialog.
     */
    fun setOnConfirmListener(callback: Callback) {
        this.callback = callback
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_set_call)
        // 80% of the screen width, set after setContentView: on a 1080-px-wide screen the dialog
        // is 864 px wide, and its height wraps the content.
        window?.setLayout(
            (context.resources.displayMetrics.widthPixels * 0.8f).toInt(),
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
        val title = findViewById<TextView>(R.id.tv_set_call_title)
        val content = findViewById<TextView>(R.id.tv_set_call_content)
        // Only type 1 gives the permission text; every other value, the default 0 included, gives
        // the confirm text.
        if (type == 1) {
            title.text = "权限未开启"
            content.text = "未获得所需权限，请在系统设置中开启后再设置来电秀"
        } else {
            title.text = "设为来电秀"
            content.text = "确定将此视频设为来电秀吗？"
        }
        findViewById<TextView>(R.id.tv_set_call_cancel).setOnClickListener { dismiss() }
        findViewById<TextView>(R.id.tv_set_call_sure).setOnClickListener {
            callback?.onConfirm()
            dismiss()
        }
    }

    interface Callback {
        fun onConfirm()
    }
}
