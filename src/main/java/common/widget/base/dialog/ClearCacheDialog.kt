package common.widget.base.dialog

import android.app.Activity

/** Asks before the cache is cleared. */
class ClearCacheDialog(activity: Activity) : ConfirmDialog(activity, 2) {
    /**
     * Lets callers name ClearCacheDialog.Listener. Type 2 selects the clear-cache texts.
     */
    interface Listener : ConfirmDialog.Listener
}
