package app.ui.core.dialog.privacy.view

import android.app.Activity
import android.app.Dialog
import android.widget.TextView
import app.web.WebLauncher
import com.zz.callshow.fireglare.R

/**
 * First-run consent: the two links open the user agreement and privacy policy pages, the buttons
 * report the choice to the listener. It cannot be cancelled, so one of the two must be chosen.
 */
object PrivacyDialog {
    fun show(activity: Activity, listener: PrivacyDialogListener) {
        val dialog = Dialog(activity, R.style.DialogTheme)
        dialog.setContentView(R.layout.dialog_privacy)
        dialog.setCancelable(false)
        dialog.findViewById<TextView>(R.id.tv_privacy_user).setOnClickListener {
            // The links leave the dialog showing, so consent is still needed on return.
            WebLauncher.open(activity, "user_agreement", "用户协议", 1)
        }
        dialog.findViewById<TextView>(R.id.tv_privacy_policy).setOnClickListener {
            WebLauncher.open(activity, "privacy_agreement", "隐私协议", 1)
        }
        dialog.findViewById<TextView>(R.id.agree).setOnClickListener {
            // Dismissed before the listener runs, so a listener that finishes the activity leaves
            // no dialog window behind.
            dialog.dismiss()
            listener.onAgree()
        }
        dialog.findViewById<TextView>(R.id.disagree).setOnClickListener {
            dialog.dismiss()
            listener.onDisagree()
        }
        dialog.show()
    }
}
