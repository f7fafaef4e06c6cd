/*
 * Receives the privacy choice after the dialog has already dismissed itself.
 */
package app.ui.core.dialog.privacy.view

interface PrivacyDialogListener {
    fun onAgree()
    fun onDisagree()
}
