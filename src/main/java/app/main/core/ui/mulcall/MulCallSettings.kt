package app.main.core.ui.mulcall

import app.common.util.helper.Prefs

/**
 * The mock-call task: whether one is set, its delay in seconds (time), delay and id are kept in
 * the app store; the state lives as long as the process, like the waiting task itself.
 */
object MulCallSettings {

    /**
     * Not stored: after a restart it reads Idle while the stored enabled flag may still be true.
     */
    private var state: MulCallEvents.State = MulCallEvents.Idle

    fun isEnabled(): Boolean = Prefs.getBoolean("mulcall_enabled")

    fun setEnabled(enabled: Boolean) = Prefs.put("mulcall_enabled", enabled)

    fun getState(): MulCallEvents.State = state

    fun setState(state: MulCallEvents.State) {
        this.state = state
    }

    /**
     * Reads 0 when never set.
     */
    fun getTime(): Int = Prefs.getInt("mulcall_time")

    fun setTime(time: Int) = Prefs.put("mulcall_time", time)

    fun setDelay(delay: Int) = Prefs.put("mulcall_delay", delay)

    fun getId(): Int = Prefs.getInt("mulcall_id")

    fun setId(id: Int) = Prefs.put("mulcall_id", id)
}
