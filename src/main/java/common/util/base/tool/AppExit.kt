package common.util.base.tool

import android.os.Process
import base.common.utils.helper.ActivityTracker

/**
 * Leaves the app: every open screen is finished, then the process ends.
 */
class AppExit private constructor() {
    fun exit() {
        ActivityTracker.instance.finishAll()
        Process.killProcess(Process.myPid())
    }

    companion object {
        val instance by lazy { AppExit() }
    }
}
