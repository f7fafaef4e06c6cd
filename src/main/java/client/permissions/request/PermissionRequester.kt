package client.permissions.request

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import com.tbruyelle.rxpermissions2.RxPermissions
import io.reactivex.Observable

/** Asks for runtime permissions and gives one combined result for all of them. */
class PermissionRequester(private val activity: FragmentActivity) {
    /**
     * requireActivity throws if the fragment is not attached yet.
     */
    constructor(fragment: Fragment) : this(fragment.requireActivity())

    /**
     * toList waits for every per-permission answer, so exactly one combined result is emitted,
     * after the last answer.
     */
    fun request(vararg permissions: String): Observable<PermissionResult> =
        RxPermissions(activity).requestEach(*permissions).toList().toObservable().map { results ->
            PermissionResult(results.all { it.granted }, results.any { it.shouldShowRequestPermissionRationale })
        }
}

/** granted: every permission was granted; shouldShowRationale: a denied one may be asked again. */
class PermissionResult(val granted: Boolean, val shouldShowRationale: Boolean)
