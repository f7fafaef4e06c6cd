/*
 * Persists the user's terms-agreement flag in the "app_config" preferences; reads default to false
 * until setAgreed(true) has run.
 */
package app.common

import client.storage.local.prefs.SharedPrefs

object AgreementPrefs {
    fun setAgreed(isAgreed: Boolean) {
        SharedPrefs.getInstance("app_config")
            .put("agreement_status", isAgreed)
    }

    /** Check if user has agreed to terms */
    fun isAgreed(): Boolean = SharedPrefs.getInstance("app_config")
        .getBoolean("agreement_status", false)
}
