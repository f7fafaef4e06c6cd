/*
 * Hosts a four-tab home screen that swaps fragments in one container, with the third tab opened
 * first. initViews creates the third fragment and calls initTabs to add it and mark its tab
 * selected. It then sets a click listener on each tab layout. Each click does the same steps:
 * ignore it if that tab is already selected, queue hides for every existing fragment, reset all
 * tab visuals, set the status bar style, add the tab's fragment on first visit or show the stored
 * one, then highlight the tab and commit. The nullable fragment fields decide add versus show, and
 * each tab layout's selected flag marks the current tab.
 */
package com.melvavex.vnxmkd.trusijd

import android.annotation.SuppressLint
import android.os.Bundle
import android.os.Handler
import android.view.KeyEvent
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import com.telderix.app.ui.base.BaseActivity
import com.umeng.analytics.MobclickAgent
import com.zz.callshow.fireglare.R

import app.common.util.helper.StatusBarStyle
import app.main.core.ui.mulcall.MulCallFragment as SecondFragment
import app.wardrobe.ui.WardrobeFragment
import androidx.fragment.app.FragmentTransaction
import home.ui.HomeFragment as FirstFragment
import app.ui.page.fragment.star.StarSignFragment as ThirdFragment

class HomeActivity : BaseActivity() {

    /**
     * Each fragment field stays null until its tab is first opened, and the stored instance is
     * reused for every later show. The third one is filled earlier, in initViews.
     */
    private var fragmentOne: FirstFragment? = null

    private var fragmentThree: ThirdFragment? = null

    private var fragmentTwo: SecondFragment? = null

    private var fragmentFour: WardrobeFragment? = null

    /**
     * Starts at 0, so the first back press always falls outside the two-second window and only
     * shows the toast.
     */
    private var lastBackPressTime: Long = 0

    init {
        // A Handler is created here but never kept or used.
        Handler()
    }

    // Skips the default state saving.
    @SuppressLint("MissingSuperCall")
    override fun onSaveInstanceState(outState: Bundle) {
    }

    /**
     * The layout must provide the layout_fragment container and the ll_, tv_ and iv_ views for
     * tabs one to four, since every lookup in this class assumes they exist.
     */
    override fun getLayoutId(): Int {
        return R.layout.activity_home
    }

    override fun onBackPressed() {
        val currentTimeMillis = System.currentTimeMillis()
        // For example, presses at 10000 and 11500 ms are 1500 apart, so the second one finishes
        // the activity. A press at 12500 after one at 10000 is 2500 apart, so it shows the toast
        // again and restarts the window. A gap of exactly 2000 ms finishes, since the test is
        // strictly greater.
        if (currentTimeMillis - lastBackPressTime > 2000) {
            Toast.makeText(this@HomeActivity, "请再按一次退出程序", Toast.LENGTH_SHORT).show()
            lastBackPressTime = currentTimeMillis
        } else {
            finish()
        }
    }

    /**
     * Only delegates to the default handling; back presses are handled in onBackPressed.
     */
    override fun onKeyUp(keyCode: Int, event: KeyEvent): Boolean {
        return super.onKeyUp(keyCode, event)
    }

    /**
     * Sets the starting state before any click: it applies dark status-bar icons, adds the third
     * fragment to the container and styles the third tab as selected. It does not call
     * deselectAllTabs, so the other tabs keep the look the layout gives them.
     */
    private fun initTabs() {
        val statusBar = StatusBarStyle.forActivity(this)
        statusBar.setDarkIcons(true)

        statusBar.applyToWindow()
        val fragmentManager = supportFragmentManager
        val transaction = fragmentManager.beginTransaction()

        // Relies on initViews having created fragmentThree first; otherwise the assertion throws.
        transaction.add(R.id.layout_fragment, fragmentThree!!)

        findViewById<TextView>(R.id.tv_three).setTextColor(
            resources.getColor(
                R.color.tab_text_selected
            )
        )
        findViewById<ImageView>(R.id.iv_three).setImageResource(R.mipmap.tab_star_selected)
        val tabLayoutThree = findViewById<LinearLayout>(R.id.ll_three)
        // This flag makes the third tab's listener ignore clicks until another tab has been
        // picked.
        tabLayoutThree.isSelected = true

        transaction.commit()

    }

    /**
     * Puts all four tabs back to their normal flag, text color and icon. Each click listener calls
     * it and then re-marks only its own tab, so exactly one tab ends up selected.
     */
    private fun deselectAllTabs() {
        findViewById<LinearLayout>(R.id.ll_one).isSelected = false
        findViewById<LinearLayout>(R.id.ll_two).isSelected = false
        findViewById<LinearLayout>(R.id.ll_three).isSelected = false
        findViewById<LinearLayout>(R.id.ll_four).isSelected = false

        findViewById<TextView>(R.id.tv_one).setTextColor(resources.getColor(R.color.tab_text_normal))
        findViewById<TextView>(R.id.tv_two).setTextColor(resources.getColor(R.color.tab_text_normal))
        findViewById<TextView>(R.id.tv_three).setTextColor(resources.getColor(R.color.tab_text_normal))
        findViewById<TextView>(R.id.tv_four).setTextColor(resources.getColor(R.color.tab_text_normal))

        findViewById<ImageView>(R.id.iv_one).setImageResource(R.mipmap.tab_video_normal)
        findViewById<ImageView>(R.id.iv_two).setImageResource(R.mipmap.tab_call_normal)
        findViewById<ImageView>(R.id.iv_three).setImageResource(R.mipmap.tab_star_normal)
        findViewById<ImageView>(R.id.iv_four).setImageResource(R.mipmap.tab_wardrobe_normal)
    }

    /**
     * Adds a hide for every tab fragment created so far to the caller's transaction, so only the
     * one shown or added afterwards stays visible. Fragments never created are skipped, which
     * makes this safe to call before any tab has been opened.
     */
    fun hideFragments(transaction: FragmentTransaction) {
        if (fragmentOne != null) {
            transaction.hide(fragmentOne!!)
        }
        if (fragmentTwo != null) {
            transaction.hide(fragmentTwo!!)
        }
        if (fragmentThree != null) {
            transaction.hide(fragmentThree!!)
        }
        if (fragmentFour != null) {
            transaction.hide(fragmentFour!!)
        }
    }

    override fun initViews(bundle: Bundle?) {

        // The third tab's fragment must exist before initTabs runs, because initTabs passes it to
        // add with a non-null assertion.
        if (null == fragmentThree) {
            fragmentThree = ThirdFragment()
        }
        initTabs()

        findViewById<LinearLayout>(R.id.ll_one).setOnClickListener {
            // Clicking the tab already shown returns early, so no transaction is built and the
            // fragment is not added a second time.
            if (findViewById<LinearLayout>(R.id.ll_one).isSelected) {
                return@setOnClickListener
            }
            val transaction = supportFragmentManager.beginTransaction()
            hideFragments(transaction)
            deselectAllTabs()
            // Records an analytics event for this tab; the third and fourth tabs send none.
            MobclickAgent.onEvent(this@HomeActivity, "home")

            val statusBar = StatusBarStyle.forActivity(this)
            statusBar.setDarkIcons(true)

            statusBar.applyToWindow()

            // The fragment is created and added on the first visit. Later visits reuse the
            // stored instance and only show it.
            if (null == fragmentOne) {
                fragmentOne = FirstFragment()
                transaction.add(R.id.layout_fragment, fragmentOne!!)
            } else {
                transaction.show(fragmentOne!!)
            }
            findViewById<TextView>(R.id.tv_one).setTextColor(resources.getColor(R.color.tab_text_selected))
            findViewById<ImageView>(R.id.iv_one).setImageResource(R.mipmap.tab_video_selected)
            findViewById<LinearLayout>(R.id.ll_one).isSelected = true
            // All hide, add and show operations queued above take effect together when the
            // transaction is committed.
            transaction.commit()

        }
        // Same steps as the first tab, with its own event name and icons.
        findViewById<LinearLayout>(R.id.ll_two).setOnClickListener {

            if (findViewById<LinearLayout>(R.id.ll_two).isSelected) {
                return@setOnClickListener
            }
            val transaction = supportFragmentManager.beginTransaction()
            hideFragments(transaction)
            deselectAllTabs()
            MobclickAgent.onEvent(this@HomeActivity, "mnicall")

            val statusBar = StatusBarStyle.forActivity(this)
            statusBar.setDarkIcons(true)

            statusBar.applyToWindow()

            if (null == fragmentTwo) {
                fragmentTwo = SecondFragment()
                transaction.add(R.id.layout_fragment, fragmentTwo!!)
            } else {
                transaction.show(fragmentTwo!!)
            }
            findViewById<TextView>(R.id.tv_two).setTextColor(resources.getColor(R.color.tab_text_selected))
            findViewById<ImageView>(R.id.iv_two).setImageResource(R.mipmap.tab_call_selected)
            findViewById<LinearLayout>(R.id.ll_two).isSelected = true
            transaction.commit()
        }
        findViewById<LinearLayout>(R.id.ll_three).setOnClickListener{

            if (findViewById<LinearLayout>(R.id.ll_three).isSelected) {
                return@setOnClickListener
            }
            val transaction = supportFragmentManager.beginTransaction()
            hideFragments(transaction)
            deselectAllTabs()

            val statusBar = StatusBarStyle.forActivity(this)
            // Unlike the other tabs, this page gets light status-bar icons.
            statusBar.setDarkIcons(false)

            statusBar.applyToWindow()
            // After initViews this field is already set, so this branch normally just shows the
            // fragment; the add path runs only while the field is null.
            if (null == fragmentThree) {
                fragmentThree = ThirdFragment()
                transaction.add(R.id.layout_fragment, fragmentThree!!)
            } else {
                transaction.show(fragmentThree!!)
            }
            findViewById<TextView>(R.id.tv_three).setTextColor(resources.getColor(R.color.tab_text_selected))
            findViewById<ImageView>(R.id.iv_three).setImageResource(R.mipmap.tab_star_selected)
            findViewById<LinearLayout>(R.id.ll_three).isSelected = true

            transaction.commit()
        }
        // Same steps as the first tab, but without an analytics event.
        findViewById<LinearLayout>(R.id.ll_four).setOnClickListener {

            if (findViewById<LinearLayout>(R.id.ll_four).isSelected) {
                return@setOnClickListener
            }
            val transaction = supportFragmentManager.beginTransaction()
            hideFragments(transaction)
            deselectAllTabs()

            val statusBar = StatusBarStyle.forActivity(this)
            statusBar.setDarkIcons(true)

            statusBar.applyToWindow()

            if (null == fragmentFour) {
                fragmentFour = WardrobeFragment()
                transaction.add(R.id.layout_fragment, fragmentFour!!)
            } else {
                transaction.show(fragmentFour!!)
            }
            findViewById<TextView>(R.id.tv_four).setTextColor(resources.getColor(R.color.tab_text_selected))
            findViewById<ImageView>(R.id.iv_four).setImageResource(R.mipmap.tab_wardrobe_selected)
            findViewById<LinearLayout>(R.id.ll_four).isSelected = true
            transaction.commit()

        }
    }

    /**
     * Empty, because all tab listeners are set in initViews.
     */
    override fun initListeners() {
    }




}
