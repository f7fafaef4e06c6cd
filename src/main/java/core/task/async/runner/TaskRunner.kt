package core.task.async.runner

import android.app.Activity
import app.common.loadAppReward
import app.common.loadInter

/**
 * Ad gates of the age effect screen: no ad is shown and the block runs at once, on the calling
 * (main) thread. runTask guards an age change like a style switch, runAsync guards the save.
 */
object TaskRunner {
    fun runTask(activity: Activity, block: () -> Unit) = activity.loadInter(block)

    fun runAsync(activity: Activity, block: () -> Unit) = activity.loadAppReward(block)
}
