package app.common.util.helper

import android.app.Activity
import androidx.core.content.ContextCompat

/**
 * Status-bar style of one screen: dark or light icons and the bar colour, applied by the last call.
 */
class StatusBarStyle(private val activity: Activity) {
    private var darkFont = false
    private var colorRes = 0

    fun setDarkIcons(darkFont: Boolean) = apply { this.darkFont = darkFont }

    fun setBarColor(colorRes: Int) = apply { this.colorRes = colorRes }

    fun applyToWindow() {
        // A colour of 0 leaves the current bar colour in place.
        if (colorRes != 0) activity.window.statusBarColor = ContextCompat.getColor(activity, colorRes)
        // darkFont true sets the light-bar appearance, which draws dark icons.
        ImmersiveHelper.setLightMode(activity, darkFont)
    }

    companion object {
        @JvmStatic
        fun forActivity(activity: Activity) = StatusBarStyle(activity)
    }
}
