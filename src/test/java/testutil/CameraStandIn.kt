package testutil

import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.ImageFormat
import android.graphics.PixelFormat
import android.graphics.Rect
import android.hardware.camera2.CameraCaptureSession
import android.hardware.camera2.CameraCharacteristics
import android.hardware.camera2.CameraManager
import android.hardware.camera2.CameraMetadata
import android.hardware.camera2.CaptureRequest
import android.hardware.camera2.CaptureResult
import android.media.Image
import android.media.ImageReader
import android.os.Handler
import android.os.Looper
import android.util.Size
import android.view.Surface
import android.view.SurfaceHolder
import android.view.SurfaceView
import android.widget.VideoView
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.annotation.RealObject
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowCameraCaptureSessionImpl
import org.robolectric.shadows.ShadowCameraCharacteristics
import org.robolectric.shadows.ShadowNativeImageReader
import org.robolectric.shadows.ShadowSurfaceView
import org.robolectric.shadows.StreamConfigurationMapBuilder
import org.robolectric.shadows.TotalCaptureResultBuilder
import org.robolectric.util.ReflectionHelpers
import org.robolectric.util.ReflectionHelpers.ClassParameter
import java.io.ByteArrayOutputStream
import java.lang.ref.WeakReference
import java.nio.ByteBuffer
import java.util.Collections
import java.util.WeakHashMap
import java.util.concurrent.Executor
import java.util.concurrent.RejectedExecutionException
import java.util.concurrent.atomic.AtomicLong
import kotlin.concurrent.thread

/**
 * Stand-in for the phone's camera hardware and display compositor (a device: not rebuilt). Robolectric opens cameras
 * and capture sessions but answers no request and gives a SurfaceView no surface. Here, as on a phone:
 * - [addCameras] fits a back and a front camera;
 * - the preview's SurfaceView gets a surface of the size that is asked for;
 * - a repeating request gets a result every frame (33 ms), with exposure, focus and white balance settled;
 * - a still capture writes a JPEG of a plain grey scene into the JPEG ImageReader it targets and reports a result
 *   with the same sensor timestamp.
 * Needs native graphics; tests take it with @Config(shadows = [Session::class, Reader::class, Screen::class]), and
 * [Video] too where a VideoView shows.
 */
object CameraStandIn {
    /**
     * Shared by all sessions and bumped per frame, so timestamps always increase and a still's
     * image and result match.
     */
    private val clock = AtomicLong(1_000_000)
    /**
     * Weak keys free dropped readers; synchronized since the frames thread reads while getSurface
     * writes.
     */
    private val readers: MutableMap<Surface, ImageReader> = Collections.synchronizedMap(WeakHashMap())

    /** A back ("0") and a front ("1") camera with the characteristics CameraX needs to bind Preview, ImageCapture, ImageAnalysis. */
    fun addCameras() {
        for ((id, facing) in listOf("0" to CameraMetadata.LENS_FACING_BACK, "1" to CameraMetadata.LENS_FACING_FRONT)) {
            val c = ShadowCameraCharacteristics.newCameraCharacteristics()
            val s = Shadow.extract<ShadowCameraCharacteristics>(c)
            s.set(CameraCharacteristics.LENS_FACING, facing)
            s.set(CameraCharacteristics.SENSOR_ORIENTATION, 90)
            s.set(CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL, CameraMetadata.INFO_SUPPORTED_HARDWARE_LEVEL_FULL)
            // 0 is CameraMetadata.REQUEST_AVAILABLE_CAPABILITIES_BACKWARD_COMPATIBLE.
            s.set(CameraCharacteristics.REQUEST_AVAILABLE_CAPABILITIES, intArrayOf(0))
            s.set(CameraCharacteristics.SENSOR_INFO_ACTIVE_ARRAY_SIZE, Rect(0, 0, 1920, 1080))
            s.set(CameraCharacteristics.FLASH_INFO_AVAILABLE, true)
            val map = StreamConfigurationMapBuilder.newBuilder()   // formats are HAL ones: 0x21 JPEG (BLOB), 0x23 YUV, default PRIVATE
            for (size in listOf(Size(1920, 1080), Size(1280, 720), Size(640, 480), Size(320, 240))) {
                map.addOutputSize(0x21, size).addOutputSize(0x23, size).addOutputSize(size)
            }
            s.set(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP, map.build())
            shadowOf(RuntimeEnvironment.getApplication().getSystemService(CameraManager::class.java)).addCamera(id, c)
        }
    }

    @Implements(className = "android.hardware.camera2.impl.CameraCaptureSessionImpl", isInAndroidSdk = false)
    class Session : ShadowCameraCaptureSessionImpl() {
        @RealObject private lateinit var session: CameraCaptureSession
        @Volatile private var frames: Thread? = null

        @Implementation
        override fun setSingleRepeatingRequest(request: CaptureRequest, executor: Executor, callback: CameraCaptureSession.CaptureCallback): Int {
            // A new repeating request replaces the running one instead of adding a second frame
            // thread.
            stopRepeating()
            frames = thread(isDaemon = true, name = "camera frames") {
                try {
                    // About 30 frames a second; the loop ends when stopRepeating interrupts it or
                    // the executor rejects work after close.
                    while (true) { frame(request, executor, callback); Thread.sleep(33) }
                } catch (stopped: InterruptedException) {
                } catch (closed: RejectedExecutionException) {
                }
            }
            return 1
        }

        @Implementation
        protected fun captureBurstRequests(requests: List<CaptureRequest>, executor: Executor, callback: CameraCaptureSession.CaptureCallback): Int {
            // Every request gets its own frame; the list must not be empty, as last() throws on
            // it.
            val last = requests.map { frame(it, executor, callback) }.last()
            // Queued after the frames' own callbacks, with the same sequence id that is returned.
            executor.execute { callback.onCaptureSequenceCompleted(session, 2, last) }
            return 2
        }

        @Implementation protected fun stopRepeating() { frames?.interrupt(); frames = null }

        @Implementation protected fun abortCaptures() = stopRepeating()

        @Implementation
        override fun close() { stopRepeating(); super.close() }

        /** One sensor frame: images for the JPEG readers among the targets, then the frame's result. */
        private fun frame(request: CaptureRequest, executor: Executor, callback: CameraCaptureSession.CaptureCallback): Long {
            val time = clock.incrementAndGet()
            // Read by reflection: the request's target surfaces.
            for (target in ReflectionHelpers.getField<Collection<Surface>>(request, "mSurfaceSet")) {
                // Only JPEG readers get an image; other targets see just the result.
                readers[target]?.takeIf { it.imageFormat == ImageFormat.JPEG }?.let { Reader.deliver(it, time) }
            }
            val result = TotalCaptureResultBuilder.newBuilder()
                .set(CaptureResult.SENSOR_TIMESTAMP, time)
                .set(CaptureResult.CONTROL_AE_STATE, CaptureResult.CONTROL_AE_STATE_CONVERGED)
                .set(CaptureResult.CONTROL_AF_STATE, CaptureResult.CONTROL_AF_STATE_FOCUSED_LOCKED)
                .set(CaptureResult.CONTROL_AWB_STATE, CaptureResult.CONTROL_AWB_STATE_CONVERGED)
                .build()
            // The result names its request and frame number so callbacks can match it to what they
            // sent.
            ReflectionHelpers.setField(result, "mRequest", request)
            ReflectionHelpers.setField(result, "mFrameNumber", time)
            executor.execute {
                // Timestamp and frame number both equal the sensor timestamp and the image's
                // timestamp.
                callback.onCaptureStarted(session, request, time, time)
                callback.onCaptureCompleted(session, request, result)
            }
            return time
        }
    }

    /** The native ImageReader, except that a JPEG reader's images come from [Session]'s still captures. */
    @Implements(ImageReader::class, isInAndroidSdk = false, callNativeMethodsByDefault = true)
    class Reader : ShadowNativeImageReader() {
        private val images = ArrayDeque<Image>()
        private val reader get() = ReflectionHelpers.getField<ImageReader>(this, "realImageReader")

        @Implementation
        override fun getSurface(): Surface = super.getSurface().also { readers[it] = reader }

        @Implementation
        protected fun acquireNextImage(): Image? =
            if (reader.imageFormat != ImageFormat.JPEG) real("acquireNextImage") else synchronized(images) { images.removeFirstOrNull() }

        @Implementation
        protected fun acquireLatestImage(): Image? = if (reader.imageFormat != ImageFormat.JPEG) real("acquireLatestImage")
            else synchronized(images) { images.lastOrNull().also { images.clear() } }

        /**
         * Calls ImageReader's own code, bypassing this shadow so it does not call itself.
         */
        private fun <T> real(method: String): T = Shadow.directlyOn(reader, ImageReader::class.java, method)

        companion object {
            fun deliver(reader: ImageReader, time: Long) {
                val scene = Bitmap.createBitmap(reader.width, reader.height, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.GRAY) }
                val jpeg = ByteArrayOutputStream().also { scene.compress(Bitmap.CompressFormat.JPEG, 90, it) }.toByteArray()
                val shadow = Shadow.extract<Reader>(reader)
                synchronized(shadow.images) { shadow.images.addLast(Jpeg(reader.width, reader.height, time, jpeg)) }
                // The static entry the native side calls when an image is ready; it reaches the
                // reader's listener.
                ReflectionHelpers.callStaticMethod<Unit>(ImageReader::class.java, "postEventFromNative",
                    ClassParameter.from(Any::class.java, WeakReference(reader)))
            }
        }
    }

    private class Jpeg(private val width: Int, private val height: Int, private val time: Long, bytes: ByteArray) : Image() {
        private val plane = object : Plane() {
            // Strides are 0: the plane holds compressed bytes, not rows of pixels.
            override fun getRowStride() = 0
            override fun getPixelStride() = 0
            override fun getBuffer(): ByteBuffer = ByteBuffer.wrap(bytes)
        }

        /**
         * Image checks this flag; the image is usable until close clears it.
         */
        init { mIsImageValid = true }

        override fun getFormat() = ImageFormat.JPEG
        override fun getWidth() = width
        override fun getHeight() = height
        override fun getTimestamp() = time
        override fun getTransform() = 0
        override fun getScalingMode() = 0
        override fun getPlanes() = arrayOf(plane)
        override fun close() { mIsImageValid = false }
    }

    /**
     * SurfaceView whose holder gets one surface (an RGBA ImageReader's) once a size is asked for, and hears of each
     * new size, as from the compositor.
     */
    @Implements(SurfaceView::class)
    open class Screen : ShadowSurfaceView() {
        private val holder = object : FakeSurfaceHolder() {
            private var reader: ImageReader? = null
            private var size: Size? = null

            override fun setFixedSize(width: Int, height: Int) {
                // The same size again gives no callbacks.
                if (size == Size(width, height)) return
                val created = reader == null
                // One reader per holder: later sizes only report a change, and the surface keeps
                // the first size's buffers.
                if (created) reader = ImageReader.newInstance(width, height, PixelFormat.RGBA_8888, 2)
                size = Size(width, height)
                // Callbacks come later on the main looper, as from the compositor, never inside
                // setFixedSize.
                Handler(Looper.getMainLooper()).post {
                    // Copied so callbacks may add or remove themselves while being told.
                    if (created) callbacks.toList().forEach { it.surfaceCreated(this) }
                    emitSurfaceChanged(PixelFormat.RGBA_8888, width, height)
                }
            }

            override fun getSurface(): Surface? = reader?.surface
        }

        @Implementation
        override fun getHolder(): SurfaceHolder = holder
    }

    /** A VideoView is a SurfaceView, so its shadow is a [Screen]; the rest is the platform's own VideoView code. */
    @Implements(VideoView::class)
    class Video : Screen()
}
