package driver

import android.app.Activity
import android.app.AppOpsManager
import android.app.Dialog
import android.content.ContentProvider
import android.content.ContentUris
import android.content.ContentValues
import android.content.Intent
import android.database.Cursor
import android.database.MatrixCursor
import android.graphics.Bitmap
import android.graphics.Canvas
import android.net.ConnectivityManager
import android.net.Uri
import android.os.Looper
import android.os.ParcelFileDescriptor
import android.os.SystemClock
import android.provider.Settings
import android.app.role.RoleManager
import android.media.MediaFormat
import android.telecom.Call
import android.telecom.TelecomManager
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.webkit.WebView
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
 *   tap <idName | text> [n]   click a view of the top window (a dialog above its activity), by id name or by its
 *                           text; n picks the n-th shown match (from 1)
 *   swipe <idName> up|down  drag a finger across that view (up: the content moves up), then let it settle
 *   type <idName> <text>    put text into an EditText
 *   back                    press back
 *   wait <ms>               let time pass (main looper clock, wall clock and background threads)
 *   grant|deny <perm ...>   answer the permission request (short names: CAMERA, READ_EXTERNAL_STORAGE ...);
 *                           WRITE_SETTINGS and MANAGE_EXTERNAL_STORAGE are the accesses a settings screen turns on
 *   network on|off          the phone's connectivity
 *   media <image|video> <file>   put a file into the device's media store
 *   call <number> [in|out]  deliver a call to the app's InCallService
 *   callstate <active|disconnected>   the delivered call changes state
 *   shot <file.png>         save a screenshot of the top window
 *   camera                  the device gets a back and a front camera (testutil.CameraStandIn answers as their hardware)
 * After each step it prints the screen: activity, open dialog, visible texts and the address of a shown web page.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = [
    CameraStandIn.Session::class, CameraStandIn.Reader::class, CameraStandIn.Screen::class, CameraStandIn.Video::class,
])
class AppDriver {
    private val app get() = RuntimeEnvironment.getApplication()
    /**
     * Each entry pairs an activity with the request code it was started for. Null means a plain
     * start, which hands no result back.
     */
    private val stack = ArrayList<Pair<ActivityController<out Activity>, Int?>>()
    private var call: Call? = null
    private var callService: CallService? = null
    /**
     * Toasts already reported, so each printed toast is a new one.
     */
    private var toasts = 0

    @Test
    fun run() {
        // -Dsteps wins over -Ddo when both are given.
        val steps = System.getProperty("steps")?.let { File(it).readLines() }
            ?: System.getProperty("do").orEmpty().split(';')
        Robolectric.setupContentProvider(MediaStoreStandIn::class.java, "media")
        ShadowEnvironment.addExternalDir("sdcard")
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(1600, 0) }   // the device plays any sound
        specialAccess.values.forEach { setAccess(it, false) }   // a new phone: no special access yet
        // Blank lines and lines starting with # are skipped.
        for (raw in steps.map { it.trim() }.filter { it.isNotEmpty() && !it.startsWith("#") }) {
            println("> $raw")
            // A failing step is printed and the run goes on; the screen is still printed after it.
            try {
                // Runs before each step, so videos saved by the previous step already have a sound
                // track.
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
        // Everything after the first word, inner spaces kept, so texts with spaces can be tapped
        // or typed.
        val rest = line.substringAfter(' ', "").trim()
        when (words[0]) {
            "start" -> start(words.getOrNull(1), words.drop(2))
            "tap" -> {
                // The last word counts as n only when there are more than two words. "tap 5" taps
                // the text "5"; "tap OK 2" taps the second "OK".
                val n = words.last().toIntOrNull()?.takeIf { words.size > 2 }
                val what = if (n != null) rest.substringBeforeLast(' ').trim() else rest
                click(find(what, n ?: 1) ?: error("no view '$what'"))
            }
            "swipe" -> swipe(find(words[1]) ?: error("no view '${words[1]}'"), words.getOrNull(2) != "down")
            "type" -> (find(words[1]) as EditText).setText(rest.substringAfter(' ', ""))
            "back" -> back()
            "wait" -> pass(words[1].toLong())
            "grant", "deny" -> answerPermissions(words.drop(1).map(::permission), words[0] == "grant")
            "network" -> shadowOf(app.getSystemService(ConnectivityManager::class.java)).setDefaultNetworkActive(words[1] == "on")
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
            // The split is limited to 2, so values may contain '='. An extra without '=' throws on
            // destructuring.
            val (k, v) = e.split('=', limit = 2)
            when {
                // Ints are tried first, so "01" becomes the int 1.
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
        // Same order as the platform: pause the old top, create and resume the new one, then stop
        // the old one.
        stack.lastOrNull()?.first?.pause()
        val controller = Robolectric.buildActivity(cls, intent).setup()
        stack.lastOrNull()?.first?.stop()
        stack.add(controller to requestCode)
    }

    /** The host's activity manager: starts what the app started, closes what it finished, hands back results. */
    private fun settle() {
        // Bounded to 50 rounds, so an app that keeps starting things cannot hold the driver
        // forever.
        repeat(50) {
            shadowOf(Looper.getMainLooper()).idle()
            val top = stack.lastOrNull()?.first?.get()
            // every start is queued twice (plain and for-result): take one of each
            val plain = shadowOf(app).nextStartedActivity
            // A start without a result request carries a negative request code, which is dropped
            // below, so no result goes back.
            val started = if (plain != null && top != null) shadowOf(top).nextStartedActivityForResult else null
            when {
                // Only intents that resolve to one of the app's activities are launched here.
                plain != null && plain.component != null &&
                    app.packageManager.resolveActivity(plain, 0) != null -> launch(plain, started?.requestCode?.takeIf { it >= 0 })
                plain != null && plain.action in dialerRequests -> becomeDefaultDialer(top, started?.requestCode)
                // The settings screen itself is not shown. It is remembered so that a later grant
                // or deny of a special access answers it.
                plain != null && plain.action in settingsScreens && top != null -> {
                    settingsRequest = top to started?.requestCode
                    println("  (host shows settings: ${plain.action})")
                }
                plain != null && plain.action == PERMISSION_REQUEST && top != null -> {
                    permissionRequest = top to plain
                    println("  (host asks: ${plain.getStringArrayExtra(PERMISSION_NAMES)?.joinToString()})")
                }
                plain != null -> println("  (host: ${plain.action ?: plain.component} ${plain.data ?: ""})")
                // A finishing top is closed only once nothing else is queued.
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
        // A result goes back only when the prompt was started for one.
        if (top != null && requestCode != null && requestCode >= 0) deliverResult(top, requestCode, Activity.RESULT_OK, null)
    }

    private fun deliverResult(to: Activity, requestCode: Int, resultCode: Int, data: Intent?) {
        // onActivityResult is protected and only the request code is kept, so it is called by
        // reflection.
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
        // Each path is registered only once, tracked in extracted.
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
        // Results go only to the activity that started the finished one for a result.
        if (requestCode != null) deliverResult(prev.get(), requestCode, shadowOf(finished).resultCode, shadowOf(finished).resultIntent)
        // Restart, then resume, as when an activity comes back to the front.
        prev.restart().resume()
    }

    private fun back() {
        // An open dialog takes back before its activity.
        val target: android.view.Window.Callback? = topDialog() ?: stack.lastOrNull()?.first?.get()
        if (target == null) return println("  (nothing to go back from)")
        target.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK))
        target.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK))
    }

    /** Both clocks move on by [ms]: the wall clock (slept) and the main looper's (idled), in steps of 100 ms. */
    private fun pass(ms: Long) {
        val start = System.currentTimeMillis()
        var passed = 0L
        while (passed < ms) {
            // For example, ms = 250 passes in steps of 100, 100 and 50.
            val d = minOf(ms - passed, 100L)
            passed += d
            // Sleeps until the wall clock reaches start + passed, so time spent idling counts
            // toward it. The sleep is never negative.
            Thread.sleep(maxOf(0L, start + passed - System.currentTimeMillis()))
            videosHaveSound()   // a video downloaded meanwhile has its sound before the app opens it
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(d))
        }
    }

    /** A finger drags across the middle of the view from 80 % to 20 % of its height (or back), then lifts. */
    private fun swipe(view: View, up: Boolean) {
        val at = IntArray(2).also { view.getLocationInWindow(it) }
        val x = at[0] + view.width / 2f
        // For example, a view at y = 100 with height 200: up goes from 260 to 140, and down goes
        // from 140 to 260.
        val (from, to) = listOf(at[1] + view.height * 0.8f, at[1] + view.height * 0.2f).let { if (up) it else it.reversed() }
        val downTime = SystemClock.uptimeMillis()
        fun touch(action: Int, y: Float) {
            // All events share downTime, so they form one gesture.
            val event = MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action, x, y, 0)
            view.rootView.dispatchTouchEvent(event)
            event.recycle()
        }
        touch(MotionEvent.ACTION_DOWN, from)
        for (i in 1..10) {
            pass(16)
            touch(MotionEvent.ACTION_MOVE, from + (to - from) * i / 10)
        }
        touch(MotionEvent.ACTION_UP, to)
        // Gives flings and snapping time to finish.
        pass(1000)
    }

    /**
     * For example, "CAMERA" becomes "android.permission.CAMERA"; a name with a dot is used as
     * given.
     */
    private fun permission(s: String) = if ('.' in s) s else "android.permission.$s"

    private var permissionRequest: Pair<Activity, Intent>? = null

    /** Special accesses, each turned on in a system settings screen (its app op), and those screens' actions. */
    private val specialAccess = mapOf(
        "android.permission.WRITE_SETTINGS" to AppOpsManager.OPSTR_WRITE_SETTINGS,
        "android.permission.MANAGE_EXTERNAL_STORAGE" to AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE,
    )
    private val settingsScreens = setOf(Settings.ACTION_MANAGE_WRITE_SETTINGS,
        Settings.ACTION_MANAGE_ALL_FILES_ACCESS_PERMISSION, Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION)
    private var settingsRequest: Pair<Activity, Int?>? = null

    private fun setAccess(op: String, on: Boolean) {
        val mode = if (on) AppOpsManager.MODE_ALLOWED else AppOpsManager.MODE_ERRORED
        val ops = shadowOf(app.getSystemService(AppOpsManager::class.java))
        // The mode is set for both uids, so a check by either one sees it. The set holds one entry
        // when they match.
        setOf(android.os.Process.myUid(), app.applicationInfo.uid).forEach { ops.setMode(op, it, app.packageName, mode) }
    }

    /**
     * Sets the permissions, and answers the open system request the way the system does; a special access is set
     * in its settings screen, which then goes back to the app with its (meaningless) result.
     */
    private fun answerPermissions(perms: List<String>, granted: Boolean) {
        if (granted) shadowOf(app).grantPermissions(*perms.toTypedArray()) else shadowOf(app).denyPermissions(*perms.toTypedArray())
        perms.mapNotNull { specialAccess[it] }.forEach { setAccess(it, granted) }
        // Answering a special access while a settings screen is open returns RESULT_CANCELED to
        // it. Any pending permission request stays unanswered until a later step.
        if (perms.any { it in specialAccess }) settingsRequest?.let { (activity, requestCode) ->
            settingsRequest = null
            if (requestCode != null) deliverResult(activity, requestCode, Activity.RESULT_CANCELED, null)
            return
        }
        val (activity, request) = permissionRequest ?: return
        permissionRequest = null
        val names = request.getStringArrayExtra(PERMISSION_NAMES) ?: return
        // 0 and -1 are PERMISSION_GRANTED and PERMISSION_DENIED. Names not answered in this step
        // report their earlier state.
        val results = names.map { if (app.checkSelfPermission(it) == 0) 0 else -1 }.toIntArray()
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK,
            Intent().putExtra(PERMISSION_NAMES, names).putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", results))
    }

    private fun deliverCall(number: String, incoming: Boolean) {
        // One service is created on the first call and reused for every later one.
        val service = callService ?: Robolectric.buildService(CallService::class.java).create().get().also { callService = it }
        val details = Shadow.newInstanceOf(Call.Details::class.java)
        ReflectionHelpers.setField(details, "mHandle", Uri.fromParts("tel", number, null))
        val c = Shadow.newInstanceOf(Call::class.java)
        ReflectionHelpers.setField(c, "mDetails", details)
        ReflectionHelpers.setField(c, "mState", if (incoming) Call.STATE_RINGING else Call.STATE_CONNECTING)
        ReflectionHelpers.setField(c, "mCallbackRecords", CopyOnWriteArrayList<Any>())
        // the phone's telecom side: answering makes the call active, rejecting or hanging up ends it
        val adapterType = Class.forName("com.android.internal.telecom.IInCallAdapter")
        // Posted to the main executor, so the state change comes after the app's adapter call has
        // returned. Other adapter calls do nothing.
        val telecom = java.lang.reflect.Proxy.newProxyInstance(adapterType.classLoader, arrayOf(adapterType)) { _, m, _ ->
            when (m.name) {
                "answerCall" -> app.mainExecutor.execute { changeCall(Call.STATE_ACTIVE) }
                "rejectCall", "disconnectCall" -> app.mainExecutor.execute { changeCall(Call.STATE_DISCONNECTED) }
            }
            // Null serves every method here, since the handled ones return nothing.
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
        // A disconnect also removes the call from the service.
        if (state == Call.STATE_DISCONNECTED) callService!!.onCallRemoved(c)
    }

    private fun shot(file: File) {
        val root = roots().lastOrNull() ?: error("no window")
        // At least 1 by 1, since createBitmap rejects a zero width or height.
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
        // Windows of activities below the top are left out; windows without an activity are kept.
        val below = stack.map { it.first.get() }.filter { it != top }.map { it.window.decorView }.toSet()
        // in z-order: an activity's own window below its dialogs and popups, whatever was added first
        return views.filter { it.isShown && it !in below && activityOf(it.context).let { a -> a == null || a == top } }
            .sortedBy { (it.layoutParams as? WindowManager.LayoutParams)?.type ?: 0 }
    }

    private fun activityOf(c: android.content.Context?): Activity? =
        c as? Activity ?: (c as? android.content.ContextWrapper)?.let { activityOf(it.baseContext) }

    /** The [nth] shown view of the top window (a person touches only that one) with that id name or text. */
    private fun find(what: String, nth: Int = 1): View? {
        // The app's ids come first, then the framework's. Text is matched only when neither names
        // an id, so a text equal to an id name can never be tapped by text.
        val id = app.resources.getIdentifier(what, "id", app.packageName).takeIf { it != 0 }
            ?: app.resources.getIdentifier(what, "id", "android")
        val root = roots().lastOrNull() ?: return null
        return walk(root).filter { it.isShown && if (id != 0) it.id == id else (it as? TextView)?.text?.toString()?.trim() == what }
            .elementAtOrNull(nth - 1)
    }

    private fun click(view: View) {
        if (!view.isEnabled) return println("  (disabled: nothing happens)")
        var v: View? = view
        // Climbs to the nearest ancestor with a click listener, the way a touch on a child reaches
        // its clickable parent. Only the touched view's enabled state is checked.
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
        // When several toasts showed during a step, only the latest one is printed.
        if (ShadowToast.shownToastCount() > toasts) println("  toast: ${ShadowToast.getTextOfLatestToast()}")
        toasts = ShadowToast.shownToastCount()
        val texts = roots().flatMap { walk(it).toList() }.filter { it.isShown }.mapNotNull { v ->
            (v as? TextView)?.text?.toString()?.trim()?.takeIf { it.isNotEmpty() }?.let { t ->
                val name = if (v.id > 0) runCatching { app.resources.getResourceEntryName(v.id) }.getOrNull() else null
                if (name != null) "$name=\"$t\"" else "\"$t\""
            }
        }
        println("  texts: ${texts.joinToString(" ")}")
        roots().flatMap { walk(it).toList() }.filterIsInstance<WebView>().filter { it.isShown }.forEach { println("  web: ${it.url}") }
    }

    /**
     * The device's media store: the files that `media` steps put there and the rows the app inserts (audio, say),
     * served to the app's queries (all of a table, or the row of one `_data`), each at its table's URI and id.
     */
    class MediaStoreStandIn : ContentProvider() {
        companion object {
            /**
             * Kept in the companion, so the rows are shared by every instance and reachable from
             * `media` steps. They are never removed.
             */
            private val rows = ArrayList<Pair<String, Map<String, Any?>>>()
            fun add(kind: String, file: File) { rows.add(kind to mapOf("_data" to file.absolutePath)) }
            /**
             * A path containing "audio" or "video" picks that kind; anything else is "image".
             */
            private fun kindOf(uri: Uri) = listOf("audio", "video").firstOrNull { it in uri.path.orEmpty() } ?: "image"
        }

        override fun onCreate() = true
        override fun getType(uri: Uri): String? = null
        override fun delete(uri: Uri, s: String?, a: Array<out String>?) = 0
        override fun update(uri: Uri, v: ContentValues?, s: String?, a: Array<out String>?) = 0

        override fun insert(uri: Uri, values: ContentValues?): Uri {
            rows.add(kindOf(uri) to values!!.keySet().associateWith { values.get(it) })
            // The id is the row's 1-based position in the shared list. For example, the third row
            // ever added gets id 3, whatever its kind.
            return ContentUris.withAppendedId(uri, rows.size.toLong())
        }

        override fun query(uri: Uri, projection: Array<out String>?, s: String?, a: Array<out String>?, o: String?): Cursor {
            val kind = kindOf(uri)
            // Used when the caller passes no projection.
            val columns = projection ?: arrayOf("_id", "_data", "_display_name", "mime_type", "duration", "_size")
            val cursor = MatrixCursor(columns)
            rows.forEachIndexed { i, (k, row) ->
                val f = File(row["_data"].toString())
                // A selection starting with "_data" is read as "_data = ?" against the first
                // argument; any other selection is ignored.
                if (k != kind || (s?.trim()?.startsWith("_data") == true && f.path != a?.firstOrNull())) return@forEachIndexed
                cursor.addRow(columns.map { c ->
                    when (c) {
                        "_id" -> (i + 1).toLong()
                        in row -> row[c]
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
            // Turns the id back into an index over all rows of every kind. An id outside the list
            // throws.
            val i = uri.lastPathSegment!!.toInt() - 1
            return ParcelFileDescriptor.open(File(rows[i].second["_data"].toString()), ParcelFileDescriptor.MODE_READ_ONLY)
        }
    }
}
