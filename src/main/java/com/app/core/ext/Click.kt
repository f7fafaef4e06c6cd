package com.app.core.ext

import android.os.SystemClock

/**
 * Shared by every caller, so a tap on one button also blocks another for 500 ms.
 */
private var lastClickTime: Long? = null

/**
 * Runs block unless the previous run was less than 500 ms ago (a repeated tap is dropped).
 */
fun click(block: () -> Unit) {
    val now = SystemClock.elapsedRealtime()
    if (lastClickTime != null && now - lastClickTime!! < 500) return
    lastClickTime = now
    block()
}
