/*
 * Runs a photo effect: initViews reads a type, target age and one or two image paths from the
 * Intent, then uploadImages sends them through UploadRequest, base64-encodes the returned files
 * and submits them to EffectRequest. A confirmed result is decoded by loadPreview into the shared
 * bitmap field and shown in the preview ImageView. The save button hands that bitmap to
 * saveMergedBitmap, which writes it to a file, puts its path first in the "templates" list and
 * closes the screen. Every request is bracketed by showLoadingDialog and finishLoading, which
 * share the dialog field, and choosing an age in the picker starts a new request.
 */
package com.telderix.app.ui.activity.cartoon

import android.annotation.SuppressLint
import android.content.ContentValues
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import android.provider.MediaStore
import android.util.Base64
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.telderix.app.ui.base.BaseActivity
import com.zz.callshow.fireglare.R
import java.io.File
import core.common.util.tools.ViewInsetHelper
import com.common.base.utils.ImageFileUtils as FileUtils
import com.common.base.utils.Base64Helper as EncodeUtils
import app.click.ClickBinder
import core.common.util.tools.PrefsStore
import core.common.util.tools.ToastUtils
import com.bumptech.glide.Glide
import compress.image.upload.UploadRequest
import compress.image.upload.UploadBatchListener
import compress.image.upload.UploadSingleListener
import com.module.feature.picture.api.EffectRequest
import core.feature.photo.network.api.DialogCallback
import app.dialog.LoadingDialog
import app.dialog.ErrorDialog
import core.feature.photo.network.api.dialog.AgePicker
import core.task.async.runner.TaskRunner

class PictureAgeActivity : BaseActivity() {

    /**
     * 处理类型
     */
    private var type = 1
    /**
     * 目标年龄
     */
    private var targetAge = 5
    /**
     * 图片地址
     */
    private var imageUri: String? = null
    /**
     * 图片地址1
     */
    private var imageUriOne: String? = null
    /**
     * Reused on each two-image upload: index 0 holds the file for imageUri and index 1 the file
     * for imageUriOne.
     */
    private var imageFiles: MutableList<File> = ArrayList<File>()
    private var agePicker: AgePicker? = null

    private var dialog: LoadingDialog? = null

    /**
     * Holds the latest decoded result and stays null until an EffectRequest has confirmed, so
     * saving before then shows the composition-failed toast.
     */
    private var bitmap: Bitmap? = null

    override fun getLayoutId(): Int {
        return R.layout.activity_picture_age
    }

    /**
     * Type 7 uploads both paths as a batch and passes no age; every other type uploads imageUri
     * alone together with targetAge. Each branch shows the loading dialog first, and finishLoading
     * runs from onError, onCancel or onConfirm.
     */
    fun uploadImages() {
        showLoadingDialog()
        if (type == 7) {
            // Cleared first because the list is a field: without this, a repeated call would add a
            // third and fourth file.
            imageFiles.clear()
            imageFiles.add(FileUtils.getFileByPath(imageUri))
            imageFiles.add(FileUtils.getFileByPath(imageUriOne))
            val request = UploadRequest.createBatch(this@PictureAgeActivity, imageFiles)
            request.setLimit(4)
            request.uploadBatch(object : UploadBatchListener {

                override fun onFiles(files: List<File?>?) {
                    // Only the first two entries of the returned list are read, matching the two
                    // files added above.
                    val file1 = files?.get(0)
                    val base641: String = EncodeUtils.encodeBase64(FileUtils.toBytes(file1?.absolutePath))
                    val file2 = files?.get(1)
                    val base642: String = EncodeUtils.encodeBase64(FileUtils.toBytes(file2?.absolutePath))
                    val dialogBuilder = EffectRequest()
                    // The second file's encoding is passed before the first, and the age argument
                    // is -1 instead of targetAge.
                    dialogBuilder.create(
                        type,
                        base642,
                        base641,
                        "", -1, "",
                        object : DialogCallback {

                            override fun onCancel() {
                                runOnUiThread { finishLoading(false) }
                            }

                            override fun onConfirm(resultStr: String) {
                                runOnUiThread {
                                    // Passing true only dismisses the loading dialog; false also
                                    // opens an ErrorDialog, so cancel and error both show the
                                    // option dialog.
                                    finishLoading(true)
                                    loadPreview(resultStr)
                                }
                            }
                        }
                    )
                }

                override fun onError(t: Throwable?) {
                    runOnUiThread { finishLoading(false) }
                }

                // Nothing happens here; the loading dialog is closed only from onError or the
                // EffectRequest callbacks.
                override fun onDone() {
                }
            })
        } else {
            val request = UploadRequest.createSingle(this@PictureAgeActivity, FileUtils.getFileByPath(imageUri))
            request.setLimit(4)
            request.uploadSingle(object : UploadSingleListener {

                // This branch encodes with Base64.NO_WRAP, so the string has no line breaks; the
                // two-image branch uses EncodeUtils.encodeBase64 instead.
                override fun onFile(file: File?) {
                    val base64: String =
                        Base64.encodeToString(FileUtils.toBytes(file?.absolutePath), Base64.NO_WRAP)
                    val dialogBuilder = EffectRequest()
                    // targetAge is read when the request is built, so a new age picked later takes
                    // effect only through another uploadImages call.
                    dialogBuilder.create(type, base64, "", "", targetAge, "", object : DialogCallback {

                        override fun onCancel() {
                            runOnUiThread { finishLoading(false) }
                        }

                        override fun onConfirm(resultStr: String) {
                            runOnUiThread {
                                finishLoading(true)
                                loadPreview(resultStr)
                            }
                        }
                    })
                }

                override fun onError(t: Throwable?) {
                    runOnUiThread { finishLoading(false) }
                }

                override fun onDone() {
                }
            })
        }
    }

    /**
     * Creates the dialog once and reuses it afterwards, so both branches end by showing the same
     * instance.
     */
    fun showLoadingDialog() {
        if (dialog == null) {
            dialog = LoadingDialog(this@PictureAgeActivity)
            dialog?.show()
        }else{
            dialog?.show()
        }

    }

    private fun saveMergedBitmap(bitmap: Bitmap?) {
        try {
            if (bitmap != null) {
                val savedPath = FileUtils.saveBitmap(bitmap, this@PictureAgeActivity)


                // ✅ 通知系统该文件已更新（使相册、系统UI重新加载）
                val values = ContentValues()
                values.put(MediaStore.MediaColumns.DATA, savedPath)
                values.put(MediaStore.MediaColumns.MIME_TYPE, "image/commic")

                val mediaScanIntent = Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE)
                val contentUri = Uri.parse("file://$savedPath")
                mediaScanIntent.setData(contentUri)
                sendBroadcast(mediaScanIntent)
                val paths = ArrayList<String>()
                // The newest path goes first: a stored list ["a", "b"] becomes [savedPath, "a",
                // "b"]; a null or empty list is replaced by a new list holding only savedPath.
                val portraitList = PrefsStore.getInstance().getList<String>("templates")
                if (portraitList != null && portraitList.size > 0) {
                    // If saveBitmap returned null, the !! throws, the catch below takes over and
                    // the "保存失败" toast appears instead of the success one.
                    portraitList.add(0, savedPath!!)
                    PrefsStore.getInstance().putList("templates", portraitList)
                } else {
                    paths.add(savedPath!!)
                    PrefsStore.getInstance().putList("templates", paths)
                }

                ToastUtils.showToast("保存完成")
                // The screen closes only after a successful save; both failure paths keep it open.
                finish()
            } else {
                ToastUtils.showToast("图像合成失败，请重新合成")
            }
        } catch (e: Exception) {
            e.printStackTrace()
            ToastUtils.showToast("保存失败")
        }
    }

    /**
     * parseUri turns the result string into bytes, and the decoded bitmap is kept in the field so
     * that save writes exactly what is on screen.
     */
    private fun loadPreview(resultBase64: String?) {
        val imageBytes = EncodeUtils.parseUri(resultBase64)
        bitmap = FileUtils.decodeBitmap(imageBytes)
        val imageView = findViewById<ImageView>(R.id.iv_picture_lzpxf_picture)
        Glide.with(this@PictureAgeActivity)
            .load(bitmap)
            .into(imageView)
    }

    /**
     * The loading dialog is dismissed only while it is showing, so a call with no visible dialog
     * just shows the error dialog when requestSucceeded is false.
     */
    private fun finishLoading(requestSucceeded: Boolean) {
        if (!requestSucceeded) {
            ErrorDialog(this@PictureAgeActivity).show()
        }
        if (dialog != null) {
            if (dialog!!.isShowing()) {
                dialog!!.dismiss()
            }
        }
    }

    @SuppressLint("SetTextI18n")
    override fun initViews(savedInstanceState: Bundle?) {
        val all = findViewById<RelativeLayout>(R.id.rl_picture_lzpxf_all)
        ViewInsetHelper.applyTo(this, all)

        val intent: Intent? = getIntent()
        if (intent != null) {
            // Missing extras fall back to type 1 and age 5.
            type = intent.getIntExtra("type", 1)
            targetAge = intent.getIntExtra("target_age", 5)
            imageUri = intent.getStringExtra("imageUri")
            imageUriOne = intent.getStringExtra("imageUri_one")
        }
        // 根据类型调整UI
        if (type == 4) {
            // Only type 4 shows the age label, for example targetAge 30 gives "30岁的你"; every other
            // type hides it.
            val ageSelect = findViewById<TextView>(R.id.tv_picture_lzpxf_age_select)
            ageSelect.text = targetAge.toString() + "岁的你"
            ageSelect.visibility = View.VISIBLE
        } else {
            if (type == 7) {
                val ageSelect = findViewById<TextView>(R.id.tv_picture_lzpxf_age_select)
                ageSelect.visibility = View.GONE
            } else {
                val ageSelect = findViewById<TextView>(R.id.tv_picture_lzpxf_age_select)
                ageSelect.visibility = View.GONE
            }
        }

        // The upload starts before the original image is loaded below, and loadPreview later
        // replaces that image with the result.
        uploadImages()

        // Shows the unprocessed image at once, until a result arrives.
        val imageView = findViewById<ImageView>(R.id.iv_picture_lzpxf_picture)
        Glide.with(this@PictureAgeActivity)
            .load(imageUri)
            .into(imageView)

        val ageSelect = findViewById<TextView>(R.id.tv_picture_lzpxf_age_select)
        // A view set to GONE receives no clicks, so the picker can only be opened while the label
        // is visible.
        ClickBinder.bindClick(ageSelect, object : ClickBinder.OnPickListener {

            override fun onAction() {
                // A new picker and callback are created on every click.
                agePicker = AgePicker(this@PictureAgeActivity)
                agePicker?.setSelectCallback(object : AgePicker.Callback {
                    override fun cancel() {
                        TaskRunner.runTask(this@PictureAgeActivity) { }
                    }

                    override fun onSelect(age: Int) {
                        // Stores the chosen age, shows the label with the new text, and runs the
                        // whole upload again with that age.
                        TaskRunner.runTask(this@PictureAgeActivity) {
                            targetAge = age
                            val pictureLzpxfAgeSelect =
                                findViewById<TextView>(R.id.tv_picture_lzpxf_age_select)
                            pictureLzpxfAgeSelect.text = targetAge.toString() + "岁的你"
                            pictureLzpxfAgeSelect.visibility = View.VISIBLE
                            uploadImages()
                        }
                    }
                })
                agePicker!!.show()
                // setMode is called after show: 0 while targetAge is still 5, and 1 for any other
                // value such as 30.
                if (targetAge == 5) {
                    agePicker?.setMode(0)
                } else {
                    agePicker?.setMode(1)
                }
            }
        })

        val save = findViewById<TextView>(R.id.tv_picture_lzpxf_save)
        ClickBinder.bindClick(save, object : ClickBinder.OnPickListener {

            override fun onAction() {
                // Passes whatever bitmap is current at click time; if no result has been decoded
                // yet, saveMergedBitmap gets null and only shows a toast.
                TaskRunner.runAsync(this@PictureAgeActivity) {

                    saveMergedBitmap(bitmap)


                }
            }
        })

        val close = findViewById<ImageView>(R.id.iv_picture_lzpxf_close)
        // Closing leaves the screen without saving the result.
        close.setOnClickListener { finish() }
    }

    override fun initListeners() {
    }
}
