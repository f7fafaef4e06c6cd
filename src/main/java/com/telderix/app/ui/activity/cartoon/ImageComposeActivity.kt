/*
 * A screen that shows a picture passed in by Intent and lets the user switch between the original
 * and five template results, each fetched through a compose request the first time it is chosen.
 * The index in selectedTemplate drives three things: which selection marker is visible, what the
 * main preview shows, and which image gets saved. Choosing a template calls loadPreview, which
 * either shows a cached bitmap or calls uploadImage. uploadImage compresses the file with Luban,
 * Base64-encodes it and sends it through EffectRequest, and loadImage decodes the reply into the
 * matching bitmap slot. Saving writes the original or the cached result to a file, requests a
 * media scan, records result paths in LocalStore and offers a dialog that closes the screen.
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
import com.bumptech.glide.Glide
import com.telderix.app.ui.base.BaseActivity
import com.zz.callshow.fireglare.R
import com.access.control.core.check.ActionGuard
import com.common.base.utils.Base64Helper
import app.click.ClickBinder as ClickHelper
import com.common.base.utils.ImageFileUtils
import app.common.util.helper.ImmersiveHelper
import com.common.base.utils.ToastHelper
import com.picture.compose.module.core.ComposeCallback
import com.module.feature.picture.api.EffectRequest
import app.dialog.LoadingDialog
import app.dialog.SaveSuccessDialog
import com.picture.compose.module.core.storage.LocalStore
import me.shaohui.advancedluban.Luban
import me.shaohui.advancedluban.OnCompressListener
import java.io.File
import java.util.ArrayList
import java.util.HashMap

class ImageComposeActivity : BaseActivity() {

    /**
     * Read from the "imageUri" extra and stays null if the extra is absent; Glide displays it,
     * ImageFileUtils.getFile feeds it to compression, and readBytes uses it when saving the
     * original.
     */
    private var imageUri: String? = null
    /**
     * Read again inside the compose callback, on the UI thread, to decide whether a finished
     * result is still the one on screen.
     */
    private var selectedTemplate = 0 // 0-5, 0表示原图
    /**
     * Per-template result cache, where slot N matches selectedTemplate N; a null slot makes
     * loadPreview send a new request for that template.
     */
    private var bitmap1: Bitmap? = null
    private var bitmap2: Bitmap? = null
    private var bitmap3: Bitmap? = null
    private var bitmap4: Bitmap? = null
    private var bitmap5: Bitmap? = null
    /**
     * Defaults to 1 and is passed unchanged as the first argument of every compose request.
     */
    private var pictureType = 1


    /**
     * Created on the first showLoadingDialog call and reused for every later request.
     */
    private var loadingDialog: LoadingDialog? = null
    /**
     * Created lazily by getView; it maps view ids to views found earlier.
     */
    private var viewCache: HashMap<Int, View?>? = null
    override fun getLayoutId(): Int {
        return R.layout.activity_image_compose
    }

    /**
     * The extras are read before the Glide calls because both loads use imageUri.
     */
    override fun initViews(savedInstanceState: Bundle?) {
        ImmersiveHelper.setup(this, getView(R.id.rl_picture_bbfx_all) as RelativeLayout)

        // 获取传递的图片信息
        intent?.let {
            pictureType = it.getIntExtra("type", 1)
            imageUri = it.getStringExtra("imageUri")
        }
        // 加载原始图片
        Glide.with(this).load(imageUri)
            .into(getView(R.id.iv_picture_bbfx_picture) as ImageView)
        // The first load fills the main preview; this one fills the thumbnail on the
        // original-image button and shows a placeholder until it is ready.
        Glide.with(this).load(imageUri)
            .placeholder(R.mipmap.ic_placeholder)
            .into(getView(R.id.iv_picture_bbfx_yuantu) as ImageView)
        // 设置UI
        selectedTemplate = 0
        // Starting at index 0 shows only marker 0, and no request is sent for the original.
        updateSelectionViews()

        // Saving happens only inside the lambda given to ActionGuard.guardSave, and each template
        // button likewise changes state only inside guardTemplate's lambda.
        ClickHelper
            .setClickListener(getView(R.id.tv_picture_bbfx_save) as TextView, object : ClickHelper.OnViewClick {
                override fun onViewClick() {
                    //保存图片
                    ActionGuard.guardSave(this@ImageComposeActivity) {
                        saveImage()
                    }
                }
            })

        // Close button
        (getView(R.id.iv_picture_bbfx_close) as ImageView).setOnClickListener {
            finish()
        }

        // 原图按钮
        ClickHelper
            .setClickListener(getView(R.id.rl_picture_bbfx_yuantu) as RelativeLayout, object : ClickHelper.OnViewClick {
                override fun onViewClick() {
                    ActionGuard.guardTemplate(this@ImageComposeActivity) {
                        // Each button sets the index before calling loadPreview, because
                        // loadPreview, resetPreview and uploadImage read selectedTemplate instead
                        // of taking a parameter.
                        selectedTemplate = 0
                        loadPreview()
                    }
                }
            })

        // 刘海
        ClickHelper
            .setClickListener(getView(R.id.rl_picture_bbfx_liuhai) as RelativeLayout, object : ClickHelper.OnViewClick {
                override fun onViewClick() {
                    ActionGuard.guardTemplate(this@ImageComposeActivity) {
                        selectedTemplate = 1
                        loadPreview()
                    }
                }
            })

        // 长发
        ClickHelper
            .setClickListener(getView(R.id.rl_picture_bbfx_changfa) as RelativeLayout, object : ClickHelper.OnViewClick {
                override fun onViewClick() {
                    ActionGuard.guardTemplate(this@ImageComposeActivity) {
                        selectedTemplate = 2
                        loadPreview()
                    }
                }
            })

        // 刘长
        ClickHelper
            .setClickListener(getView(R.id.rl_picture_bbfx_liuchang) as RelativeLayout, object : ClickHelper.OnViewClick {
                override fun onViewClick() {
                    ActionGuard.guardTemplate(this@ImageComposeActivity) {
                        selectedTemplate = 3
                        loadPreview()
                    }
                }
            })

        // 增发
        ClickHelper
            .setClickListener(getView(R.id.rl_picture_bbfx_zengfa) as RelativeLayout, object : ClickHelper.OnViewClick {
                override fun onViewClick() {
                    ActionGuard.guardTemplate(this@ImageComposeActivity) {
                        selectedTemplate = 4
                        loadPreview()
                    }
                }
            })

        // 直发
        ClickHelper
            .setClickListener(getView(R.id.rl_picture_bbfx_zhifa) as RelativeLayout, object : ClickHelper.OnViewClick {
                override fun onViewClick() {
                    ActionGuard.guardTemplate(this@ImageComposeActivity) {
                        selectedTemplate = 5
                        loadPreview()
                    }
                }
            })
    }

    override fun initListeners() {
    }

    /**
     * Looks up each id with findViewById once and then serves it from viewCache. A null result is
     * stored as null, which reads back as a miss, so missing ids are searched again on every call.
     * The non-null `as` casts at the call sites need these ids to exist in the layout.
     */
    fun getView(id: Int): View? {
        if (viewCache == null) {
            viewCache = HashMap()
        }
        var view: View? = viewCache?.get(id)
        if (view == null) {
            view = findViewById(id)
            viewCache?.set(id, view)
        }
        return view
    }

    /**
     * Resets the markers and preview first, then shows the image for the current index. For
     * example, choosing 3 shows bitmap3 with no request if it is set, and calls uploadImage if it
     * is null. The elvis fallback fires only when the bitmap is null, because the let block ends
     * in Glide's into(), which returns a non-null target.
     */
    private fun loadPreview() {
        resetPreview()

        when (selectedTemplate) {
            0 -> Glide.with(this).load(imageUri)
                .into(getView(R.id.iv_picture_bbfx_picture) as ImageView)
            1 -> bitmap1?.let {
                Glide.with(this).load(bitmap1)
                    .into(getView(R.id.iv_picture_bbfx_picture) as ImageView)
            } ?: uploadImage()
            2 -> bitmap2?.let {
                Glide.with(this).load(bitmap2)
                    .into(getView(R.id.iv_picture_bbfx_picture) as ImageView)
            }?: uploadImage()
            3 -> bitmap3?.let {
                Glide.with(this).load(bitmap3)
                    .into(getView(R.id.iv_picture_bbfx_picture) as ImageView)
            }?: uploadImage()
            4 -> bitmap4?.let {
                Glide.with(this).load(bitmap4)
                    .into(getView(R.id.iv_picture_bbfx_picture) as ImageView)
            }?: uploadImage()
            5 -> bitmap5?.let {
                Glide.with(this).load(bitmap5)
                    .into(getView(R.id.iv_picture_bbfx_picture) as ImageView)
            }?: uploadImage()
        }
    }

    /**
     * Runs before every preview change so the markers already match the new index when the image
     * or request result arrives.
     */
    private fun resetPreview() {
        updateSelectionViews()
        Glide.with(this).load("")
            .into(getView(R.id.iv_picture_bbfx_picture) as ImageView)
    }

    /**
     * For an index from 0 to 5, exactly one of the six markers is visible; any other value hides
     * all of them.
     */
    private fun updateSelectionViews() {
        getView(R.id.view_select_0)?.visibility = if (selectedTemplate == 0) View.VISIBLE else View.GONE
        getView(R.id.view_select_1)?.visibility = if (selectedTemplate == 1) View.VISIBLE else View.GONE
        getView(R.id.view_select_2)?.visibility = if (selectedTemplate == 2) View.VISIBLE else View.GONE
        getView(R.id.view_select_3)?.visibility = if (selectedTemplate == 3) View.VISIBLE else View.GONE
        getView(R.id.view_select_4)?.visibility = if (selectedTemplate == 4) View.VISIBLE else View.GONE
        getView(R.id.view_select_5)?.visibility = if (selectedTemplate == 5) View.VISIBLE else View.GONE
    }

    /**
     * Shows the loading dialog before any work, and every exit path below ends in finishLoading,
     * which dismisses it.
     */
    private fun uploadImage() {
        showLoadingDialog()

        // The template the request is made for; its result is stored under it.
        val template = selectedTemplate
        // Maps the template index to the tag sent with the request: 1 to "0", 2 to "1", 3 to "2",
        // 4 to "3" and 5 to "901". For example, template 3 sends "2".
        val tag = StringBuilder("")
        when (template) {
            1 -> tag.setLength(0).also { tag.append("0") }
            2 -> tag.setLength(0).also { tag.append("1") }
            3 -> tag.setLength(0).also { tag.append("2") }
            4 -> tag.setLength(0).also { tag.append("3") }
            5 -> tag.setLength(0).also { tag.append("901") }
        }
        val templateTag = tag.toString()
        // Only reachable when template is 0 or outside 1..5; it closes the loading dialog
        // and shows the failure toast instead of sending an empty tag.
        if (templateTag.isEmpty()) {
            finishLoading(false)
            return
        }
        // The compressed file, not the original, is what gets encoded. A compression error reaches
        // finishLoading(false) on the UI thread, which shows the failure toast.
        Luban.compress(this, ImageFileUtils.getFile(imageUri)).run {
            setMaxSize(4)
            launch(object : OnCompressListener {
                override fun onError(e: Throwable?) {
                    runOnUiThread { finishLoading(false) }
                }

                override fun onSuccess(file: File?) {
                    // 压缩后的图片转成 Base64 提交合成
                    val base64Image = Base64Helper.encode(ImageFileUtils.readBytes(file?.absolutePath))
                    EffectRequest()
                        .compose(pictureType, base64Image, "", "", -1, templateTag, object : ComposeCallback {
                            override fun onSuccess(resultBase64: String?) {
                                runOnUiThread {
                                    finishLoading(true)
                                    // Results are stored under the template the request was sent
                                    // for, and shown only while it is still selected.
                                    loadImage(resultBase64, template)
                                }
                            }

                            override fun onFailure() {
                                runOnUiThread { finishLoading(false) }
                            }
                        })
                }

                override fun onStart() {
                }
            })
        }
    }

    /**
     * Reuses the existing dialog instead of creating one per request.
     */
    private fun showLoadingDialog() {
        if (loadingDialog == null) {
            loadingDialog = LoadingDialog(this).apply {
                show()
            }
        } else {
            loadingDialog?.show()
        }
    }

    /**
     * Shows the failure toast only when success is false, and dismisses the dialog only while it
     * is showing, so a call with no dialog or an already dismissed one leaves it alone.
     */
    private fun finishLoading(success: Boolean) {
        if (!success) {
            ToastHelper.show("合成失败")
        }
        loadingDialog?.let {
            if (it.isShowing) loadingDialog?.dismiss()
        }
    }

    /**
     * Stores the decoded result in the slot for the template the request was made for, even if the
     * user has since switched, so returning to that template later shows it without a new request.
     * Indexes outside 1 to 5 are ignored.
     */
    private fun loadImage(resultBase64: String?, template: Int) {
        when (template) {
            1 -> {
                bitmap1 = ImageFileUtils.bytesToBitmap(Base64Helper.decode(resultBase64))
                if (template == selectedTemplate) Glide.with(this).load(bitmap1)
                    .into(getView(R.id.iv_picture_bbfx_picture) as ImageView)
            }

            2 -> {
                bitmap2 = ImageFileUtils.bytesToBitmap(Base64Helper.decode(resultBase64))
                if (template == selectedTemplate) Glide.with(this).load(bitmap2)
                    .into(getView(R.id.iv_picture_bbfx_picture) as ImageView)
            }

            3 -> {
                bitmap3 = ImageFileUtils.bytesToBitmap(Base64Helper.decode(resultBase64))
                if (template == selectedTemplate) Glide.with(this).load(bitmap3)
                    .into(getView(R.id.iv_picture_bbfx_picture) as ImageView)
            }

            4 -> {
                bitmap4 = ImageFileUtils.bytesToBitmap(Base64Helper.decode(resultBase64))
                if (template == selectedTemplate) Glide.with(this).load(bitmap4)
                    .into(getView(R.id.iv_picture_bbfx_picture) as ImageView)
            }

            5 -> {
                bitmap5 = ImageFileUtils.bytesToBitmap(Base64Helper.decode(resultBase64))
                if (template == selectedTemplate) Glide.with(this).load(bitmap5)
                    .into(getView(R.id.iv_picture_bbfx_picture) as ImageView)
            }
        }
    }

    /**
     * Index 0 reads the original bytes from imageUri, decodes them and writes a new file; any
     * other index hands the cached result to saveBitmap.
     */
    private fun saveImage() {
        if (selectedTemplate == 0) {
            // 保存原图
            val path = ImageFileUtils.saveBitmap(
                ImageFileUtils
                    .bytesToBitmap(ImageFileUtils
                    .readBytes(imageUri)), this)
            sendBroadcast(Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://$path")))
            SaveSuccessDialog(this, 1).run {
                setOnConfirmListener(object : SaveSuccessDialog.OnConfirmListener {
                    override fun onConfirm() {
                        finish()
                    }
                })
                show()
            }
        } else {
            // 保存合成图
            val bitmap = when (selectedTemplate) {
                1 -> bitmap1
                2 -> bitmap2
                3 -> bitmap3
                4 -> bitmap4
                5 -> bitmap5
                else -> null
            }
            saveBitmap(bitmap)
        }
    }

    /**
     * Handles two failure cases: a null bitmap shows the retry toast, and an exception thrown
     * while saving, broadcasting or updating LocalStore is caught and shown as a save-failure
     * toast. On success it shows the same confirm-to-finish dialog as the original branch.
     */
    private fun saveBitmap(bitmap: Bitmap?) {
        try {
            if (bitmap != null) {
                val path = ImageFileUtils.saveBitmap(bitmap, this)
                val values = ContentValues()
                values.put(MediaStore.Audio.Media.DATA, path)
                values.put(MediaStore.Audio.Media.MIME_TYPE, "image/commic")

                sendBroadcast(Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://$path")))
                // Newest paths go first: an existing list gets the new path at index 0, and a
                // missing or empty list is replaced by a new list holding only this path.
                var list: MutableList<String>? = LocalStore.getInstance().getList<String>("templates")
                if (list != null && list.size > 0) { // 已有模版，新图放到首位
                    list.add(0, path)
                } else {
                    list = ArrayList()
                    list.add(path)
                }
                // 缓存路径
                LocalStore.getInstance()
                    .putList("templates", list)
                SaveSuccessDialog(this, 1).run {
                    setOnConfirmListener(object : SaveSuccessDialog.OnConfirmListener {
                        override fun onConfirm() {
                            finish()
                        }
                    })
                    show()
                }
            } else {
                ToastHelper.show("图像合成失败，请重新合成")
            }
        } catch (e: Exception) {
            e.printStackTrace()
            ToastHelper.show("保存失败")
        }
    }
}
