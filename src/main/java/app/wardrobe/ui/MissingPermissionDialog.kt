/*
 * Explains a denied permission and offers to open this app's system settings page. The type passed
 * in picks the title and instructions: 1, 2 and 3 each set their own text, with the app name from
 * resources inserted into the settings path. Any other value leaves whatever text the layout
 * defines. The confirm button launches the application details settings screen for this package
 * and then dismisses, while cancel only dismisses.
 */
package app.wardrobe.ui

import android.animation.AnimatorSet
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.widget.FrameLayout
import android.widget.TextView
import app.base.BaseDialog
import app.common.AppHelpers
import com.zz.callshow.fireglare.R

class MissingPermissionDialog(val mContext: Context, val type: Int) : BaseDialog(mContext) {
    override fun layoutId(): Int = R.layout.dialog_lose_permissions

    override fun showAnimator(): AnimatorSet? =
        null

    override fun hideAnimator(): AnimatorSet? = null

    override fun dimAmount(): Float = 0.8f

    override fun initView() {
        when (type) {
            1 -> {
                findViewById<TextView>(R.id.tv_lose_permissions_title).setText("无法使用相机")
                findViewById<TextView>(R.id.tv_lose_permissions_details).setText(
                    "在【设置】>【应用程序】>【${mContext.resources?.getString(R.string.app_name)}" +
                            "】>【权限】>【相机】中启用照相机"
                )
            }
            2 -> {
                findViewById<TextView>(R.id.tv_lose_permissions_title).setText("无法使用存储权限")
                findViewById<TextView>(R.id.tv_lose_permissions_details).setText(
                    "在【设置】>【应用程序】>【${mContext.resources?.getString(R.string.app_name)}" +
                            "】>【权限】>【存储】中启用存储权限"
                )
            }
            3 -> {
                findViewById<TextView>(R.id.tv_lose_permissions_title).setText("无法使用位置权限")
                findViewById<TextView>(R.id.tv_lose_permissions_details).setText(
                    "在【设置】>【应用程序】>【${mContext.resources?.getString(R.string.app_name)}" +
                            "】>【权限】>【位置】中启用位置权限"
                )
            }
        }



        // This is the same Activity cast used by the other dialog, so this dialog must also be
        // created with an Activity context.
        AppHelpers.loadAd(
            mContext as Activity,
            findViewById<FrameLayout>(R.id.fl_ad_select_temperature),
            1
        )

        AppHelpers.setClickListener(findViewById<TextView>(R.id.tv_lose_permissions_sure)) {
            val intent = Intent()
            // This settings action, combined with a package URI built from this app's package
            // name, opens the system details page for this app, where the user can enable the
            // permission.
            intent.action = "android.settings.APPLICATION_DETAILS_SETTINGS"
            intent.data = Uri.fromParts("package", mContext.packageName, null)
            mContext.startActivity(intent)
            dismiss()
        }

        AppHelpers.setClickListener(findViewById<TextView>(R.id.tv_lose_permissions_cancel)) {
            dismiss()
        }
    }
}
