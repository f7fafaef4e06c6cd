package app.common.util.helper

import android.app.Activity
import android.graphics.Color
import android.view.View
import androidx.core.view.WindowCompat

/**
 * Immersive status bar for full-screen pages: the page draws under a transparent status bar and
 * its top bar is pushed down by the status-bar height.
 */
object ImmersiveHelper {

    fun setPadding(activity: Activity, view: View) {
        // Lets content draw under the status bar; the top padding added below keeps the top bar
        // clear of it.
        WindowCompat.setDecorFitsSystemWindows(activity.window, false)
        activity.window.statusBarColor = Color.TRANSPARENT
        val id = activity.resources.getIdentifier("status_bar_height", "dimen", "android")
        // A missing system dimen yields 0, so no padding is added.
        val height = if (id > 0) activity.resources.getDimensionPixelSize(id) else 0
        // Added to the current top padding, so calling this twice on one view pads it twice.
        view.setPadding(view.paddingLeft, view.paddingTop + height, view.paddingRight, view.paddingBottom)
    }

    /** light = dark icons on a light page; false gives light icons for a dark page. */
    fun setLightMode(activity: Activity, light: Boolean) {
        WindowCompat.getInsetsController(activity.window, activity.window.decorView)
            .isAppearanceLightStatusBars = light
    }

    // The same two steps under the names the other screens call (top bar first, then dark icons).
    val instance get() = this
    fun setup(activity: Activity, view: View) = setPadding(activity, view)
    fun initCallVideo(activity: Activity, view: View) = setPadding(activity, view)
    fun setTitleBar(activity: Activity, view: View) = setPadding(activity, view)
    fun fitTopView(activity: Activity, view: View) = setPadding(activity, view)
    fun applyTo(activity: Activity, view: View) = setPadding(activity, view)
    fun setupTopBar(activity: Activity, view: View) = setPadding(activity, view)
    fun setStatusBarLight(activity: Activity, light: Boolean) = setLightMode(activity, light)
    fun setLightStatusBar(activity: Activity, light: Boolean) = setLightMode(activity, light)
    /**
     * applyStyle and attach always choose dark icons.
     */
    fun applyStyle(activity: Activity) = setLightMode(activity, true)
    fun attach(activity: Activity) = setLightMode(activity, true)
}
