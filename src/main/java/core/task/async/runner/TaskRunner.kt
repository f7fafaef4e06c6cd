package core.task.async.runner

import android.app.Activity
import app.common.loadAppReward
import app.common.loadInter

/**
 * Ad gates of the age effect screen, as AppHelpers' save and style-switch gates: no ad is shown
 * and the block runs at once, on the calling (main) thread. runTask guards an age change,
 * runAsync the save.
 */
object TaskRunner {
    /**
     * Reward gate for an age change; the block is passed to loadAppReward as is.
     */
    fun runTask(activity: Activity, block: () -> Unit) = activity.loadAppReward(block)

    /**
     * Interstitial gate for the save.
     */
    fun runAsync(activity: Activity, block: () -> Unit) = activity.loadInter(block)
}
