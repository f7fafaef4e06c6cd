/*
 * Shows a CameraX preview, takes one still photo into a folder named after the app, may rewrite
 * it, then opens WardrobeAddActivity with the photo's path and finishes. initViews creates the
 * capture executor and registers the display listener, then posts bindCamera until previewView has
 * a display. bindCamera gets the camera provider asynchronously and binds the preview, capture and
 * analysis use cases to this activity's lifecycle. The shutter passes through
 * runWithStoragePermission before requestTakePhoto. The save callback runs on cameraExecutor and
 * hands off to the UI thread for processSavedPhoto. cameraSelector, imageCapture and flashMode are
 * shared by these paths, and the orientation and display listeners keep imageCapture's target
 * rotation current.
 */
package com.app.main.ui.activity

import android.Manifest
import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import android.hardware.display.DisplayManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.provider.Settings
import android.util.DisplayMetrics
import android.util.Log
import android.util.Size
import android.view.OrientationEventListener
import android.view.Surface
import android.view.View
import android.widget.Toast
import androidx.camera.core.AspectRatio
import androidx.camera.core.CameraSelector
import androidx.camera.core.ImageAnalysis
import androidx.camera.core.ImageCapture
import androidx.camera.core.ImageCaptureException
import androidx.camera.core.Preview
import androidx.camera.lifecycle.ProcessCameraProvider
import androidx.core.content.ContextCompat
import app.common.AppHelpers
import com.app.common.util.AppPrefs
import com.app.common.util.BitmapHelper
import app.click.ClickBinder
import com.app.common.util.FileHelper
import app.common.util.helper.MessageHelper
import com.app.common.util.getBoolean
import com.app.common.util.putBoolean
import com.app.core.ext.click
import com.telderix.app.ui.base.BaseActivity
import com.app.module.ui.data.local.store.KvStore
import app.wardrobe.ui.MissingPermissionDialog
import com.widget.common.dialog.PermissionDialog
import com.bumptech.glide.Glide
import com.tbruyelle.rxpermissions2.RxPermissions
import com.zz.callshow.fireglare.R
import kotlinx.android.synthetic.main.activity_camera.*
import java.io.File
import java.io.FileOutputStream
import java.util.concurrent.ExecutionException
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import kotlin.math.abs
import kotlin.math.max
import kotlin.math.min
import kotlin.properties.Delegates
import com.umeng.umzid.R as UmengR

class CameraActivity : BaseActivity() {
    /**
     * Collects the paths of processed photos and is sent whole to the next screen under the key
     * imageUriList.
     */
    private val imageUriList = arrayListOf<String>()

    /**
     * Lazy because resources are only usable once the activity exists. The root path from
     * FileHelper is joined with the app name string, and requestTakePhoto creates the folder on
     * first use if it is missing.
     */
    private val outputDirectory: String by lazy {
        val parent = FileHelper.getRootPath()
        "${parent.path}/${resources.getString(UmengR.string.app_name)}"
    }

    /**
     * Checked and requested only below API 30. From API 30 on, all-files access is requested
     * through requestStoragePermission instead.
     */
    val permissions = arrayOf(
        Manifest.permission.WRITE_EXTERNAL_STORAGE,
        Manifest.permission.READ_EXTERNAL_STORAGE
    )

    /**
     * Written on the cameraExecutor thread in onImageSaved and then read inside the runOnUiThread
     * block that follows.
     */
    private var photoUri: Uri? = null
    // 预览所在显示屏的 ID，-1 表示未初始化
    private var previewDisplayId : Int = -1

    override fun initViews(savedInstanceState: Bundle?) {
        intent.getBooleanExtra("isTake", false)
        var dialogCount = KvStore.getInstance().get("comera_dialog_count", 0) as Int
        // The stored count rises by one per opening until it reaches 10 and then stays there. For
        // example, 9 becomes 10, and 10 stays 10.
        if (dialogCount < 10) {
            dialogCount++
            KvStore.getInstance().put("comera_dialog_count", dialogCount)
        }
        // Must exist before bindCamera runs, because both the analyzer and takePicture use it. A
        // single thread runs capture callbacks one at a time.
        cameraExecutor = Executors.newSingleThreadExecutor()
        // A null handler delivers display callbacks on the calling thread's looper, which here is
        // the main thread.
        displayManager.registerDisplayListener(displayListener, null)
        // The observable delegate does not fire for its initial value, so this assignment is what
        // sets the flash icon on startup.
        flashMode = ImageCapture.FLASH_MODE_OFF
        // Posting waits until previewView is attached, so display is non-null. The saved id lets
        // displayListener react only to the preview's own display.
        previewView.post {
            previewView.display.displayId
            previewDisplayId = previewView.display.displayId
            bindCamera()
        }
        iv_light.setOnClickListener {
            click {
                // Toggles between off and on, so any mode other than off becomes off. The live use
                // case is updated so the next shot uses the new mode; it is null until binding
                // finishes.
                flashMode = if (flashMode != ImageCapture.FLASH_MODE_OFF) ImageCapture.FLASH_MODE_OFF else ImageCapture.FLASH_MODE_ON
                imageCapture?.flashMode = flashMode
            }
        }
        iv_close.setOnClickListener { finish() }
        // Each tap flips the selector and rebinds every use case.
        ClickBinder.bind(tv_switch_camera, object : ClickBinder.OnClick {
            override fun onClick() {
                click {
                    switchCamera()
                }
            }
        })
        // The capture starts only after the storage-permission flow calls back.
        ClickBinder.bind(iv_take_picture, object : ClickBinder.OnClick {
            @SuppressLint("CheckResult")
            override fun onClick() {
                runWithStoragePermission {
                    requestTakePhoto()
                }
            }
        })
    }

    /**
     * The listener runs on the main executor once the provider future completes, so views can be
     * read directly. It builds the three use cases at a target of 1080x1920 and the current
     * display rotation. If getting the provider fails, a toast is shown and nothing is bound. If
     * binding fails, for example when the selected camera is absent, the error is only logged and
     * no surface is attached.
     */
    @SuppressLint("UnsafeOptInUsageError")
    private fun bindCamera() {
        val cameraProviderFuture = ProcessCameraProvider.getInstance(this)
        cameraProviderFuture.addListener({
            try {
                this.cameraProvider = cameraProviderFuture.get()
            } catch (e: InterruptedException) {
                Toast.makeText(this, "Error starting camera", Toast.LENGTH_SHORT).show()
                return@addListener
            } catch (e: ExecutionException) {
                Toast.makeText(this, "Error starting camera", Toast.LENGTH_SHORT).show()
                return@addListener
            }

            val metrics = DisplayMetrics()
            previewView.display.getRealMetrics(metrics)
            computeAspectRatio(metrics.widthPixels, metrics.heightPixels)
            // Only the initial rotation comes from the display. Later changes reach imageCapture
            // through the orientation and display listeners.
            val displayRotation = previewView.display.rotation

            val cameraProvider = this.cameraProvider ?: throw IllegalStateException("Camera initialization failed.")
            preview = Preview.Builder().setTargetRotation(displayRotation).setTargetResolution(Size(1080, 1920)).build()
            imageCapture = ImageCapture.Builder().setCaptureMode(ImageCapture.CAPTURE_MODE_MAXIMIZE_QUALITY)
                .setFlashMode(flashMode) .setTargetRotation(displayRotation).setTargetResolution(Size(1080, 1920))
                .build()

            val imageAnalyzer = ImageAnalysis.Builder().setTargetResolution(Size(1080, 1920))
                .setTargetRotation(displayRotation)

                .build().apply {
                    // The analyzer runs on cameraExecutor, the same thread as capture callbacks.
                    setAnalyzer(cameraExecutor, ImageAnalysis.Analyzer { image ->
                        image.imageInfo.rotationDegrees
                    })
                }

            // Clears whatever was bound before, so a rebind after switchCamera starts from an
            // empty set instead of adding to the previous camera's use cases.
            cameraProvider.unbindAll()

            try {
                cameraProvider.bindToLifecycle(
                    this, cameraSelector, preview, imageCapture, imageAnalyzer
                )
                val previewUseCase = preview ?: return@addListener
                // The surface is attached only after a successful bind, so the preview never
                // points at an unbound use case.
                previewUseCase.setSurfaceProvider(previewView.surfaceProvider)
            } catch (e: Exception) {
                Log.e(TAG, "Failed to bind use cases", e)
            }
        }, ContextCompat.getMainExecutor(this))
    }

    // 预览用例
    private var preview: Preview? = null

    // 拍照用例
    private var imageCapture: ImageCapture? = null

    // 相机选择
    private var cameraSelector = CameraSelector.DEFAULT_FRONT_CAMERA

    /**
     * Tag used by every log call in this class.
     */
    companion object {
        private const val TAG = "ComicCameraActivity"
    }

    /**
     * Lazy, first touched in initViews when the listener is registered.
     */
    private val displayManager by lazy {
        getSystemService(Context.DISPLAY_SERVICE) as DisplayManager
    }

    private val displayListener = object : DisplayManager.DisplayListener {

        override fun onDisplayAdded(p0: Int) {}

        override fun onDisplayRemoved(p0: Int) {}

        // Acts only when the event is for the preview's display. Until the posted block stores the
        // id it is -1, so no event matches.
        override fun onDisplayChanged(displayId: Int) {
            previewView?.let { view ->
                if (displayId == previewDisplayId) {
                    Log.d(TAG, "Rotation changed: ${view.display.rotation}")
                    imageCapture?.targetRotation = view.display.rotation
                }
            }
        }
    }

    /**
     * Filled by bindCamera. Null until the provider future first completes.
     */
    private var cameraProvider: ProcessCameraProvider? = null
    /** Blocking camera operations are performed using this executor */
    private lateinit var cameraExecutor: ExecutorService
    private fun requestTakePhoto() {
        // Until the camera is bound (or when binding failed) there is nothing to take a photo with.
        val imageCapture = imageCapture ?: return
        val metadata = ImageCapture.Metadata()
        // Both cameras read the same camera_mirror key, but with different defaults. With nothing
        // stored, the back camera gets true and so is not reversed, while the front camera gets
        // false and so is saved reversed.
        if (cameraSelector == CameraSelector.DEFAULT_BACK_CAMERA) {
            metadata.isReversedHorizontal = !AppPrefs.getInstance().getBoolean("camera_mirror", true)
        } else {
            metadata.isReversedHorizontal = !AppPrefs.getInstance().getBoolean("camera_mirror", false)
        }
        if (!File(outputDirectory).exists()) {
            File(outputDirectory).mkdirs()
        }

        // Millisecond timestamps keep file names apart unless two captures finish saving in the
        // same millisecond.
        val file = File(
            outputDirectory,
            "${System.currentTimeMillis()}.jpg"
        )

        val outputOptions = ImageCapture.OutputFileOptions.Builder(file).setMetadata(metadata).build()

        // Callbacks arrive on cameraExecutor, so any view work must be posted back to the main
        // thread.
        imageCapture.takePicture(
            outputOptions,
            cameraExecutor,
            object : ImageCapture.OnImageSavedCallback {
                override fun onError(exception: ImageCaptureException) {
                    // On failure nothing changes on screen, and the preview stays up for another
                    // try.
                    Log.e(TAG, "Photo capture failed: ${exception.message}")
                    exception.printStackTrace()
                }

                override fun onImageSaved(outputFileResults: ImageCapture.OutputFileResults) {
                    // Falls back to a file Uri built from the target file when the result carries
                    // no saved Uri.
                    val savedUri = outputFileResults.savedUri ?: Uri.fromFile(file)
                    photoUri = savedUri
                    runOnUiThread {
                        // Swaps the live preview and controls for the captured image before the
                        // rewrite starts.
                        previewView.visibility = View.GONE
                        rl_take_picture.visibility = View.GONE
                        iv_take_image_show.visibility = View.VISIBLE
                        rl_setting_take_camera.visibility = View.GONE
                        Glide.with(this@CameraActivity).load(photoUri).into(iv_take_image_show)
                        // Runs on the main thread, so the decode, the rewrite and the next-screen
                        // launch all happen there.
                        processSavedPhoto(photoUri)
                    }
                }
            }
        )
    }

    override fun initListeners() {

    }
    /**
     * Maps the device angle to the opposite surface rotation. For example, 100 degrees lands in
     * 45..134 and gives ROTATION_270, while 350 falls to else and gives ROTATION_0. Whichever of
     * this listener and displayListener fires last sets the rotation.
     */
    private val orientationListener  by lazy {
        object : OrientationEventListener(this@CameraActivity) {
            override fun onOrientationChanged(orientation: Int) {
                // 检查方向是否有效
                if (orientation == ORIENTATION_UNKNOWN) {
                    return
                }

                val rotation = when (orientation) {
                    in 45..134 -> Surface.ROTATION_270
                    in 135..224 -> Surface.ROTATION_180
                    in 225..314 -> Surface.ROTATION_90
                    else -> Surface.ROTATION_0           // 包括315-359, 0-44
                }

                // 直接更新 ImageCapture 的目标旋转角度
                imageCapture?.targetRotation = rotation
            }
        }
    }

    override fun onStart() {
        // The listener is lazy, so it is created on the first onStart.
        super.onStart()
        // 开始监听方向变化
        orientationListener.enable()
    }

    override fun getLayoutId(): Int = R.layout.activity_camera

    override fun onDestroy() {
        super.onDestroy()
        // shutdown lets queued tasks finish but accepts no new ones.
        cameraExecutor.shutdown()
        displayManager.unregisterDisplayListener(displayListener)
        // 停止监听方向变化
        orientationListener.disable()
    }

    @SuppressLint("CheckResult")
    private fun runWithStoragePermission(then: (() -> Unit)?) {
        if (Build.VERSION.SDK_INT >= 30) {
            requestStoragePermission(action = { then?.invoke() })
        } else {
            if (!getBoolean("isTakeCameraReqPer")) {
                if (AppHelpers.hasPermissions(permissions, this)) {
                    then?.invoke()
                    return
                }
                val alertDialog = PermissionDialog(this, 3)
                alertDialog.setOnConfirm(object : PermissionDialog.OnConfirmListener {
                    override fun onConfirm() {
                        // The flag is set on confirm, before the answer arrives, so the system
                        // request is reached through this dialog at most once.
                        putBoolean("isTakeCameraReqPer", true)
                        RxPermissions(this@CameraActivity)
                            .requestEachCombined(*permissions)
                            .subscribe {
                                // One combined result for all permissions: the action runs once
                                // when all are granted, else the settings dialog shows once.
                                if (it.granted) {
                                    then?.invoke()
                                } else {
                                    if (it.shouldShowRequestPermissionRationale) {
                                        showSettingsDialog()
                                    } else {
                                        showSettingsDialog()
                                    }
                                }
                            }
                    }
                })
                alertDialog.show()
            } else {
                if (AppHelpers.hasPermissions(permissions, this)) {
                    then?.invoke()
                } else {
                    showSettingsDialog()
                }
            }
        }
    }

    private fun showSettingsDialog() {
        // Shown whenever the storage permissions are refused or still missing.
        val settingsDialog = MissingPermissionDialog(this, 2)
        settingsDialog.show()
    }

    private fun processSavedPhoto(photoFileUri: Uri?) {

        // Converts the saved Uri into a file path. That path is both rewritten below and passed to
        // the next screen.
        val picPath = FileHelper.getRealPath(this, photoFileUri)

        // On OPPO and vivo with API 29 or higher no rewrite is done, and on Xiaomi with API 28 or
        // higher only the back camera is rotated and flipped. Every other device rotates and flips
        // only the front camera. In every branch the path is then recorded and the next screen opened.
        if (Build.MANUFACTURER.uppercase() == "OPPO" && android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.Q) {
            // OPPO Android 10 及以上不处理

        } else if (Build.MANUFACTURER.uppercase() == "VIVO" && android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.Q) {
            // vivo Android 10 及以上不处理

        } else if (Build.MANUFACTURER.uppercase() == "XIAOMI" && android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.P) {
            //小米
            var photoBitmap = BitmapFactory.decodeFile(picPath)
            if (cameraSelector == CameraSelector.DEFAULT_BACK_CAMERA) {
                // Reads the rotation from the file's metadata, because decodeFile returns pixels
                // in sensor orientation.
                val degree = BitmapHelper.readDegree(picPath)
                if (degree != 0) {
                    photoBitmap = BitmapHelper.rotate(photoBitmap, degree)
                }

                val matrix = Matrix()
                // 水平翻转
                matrix.postScale(-1f, 1f)
                // Scaling x by -1 mirrors the image. With filtering on, createBitmap shifts the
                // result back into positive coordinates.
                photoBitmap = Bitmap.createBitmap(photoBitmap, 0, 0, photoBitmap.width, photoBitmap.height, matrix, true)
                //生成路径
                if (!File(picPath).exists()) {
                    File(picPath).mkdirs()
                }
                val fos: FileOutputStream
                val file = File(picPath)
                try {
                    fos = FileOutputStream(file)
                    // Overwrites the captured file in place at quality 90. The new JPEG carries
                    // the rotation in its pixels rather than in metadata.
                    if (photoBitmap.compress(Bitmap.CompressFormat.JPEG, 90, fos)) {
                        fos.flush()
                        fos.close()
                    }
                } catch (e: Exception) {


                }
            }
        } else {
            // 前置摄像头水平翻转
            if (cameraSelector == CameraSelector.DEFAULT_FRONT_CAMERA) {
                var outputPic = BitmapFactory.decodeFile(picPath)
                // The decoded bitmap ignores the EXIF rotation, and the rewrite drops the tag, so
                // the rotation is applied before flipping.
                val degree = BitmapHelper.readDegree(picPath)
                if (degree != 0) {
                    outputPic = BitmapHelper.rotate(outputPic, degree)
                }
                val matrix = Matrix()
                // 水平翻转
                matrix.postScale(-1f, 1f)
                val photoBitmap = Bitmap.createBitmap(
                    outputPic,
                    0,
                    0,
                    outputPic.width,
                    outputPic.height,
                    matrix,
                    true
                )

                if (!File(picPath).exists()) {
                    File(picPath).mkdirs()
                }
                val fos: FileOutputStream
                val file = File(picPath)
                try {
                    fos = FileOutputStream(file)
                    if (photoBitmap.compress(Bitmap.CompressFormat.JPEG, 90, fos)) {
                        fos.flush()
                        fos.close()
                    }
                } catch (e: Exception) {

                }
            }
        }

        // Reached on every branch, whether or not the file was rewritten.
        imageUriList.add(picPath)
        // The media-scan broadcast lets the gallery index the new file at its path.
        val scanIntent = Intent(
            Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
            Uri.parse("file://$picPath")
        )
        this@CameraActivity.sendBroadcast(scanIntent)
        // Sends the collected paths to the next screen. finish then closes the camera, whose use
        // cases are bound to this lifecycle.
        startActivity(
            Intent(
                this@CameraActivity,
                WardrobeAddActivity::class.java
            ).putStringArrayListExtra("imageUriList", imageUriList)
        )
        finish()

    }


    /**
     * Each assignment updates the icon, which shows the on state only for FLASH_MODE_ON.
     */
    private var flashMode: Int by Delegates.observable(ImageCapture.FLASH_MODE_OFF) { _, _, newValue ->
        iv_light.setImageResource(if (newValue != ImageCapture.FLASH_MODE_ON) R.mipmap.ic_deploy_flashlight_off else R.mipmap.ic_deploy_flashlight_on)
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // 1001 matches requestStoragePermission's default code. Returning from settings without
        // access only shows a message and does not rerun the pending action, so the shutter must
        // be pressed again.
        if (requestCode == 1001 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            if (Environment.isExternalStorageManager().not()) {
                MessageHelper.showMessage("无法使用文件权限")
            }
        }
    }

    /**
     * Below API 30, or when all-files access is already held, the action runs at once. Otherwise a
     * dialog leads to the system settings page, and the action is not called.
     */
    private fun requestStoragePermission(requestCode: Int = 1001, action: (() -> Unit)? = null) {
        // 判断是否为 Android 11（API 30）或更高版本
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R && Environment.isExternalStorageManager().not()) {
            val alertDialog = PermissionDialog(this, 3)
            alertDialog.setOnConfirm(object : PermissionDialog.OnConfirmListener {
                override fun onConfirm() {
                    // 创建跳转至设置界面的 Intent
                    val intent = Intent(Settings.ACTION_MANAGE_ALL_FILES_ACCESS_PERMISSION)

                    startActivityForResult(intent, requestCode)
                }
            })
            alertDialog.show()
        } else action?.invoke()
    }

    /**
     * Flips between the back and front defaults, so any selector other than the back one becomes
     * the back one. bindCamera then unbinds and rebinds every use case with the new selector.
     */
    fun switchCamera() {
        // 切换摄像头时重新初始化相机
        cameraSelector = if (cameraSelector == CameraSelector.DEFAULT_BACK_CAMERA) CameraSelector.DEFAULT_FRONT_CAMERA else CameraSelector.DEFAULT_BACK_CAMERA
        bindCamera()
    }

    // 辅助：根据尺寸计算宽高比
    private fun computeAspectRatio(width: Int, height: Int): Int {
        // Picks whichever standard ratio is nearer to the long side over the short side. For
        // 1080x2400 the ratio is 2.22, which is 0.89 from 4:3 and 0.44 from 16:9, so it gives
        // 16:9. For 1536x2048 it gives 4:3, and a tie goes to 4:3.
        val ratio = max(width, height).toDouble() / min(width, height)
        return if (abs(ratio - 4.0 / 3) <= abs(ratio - 16.0 / 9)) {
            AspectRatio.RATIO_4_3
        } else {
            AspectRatio.RATIO_16_9
        }
    }

}
