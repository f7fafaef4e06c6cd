package common.widget.base.dialog

import android.app.Activity

/** Asks before the agreement is revoked. */
class RevokeAgreementDialog(activity: Activity) : ConfirmDialog(activity, 3) {
    /**
     * Lets callers name RevokeAgreementDialog.Listener. Type 3 selects the revoke texts.
     */
    interface Listener : ConfirmDialog.Listener
}
