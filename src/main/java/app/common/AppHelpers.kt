/*
 * Collects app-wide helpers: a login flag and a remote key cached in Prefs, colour and theme
 * lookups, a click shorthand, and runtime permission checks. A permission request goes through
 * checkPermisssion, which shows a confirmation dialog and then asks PermissionRequester. After
 * that it runs either the caller's block or a denial dialog. The AppHelpers object re-exports
 * these functions under many further names.
 */
package app.common

import android.Manifest.permission.READ_EXTERNAL_STORAGE
import android.Manifest.permission.WRITE_EXTERNAL_STORAGE
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.content.res.Resources
import android.net.Uri
import android.os.Build
import android.provider.Settings
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.FragmentActivity

import com.zxhdj.qwhsj.ashdj.MyApplication

import reactive.core.callback.ResultConsumer

import client.permissions.request.PermissionRequester
import client.permissions.request.PermissionResult
import client.remote.config.ConfigCallback
import client.remote.config.ConfigLoader
import app.common.util.helper.Prefs
import client.ui.widget.dialog.PermissionRequestDialog
import app.wardrobe.ui.MissingPermissionDialog as PermissionTipDialog

import androidx.core.content.ContextCompat

// 用户是否已登录
val isLoggedIn: Boolean
    get() = Prefs.getBoolean("is_login")

/**
 * resolveAttribute fills this TypedValue in place with references followed; its success flag is
 * not checked, so the caller gets whatever resourceId the value then holds.
 */
fun TypedValue.resourceId(attrId: Int, theme: Resources.Theme): Int {
    theme.resolveAttribute(attrId, this, true)
    return resourceId
}

fun Context.color(id: Int): Int {
    return ContextCompat.getColor(this, id)
}

fun View.color(id: Int): Int {
    return context.color(id)
}

/**
 * A stored non-empty "callshow_appkey" is passed back at once; otherwise the key is fetched
 * through ConfigLoader and saved first. A null or empty fetch result saves nothing and never calls
 * back, so callers cannot count on the callback.
 */
fun <T : Any> T.getCallShow(call: ((String) -> Unit)? = null) {
    val localKey = Prefs.getString("callshow_appkey")
    if (localKey.isNullOrEmpty()) {
        ConfigLoader.fetch(
            "hxldx", false, "lxzswl", object : ConfigCallback() {
                override fun onResult(t: String?) {
                    if (!t.isNullOrEmpty()) {
                        Prefs.putString("callshow_appkey", t!!)
                        call?.invoke(t)
                    }
                }
            })
    } else call?.invoke(Prefs.getString("callshow_appkey"))
}

/**
 * Below API 23 permissions are granted at install time, so this returns true; from API 23 on it
 * checks with the application context.
 */
fun isPermissionGranted(permission: String): Boolean {
    return !(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) ||
            ContextCompat.checkSelfPermission(
        MyApplication.getContext(), permission
    ) == PackageManager.PERMISSION_GRANTED
}

/**
 * callback runs immediately when all permissions are held, and otherwise only after the user
 * confirms the dialog and the request comes back granted.
 */
fun FragmentActivity.checkPermisssion(permissions: Array<String>, callback: (() -> Unit)?) {
    val isGranted = hasPermissions(*permissions)
    if (isGranted) {
        callback?.invoke()

    } else {
        // If the dialog is closed without confirming, no request is made and callback never runs.
        val builder = PermissionRequestDialog(this, 1)
        builder.setOnConfirmListener(object : PermissionRequestDialog.OnConfirmListener {
            override fun onConfirm() {
                // One combined result for all the permissions, so the callback runs once.
                PermissionRequester(this@checkPermisssion).request(*permissions).subscribe(
                    object : ResultConsumer<PermissionResult> {
                        override fun onResult(it: PermissionResult) {
                            // A result that is not granted shows the tip dialog and skips
                            // callback; retrying needs a new checkPermisssion call.
                            if (!it.granted) {
                                PermissionTipDialog(this@checkPermisssion, 2).show()
                            } else callback?.invoke()
                        }
                    })
            }
        })
        builder.show()
    }
}

/**
 * The listener sits on this view, so the View it receives is the receiver itself, which keeps the
 * cast to T correct.
 */
fun <T : View> T.click(blk: (T) -> Unit) = setOnClickListener { blk(it as T) }

private val storagePermissions = arrayOf(WRITE_EXTERNAL_STORAGE, READ_EXTERNAL_STORAGE)

fun getStoragePermissions(): Array<String> {
    return storagePermissions
}

fun Activity.loadFull(fullListener: (() -> Unit)?) {
    fullListener?.invoke()
}

/**
 * The listener runs synchronously only when is_login is set; a logged-out call runs checkContext
 * instead and returns false without calling the listener.
 */
fun FragmentActivity.checkLogin(listener: (() -> Unit)? = null): Boolean {
    return if (isLoggedIn) {
        listener?.invoke()
        true
    } else {
        checkContext(this)
        false
    }
}

fun Activity.loadInter(interListener: (() -> Unit)? = null) {
    interListener?.invoke()
}

fun Activity.loadAppReward(rewardListener: (() -> Unit)? = null) {
    rewardListener?.invoke()
}

/**
 * Stops at the first permission not granted; with no arguments the loop never runs and the result
 * is true.
 */
fun hasPermissions(vararg permissions: String): Boolean {
    for (permission in permissions) {
        if (!isPermissionGranted(permission)) return false
    }
    return true
}

fun Activity.loadNative(viewGroup: ViewGroup, timeout: Int = 0) {}

fun checkContext(context: FragmentActivity) {}

fun requestToken(owner: Any, call: (String) -> Unit) = owner.getCallShow(call)

fun Activity.showBanner(container: ViewGroup) = loadNative(container)

fun <T : View> T.setOnClick(blk: (T) -> Unit) = click(blk)

/**
 * The helpers above under the names the screens call. Ads show nothing: the ad and gate names run
 * the block at once, as loadInter/loadAppReward do.
 */
object AppHelpers {
    // The Context arguments go unused; each check runs on the application context, and
    // canRequestDirectly just reports whether the permissions are already held.
    fun hasPermissions(vararg permissions: String): Boolean = app.common.hasPermissions(*permissions)
    fun hasPermissions(permissions: Array<String>, context: Context): Boolean = app.common.hasPermissions(*permissions)
    fun canRequestDirectly(vararg permissions: String): Boolean = app.common.hasPermissions(*permissions)
    fun checkPermissions(permissions: Array<String>, context: Context): Boolean = app.common.hasPermissions(*permissions)

    fun openPermissionSettings(activity: Activity) =
        activity.startActivity(Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", activity.packageName, null)))

    // Through checkPermisssion, block runs synchronously if the permissions are already held, or
    // later from the request result.
    fun requestPermissions(activity: FragmentActivity, vararg permissions: String, block: () -> Unit) =
        activity.checkPermisssion(arrayOf(*permissions), block)
    fun checkSysWritePermission(activity: FragmentActivity, vararg permissions: String, block: () -> Unit) =
        activity.checkPermisssion(arrayOf(*permissions), block)
    fun permissions(): Array<String> = getStoragePermissions()
    fun requiredPermissions(): Array<String> = getStoragePermissions()

    // call gets the cached or freshly fetched key and is skipped when the fetch returns nothing.
    fun bindSubData(owner: Any, call: (String) -> Unit) = owner.getCallShow(call)

    fun showBanner(activity: Activity, container: ViewGroup) = activity.loadNative(container)
    fun showNativeElement(activity: Activity, container: ViewGroup) = activity.loadNative(container)
    fun showAd(activity: Activity, container: ViewGroup, timeout: Int = 0) = activity.loadNative(container, timeout)
    fun loadAd(activity: Activity, container: ViewGroup, timeout: Int = 0) = activity.loadNative(container, timeout)

    fun loadBanner(activity: Activity, block: () -> Unit) = activity.loadInter(block)
    fun showInterstitial(activity: Activity, block: () -> Unit) = activity.loadInter(block)
    fun checkAccess(activity: Activity, block: () -> Unit) = activity.loadInter(block)
    fun checkAccessThen(activity: Activity, block: () -> Unit) = activity.loadInter(block)
    fun checkBeforeUse(activity: Activity, block: () -> Unit) = activity.loadInter(block)
    fun prepareBeforeOpen(activity: Activity, block: () -> Unit) = activity.loadInter(block)
    fun runSaveAction(activity: Activity, block: () -> Unit) = activity.loadInter(block)
    fun runWithCheck(activity: Activity, block: () -> Unit) = activity.loadInter(block)
    // No permission is requested here; block simply runs through loadAppReward, as for the
    // neighbouring names.
    fun runWithPermission(activity: Activity, block: () -> Unit) = activity.loadAppReward(block)
    fun launch(activity: Activity, block: () -> Unit) = activity.loadInter(block)
    fun guardSave(activity: Activity, block: () -> Unit) = activity.loadInter(block)
    fun guardTemplate(activity: Activity, block: () -> Unit) = activity.loadAppReward(block)
    fun runTask(activity: Activity, block: () -> Unit) = activity.loadAppReward(block)
    fun runAsync(activity: Activity, block: () -> Unit) = activity.loadInter(block)

    // runOnUiThread runs block immediately when called on the main thread and posts it otherwise;
    // runWhenResumed does not wait for a resumed activity.
    fun runOnActivity(activity: Activity, block: () -> Unit) = activity.runOnUiThread { block() }
    fun runOnMain(activity: Activity, block: () -> Unit) = activity.runOnUiThread { block() }
    fun runWhenResumed(activity: Activity, block: () -> Unit) = activity.runOnUiThread { block() }
    fun showTask(activity: Activity, block: () -> Unit) = activity.runOnUiThread { block() }

    // The clicked view is dropped, so block cannot tell which view fired.
    fun setClickListener(view: View, block: () -> Unit) = view.click { block() }
}
