package app.click

import android.view.View
import com.jakewharton.rxbinding.view.RxView
import java.util.concurrent.TimeUnit

object ClickBinder {
    private var listener: OnPickListener? = null

    /**
     * Clicks on view reach onEvent.onPick through the two chained stream steps below, one of which
     * takes a 2-second window.
     */
    fun bindClick(view: View, onEvent: OnPickListener) {
        RxView.clicks(view)
            .방널ㄝㄝゐ(2, TimeUnit.SECONDS)
            .널ゐゐゐ방ゐゐ방ㄝ {
                onEvent.onPick()
            }
    }

    interface OnPickListener {
        fun onPick()
    }
}
