/*
 * Shows a picture passed in the launching intent and lets the user switch between the original and
 * seven cartoon styles. Each style is fetched from EffectRequest on first use, and whichever style
 * is selected can be saved. styleIndex is the shared state: each style tap sets it first, then the
 * show method refreshes the selection marks from it and either reuses the cached bitmap field for
 * that index or calls requestCartoonStyle. The request path compresses the source image with
 * UploadRequest, base64-encodes the result, sends it with the style key and, on success, decodes
 * the reply into the field for the index captured when the request started. Saving reads
 * styleIndex to pick the original file or a cached bitmap, then broadcasts a media scan and shows
 * a dialog whose confirm closes the screen.
 */
package com.telderix.app.ui.activity.cartoon

import android.content.ContentValues
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.bumptech.glide.Glide
import com.common.base.utils.Base64Helper
import app.click.ClickBinder
import com.common.base.utils.ImageFileUtils as ImageUtils
import app.common.util.helper.ImmersiveHelper
import com.common.base.utils.ToastUtils
import com.telderix.app.ui.base.BaseActivity
import com.module.feature.picture.api.EffectRequest
import com.module.feature.picture.api.RequestCallback
import app.dialog.ErrorDialog
import app.dialog.LoadingDialog
import app.dialog.SaveSuccessDialog
import app.common.AppHelpers
import com.zz.callshow.fireglare.R
import java.io.File
import lib.file.request.CompressCallback
import compress.image.upload.UploadRequest

class CartoonPictureActivity : BaseActivity() {
    /**
     * Currently selected style: 0 is the original and 1 to 7 are the cartoon styles. It is read by
     * updateStyleSelection, requestCartoonStyle, decodeStyleBitmap and saveCurrentStyle.
     */
    private var styleIndex = 0
    /**
     * Taken from the "type" extra with a default of 1, and passed unchanged as the first argument
     * of EffectRequest.send.
     */
    private var pictureType = 1
    /**
     * Source picture from the "imageUri" extra; it stays null if the extra is missing. It feeds
     * the original preview, the original save and every style request.
     */
    private var imageUri: String? = null
    /**
     * Per-style caches filled by decodeStyleBitmap. A null field means that style has not
     * succeeded yet, so showing it starts a request and saving it shows the failure toast.
     */
    private var pixarBitmap: Bitmap? = null
    private var threeDBitmap: Bitmap? = null
    private var angelBitmap: Bitmap? = null
    private var demonBitmap: Bitmap? = null
    private var amcartoonBitmap: Bitmap? = null
    private var bopuBitmap: Bitmap? = null
    private var ukiyoeBitmap: Bitmap? = null
    /**
     * Created on the first showLoadingDialog call and reused after that, so every later request
     * shows and dismisses the same instance.
     */
    private var loadingDialog: LoadingDialog? = null

    // Layout resource id
    override fun getLayoutId() = R.layout.activity_cartoon_picture

    /**
     * Reads the extras, shows the source in both the large preview and the original thumbnail, and
     * marks style 0. It then binds the save button, the close button and the eight style buttons.
     */
    override fun initViews(savedInstanceState: Bundle?) {
        ImmersiveHelper.setPadding(this, findViewById<RelativeLayout>(R.id.rl_picture_bbfx_all))
        val launchIntent = intent
        if (launchIntent != null) {
            pictureType = launchIntent.getIntExtra("type", 1)
            imageUri = launchIntent.getStringExtra("imageUri")
        }
        loadPreview(imageUri)
        loadOriginalThumbnail(imageUri)
        styleIndex = 0
        updateStyleSelection()
        ClickBinder.bind(findViewById<TextView>(R.id.tv_picture_bbfx_save), object : ClickBinder.Listener {
            override fun onClick() {
                saveCurrentStyle()
            }
        })
        findViewById<ImageView>(R.id.iv_picture_bbfx_close).setOnClickListener { finish() }
        ClickBinder.bind(findViewById<RelativeLayout>(R.id.rl_picture_rxtx_yuantu), object : ClickBinder.Listener {
            override fun onClick() {
                // The index is assigned before the show call because clearPreview,
                // requestCartoonStyle and decodeStyleBitmap all read styleIndex. The same pattern
                // repeats for indexes 1 to 7 below.
                AppHelpers.runWithPermission(this@CartoonPictureActivity) {
                    styleIndex = 0
                    showOriginalPreview()
                }
            }
        })
        ClickBinder.bind(findViewById<RelativeLayout>(R.id.rl_picture_rxtx_prs), object : ClickBinder.Listener {
            override fun onClick() {
                AppHelpers.runWithPermission(this@CartoonPictureActivity) {
                    styleIndex = 1
                    showPixarPreview()
                }
            }
        })
        ClickBinder.bind(findViewById<RelativeLayout>(R.id.rl_picture_rxtx_3dkt), object : ClickBinder.Listener {
            override fun onClick() {
                AppHelpers.runWithPermission(this@CartoonPictureActivity) {
                    styleIndex = 2
                    show3DPreview()
                }
            }
        })
        ClickBinder.bind(findViewById<RelativeLayout>(R.id.rl_picture_rxtx_tianshi), object : ClickBinder.Listener {
            override fun onClick() {
                AppHelpers.runWithPermission(this@CartoonPictureActivity) {
                    styleIndex = 3
                    showAngelPreview()
                }
            }
        })
        ClickBinder.bind(findViewById<RelativeLayout>(R.id.rl_picture_rxtx_emo), object : ClickBinder.Listener {
            override fun onClick() {
                AppHelpers.runWithPermission(this@CartoonPictureActivity) {
                    styleIndex = 4
                    showDemonPreview()
                }
            }
        })
        ClickBinder.bind(findViewById<RelativeLayout>(R.id.rl_picture_rxtx_mmf), object : ClickBinder.Listener {
            override fun onClick() {
                AppHelpers.runWithPermission(this@CartoonPictureActivity) {
                    styleIndex = 5
                    showAmcartoonPreview()
                }
            }
        })
        ClickBinder.bind(findViewById<RelativeLayout>(R.id.rl_picture_rxtx_bpf), object : ClickBinder.Listener {
            override fun onClick() {
                AppHelpers.runWithPermission(this@CartoonPictureActivity) {
                    styleIndex = 6
                    showBopuPreview()
                }
            }
        })
        ClickBinder.bind(findViewById<RelativeLayout>(R.id.rl_picture_rxtx_fsh), object : ClickBinder.Listener {
            override fun onClick() {
                AppHelpers.runWithPermission(this@CartoonPictureActivity) {
                    styleIndex = 7
                    showUkiyoePreview()
                }
            }
        })
    }

    override fun initListeners() {}

    private fun loadOriginalThumbnail(uri: String?) {
        val target = findViewById<ImageView>(R.id.iv_picture_rxtx_yuantu)
        Glide.with(this).load(uri).placeholder(R.mipmap.ic_placeholder).into(target)
    }

    /**
     * String overload, also called with an empty string by clearPreview. Kotlin picks it for
     * String? arguments such as imageUri.
     */
    private fun loadPreview(uri: String?) {
        val target = findViewById<ImageView>(R.id.iv_picture_rxtx_picture)
        Glide.with(this).load(uri).into(target)
    }

    /**
     * Bitmap overload, used for cached or newly decoded style results. Arguments typed Bitmap?
     * resolve here even when they are null.
     */
    private fun loadPreview(bitmap: Bitmap?) {
        val target = findViewById<ImageView>(R.id.iv_picture_rxtx_picture)
        Glide.with(this).load(bitmap).into(target)
    }

    // Refreshes the selection marks and blanks the preview before a style is shown
    private fun clearPreview() {
        updateStyleSelection()
        loadPreview("")
    }

    private fun showOriginalPreview() {
        clearPreview()
        loadPreview(imageUri)
    }

    /**
     * Example: with pixarBitmap null, a tap marks view_select_1, clears the preview and requests
     * "pixar". After a success, the next tap just loads the cached bitmap with no new request.
     */
    private fun showPixarPreview() {
        clearPreview()
        if (pixarBitmap == null) {
            requestCartoonStyle()
        } else {
            loadPreview(pixarBitmap)
        }
    }

    private fun show3DPreview() {
        clearPreview()
        if (threeDBitmap == null) {
            requestCartoonStyle()
        } else {
            loadPreview(threeDBitmap)
        }
    }

    private fun showAngelPreview() {
        clearPreview()
        if (angelBitmap == null) {
            requestCartoonStyle()
        } else {
            loadPreview(angelBitmap)
        }
    }

    private fun showDemonPreview() {
        clearPreview()
        if (demonBitmap == null) {
            requestCartoonStyle()
        } else {
            loadPreview(demonBitmap)
        }
    }

    private fun showAmcartoonPreview() {
        clearPreview()
        if (amcartoonBitmap == null) {
            requestCartoonStyle()
        } else {
            loadPreview(amcartoonBitmap)
        }
    }

    private fun showBopuPreview() {
        clearPreview()
        if (bopuBitmap == null) {
            requestCartoonStyle()
        } else {
            loadPreview(bopuBitmap)
        }
    }

    private fun showUkiyoePreview() {
        clearPreview()
        if (ukiyoeBitmap == null) {
            requestCartoonStyle()
        } else {
            loadPreview(ukiyoeBitmap)
        }
    }

    /**
     * Exactly one marker is visible when styleIndex is between 0 and 7; any other value hides all
     * eight.
     */
    private fun updateStyleSelection() {
        findViewById<View>(R.id.view_select_0).visibility = if (styleIndex == 0) View.VISIBLE else View.GONE
        findViewById<View>(R.id.view_select_1).visibility = if (styleIndex == 1) View.VISIBLE else View.GONE
        findViewById<View>(R.id.view_select_2).visibility = if (styleIndex == 2) View.VISIBLE else View.GONE
        findViewById<View>(R.id.view_select_3).visibility = if (styleIndex == 3) View.VISIBLE else View.GONE
        findViewById<View>(R.id.view_select_4).visibility = if (styleIndex == 4) View.VISIBLE else View.GONE
        findViewById<View>(R.id.view_select_5).visibility = if (styleIndex == 5) View.VISIBLE else View.GONE
        findViewById<View>(R.id.view_select_6).visibility = if (styleIndex == 6) View.VISIBLE else View.GONE
        findViewById<View>(R.id.view_select_7).visibility = if (styleIndex == 7) View.VISIBLE else View.GONE
    }

    /**
     * Used only by the original-image save path. The broadcast asks the media scanner to index the
     * saved path, and confirming the dialog closes this screen.
     */
    private fun notifySaved(path: String) {
        sendBroadcast(Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE", Uri.parse("file://$path")))
        val dialog = SaveSuccessDialog(this, 1)
        dialog.setOnConfirmListener(object : SaveSuccessDialog.OnConfirmListener {
            override fun onConfirm() {
                finish()
            }
        })
        dialog.show()
    }

    /**
     * Index 0 decodes the source from imageUri and writes it to a new file. Indexes 1 to 7 save
     * the cached result through saveBitmap, which also handles a style that has not been generated
     * yet. Other values do nothing.
     */
    private fun saveCurrentStyle() {
        when (styleIndex) {
            0 -> {
                val file = ImageUtils.toFile(imageUri)
                val bitmap = ImageUtils.loadBitmap(file)
                notifySaved(ImageUtils.saveBitmapToFile(bitmap, this))
            }
            1 -> saveBitmap(pixarBitmap)
            2 -> saveBitmap(threeDBitmap)
            3 -> saveBitmap(angelBitmap)
            4 -> saveBitmap(demonBitmap)
            5 -> saveBitmap(amcartoonBitmap)
            6 -> saveBitmap(bopuBitmap)
            7 -> saveBitmap(ukiyoeBitmap)
            else -> {
            }
        }
    }

    /**
     * Caches the decoded result in the field for the requested index and shows it if that style
     * is still selected, so a later tap on the same style reuses it without a new request. Index 0
     * and unknown values are ignored.
     */
    private fun decodeStyleBitmap(response: String, index: Int) {
        when (index) {
            1 -> {
                // Each branch decodes the base64 reply into a bitmap and replaces the cache for
                // that style, even if a bitmap was already stored there.
                pixarBitmap = ImageUtils.loadBitmap(Base64Helper.decode(response))
                if (index == styleIndex) loadPreview(pixarBitmap)
            }
            2 -> {
                threeDBitmap = ImageUtils.loadBitmap(Base64Helper.decode(response))
                if (index == styleIndex) loadPreview(threeDBitmap)
            }
            3 -> {
                angelBitmap = ImageUtils.loadBitmap(Base64Helper.decode(response))
                if (index == styleIndex) loadPreview(angelBitmap)
            }
            4 -> {
                demonBitmap = ImageUtils.loadBitmap(Base64Helper.decode(response))
                if (index == styleIndex) loadPreview(demonBitmap)
            }
            5 -> {
                amcartoonBitmap = ImageUtils.loadBitmap(Base64Helper.decode(response))
                if (index == styleIndex) loadPreview(amcartoonBitmap)
            }
            6 -> {
                bopuBitmap = ImageUtils.loadBitmap(Base64Helper.decode(response))
                if (index == styleIndex) loadPreview(bopuBitmap)
            }
            7 -> {
                ukiyoeBitmap = ImageUtils.loadBitmap(Base64Helper.decode(response))
                if (index == styleIndex) loadPreview(ukiyoeBitmap)
            }
            else -> {
            }
        }
    }

    private fun requestCartoonStyle() {
        // Shown before the style check so every outcome, including the empty-key return, goes
        // through finishLoading to close it.
        showLoadingDialog()
        // Style key sent with the request for the selected index, kept for the reply
        val index = styleIndex
        // Index 0 has no key because the original needs no request; only indexes 1 to 7 map to a
        // style sent to the service.
        val style = when (index) {
            1 -> "pixar"
            2 -> "3d_cartoon"
            3 -> "angel"
            4 -> "demon"
            5 -> "amcartoon"
            6 -> "bopu_cartoon"
            7 -> "ukiyoe_cartoon"
            else -> ""
        }
        // Reached only for index 0 or an out-of-range index. finishLoading(false) closes the
        // loading dialog and also shows the error dialog.
        if (style.isEmpty()) {
            finishLoading(false)
            return
        }
        val sourceFile = ImageUtils.toSourceFile(imageUri)
        val request = UploadRequest.create(this, sourceFile)
        request.setRetry(4)
        request.start(object : CompressCallback() {
            // Runs with the compressed file, whose path is turned back into a file and
            // base64-encoded before it is sent.
            override fun onFile(file: File?) {
                val resultFile = ImageUtils.toFile(file?.absolutePath)
                val base64 = Base64Helper.encode(resultFile)
                // The request carries only the style key and base64 image; the reply is stored
                // under the index the request was made for.
                EffectRequest().send(pictureType, base64, "", "", -1, style, object : RequestCallback {
                        override fun onFail() {
                            // Posted to the UI thread because finishLoading creates and dismisses
                            // dialogs.
                            runOnUiThread { finishLoading(false) }
                        }

                        override fun onSuccess(response: String) {
                            runOnUiThread {
                                // Loading is dismissed before decoding, and decoding uses the
                                // captured index. If the user switched to style 5 while a style 2
                                // request ran, the result fills threeDBitmap but the preview stays
                                // on style 5.
                                finishLoading(true)
                                decodeStyleBitmap(response, index)
                            }
                        }
                    })
            }

            // A compression failure ends the same way as a failed effect request: the error dialog
            // appears and loading closes.
            override fun onError(e: Throwable?) {
                runOnUiThread { finishLoading(false) }
            }

            // Left empty. The loading dialog is closed only from the effect callbacks inside
            // onFile or from onError.
            override fun onComplete() {
            }
        })
    }

    /**
     * Calling show on the existing instance lets repeated requests reuse one dialog instead of
     * stacking new ones.
     */
    private fun showLoadingDialog() {
        if (loadingDialog == null) {
            loadingDialog = LoadingDialog(this)
            loadingDialog!!.show()
        } else {
            loadingDialog!!.show()
        }
    }

    /**
     * False shows the error dialog, true only
     * dismisses the loading dialog. Dismissal is guarded so a second call after the dialog closed
     * does nothing.
     */
    private fun finishLoading(requestSucceeded: Boolean) {
        if (!requestSucceeded) {
            ErrorDialog(this).show()
        }
        if (loadingDialog != null && loadingDialog!!.isShowing) {
            loadingDialog!!.dismiss()
        }
    }

    /**
     * The whole save runs as the block given to AppHelpers.runSaveAction. A null bitmap means that
     * style has no cached result yet. Any exception while writing is caught and reported with a
     * toast instead of reaching the caller.
     */
    private fun saveBitmap(bitmap: Bitmap?) {
        AppHelpers.runSaveAction(this) {
            try {
                if (bitmap != null) {
                    val filePath = ImageUtils.saveBitmapToFile(bitmap, this@CartoonPictureActivity)
                    val values = ContentValues()
                    values.put("_data", filePath)
                    values.put("mime_type", "image/commic")
                    // This is the same media-scan broadcast and closing dialog as in notifySaved,
                    // here applied to the saved cartoon result.
                    sendBroadcast(Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE", Uri.parse("file://" + filePath)))
                    val dialog = SaveSuccessDialog(this@CartoonPictureActivity, 1)
                    dialog.setOnConfirmListener(object : SaveSuccessDialog.OnConfirmListener {
                        override fun onConfirm() {
                            finish()
                        }
                    })
                    dialog.show()
                } else {
                    ToastUtils.showToast("图像合成失败，请重新合成")
                }
            } catch (e: Exception) {
                e.printStackTrace()
                ToastUtils.showToast("保存失败")
            }
        }
    }
}
