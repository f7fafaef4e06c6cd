/*
 * Gives activities a shared setup and teardown. onCreate applies the app theme, sets the layout
 * from getLayoutId, asks for portrait, registers with the event bus and the activity stack, styles
 * the status bar and then calls initContent. By default initContent runs initViews and then
 * initListeners. onDestroy undoes both registrations. One lazily created progress dialog is shared
 * by the show and dismiss helpers.
 */
package com.telderix.app.ui.base

import android.content.pm.ActivityInfo
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import app.util.core.base.ActivityStack
import core.common.event.bus.EventBusUtils
import core.widget.dialog.progress.ProgressDialogFragment
import com.zz.callshow.fireglare.R
import app.common.util.helper.StatusBarStyle

abstract class BaseActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        // Applied before super.onCreate and setContentView so the inflated views pick up this
        // theme.
        setTheme(R.style.AppTheme)
        super.onCreate(savedInstanceState)
        setContentView(getLayoutId())
        // Any exception from the orientation request is swallowed, so the rest of setup still
        // runs.
        try {
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        } catch (ignored: Exception) {
        }

        // Each registration here is undone in onDestroy, so both stay paired over the activity's
        // life.
        EventBusUtils.instance.register(this)
        ActivityStack.register(this)
        initStatusBar()
        // Runs last, so subclass code already has the content view, the bus registration and the
        // styled status bar.
        initContent(savedInstanceState)
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBusUtils.instance.unregister(this)
        ActivityStack.unregister(this)
    }

    /**
     * Overrides should call super, or initViews and initListeners will not run.
     */
    open fun initContent(savedInstanceState: Bundle?) {
        initViews(savedInstanceState)
        initListeners()
    }

    open fun initStatusBar() {
        // 状态栏样式
        val statusBar = StatusBarStyle.forActivity(this)
        statusBar.setDarkIcons(true)
        statusBar.setBarColor(R.color.status_bar)
        statusBar.applyToWindow()

    }

    abstract fun getLayoutId(): Int

    abstract fun initViews(savedInstanceState: Bundle?)

    abstract fun initListeners()

    /**
     * Created on first use in showProgressDialog; both helpers check isInitialized before touching
     * it.
     */
    lateinit var progressDialogFragment: ProgressDialogFragment

    /**
     * Reuses one dialog instance; the show is executed at once, so the isAdded check stops a
     * second show while it is already attached.
     */
    fun showProgressDialog(resId: Int) {
        if (!::progressDialogFragment.isInitialized) {
            progressDialogFragment = ProgressDialogFragment.newInstance()
        }
        if (!progressDialogFragment.isAdded) {
            progressDialogFragment.show(getSupportFragmentManager(), resId, false)
            getSupportFragmentManager().executePendingTransactions()
        }
    }

    /**
     * Does nothing if the dialog was never created or is not added; state-loss dismissal allows
     * calls after onSaveInstanceState.
     */
    fun dismissProgressDialog() {
        if (::progressDialogFragment.isInitialized && progressDialogFragment.isAdded) {
            progressDialogFragment.dismissAllowingStateLoss()
        }
    }

}
