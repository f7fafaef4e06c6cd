/*
 * Settings screen that routes taps on its rows to other screens or web pages. initViews fits the
 * title bar, wires the back button, and binds each row through ClickBinder. Each bound row either
 * starts an activity through AnkoInternals with no extras or calls WebLauncher.open with a page
 * key and title. Several rows log a MobclickAgent event before navigating. initListeners hands the
 * fl_container view to AppHelpers.showNativeElement, and getLayoutId supplies the layout that all
 * these views come from.
 */
package com.app.main.ui.setting

import android.os.Bundle
import app.common.AppHelpers
import app.click.ClickBinder
import app.ui.view.util.StatusBarHelper
import app.web.WebLauncher
import com.telderix.app.ui.base.BaseActivity
import com.renvanor.mvkjjd.telecom.LocalSettingsActivity
import com.umeng.analytics.MobclickAgent
import com.zz.callshow.fireglare.R
import kotlinx.android.synthetic.main.activity_settings2.*
import org.jetbrains.anko.internals.AnkoInternals

class SettingsActivity2 : BaseActivity() {

    override fun initListeners() {
        // Passes this activity and the fl_container view to the helper, which decides what, if
        // anything, is placed in that container.
        AppHelpers.showNativeElement(this, fl_container)
    }

    override fun initViews(savedInstanceState: Bundle?) {
        // Fits rl_mine_top to the status bar before any row handlers are bound.
        StatusBarHelper.setTitleBar(this, rl_mine_top)
        iv_back.setOnClickListener {
            // Closes only this activity, returning to whatever started it.
            finish()
        }

        ClickBinder.bind(rl_call_show, object : ClickBinder.OnPickListener {
            override fun onClick() {
                // emptyArray() means the started activity receives no intent extras.
                AnkoInternals.internalStartActivity(this@SettingsActivity2, CallShowActivity::class.java, emptyArray())
            }
        })

        ClickBinder.bind(rl_set_local, object : ClickBinder.OnPickListener {
            override fun onClick() {
                // Local settings open only once the required permissions are granted
                AppHelpers.checkSysWritePermission(this@SettingsActivity2, *AppHelpers.requiredPermissions()) {
                    // Runs only as the permission callback, so nothing starts unless
                    // checkSysWritePermission invokes it.
                    AnkoInternals.internalStartActivity(this@SettingsActivity2, LocalSettingsActivity::class.java, emptyArray())
                }
            }
        })

        ClickBinder.bind(rl_setting, object : ClickBinder.OnPickListener {
            override fun onClick() {
                // Opens SettingsActivity, a different class from this SettingsActivity2 screen.
                AnkoInternals.internalStartActivity(this@SettingsActivity2, SettingsActivity::class.java, emptyArray())
            }
        })


        ClickBinder.bind(rl_xy, object : ClickBinder.OnPickListener {
            override fun onClick() {
                // The event is logged before the page opens, so it is recorded even if opening
                // then fails.
                MobclickAgent.onEvent(this@SettingsActivity2, "yhxy")
                // Passes a page key, the title shown for that page, and the value 1, which all
                // four web rows pass alike.
                WebLauncher.open(this@SettingsActivity2,"user_agreement","用户协议",1)
            }
        })

        ClickBinder.bind(rl_ys, object : ClickBinder.OnPickListener {
            override fun onClick() {
                MobclickAgent.onEvent(this@SettingsActivity2, "ysxy")
                WebLauncher.open(this@SettingsActivity2,"privacy_agreement","隐私协议",1)
            }
        })

        ClickBinder.bind(rl_gywm, object : ClickBinder.OnPickListener {
            override fun onClick() {
                MobclickAgent.onEvent(this@SettingsActivity2, "gywm")
                AnkoInternals.internalStartActivity(this@SettingsActivity2, AboutUsActivity::class.java, emptyArray())
            }
        })

        ClickBinder.bind(rl_lxkf_mine, object : ClickBinder.OnPickListener {
            override fun onClick() {
                MobclickAgent.onEvent(this@SettingsActivity2, "lxkf")
                AnkoInternals.internalStartActivity(this@SettingsActivity2, ContactServiceActivity::class.java, emptyArray())
            }
        })

        ClickBinder.bind(rl_yjfk_mine, object : ClickBinder.OnPickListener {
            override fun onClick() {
                MobclickAgent.onEvent(this@SettingsActivity2, "yjfk")
                AnkoInternals.internalStartActivity(this@SettingsActivity2, FeedbackActivity::class.java, emptyArray())
            }
        })

        ClickBinder.bind(rl_sdk, object : ClickBinder.OnPickListener {
            override fun onClick() {
                // Unlike the agreement rows above, this row and the next log no analytics event.
                WebLauncher.open(this@SettingsActivity2, "sdk_list_agreement", "第三方SDK列表", 1)
            }
        })

        ClickBinder.bind(rl_detailed, object : ClickBinder.OnPickListener {
            override fun onClick() {
                WebLauncher.open(this@SettingsActivity2, "detailed_list_agreement", "收集个人信息明示清单", 1)
            }
        })
    }

    override fun getLayoutId(): Int {
        // Supplies the layout whose view ids the synthetic import resolves.
        return R.layout.activity_settings2
    }
}
