package common.util.base.tool

import android.os.Process
import app.util.core.base.ActivityStack

/**
 * Leaves the app: every open screen is finished, then the process ends.
 */
class AppExit private constructor() {
    fun exit() {
        // Screens are finished first because the process ends on the next line.
        ActivityStack.finishAll()
        Process.killProcess(Process.myPid())
    }

    companion object {
        val instance by lazy { AppExit() }
    }
}
