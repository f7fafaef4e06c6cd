// A local stand-in for the Kotlin Android Extensions (kotlinx.android.synthetic) view properties of layout activity_camera.
package kotlinx.android.synthetic.main.activity_camera

import android.app.Activity
import android.view.View
import android.widget.ImageView
import androidx.camera.view.PreviewView
import com.zz.callshow.fireglare.R

val Activity.previewView: PreviewView get() = findViewById(R.id.previewView)
val Activity.iv_light: ImageView get() = findViewById(R.id.iv_light)
val Activity.iv_close: View get() = findViewById(R.id.iv_close)
val Activity.tv_switch_camera: View get() = findViewById(R.id.tv_switch_camera)
val Activity.iv_take_picture: View get() = findViewById(R.id.iv_take_picture)
val Activity.iv_take_image_show: ImageView get() = findViewById(R.id.iv_take_image_show)
val Activity.rl_take_picture: View get() = findViewById(R.id.rl_take_picture)
val Activity.rl_setting_take_camera: View get() = findViewById(R.id.rl_setting_take_camera)
