package com.access.control.core.check

import android.app.Activity
import app.common.loadAppReward
import app.common.loadInter

/**
 * Ad gates of the hairstyle screen, as AppHelpers' save and style-switch gates: no ad is shown
 * and the block runs at once. guardSave guards the save, guardTemplate a template switch.
 */
object ActionGuard {
    /**
     * The block is passed on as is; when it runs is decided by loadInter.
     */
    fun guardSave(activity: Activity, block: () -> Unit) = activity.loadInter(block)

    fun guardTemplate(activity: Activity, block: () -> Unit) = activity.loadAppReward(block)
}
