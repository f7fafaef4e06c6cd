package common.widget.base.dialog

import android.app.Activity

/** Asks before the agreement is revoked. */
class VideoTitleAdapter(activity: Activity) : ConfirmDialog(activity, 3) {
    interface Listener : ConfirmDialog.Listener
}
