package common.widget.base.dialog

import android.app.Activity
import android.app.Dialog
import android.widget.TextView
import com.zz.callshow.fireglare.R

/**
 * A yes/no question of the settings screen; type 0 cancel account, 1 cancel account (second ask),
 * 2 clear cache, 3 revoke the agreement. "Sure" closes it and calls the listener, "cancel" only
 * closes it.
 */
open class ConfirmDialog(activity: Activity, type: Int) : Dialog(activity, R.style.DialogTheme) {
    /**
     * With no listener set, "Sure" only closes the dialog.
     */
    private var listener: Listener? = null

    init {
        setContentView(R.layout.dialog_settings_confirm)
        // Any type other than 0 to 2 falls through to the revoke texts.
        val texts = when (type) {
            0 -> R.string.settings_cancel_account_title to R.string.settings_cancel_account_content
            1 -> R.string.settings_cancel_account_title to R.string.settings_cancel_account_again
            2 -> R.string.settings_clear_cache_title to R.string.settings_clear_cache_content
            else -> R.string.settings_revoke_title to R.string.settings_revoke_content
        }
        findViewById<TextView>(R.id.tv_confirm_title).setText(texts.first)
        findViewById<TextView>(R.id.tv_confirm_content).setText(texts.second)
        findViewById<TextView>(R.id.tv_confirm_cancel).setOnClickListener { dismiss() }
        findViewById<TextView>(R.id.tv_confirm_sure).setOnClickListener {
            // The dialog closes first, then the listener runs.
            dismiss()
            listener?.onClick()
        }
    }

    fun setListener(listener: Listener) {
        this.listener = listener
    }

    interface Listener {
        fun onClick()
    }
}
