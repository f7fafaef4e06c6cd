/*
 * Builds the whole dialog in init from its arguments. mustUpdate controls three things at once:
 * whether back or outside taps close the dialog, whether the cancel button is visible, and whether
 * "update" closes the dialog before opening the URL.
 */
package common.widget.base.dialog

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.TextView
import com.zz.callshow.fireglare.R

/**
 * A newer version: its name and notes; "update" opens the download address. A required update
 * cannot be dismissed.
 */
class UpdateInfo(activity: Activity, version: String, body: String, url: String, mustUpdate: Boolean) :
    Dialog(activity, R.style.DialogTheme) {

    init {
        setContentView(R.layout.dialog_settings_update)
        setCancelable(!mustUpdate)
        findViewById<TextView>(R.id.tv_update_version).text = "V $version"
        findViewById<TextView>(R.id.tv_update_body).text = body
        val cancel = findViewById<TextView>(R.id.tv_update_cancel)
        cancel.visibility = if (mustUpdate) View.GONE else View.VISIBLE
        cancel.setOnClickListener { dismiss() }
        findViewById<TextView>(R.id.tv_update_sure).setOnClickListener {
            // For a required update, the dialog stays up behind the browser, so returning to the
            // app still shows it.
            if (!mustUpdate) dismiss()
            activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
        }
    }
}
