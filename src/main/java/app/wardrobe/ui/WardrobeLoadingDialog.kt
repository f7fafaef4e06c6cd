package app.wardrobe.ui

import android.app.Activity
import android.app.Dialog
import android.widget.ProgressBar

/**
 * Loading spinner; the load-finish block runs when the dialog is dismissed.
 */
class WardrobeLoadingDialog(activity: Activity) : Dialog(activity) {
    init {
        setContentView(ProgressBar(activity))
    }

    /**
     * Replaces any dismiss listener; the block runs on every dismiss, including a back press.
     */
    fun setOnLoadFinish(block: () -> Unit) = setOnDismissListener { block() }
}
