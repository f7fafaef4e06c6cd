package u311dub110u3090ub110.ub110u3090u3090u3090ubc29u3090u3090ubc29u311d.ub110ub110u311dubc29ubc29ub110

import android.app.Activity
import androidx.core.content.ContextCompat
import app.common.util.helper.ImmersiveHelper

/**
 * Status-bar style of one screen: dark or light icons and the bar colour, applied by the last call.
 * Also reached as DialogBuilder (from/create, setCancelable = dark icons, setTitle = colour, show).
 */
class ubc29ub110u311du311du3090_2(private val activity: Activity) {
    private var darkFont = false
    private var colorRes = 0

    fun ㄝゐ널ゐ방(darkFont: Boolean) = apply { this.darkFont = darkFont }

    fun 방ゐゐゐゐ방널ゐゐ(colorRes: Int) = apply { this.colorRes = colorRes }

    fun 방방널ゐ널ㄝゐゐ방ゐ() {
        if (colorRes != 0) activity.window.statusBarColor = ContextCompat.getColor(activity, colorRes)
        ImmersiveHelper.setLightMode(activity, darkFont)
    }

    fun setCancelable(darkFont: Boolean) = ㄝゐ널ゐ방(darkFont)
    fun setTitle(colorRes: Int) = 방ゐゐゐゐ방널ゐゐ(colorRes)
    fun show() = 방방널ゐ널ㄝゐゐ방ゐ()

    companion object {
        @JvmStatic
        fun 방널방ㄝㄝ방ㄝゐ방ㄝ(activity: Activity) = ubc29ub110u311du311du3090_2(activity)
        @JvmStatic
        fun from(activity: Activity) = ubc29ub110u311du311du3090_2(activity)
        @JvmStatic
        fun create(activity: Activity) = ubc29ub110u311du311du3090_2(activity)
    }
}
