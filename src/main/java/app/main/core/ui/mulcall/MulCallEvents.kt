package app.main.core.ui.mulcall

/**
 * Event-bus messages of the mock call. A State is the task's state; Summary and Report carry the
 * call to show (caller, number, ring, vibration, style) under the task id.
 */
object MulCallEvents {

    /**
     * Sealed, so a when over State covers Idle, Refresh, Active and Waiting.
     */
    sealed class State

    object Idle : State()

    object Refresh : State()

    class Active(val id: Int) : State()

    class Waiting(val id: Int) : State()

    class Summary(val id: Int, val people: String, val number: String, val ring: Boolean, val shock: Boolean, val style: Int)

    /**
     * Same fields as Summary; MulCallScheduler handles both the same way.
     */
    class Report(val id: Int, val people: String, val number: String, val ring: Boolean, val shock: Boolean, val style: Int)
}
