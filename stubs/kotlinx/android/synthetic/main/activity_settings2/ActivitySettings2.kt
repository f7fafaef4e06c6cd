// A local stand-in for the kotlinx.android.synthetic view properties of layout activity_settings2
// (the Kotlin Android Extensions plugin is not available): each looks its view up by id.
package kotlinx.android.synthetic.main.activity_settings2

import android.app.Activity
import android.view.View
import android.widget.FrameLayout
import com.zz.callshow.fireglare.R

val Activity.fl_container: FrameLayout get() = findViewById(R.id.fl_container)
val Activity.rl_mine_top: View get() = findViewById(R.id.rl_mine_top)
val Activity.iv_back: View get() = findViewById(R.id.iv_back)
val Activity.rl_call_show: View get() = findViewById(R.id.rl_call_show)
val Activity.rl_set_local: View get() = findViewById(R.id.rl_set_local)
val Activity.rl_setting: View get() = findViewById(R.id.rl_setting)
val Activity.rl_xy: View get() = findViewById(R.id.rl_xy)
val Activity.rl_ys: View get() = findViewById(R.id.rl_ys)
val Activity.rl_gywm: View get() = findViewById(R.id.rl_gywm)
val Activity.rl_lxkf_mine: View get() = findViewById(R.id.rl_lxkf_mine)
val Activity.rl_yjfk_mine: View get() = findViewById(R.id.rl_yjfk_mine)
val Activity.rl_sdk: View get() = findViewById(R.id.rl_sdk)
val Activity.rl_detailed: View get() = findViewById(R.id.rl_detailed)
