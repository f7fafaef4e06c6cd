package app.util.core.base

import android.app.Activity

/**
 * The app's open screens (BaseActivity and the agreement page register themselves), so a service
 * can find and close one by class, and leaving the app can close them all.
 */
object ActivityStack {

    private val activities = ArrayList<Activity>()

    @get:JvmName("instance")
    val instance get() = this

    fun getInstance(): ActivityStack = this

    fun register(activity: Activity) {
        // Duplicate registrations are ignored, so a single unregister removes the activity.
        if (!activities.contains(activity)) activities.add(activity)
    }

    fun unregister(activity: Activity) {
        activities.remove(activity)
    }

    /**
     * When one class is open twice, the newest registered match wins.
     */
    fun getActivity(cls: Class<*>): Activity? = activities.lastOrNull { it.javaClass == cls }

    fun finishActivity(activity: Activity) {
        activities.remove(activity)
        activity.finish()
    }

    fun finishAll() {
        // Iterates over a copy, since finish may lead to unregister changing the list.
        activities.toList().forEach { it.finish() }
        activities.clear()
    }
}
