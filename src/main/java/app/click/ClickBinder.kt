/*
 * Turns view clicks into callbacks. Every bind variant ends in bindClick, which subscribes to
 * RxView clicks and drops any click within two seconds of the last accepted one. Lambda and
 * Listener variants are wrapped in an OnPickListener, whose onPick calls all four handler methods
 * in turn.
 */
package app.click

import android.view.View
import com.jakewharton.rxbinding.view.RxView
import java.util.concurrent.TimeUnit

object ClickBinder {
    private var listener: OnPickListener? = null
    val instance get() = this

    fun bindClick(view: View, onEvent: OnPickListener) {
        // throttleFirst passes the first click, then ignores clicks for two seconds. For example,
        // taps at 0s, 1s and 2.5s fire twice.
        RxView.clicks(view)
            .throttleFirst(2, TimeUnit.SECONDS)
            .subscribe {
                onEvent.onPick()
            }
    }

    fun bind(view: View, onEvent: OnPickListener) { bindClick(view, onEvent) }
    /**
     * Listener has only onClick, so it is adapted through the lambda overload.
     */
    fun bind(view: View, onEvent: Listener) { bindClick(view) { onEvent.onClick() } }
    fun bind(view: View, onClick: () -> Unit) { bindClick(view, onClick) }
    fun onClick(view: View, block: () -> Unit) { bindClick(view, block) }
    fun setClickListener(view: View, onEvent: OnPickListener) { bindClick(view, onEvent) }
    fun bindClick(view: View, block: () -> Unit) {
        bindClick(view, object : OnPickListener {
            override fun onPick() = block()
        })
    }

    /** Callers name the handler onPick, onClick, onEventClick, onAction or onViewClick; the ones not overridden do nothing. */
    interface OnPickListener : Listener {
        /**
         * Calls the four handlers in a fixed order. Overriding onPick replaces all of them.
         */
        fun onPick() {
            onClick(); onEventClick(); onAction(); onViewClick()
        }
        override fun onClick() {}
        fun onEventClick() {}
        fun onAction() {}
        fun onViewClick() {}
    }

    interface OnViewClick : OnPickListener

    interface Listener {
        fun onClick()
    }

    interface OnClickListener : Listener
    interface OnClick : Listener
}
