/*
 * Shows an intro screen for one of several image features, chosen by the integer "type" extra,
 * then gets storage access and opens ImagePickActivity for that same feature. initViews fills the
 * title, message and a Lottie animation from assets for the chosen type, and binds the back and
 * "use" buttons. The use button goes through AppHelpers.checkBeforeUse and then
 * requestStoragePermissions. On Android 11+ that path runs through the all-files-access settings
 * screen and onActivityResult; on older versions it uses a runtime request guarded by a flag saved
 * through SpUtils. displayType is set once in initViews and later forwarded to the picker, and the
 * lifecycle overrides pause, resume and cancel the animation.
 */
package com.telderix.app.ui.activity.cartoon

import android.Manifest
import android.annotation.SuppressLint
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.provider.Settings
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.airbnb.lottie.LottieAnimationView
import com.melvavex.vnxmkd.trusijd.kfjisj.camera.ImagePickActivity
import com.telderix.app.ui.base.BaseActivity
import com.zz.callshow.fireglare.R
import app.common.util.helper.ImmersiveHelper
import app.click.ClickBinder
import app.common.base.utils.SpUtils
import app.common.util.helper.MessageHelper
import app.common.AppHelpers
import client.permissions.request.PermissionRequester
import app.wardrobe.ui.MissingPermissionDialog as PermissionDeniedDialog
import client.ui.widget.dialog.PermissionRequestDialog as PermissionTipDialog

class FunctionalDisplayActivity : BaseActivity() {

    /**
     * Assigned only inside showPermissionDialog, so reading it before that method has run would
     * throw for an uninitialized lateinit property.
     */
    private lateinit var permissionDialog: PermissionDeniedDialog
    /**
     * Defaults to 1, the same default used by getIntExtra, so a launch without a "type" extra
     * shows the type 1 content.
     */
    private var displayType = 1

    /**
     * Used only on the pre-Android 11 path, where it is spread with * into the vararg permission
     * calls.
     */
    val storagePermissions: Array<String> = arrayOf(
        Manifest.permission.WRITE_EXTERNAL_STORAGE,
        Manifest.permission.READ_EXTERNAL_STORAGE
    )

    override fun initViews(savedInstanceState: Bundle?) {
        // Both flags are written as true every time this screen is built, before any view setup;
        // nothing in this file reads them.
        SpUtils.putValue("isFirst", true)
        SpUtils.putValue("isFirst1", true)
        ImmersiveHelper.setPadding(this, findViewById<LinearLayout>(R.id.ll_functional_display_all))
        // All setup runs inside this block, including the click bindings, so without an intent the
        // buttons would stay unbound.
        intent?.also {
            displayType = it.getIntExtra("type", 1)
            // Type 14 has no animation assets in the when below, so it swaps the Lottie view for a
            // static image. For example, type 14 gives Lottie GONE and image VISIBLE, while type 3
            // gives the reverse.
            if (displayType == 14) {
                findViewById<LottieAnimationView>(R.id.lottie_functional_display).visibility = View.GONE
                findViewById<ImageView>(R.id.iv_functional_display).visibility = View.VISIBLE
            } else {
                findViewById<LottieAnimationView>(R.id.lottie_functional_display).visibility = View.VISIBLE
                findViewById<ImageView>(R.id.iv_functional_display).visibility = View.GONE
            }
            // Each branch sets the images folder before setAnimation, so the composition's image
            // references load from that asset folder, then starts playback with resumeAnimation. A
            // type with no branch, such as 10, keeps the layout's default texts and shows an empty
            // Lottie view.
            when (displayType) {
                1 -> {
                    findViewById<TextView>(R.id.functional_display_title).text = "漫画脸"
                    findViewById<TextView>(R.id.functional_display_message).text =
                        "一键生成专属你的漫画神颜"
                    findViewById<LottieAnimationView>(R.id.lottie_functional_display).imageAssetsFolder =
                        "display_mhl/images"
                    findViewById<LottieAnimationView>(R.id.lottie_functional_display).setAnimation("display_mhl/data.json")
                    findViewById<LottieAnimationView>(R.id.lottie_functional_display).resumeAnimation()
                }
                13 -> {
                    findViewById<TextView>(R.id.functional_display_title).text = "人像特效"
                    findViewById<TextView>(R.id.functional_display_message).text = "多种风格特效，自拍更吸睛"
                    findViewById<LottieAnimationView>(R.id.lottie_functional_display).imageAssetsFolder =
                        "display_rxtx/images"
                    findViewById<LottieAnimationView>(R.id.lottie_functional_display).setAnimation("display_rxtx/data.json")
                    findViewById<LottieAnimationView>(R.id.lottie_functional_display).resumeAnimation()

                }
                2 -> {
                    findViewById<TextView>(R.id.functional_display_title).text = "老照片修复"
                    findViewById<TextView>(R.id.functional_display_message).text =
                        "无损修复高清画质，还原你记忆中的色彩"
                    findViewById<LottieAnimationView>(R.id.lottie_functional_display).imageAssetsFolder =
                        "display_lzp/images"
                    findViewById<LottieAnimationView>(R.id.lottie_functional_display).setAnimation("display_lzp/data.json")
                    findViewById<LottieAnimationView>(R.id.lottie_functional_display).resumeAnimation()
                }
                6 -> {
                    findViewById<TextView>(R.id.functional_display_title).text = "人像抠图"
                    findViewById<TextView>(R.id.functional_display_message).text =
                        "智能抠图，发丝级细节处理"
                    findViewById<LottieAnimationView>(R.id.lottie_functional_display).imageAssetsFolder =
                        "display_rxkt/images"
                    findViewById<LottieAnimationView>(R.id.lottie_functional_display).setAnimation("display_rxkt/data.json")
                    findViewById<LottieAnimationView>(R.id.lottie_functional_display).resumeAnimation()
                }
                7 -> {
                    findViewById<TextView>(R.id.functional_display_title).text = "人像融合"
                    findViewById<TextView>(R.id.functional_display_message).text =
                        "趣味玩法 秒变人脸"
                    findViewById<LottieAnimationView>(R.id.lottie_functional_display).imageAssetsFolder =
                        "display_rxrh/images"
                    findViewById<LottieAnimationView>(R.id.lottie_functional_display).setAnimation("display_rxrh/data.json")
                    findViewById<LottieAnimationView>(R.id.lottie_functional_display).resumeAnimation()
                }
                4 -> {
                    findViewById<TextView>(R.id.functional_display_title).text = "人像年龄变换"
                    findViewById<TextView>(R.id.functional_display_message).text =
                        "时光穿梭机，搭乘AI算法遇见不同时期的你"
                    findViewById<LottieAnimationView>(R.id.lottie_functional_display).imageAssetsFolder =
                        "display_nlbh/images"
                    findViewById<LottieAnimationView>(R.id.lottie_functional_display).setAnimation("display_nlbh/data.json")
                    findViewById<LottieAnimationView>(R.id.lottie_functional_display).resumeAnimation()
                }
                8 -> {
                    findViewById<TextView>(R.id.functional_display_title).text = "百变发型"
                    findViewById<TextView>(R.id.functional_display_message).text =
                        "百变造型，超多发型随心换！"
                    findViewById<LottieAnimationView>(R.id.lottie_functional_display).imageAssetsFolder =
                        "display_bbfx/images"
                    findViewById<LottieAnimationView>(R.id.lottie_functional_display).setAnimation("display_bbfx/data.json")
                    findViewById<LottieAnimationView>(R.id.lottie_functional_display).resumeAnimation()
                }
                3 -> {
                    findViewById<TextView>(R.id.functional_display_title).text = "智能变美"
                    findViewById<TextView>(R.id.functional_display_message).text =
                        "智能匹配美颜数值，质感人像一键get"
                    findViewById<LottieAnimationView>(R.id.lottie_functional_display).imageAssetsFolder =
                        "display_znbm/images"
                    findViewById<LottieAnimationView>(R.id.lottie_functional_display).setAnimation("display_znbm/data.json")
                    findViewById<LottieAnimationView>(R.id.lottie_functional_display).resumeAnimation()

                }
                5 -> {
                    findViewById<TextView>(R.id.functional_display_title).text = "活照片"
                    findViewById<TextView>(R.id.functional_display_message).text =
                        "智能图片插帧功能，让你的图片“动”起来"
                    findViewById<LottieAnimationView>(R.id.lottie_functional_display).imageAssetsFolder =
                        "display_hzp/images"
                    findViewById<LottieAnimationView>(R.id.lottie_functional_display).setAnimation("display_hzp/data.json")
                    findViewById<LottieAnimationView>(R.id.lottie_functional_display).resumeAnimation()
                }
                9 -> {
                    findViewById<TextView>(R.id.functional_display_title).text = "希区柯克"
                    findViewById<TextView>(R.id.functional_display_message).text =
                        "电影级希区柯克变焦镜头 一键演绎科幻大片"
                    findViewById<LottieAnimationView>(R.id.lottie_functional_display).imageAssetsFolder =
                        "display_xqkk/images"
                    findViewById<LottieAnimationView>(R.id.lottie_functional_display).setAnimation("display_xqkk/data.json")
                    findViewById<LottieAnimationView>(R.id.lottie_functional_display).resumeAnimation()
                }
                // No animation calls here, which matches the static image chosen for type 14
                // above.
                14 -> {
                    findViewById<TextView>(R.id.functional_display_title).text = "图片评分"
                    findViewById<TextView>(R.id.functional_display_message).text =
                        "AI智能打分，精确解析图片质量"
                }
            }
            ClickBinder.bindClick(findViewById<ImageView>(R.id.functional_display_back)) {
                finish()
            }
            // The permission flow starts only inside the callback that AppHelpers.checkBeforeUse
            // receives, so the gallery can open only after that call hands control back.
            ClickBinder.bindClick(findViewById<TextView>(R.id.tv_functional_display_immediate_use)) {
                AppHelpers.checkBeforeUse(this) {
                    //申请权限
                    requestStoragePermissions()
                }
            }
        }
    }

    override fun getLayoutId() = R.layout.activity_functional_display

    /**
     * Left empty because the click listeners are bound in initViews.
     */
    override fun initListeners() {

    }

    /**
     * Passes displayType on so the picker gets the same feature number this screen showed. Nothing
     * starts unless prepareBeforeOpen runs the callback.
     */
    private fun openGalleryPage() {
        AppHelpers.prepareBeforeOpen(this) {
            val intent = Intent(this, ImagePickActivity::class.java)
            intent.putExtra("type", displayType)
            intent.putExtra("isCameraToGallery", false)
            startActivity(intent)
        }
    }

    /**
     * Builds a new dialog on each call and replaces the field's previous instance.
     */
    fun showPermissionDialog() {
        //需要展示弹框
        // Type 2 is storage; its confirm button opens this app's settings page.
        permissionDialog = PermissionDeniedDialog(this, 2)
        permissionDialog.show()
    }

    @SuppressLint("CheckResult")
    fun requestStoragePermissions() {
        // From Android 11 (API 30) this screen relies on all-files access, not on the runtime
        // storage permissions, and storagePermissions is not used on that path.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            requestManageAllFilesAccess {
                openGalleryPage()
            }
        } else {
            // The flag is false only on the first call ever and is set to true at once, before any
            // result comes back. From the second tap on, the flow skips the system prompt. For
            // example, if the first request is denied, the second tap finds hasPermissions false
            // and shows only the denied dialog.
            if (!SpUtils.getBoolean("isHomeFragmentReqPer")) {
                SpUtils.putValue("isHomeFragmentReqPer", true)
                //第一次申请
                if (AppHelpers.canRequestDirectly(*storagePermissions)) {
                    PermissionRequester(this)
                        .request(*storagePermissions)
                        .subscribe { permission ->
                            if (permission.granted) {
                                // The subscriber runs with the permission result, and only a
                                // granted result leads to the picker.
                                openGalleryPage()
                            } else if (permission.shouldShowRationale) {
                                // Both non-granted outcomes, with or without a rationale, end in
                                // the same denied dialog.
                                showPermissionDialog()
                            } else {
                                showPermissionDialog()
                            }
                        }
                } else {
                    //展示权限弹框说明
                    val permissionDialog = PermissionTipDialog(this, 1)
                    // The request runs only when the dialog is confirmed; dismissing it in any
                    // other way ends the flow.
                    permissionDialog.setOnConfirmListener {
                        PermissionRequester(this)
                            .request(*storagePermissions)
                            .subscribe { permission ->
                                if (permission.granted) {
                                    openGalleryPage()
                                } else if (permission.shouldShowRationale) {
                                    showPermissionDialog()
                                } else {
                                    showPermissionDialog()
                                }
                            }
                    }
                    permissionDialog.show()
                }
            } else {
                // Reached on every tap after the first; it checks the current grant state instead
                // of asking again.
                if (AppHelpers.hasPermissions(storagePermissions, this)) {
                    openGalleryPage()
                } else {
                    showPermissionDialog()
                }
            }

        }
    }

    /**
     * The callback runs synchronously only when access is already held, or below Android 11. When
     * access is missing, the callback is dropped and the flow continues in onActivityResult, which
     * calls openGalleryPage itself. The requestCode, 1001 by default, is passed to the settings
     * screen, but onActivityResult never compares it.
     */
    fun requestManageAllFilesAccess(requestCode: Int = 1001, callback: (() -> Unit)? = null) {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.R) {
            if (!Environment.isExternalStorageManager()) {
                //需要展示弹框
                val permissionDialog =
                    PermissionTipDialog(this, 1)
                permissionDialog.setOnConfirmListener {
                    // Opens the system settings screen where the user grants all-files access;
                    // control comes back through onActivityResult.
                    val intent = Intent(Settings.ACTION_MANAGE_ALL_FILES_ACCESS_PERMISSION)
                    startActivityForResult(intent, requestCode)
                }
                permissionDialog.show()
            } else {
                callback?.invoke()
            }
        } else {
            callback?.invoke()
        }
    }

    /**
     * Ignores requestCode and resultCode and looks only at the current storage-manager state. Any
     * activity result therefore opens the picker once access is held, and below Android 11 it
     * opens the picker for every result.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.R) {
            if (!Environment.isExternalStorageManager()) {
                // Shown when the user comes back from settings without granting access; the early
                // return keeps the picker closed.
                MessageHelper.showMessage("无法使用文件权限")
                return
            }
        }
        openGalleryPage()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Uses a safe call on the lookup result, then stops the animation as the screen is torn
        // down.
        findViewById<LottieAnimationView>(R.id.lottie_functional_display)?.cancelAnimation()
    }

    override fun onPause() {
        super.onPause()
        // Pauses playback whenever the screen leaves the foreground.
        findViewById<LottieAnimationView>(R.id.lottie_functional_display)?.pauseAnimation()
    }

    /**
     * The animation is resumed in onRestart, not onResume, so it plays again only after the
     * activity was stopped. A pause that is not followed by a stop leaves it paused.
     */
    override fun onRestart() {
        super.onRestart()
        findViewById<LottieAnimationView>(R.id.lottie_functional_display)?.resumeAnimation()
    }

}
