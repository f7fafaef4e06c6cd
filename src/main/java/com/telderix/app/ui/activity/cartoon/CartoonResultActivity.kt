/*
 * Shows the picture passed in through the intent and lets the user switch between the original
 * (style 0) and five styled versions (1–5), then save the one on screen to the gallery. Picking a
 * styled tile runs refreshPicture. If that style's Bitmap field is still null, processImage
 * compresses the original, sends it with an effect name through EffectRequest, and applyPicture
 * decodes the base64 reply into that field. The five Bitmap fields act as a per-style cache, so a
 * second visit to a style reuses its result. selectedStyle is the shared state that the refresh,
 * request, reply and save paths all read.
 */
package com.telderix.app.ui.activity.cartoon

import android.content.ContentValues
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import android.provider.MediaStore
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import app.click.ClickBinder
import com.common.base.utils.Base64Helper
import com.common.base.utils.ImageFileUtils as ImageStore
import app.common.util.helper.ImmersiveHelper
import app.common.util.helper.MessageHelper
import com.bumptech.glide.Glide
import com.telderix.app.ui.base.BaseActivity
import app.common.AppHelpers
import com.module.feature.picture.api.EffectRequest
import com.feature.common.image.api.SaveListener
import app.dialog.ErrorDialog
import app.dialog.LoadingDialog
import app.dialog.SuccessDialog as ResultDialog
import com.zz.callshow.fireglare.R
import java.io.File
import compress.image.upload.UploadRequest
import media.compress.picker.PickCallback

// 卡通化结果预览页，负责调用卡通化接口生成头像、漫画等风格并保存到相册
class CartoonResultActivity : BaseActivity() {

    /**
     * Created on first use in showLoadingDialog and then reused; finishLoading dismisses it only
     * if it is showing.
     */
    private var loadingDialog: LoadingDialog? = null

    // 原图路径
    private var imageUri: String? = null

    // 日漫风
    private var jpBitmap: Bitmap? = null

    // tccartoon 风格
    private var tcBitmap: Bitmap? = null

    // 结果弹窗
    private var resultDialog: ResultDialog? = null

    // 经典漫画风
    private var classicBitmap: Bitmap? = null

    // 港风
    private var hkBitmap: Bitmap? = null

    // 日漫头像
    private var headBitmap: Bitmap? = null

    /**
     * Index from 0 to 5: 0 is the original picture and 1–5 are styles; each value has a
     * view_select_N indicator and a branch in refreshPicture, processImage, applyPicture and
     * saveResult.
     */
    private var selectedStyle = 0
    /**
     * Read from the "contentType" extra and sent as the first argument of EffectRequest.save
     * through getType.
     */
    private var contentType = 1

    /**
     * Called from inside the SaveListener setup in processImage to pass contentType to the
     * request.
     */
    fun getType(): Int = contentType

    override fun getLayoutId(): Int = R.layout.activity_cartoon_result

    override fun initViews(savedInstanceState: Bundle?) {

        val rlBack = findViewById<RelativeLayout>(R.id.rl)
        // The !! throws if the layout has no rl view.
        ImmersiveHelper.setPadding(this, rlBack!!)

        // Falls back to 1 when the extra is missing.
        contentType = intent.getIntExtra("contentType", 1)
        imageUri = intent?.getStringExtra("imageUri")
        Glide.with(this).load(imageUri).into(findViewById<ImageView>(R.id.iv_picture))
        // The same source fills the main preview and the original-style tile, and only the tile
        // gets a placeholder.
        Glide.with(this).load(imageUri).placeholder(R.mipmap.ic_placeholder).into(findViewById<ImageView>(R.id.iv_yuantu))

        // Starts on the original, so updateSelectionViews shows only indicator 0 and no request is
        // made.
        selectedStyle = 0
        updateSelectionViews()

        ClickBinder.bind(findViewById<TextView>(R.id.tv_save), object : ClickBinder.OnPickListener {
            override fun onPick() {
                // Saving goes through runWithCheck, while the style tiles below use runOnActivity.
                AppHelpers.runWithCheck(this@CartoonResultActivity) { saveResult() }
            }
        })
        findViewById<ImageView>(R.id.iv_close).setOnClickListener { finish() }

        val rlYuanTu = findViewById<RelativeLayout>(R.id.rl_yutu)
        // Each tile sets selectedStyle to its own index before refreshPicture, because
        // refreshPicture and processImage read the field rather than taking a parameter.
        ClickBinder.bind(rlYuanTu, object : ClickBinder.OnPickListener {
            override fun onPick() {
                AppHelpers.runOnActivity(this@CartoonResultActivity) {
                    selectedStyle = 0
                    refreshPicture()
                }
            }
        })

        val rlRmf = findViewById<RelativeLayout>(R.id.rl_rmf)
        ClickBinder.bind(rlRmf, object : ClickBinder.OnPickListener {
            override fun onPick() {
                AppHelpers.runOnActivity(this@CartoonResultActivity) {
                    selectedStyle = 1
                    refreshPicture()
                }
            }
        })

        val rlJpman = findViewById<RelativeLayout>(R.id.rl_qtrmf)
        ClickBinder.bind(rlJpman, object : ClickBinder.OnPickListener {
            override fun onPick() {
                AppHelpers.runOnActivity(this@CartoonResultActivity) {
                    selectedStyle = 2
                    refreshPicture()
                }
            }
        })

        val rlHkman = findViewById<RelativeLayout>(R.id.rl_qtgmf)
        ClickBinder.bind(rlHkman, object : ClickBinder.OnPickListener {
            override fun onPick() {
                AppHelpers.runOnActivity(this@CartoonResultActivity) {
                    selectedStyle = 3
                    refreshPicture()
                }
            }
        })

        val rlHc = findViewById<RelativeLayout>(R.id.rl_fgmh)
        ClickBinder.bind(rlHc, object : ClickBinder.OnPickListener {
            override fun onPick() {
                AppHelpers.runOnActivity(this@CartoonResultActivity) {
                    selectedStyle = 4
                    refreshPicture()
                }
            }
        })
        val rlMht = findViewById<RelativeLayout>(R.id.rl_mengm)
        ClickBinder.bind(rlMht, object : ClickBinder.OnPickListener {
            override fun onPick() {
                AppHelpers.runOnActivity(this@CartoonResultActivity) {
                    selectedStyle = 5
                    refreshPicture()
                }
            }
        })
    }

    /**
     * 填充对应风格位图到预览区
     */
    private fun applyPicture(resultBase64: String, style: Int) {
        // Fills the cache slot of the style that started the request, and shows it only if that
        // style is still the selected one.
        when (style) {
            1 -> {
                // Example: the user taps style 2, then taps style 3 before the reply arrives. The
                // style-2 reply still fills jpBitmap but is not drawn, so a later tap on style 2
                // shows it without a new request.
                headBitmap = ImageStore.decode(Base64Helper.toFile(resultBase64))
                if (style == selectedStyle) Glide.with(this).load(headBitmap).into(findViewById<ImageView>(R.id.iv_picture))
            }
            2 -> {
                jpBitmap = ImageStore.decode(Base64Helper.toFile(resultBase64))
                if (style == selectedStyle) Glide.with(this).load(jpBitmap).into(findViewById<ImageView>(R.id.iv_picture))
            }
            3 -> {
                hkBitmap = ImageStore.decode(Base64Helper.toFile(resultBase64))
                if (style == selectedStyle) Glide.with(this).load(hkBitmap).into(findViewById<ImageView>(R.id.iv_picture))
            }
            4 -> {
                classicBitmap = ImageStore.decode(Base64Helper.toFile(resultBase64))
                if (style == selectedStyle) Glide.with(this).load(classicBitmap).into(findViewById<ImageView>(R.id.iv_picture))
            }
            5 -> {
                tcBitmap = ImageStore.decode(Base64Helper.toFile(resultBase64))
                if (style == selectedStyle) Glide.with(this).load(tcBitmap).into(findViewById<ImageView>(R.id.iv_picture))
            }
        }
    }

    /**
     * 根据风格重新加载预览图，必要时触发接口
     */
    private fun refreshPicture() {

        // Indicators are updated and the preview replaced before any request starts, so the
        // previous style's image does not stay on screen while loading.
        clearPicture()
        when (selectedStyle) {

            // Style 0 never reaches processImage; it always reloads imageUri.
            0 -> Glide.with(this).load(imageUri).into(findViewById<ImageView>(R.id.iv_picture))

            // A null field means no successful reply has been stored for that style yet, so every
            // tap on it starts a new request until one succeeds.
            1 -> if (headBitmap == null) processImage() else Glide.with(this@CartoonResultActivity).load(headBitmap).into(findViewById<ImageView>(R.id.iv_picture))

            2 -> if (jpBitmap == null) processImage() else Glide.with(this@CartoonResultActivity).load(jpBitmap).into(findViewById<ImageView>(R.id.iv_picture))

            3 -> if (hkBitmap == null) processImage() else Glide.with(this@CartoonResultActivity).load(hkBitmap).into(findViewById<ImageView>(R.id.iv_picture))

            4 -> if (classicBitmap == null) processImage() else Glide.with(this@CartoonResultActivity).load(classicBitmap).into(findViewById<ImageView>(R.id.iv_picture))

            5 -> if (tcBitmap == null) processImage() else Glide.with(this@CartoonResultActivity).load(tcBitmap).into(findViewById<ImageView>(R.id.iv_picture))
        }
    }

    /**
     * 清空当前预览并更新按钮状态
     */
    private fun clearPicture() {

        updateSelectionViews()
        Glide.with(this).load("").into(findViewById<ImageView>(R.id.iv_picture))
    }

    /**
     * 控制风格按钮的可见性，突出当前选中样式
     */
    private fun updateSelectionViews() {

        // With selectedStyle from 0 to 5, exactly one indicator is visible.
        findViewById<View>(R.id.view_select_0).visibility = if (selectedStyle == 0) View.VISIBLE else View.GONE
        findViewById<View>(R.id.view_select_1).visibility = if (selectedStyle == 1) View.VISIBLE else View.GONE
        findViewById<View>(R.id.view_select_2).visibility = if (selectedStyle == 2) View.VISIBLE else View.GONE
        findViewById<View>(R.id.view_select_3).visibility = if (selectedStyle == 3) View.VISIBLE else View.GONE
        findViewById<View>(R.id.view_select_4).visibility = if (selectedStyle == 4) View.VISIBLE else View.GONE
        findViewById<View>(R.id.view_select_5).visibility = if (selectedStyle == 5) View.VISIBLE else View.GONE
    }

    /**
     * 关闭加载弹窗，失败时弹出提示弹窗
     */
    private fun finishLoading(isSuccess: Boolean) {
        // On failure the ErrorDialog is shown first, then the loading dialog is closed.
        if (!isSuccess) {
            ErrorDialog(this).show()
        }

        // takeIf makes this a no-op when the dialog was never created or is already hidden.
        loadingDialog?.takeIf { it.isShowing }?.dismiss()
    }

    /**
     * 将合成后的位图写入相册并展示结果弹窗
     */
    private fun saveBitmap(bitmap: Bitmap?) {

        try {

            // Null when the selected style's result has not been stored, for example when the user
            // saves before its request succeeds.
            if (bitmap != null) {

                // The path returned by write is used for both the media store row and the scan
                // broadcast.
                val savedFilePath = ImageStore.write(bitmap, this)
                val values = ContentValues()

                values.put(MediaStore.Images.Media.DATA, savedFilePath)
                values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg")
                // A media store that refuses a set _data (Android 11+) must not undo the save: the scan below announces it
                runCatching { contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values) }
                sendBroadcast(Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://$savedFilePath")))
                showResultDialog()

            } else {

                MessageHelper.showMessage("图像合成失败，请重新合成")
            }

        } catch (e: Exception) {

            // Any exception thrown by the write, insert or broadcast ends here, so the result
            // dialog is not shown.
            e.printStackTrace()
            MessageHelper.showMessage("保存失败")
        }
    }

    /**
     * 根据当前风格触发卡通化请求并处理回调
     */
    private fun processImage() {

        // The loading dialog is shown before the effect name is checked, so the early return below
        // must call finishLoading to close it.
        showLoadingDialog()
        // The style the request is made for; its reply is stored under it.
        val style = selectedStyle
        // Example: style 3 maps to "hkcartoon"; any value outside 1–5 gives an empty name.
        val effect = when (style) {
            1 -> "jpcartoon_head"
            2 -> "jpcartoon"
            3 -> "hkcartoon"
            4 -> "classic_cartoon"
            5 -> "tccartoon"
            else -> ""
        }

        // An empty effect name counts as a failure and shows the ErrorDialog without sending
        // anything.
        if (effect.isEmpty()) {
            finishLoading(false)
            return
        }

        // The limit is set on the request before pick starts the compression.
        val picker = UploadRequest.create(this, ImageStore.parse(imageUri))
        picker.setLimit(4)
        picker.pick(object : PickCallback {
            override fun onSuccess(file: File?) {

                val compressedPath = file?.absolutePath
                val imageBytes = ImageStore.toFile(compressedPath)

                // Sends the type, the base64 of the compressed file and the effect name; the other
                // arguments are fixed values.
                EffectRequest().save(
                    getType(),
                    Base64Helper.toPath(imageBytes),
                    "",
                    effect,
                    -1,
                    "",
                    object : SaveListener {
                        override fun onSuccess(resultBase64: String) {
                            // The loading dialog is closed before the reply is decoded into the
                            // captured style's field; runOnUiThread is needed because both steps
                            // touch views.
                            runOnUiThread { finishLoading(true); applyPicture(resultBase64, style) }
                        }

                        override fun onFinish() {
                            // Runs finishLoading(false), which also shows the option dialog,
                            // on the UI thread.
                            runOnUiThread { finishLoading(false) }
                        }
                    }
                )
            }

            // A compression error sends no effect request and leaves the style's field null, so
            // the next tap retries.
            override fun onError(e: Throwable) {
                runOnUiThread { finishLoading(false) }
            }

            override fun onStart() {
            }
        })
    }

    /**
     * 懒加载并展示结果弹窗
     */
    private fun showResultDialog() {
        // Built once and reused on each save.
        if (resultDialog == null) {
            resultDialog = ResultDialog(this)
        }
        resultDialog!!.show()
    }

    override fun initListeners() {
    }

    /**
     * Saves whatever the current style shows, and each styled branch delegates to saveBitmap.
     */
    private fun saveResult() {

        when (selectedStyle) {

            0 -> {
                // Style 0 reads, decodes and rewrites the original file. Unlike saveBitmap, this
                // branch adds no media store row and has no try/catch.
                val savedFilePath = ImageStore.write(ImageStore.decode(ImageStore.toFile(imageUri)), this)
                sendBroadcast(Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://$savedFilePath")))

                showResultDialog()
            }

            // An unfetched style passes null, which leads to the "image synthesis failed" message.
            1 -> saveBitmap(headBitmap)
            2 -> saveBitmap(jpBitmap)
            3 -> saveBitmap(hkBitmap)
            4 -> saveBitmap(classicBitmap)
            5 -> saveBitmap(tcBitmap)
        }
    }

    /**
     * 初始化并展示加载动画弹窗
     */
    private fun showLoadingDialog() {

        // show() is called in both branches, so each request reuses the single dialog instance.
        if (loadingDialog == null) {
            loadingDialog = LoadingDialog(this)
            loadingDialog!!.show()
        } else {
            loadingDialog!!.show()
        }
    }
}
