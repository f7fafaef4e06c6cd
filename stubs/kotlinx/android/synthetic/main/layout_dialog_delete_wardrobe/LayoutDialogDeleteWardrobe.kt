// A local stand-in for the Kotlin Android Extensions (kotlinx.android.synthetic) view properties of layout layout_dialog_delete_wardrobe.
package kotlinx.android.synthetic.main.layout_dialog_delete_wardrobe

import android.app.Dialog
import android.view.View
import android.widget.FrameLayout
import com.zz.callshow.fireglare.R

val Dialog.tv_delete_wardrobe_cancel: View get() = findViewById(R.id.tv_delete_wardrobe_cancel)
val Dialog.tv_delete_wardrobe_delete: View get() = findViewById(R.id.tv_delete_wardrobe_delete)
val Dialog.fl_ad_delete_wardrobe: FrameLayout get() = findViewById(R.id.fl_ad_delete_wardrobe)
