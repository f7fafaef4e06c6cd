package core.common.event.bus

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

/**
 * The default EventBus for objects that may have no @Subscribe method: those are skipped, since
 * EventBus.register throws for them.
 */
class EventBusUtils {
    fun register(subscriber: Any) {
        val bus = EventBus.getDefault()
        // methods covers public methods, including inherited ones. A subscriber without @Subscribe
        // is skipped because EventBus.register would throw.
        if (!bus.isRegistered(subscriber) && subscriber.javaClass.methods.any { it.isAnnotationPresent(Subscribe::class.java) }) {
            bus.register(subscriber)
        }
    }

    fun unregister(subscriber: Any) {
        // An object that is not registered is skipped instead of being unregistered.
        if (EventBus.getDefault().isRegistered(subscriber)) EventBus.getDefault().unregister(subscriber)
    }

    companion object {
        val instance by lazy { EventBusUtils() }
    }
}
