package com.app.main.ui.activity

import android.Manifest
import android.app.AppOpsManager
import android.graphics.ImageFormat
import android.graphics.Rect
import android.hardware.camera2.CameraCharacteristics
import android.hardware.camera2.CameraManager
import android.hardware.camera2.CameraMetadata
import android.os.Process
import android.util.Size
import android.view.View
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowCameraCharacteristics
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.StreamConfigurationMapBuilder
import org.robolectric.util.ReflectionHelpers
import com.zz.callshow.fireglare.R
import testutil.AppTest

class CameraActivityTest : AppTest() {
    private val app get() = RuntimeEnvironment.getApplication()

    private fun addCamera(id: String, facing: Int) {
        val c = ShadowCameraCharacteristics.newCameraCharacteristics()
        val s = Shadow.extract<ShadowCameraCharacteristics>(c)
        val size = Size(1920, 1080)
        s.set(CameraCharacteristics.LENS_FACING, facing)
        s.set(CameraCharacteristics.SENSOR_ORIENTATION, 90)
        s.set(CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL, CameraMetadata.INFO_SUPPORTED_HARDWARE_LEVEL_FULL)
        s.set(CameraCharacteristics.REQUEST_AVAILABLE_CAPABILITIES, intArrayOf(0))
        s.set(CameraCharacteristics.SENSOR_INFO_ACTIVE_ARRAY_SIZE, Rect(0, 0, 1920, 1080))
        s.set(CameraCharacteristics.FLASH_INFO_AVAILABLE, true)
        s.set(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP, StreamConfigurationMapBuilder.newBuilder()
            .addOutputSize(ImageFormat.JPEG, size).addOutputSize(ImageFormat.YUV_420_888, size)
            .addOutputSize(ImageFormat.PRIVATE, size).addOutputSize(size).build())
        shadowOf(app.getSystemService(CameraManager::class.java)).addCamera(id, c)
    }

    @Test
    fun probe() {
        ShadowLog.stream = System.out
        addCamera("0", CameraMetadata.LENS_FACING_BACK)
        addCamera("1", CameraMetadata.LENS_FACING_FRONT)
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
        shadowOf(app.getSystemService(AppOpsManager::class.java)).setMode(
            AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE, Process.myUid(), app.packageName, AppOpsManager.MODE_ALLOWED)
        val a = Robolectric.buildActivity(CameraActivity::class.java).setup().get()
        pass(3000)
        println("PROBE capture=" + ReflectionHelpers.getField<Any?>(a, "imageCapture") + " provider=" + ReflectionHelpers.getField<Any?>(a, "cameraProvider"))
        a.findViewById<View>(R.id.iv_take_picture).performClick()
        pass(4000)
        println("PROBE started=" + shadowOf(app).nextStartedActivity + " finishing=" + a.isFinishing)
    }
}
