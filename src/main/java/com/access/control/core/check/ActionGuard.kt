package com.access.control.core.check

import android.app.Activity
import app.common.loadAppReward
import app.common.loadInter

/**
 * Ad gates of the hairstyle screen: no ad is shown and the block runs at once. guardSave guards
 * the save, guardTemplate a template switch.
 */
object ActionGuard {
    fun guardSave(activity: Activity, block: () -> Unit) = activity.loadAppReward(block)

    fun guardTemplate(activity: Activity, block: () -> Unit) = activity.loadInter(block)
}
