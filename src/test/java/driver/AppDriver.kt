package driver

import android.app.Activity
import android.app.Dialog
import android.content.ContentProvider
import android.content.ContentValues
import android.content.Intent
import android.database.Cursor
import android.database.MatrixCursor
import android.graphics.Bitmap
import android.graphics.Canvas
import android.net.Uri
import android.os.Looper
import android.os.ParcelFileDescriptor
import android.app.role.RoleManager
import android.media.MediaFormat
import android.telecom.Call
import android.telecom.TelecomManager
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import com.renvanor.mvkjjd.telecom.CallService
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowEnvironment
import org.robolectric.shadows.ShadowMediaExtractor
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.util.DataSource as ShadowDataSource
import org.robolectric.shadows.ShadowToast
import org.robolectric.util.ReflectionHelpers
import testutil.CameraStandIn
import java.io.File
import java.time.Duration
import java.util.concurrent.CopyOnWriteArrayList

/**
 * Runs the app under Robolectric and does the host's part (what a person and the device do), one step at a time.
 * Not a test: surefire leaves it out; `./run` starts it. Steps come from -Dsteps (a file) or -Ddo ("a; b; c"):
 *   start [ActivityClass [key=value ...]]   launcher activity by default; extras are strings, ints or booleans
 *   tap <idName | text>     click a view of the top window (a dialog above its activity), by id name or by its text
 *   type <idName> <text>    put text into an EditText
 *   back                    press back
 *   wait <ms>               let time pass (main looper clock and background threads)
 *   grant|deny <perm ...>   answer the permission request (short names: CAMERA, READ_EXTERNAL_STORAGE ...)
 *   media <image|video> <file>   put a file into the device's media store
 *   call <number> [in|out]  deliver a call to the app's InCallService
 *   callstate <active|disconnected>   the delivered call changes state
 *   shot <file.png>         save a screenshot of the top window
 *   camera                  the device gets a back and a front camera (testutil.CameraStandIn answers as their hardware)
 * After each step it prints the screen: activity, open dialog, visible texts.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = [
    CameraStandIn.Session::class, CameraStandIn.Reader::class, CameraStandIn.Screen::class, CameraStandIn.Video::class,
])
class AppDriver {
    private val app get() = RuntimeEnvironment.getApplication()
    private val stack = ArrayList<Pair<ActivityController<out Activity>, Int?>>()
    private var call: Call? = null
    private var callService: CallService? = null
    private var toasts = 0

    @Test
    fun run() {
        val steps = System.getProperty("steps")?.let { File(it).readLines() }
            ?: System.getProperty("do").orEmpty().split(';')
        Robolectric.setupContentProvider(MediaStoreStandIn::class.java, "media")
        ShadowEnvironment.addExternalDir("sdcard")
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(1600, 0) }   // the device plays any sound
        for (raw in steps.map { it.trim() }.filter { it.isNotEmpty() && !it.startsWith("#") }) {
            println("> $raw")
            try {
                videosHaveSound()
                step(raw)
                settle()
            } catch (e: Throwable) {
                println("  !! ${e.javaClass.simpleName}: ${e.message}")
                e.printStackTrace(System.out)
            }
            printScreen()
        }
    }

    private fun step(line: String) {
        val words = line.split(Regex("\\s+"))
        val rest = line.substringAfter(' ', "").trim()
        when (words[0]) {
            "start" -> start(words.getOrNull(1), words.drop(2))
            "tap" -> click(find(rest) ?: error("no view '$rest'"))
            "type" -> (find(words[1]) as EditText).setText(rest.substringAfter(' ', ""))
            "back" -> back()
            "wait" -> pass(words[1].toLong())
            "grant", "deny" -> answerPermissions(words.drop(1).map(::permission), words[0] == "grant")
            "media" -> MediaStoreStandIn.add(words[1], File(words[2]).absoluteFile)
            "call" -> deliverCall(words[1], words.getOrNull(2) != "out")
            "callstate" -> changeCall(if (words[1] == "active") Call.STATE_ACTIVE else Call.STATE_DISCONNECTED)
            "shot" -> shot(File(words[1]))
            "camera" -> CameraStandIn.addCameras()
            else -> error("unknown step ${words[0]}")
        }
    }

    private fun start(name: String?, extras: List<String>) {
        val intent = if (name == null) {
            app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        } else {
            Intent(app, Class.forName(if ('.' in name) name else findActivity(name)))
        }
        for (e in extras) {
            val (k, v) = e.split('=', limit = 2)
            when {
                v.toIntOrNull() != null -> intent.putExtra(k, v.toInt())
                v == "true" || v == "false" -> intent.putExtra(k, v.toBoolean())
                else -> intent.putExtra(k, v)
            }
        }
        launch(intent, null)
    }

    private fun findActivity(simple: String): String =
        app.packageManager.getPackageInfo(app.packageName, android.content.pm.PackageManager.GET_ACTIVITIES)
            .activities!!.map { it.name }.first { it.endsWith(".$simple") }

    @Suppress("UNCHECKED_CAST")
    private fun launch(intent: Intent, requestCode: Int?) {
        val cls = Class.forName(intent.component!!.className) as Class<Activity>
        stack.lastOrNull()?.first?.pause()
        val controller = Robolectric.buildActivity(cls, intent).setup()
        stack.lastOrNull()?.first?.stop()
        stack.add(controller to requestCode)
    }

    /** The host's activity manager: starts what the app started, closes what it finished, hands back results. */
    private fun settle() {
        repeat(50) {
            shadowOf(Looper.getMainLooper()).idle()
            val top = stack.lastOrNull()?.first?.get()
            // every start is queued twice (plain and for-result): take one of each
            val plain = shadowOf(app).nextStartedActivity
            val started = if (plain != null && top != null) shadowOf(top).nextStartedActivityForResult else null
            when {
                plain != null && plain.component != null &&
                    app.packageManager.resolveActivity(plain, 0) != null -> launch(plain, started?.requestCode?.takeIf { it >= 0 })
                plain != null && plain.action in dialerRequests -> becomeDefaultDialer(top, started?.requestCode)
                plain != null && plain.action == PERMISSION_REQUEST && top != null -> {
                    permissionRequest = top to plain
                    println("  (host asks: ${plain.getStringArrayExtra(PERMISSION_NAMES)?.joinToString()})")
                }
                plain != null -> println("  (host: ${plain.action ?: plain.component} ${plain.data ?: ""})")
                top != null && top.isFinishing -> finishTop()
                else -> return
            }
        }
    }

    private companion object {
        const val PERMISSION_REQUEST = "android.content.pm.action.REQUEST_PERMISSIONS"
        const val PERMISSION_NAMES = "android.content.pm.extra.REQUEST_PERMISSIONS_NAMES"
    }

    private val dialerRequests = setOf("android.app.role.action.REQUEST_ROLE", TelecomManager.ACTION_CHANGE_DEFAULT_DIALER)

    /** The person accepts the system's "make this the default phone app" prompt. */
    private fun becomeDefaultDialer(top: Activity?, requestCode: Int?) {
        println("  (host: the app is now the default phone app)")
        shadowOf(app.getSystemService(TelecomManager::class.java)).setDefaultDialerPackage(app.packageName)
        shadowOf(app.getSystemService(RoleManager::class.java)).addHeldRole(RoleManager.ROLE_DIALER)
        if (top != null && requestCode != null && requestCode >= 0) deliverResult(top, requestCode, Activity.RESULT_OK, null)
    }

    private fun deliverResult(to: Activity, requestCode: Int, resultCode: Int, data: Intent?) {
        ReflectionHelpers.callInstanceMethod<Any>(
            Activity::class.java, to, "onActivityResult",
            ReflectionHelpers.ClassParameter.from(Int::class.javaPrimitiveType, requestCode),
            ReflectionHelpers.ClassParameter.from(Int::class.javaPrimitiveType, resultCode),
            ReflectionHelpers.ClassParameter.from(Intent::class.java, data)
        )
    }

    /** The device's media extractor finds a sound track in each video the app saved. */
    private fun videosHaveSound() {
        val dirs = listOfNotNull(app.getExternalFilesDir(null), app.filesDir)
        for (f in dirs.flatMap { it.walk().toList() }.filter { it.name.endsWith(".mp4") && it.path !in extracted }) {
            extracted += f.path
            ShadowMediaExtractor.addTrack(
                ShadowDataSource.toDataSource(f.path),
                MediaFormat.createAudioFormat(MediaFormat.MIMETYPE_AUDIO_AAC, 44100, 1).apply {
                    setInteger(MediaFormat.KEY_MAX_INPUT_SIZE, 4096)
                },
                ByteArray(4096) { it.toByte() }
            )
        }
    }

    private val extracted = HashSet<String>()

    private fun finishTop() {
        val (controller, requestCode) = stack.removeAt(stack.size - 1)
        val finished = controller.get()
        controller.pause().stop().destroy()
        val prev = stack.lastOrNull()?.first ?: return
        if (requestCode != null) deliverResult(prev.get(), requestCode, shadowOf(finished).resultCode, shadowOf(finished).resultIntent)
        prev.restart().resume()
    }

    private fun back() {
        val target: android.view.Window.Callback? = topDialog() ?: stack.lastOrNull()?.first?.get()
        if (target == null) return println("  (nothing to go back from)")
        target.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK))
        target.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK))
    }

    private fun pass(ms: Long) {
        var left = ms
        while (left > 0) {
            val d = minOf(left, 100L)
            Thread.sleep(minOf(d, 20L))
            videosHaveSound()   // a video downloaded meanwhile has its sound before the app opens it
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(d))
            left -= d
        }
    }

    private fun permission(s: String) = if ('.' in s) s else "android.permission.$s"

    private var permissionRequest: Pair<Activity, Intent>? = null

    /** Sets the permissions, and answers the open system request the way the system does. */
    private fun answerPermissions(perms: List<String>, granted: Boolean) {
        if (granted) shadowOf(app).grantPermissions(*perms.toTypedArray()) else shadowOf(app).denyPermissions(*perms.toTypedArray())
        val (activity, request) = permissionRequest ?: return
        permissionRequest = null
        val names = request.getStringArrayExtra(PERMISSION_NAMES) ?: return
        val results = names.map { if (app.checkSelfPermission(it) == 0) 0 else -1 }.toIntArray()
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK,
            Intent().putExtra(PERMISSION_NAMES, names).putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", results))
    }

    private fun deliverCall(number: String, incoming: Boolean) {
        val service = callService ?: Robolectric.buildService(CallService::class.java).create().get().also { callService = it }
        val details = Shadow.newInstanceOf(Call.Details::class.java)
        ReflectionHelpers.setField(details, "mHandle", Uri.fromParts("tel", number, null))
        val c = Shadow.newInstanceOf(Call::class.java)
        ReflectionHelpers.setField(c, "mDetails", details)
        ReflectionHelpers.setField(c, "mState", if (incoming) Call.STATE_RINGING else Call.STATE_CONNECTING)
        ReflectionHelpers.setField(c, "mCallbackRecords", CopyOnWriteArrayList<Any>())
        // the phone's telecom side: answering makes the call active, rejecting or hanging up ends it
        val adapterType = Class.forName("com.android.internal.telecom.IInCallAdapter")
        val telecom = java.lang.reflect.Proxy.newProxyInstance(adapterType.classLoader, arrayOf(adapterType)) { _, m, _ ->
            when (m.name) {
                "answerCall" -> app.mainExecutor.execute { changeCall(Call.STATE_ACTIVE) }
                "rejectCall", "disconnectCall" -> app.mainExecutor.execute { changeCall(Call.STATE_DISCONNECTED) }
            }
            null
        }
        val adapter = Shadow.newInstanceOf(Class.forName("android.telecom.InCallAdapter"))
        ReflectionHelpers.setField(adapter, "mAdapter", telecom)
        ReflectionHelpers.setField(c, "mInCallAdapter", adapter)
        call = c
        service.onCallAdded(c)
    }

    private fun changeCall(state: Int) {
        val c = call ?: error("no call")
        ReflectionHelpers.setField(c, "mState", state)
        callService!!.stateCallback.onStateChanged(c, state)
        if (state == Call.STATE_DISCONNECTED) callService!!.onCallRemoved(c)
    }

    private fun shot(file: File) {
        val root = roots().lastOrNull() ?: error("no window")
        val bitmap = Bitmap.createBitmap(maxOf(root.width, 1), maxOf(root.height, 1), Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        file.absoluteFile.parentFile?.mkdirs()
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("  screenshot ${file.absolutePath} (${bitmap.width}x${bitmap.height})")
    }

    // ---- looking at the screen -------------------------------------------------------------------------------

    private fun topDialog(): Dialog? = ShadowDialog.getShownDialogs()
        .lastOrNull { it.isShowing && activityOf(it.context) == stack.lastOrNull()?.first?.get() }

    private fun roots(): List<View> {
        val global = Class.forName("android.view.WindowManagerGlobal").getMethod("getInstance").invoke(null)
        @Suppress("UNCHECKED_CAST")
        val views = ReflectionHelpers.getField<ArrayList<View>>(global, "mViews")
        val top = stack.lastOrNull()?.first?.get()
        val below = stack.map { it.first.get() }.filter { it != top }.map { it.window.decorView }.toSet()
        return views.filter { it.isShown && it !in below && activityOf(it.context).let { a -> a == null || a == top } }
    }

    private fun activityOf(c: android.content.Context?): Activity? =
        c as? Activity ?: (c as? android.content.ContextWrapper)?.let { activityOf(it.baseContext) }

    private fun find(what: String): View? {
        val id = app.resources.getIdentifier(what, "id", app.packageName).takeIf { it != 0 }
            ?: app.resources.getIdentifier(what, "id", "android")
        for (root in roots().reversed()) {
            val found = if (id != 0) root.findViewById<View>(id)?.takeIf { it.isShown }
            else walk(root).firstOrNull { it is TextView && it.isShown && it.text.toString().trim() == what }
            if (found != null) return found
        }
        return null
    }

    private fun click(view: View) {
        if (!view.isEnabled) return println("  (disabled: nothing happens)")
        var v: View? = view
        while (v != null && !v.hasOnClickListeners()) v = v.parent as? View
        (v ?: view).performClick()
    }

    private fun walk(v: View): Sequence<View> = sequence {
        yield(v)
        if (v is ViewGroup) for (i in 0 until v.childCount) yieldAll(walk(v.getChildAt(i)))
    }

    private fun printScreen() {
        val top = stack.lastOrNull()?.first?.get()
        println("  activity: ${top?.javaClass?.name ?: "-"}${if (top?.isFinishing == true) " (finishing)" else ""}")
        topDialog()?.let { println("  dialog: ${it.javaClass.name}") }
        if (ShadowToast.shownToastCount() > toasts) println("  toast: ${ShadowToast.getTextOfLatestToast()}")
        toasts = ShadowToast.shownToastCount()
        val texts = roots().flatMap { walk(it).toList() }.filter { it.isShown }.mapNotNull { v ->
            (v as? TextView)?.text?.toString()?.trim()?.takeIf { it.isNotEmpty() }?.let { t ->
                val name = if (v.id > 0) runCatching { app.resources.getResourceEntryName(v.id) }.getOrNull() else null
                if (name != null) "$name=\"$t\"" else "\"$t\""
            }
        }
        println("  texts: ${texts.joinToString(" ")}")
    }

    /** The device's media store: the files that `media` steps put there, served to the app's queries. */
    class MediaStoreStandIn : ContentProvider() {
        companion object {
            private val files = ArrayList<Pair<String, File>>()
            fun add(kind: String, file: File) { files.add(kind to file) }
        }

        override fun onCreate() = true
        override fun getType(uri: Uri): String? = null
        override fun insert(uri: Uri, values: ContentValues?): Uri? = null
        override fun delete(uri: Uri, s: String?, a: Array<out String>?) = 0
        override fun update(uri: Uri, v: ContentValues?, s: String?, a: Array<out String>?) = 0

        override fun query(uri: Uri, projection: Array<out String>?, s: String?, a: Array<out String>?, o: String?): Cursor {
            val kind = if ("video" in uri.path.orEmpty()) "video" else "image"
            val columns = projection ?: arrayOf("_id", "_data", "_display_name", "mime_type", "duration", "_size")
            val cursor = MatrixCursor(columns)
            files.forEachIndexed { i, (k, f) ->
                if (k != kind) return@forEachIndexed
                cursor.addRow(columns.map { c ->
                    when (c) {
                        "_id" -> (i + 1).toLong()
                        "_data" -> f.absolutePath
                        "_display_name", "title" -> f.name
                        "mime_type" -> if (kind == "video") "video/mp4" else "image/jpeg"
                        "duration" -> 5000L
                        "_size" -> f.length()
                        "date_added", "date_modified" -> f.lastModified() / 1000
                        "width", "height" -> 0
                        else -> null
                    }
                })
            }
            return cursor
        }

        override fun openFile(uri: Uri, mode: String): ParcelFileDescriptor {
            val i = uri.lastPathSegment!!.toInt() - 1
            return ParcelFileDescriptor.open(files[i].second, ParcelFileDescriptor.MODE_READ_ONLY)
        }
    }
}
