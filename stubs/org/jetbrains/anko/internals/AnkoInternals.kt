// Local stand-in for Anko commons (org.jetbrains.anko.internals.AnkoInternals): only starting an activity with extras.
package org.jetbrains.anko.internals

import android.app.Activity
import android.content.Context
import android.content.Intent
import androidx.core.os.bundleOf

object AnkoInternals {
    @JvmStatic
    fun internalStartActivity(ctx: Context, activity: Class<out Activity>, params: Array<out Pair<String, Any?>>) {
        ctx.startActivity(Intent(ctx, activity).putExtras(bundleOf(*params)))
    }
}
