package app.click

import com.umeng.analytics.MobclickAgent
import com.zxhdj.qwhsj.ashdj.MyApplication

/**
 * Analytics events with one value, sent through Umeng.
 */
object EventLogger {
    fun logEvent(event: String, value: String) {
        // Uses the application context, so any screen or service can log.
        MobclickAgent.onEvent(MyApplication.getContext(), event, value)
    }
}
