/*
 * Registers a Feed subscriber on the default EventBus, posts three EventMessage instances and
 * checks that they arrive in the order posted. The finally block unregisters the feed, so later
 * tests that share the default bus do not deliver to it.
 */
package com.telderix.common.event

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.junit.Assert.assertEquals
import org.junit.Test
import testutil.AppTest

class EventMessageTest : AppTest() {
    class Feed {
        val got = ArrayList<String?>()
        @Subscribe
        fun onEvent(event: EventMessage) { got += event.message } // HomeFragment's type
    }

    @Test
    fun aPostUnderOnePackageNameReachesASubscriberTypedWithAnother() {
        val feed = Feed()
        EventBus.getDefault().register(feed)
        try {
            EventBus.getDefault().post(EventMessage.getInstance("setCallPhone")) // VideoListActivity
            EventBus.getDefault().post(EventMessage.getInstance("hangUp")) // CallService
            EventBus.getDefault().post(EventMessage.getInstance("pickUp")) // CallController
            assertEquals(listOf("setCallPhone", "hangUp", "pickUp"), feed.got)
        } finally {
            EventBus.getDefault().unregister(feed)
        }
    }
}
