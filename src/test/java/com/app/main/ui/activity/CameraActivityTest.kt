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
        val map = StreamConfigurationMapBuilder.newBuilder()
        for (sz in listOf(Size(1920, 1080), Size(1280, 720), Size(640, 480), Size(320, 240))) {
            map.addOutputSize(33, sz).addOutputSize(35, sz).addOutputSize(sz)
        }
        s.set(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP, map.build())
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
        val ctl = Robolectric.buildActivity(CameraActivity::class.java).create()
        val a = ctl.get()
        val pv = a.findViewById<androidx.camera.view.PreviewView>(R.id.previewView)!!
        pv.implementationMode = androidx.camera.view.PreviewView.ImplementationMode.COMPATIBLE
        ctl.start().postCreate(null).resume().visible()
        repeat(100) { if (ReflectionHelpers.getField<Any?>(a, "cameraProvider") == null) { Thread.sleep(50); pass(100) } }
        pass(500)
        val tv = (0 until pv.childCount).map { pv.getChildAt(it) }.filterIsInstance<android.view.TextureView>().firstOrNull()
        println("PROBE tv=" + tv)
        tv?.surfaceTextureListener?.onSurfaceTextureAvailable(android.graphics.SurfaceTexture(0), 1080, 1920)
        repeat(30) { Thread.sleep(50); pass(100) }
        println("PROBE capture=" + ReflectionHelpers.getField<Any?>(a, "imageCapture") + " provider=" + ReflectionHelpers.getField<Any?>(a, "cameraProvider"))
        a.findViewById<View>(R.id.iv_take_picture).performClick()
        repeat(40) { Thread.sleep(50); pass(100) }
        println("PROBE started=" + shadowOf(app).nextStartedActivity + " finishing=" + a.isFinishing)
    }
}
