package app.click

import com.umeng.analytics.MobclickAgent
import com.zxhdj.qwhsj.ashdj.MyApplication

/**
 * Undoes what the start set up: the analytics SDK saves its state before the app exits.
 */
class AnalyticsShutdown {
    fun clear() {
        // Uses the application context, so no live activity is needed.
        MobclickAgent.onKillProcess(MyApplication.getContext())
    }
}
