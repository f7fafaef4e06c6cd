/*
 * Shows a fortune reading for one stored star position. It fills a header with that position's
 * icon, name and date range, fetches a reading over the network, and uses five radio tabs to
 * choose which part of the response fills a shared set of rating bars and text rows. Setup runs
 * once, the first time the fragment becomes visible, and calls showStarIcon. showStarIcon maps the
 * stored position to the request id starSign, then calls loadData. loadData uses a key saved in
 * Prefs, or first gets one through AppSdk, and then fetchStarSign stores the response in data and
 * draws tab one. The bind methods only read data and the view, so each can be rerun at any time
 * once the view exists.
 */
package app.ui.page.fragment.star

import android.annotation.SuppressLint
import android.content.Intent
import android.graphics.Typeface
import android.graphics.drawable.Drawable
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.RatingBar
import android.widget.RelativeLayout
import android.widget.TextView
import app.click.ClickBinder
import app.common.util.helper.Prefs
import app.common.util.helper.ImmersiveHelper
import app.ads.banner.BannerLoader
import app.ads.banner.StarSignPickListener
import app.data.source.local.star.repo.StarRepository
import app.net.api.client.StarApi
import app.sdk.core.AppSdk
import app.sdk.core.ResultCallback
import app.ui.base.BaseFragment
import com.star.fortune.bean.StarResponse
import com.zz.callshow.fireglare.R
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import me.jessyan.autosize.utils.LogUtils
import org.jetbrains.anko.sdk27.coroutines.onCheckedChange

/**
 * All mutable state lives in the five fields below and in the view. Only the key and the chosen
 * position persist outside an instance, through Prefs.
 */
class StarSignFragment : BaseFragment() {

    override fun getLayoutId(): Int = R.layout.step_star_sign_page

    /**
     * Guards setupPage so the listeners and the first request are set up once per fragment
     * instance. Nothing in this class resets it, so a recreated view does not get setup again.
     */
    private var setupDone = false
    /**
     * Holds the latest response whose msg was exactly "ok" and stays null until then. A later
     * failed or rejected fetch leaves the previous response in place. While it is null, the bind
     * methods show zero ratings, "0.0%" and hidden text rows, and tabs one and two print "null"
     * after their labels.
     */
    private var data: StarResponse? = null
    /**
     * Holds the underline drawable that moves between tab buttons. It is null until setupPage
     * runs, and passing null to setCompoundDrawables just leaves the bottom slot empty.
     */
    private var checkedIcon: Drawable? = null
    /**
     * Sent as "astroid". The default 1 equals what showStarIcon derives for the default position
     * 3, and it is overwritten only for stored positions 1 to 12.
     */
    private var starSign = 1
    /**
     * Holds the key sent with each request. loadData fills it from Prefs, or the AppSdk callback
     * fills it, turning a null result into "".
     */
    private var appKey: String? = ""
    override fun initViews() {

    }

    /**
     * Both visibility hooks lead into setupPage, and setupDone makes every call after the first do
     * nothing.
     */
    override fun onVisible() {
        setupPage()
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        // Only the change to shown matters here; becoming hidden triggers nothing.
        if (!hidden) setupPage()
    }

    private fun setupPage() {
        if (setupDone) return
        setupDone = true
        ImmersiveHelper.setPadding(requireActivity(), requireView().findViewById<RelativeLayout>(R.id.rl_title))

        checkedIcon = resources.getDrawable(R.drawable.constellation_tab_bottom_line, null)
        // setCompoundDrawables draws a drawable at its own bounds, which start out empty, so
        // without this the underline would have no size. The !! throws if the drawable was not
        // created.
        checkedIcon?.setBounds(0, 0, checkedIcon?.minimumWidth!!, checkedIcon?.minimumHeight!!)

        // Draws the header and, through loadData, starts the first request. The coroutine is
        // launched on Dispatchers.Main, which posts its body, so it runs only after setupPage
        // returns. The checked-change listener below is therefore registered before bindTab1
        // checks the first button.
        showStarIcon()

        // This click handler does not touch the page itself. A newly chosen position shows up here
        // only when showStarIcon runs again, for example from onActivityResult with request code
        // 999.
        ClickBinder.bind(requireView().findViewById<TextView>(R.id.tv_star_setting), StarSignPickListener(this))
        // Anko's onCheckedChange runs this handler as a coroutine, passing the group and the newly
        // checked id. Each change in selection, including one caused by isChecked inside a bind
        // method, builds a new BannerLoader for this fragment and that id and runs it.
        requireView().findViewById<RadioGroup>(R.id.constellation_radio_group).onCheckedChange(handler = { _, id -> BannerLoader(this@StarSignFragment, id).run() })
    }

    private fun requestAppKey() {
        // The three arguments are passed through as they stand. Only the string handed to onResult
        // is used.
        AppSdk.request("hxldx", false, "lxzswl", object : ResultCallback {
            override fun onResult(result: String?) {
                // The field gets "" for a null result while Prefs.put receives the raw result.
                // fetchStarSign runs either way, so a null or empty result still leads to a
                // request, sent with an empty appkey.
                this@StarSignFragment.appKey = result ?: ""
                Prefs.put("appkey", result)
                // May run on whatever thread AppSdk calls back on. fetchStarSign moves to the main
                // dispatcher itself, so no thread switch is needed here.
                fetchStarSign()
            }
        })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only request code 999 is handled, and the result code and intent are ignored.
        // showStarIcon re-reads the stored position, resets starSign and starts a new fetch.
        when (requestCode) {
            999 -> {
                showStarIcon()
            }
        }

    }

    /**
     * Runs on the main dispatcher, so bindTab1 may touch views directly once the call returns. The
     * scope is created here and not tied to the fragment lifecycle, so the coroutine can finish
     * after the view is gone. requireView inside bindTab1 then throws, and the catch below logs
     * it, as it logs a failed request.
     */
    private fun fetchStarSign() {
        CoroutineScope(Dispatchers.Main).launch {
            try {
                // Built inside the coroutine, so appKey and starSign are read when the body runs,
                // not when fetchStarSign is called.
                val map = HashMap<String, Any>()
                map["appkey"] = appKey ?: ""
                map["astroid"] = starSign
                // Builds a new client on every fetch, and its response is used directly.
                val response = StarApi(3).create().getFortune(map)
                // Compares exactly and case-sensitively. Any other msg, null included, is logged
                // and the response dropped, which leaves data and the screen as they were.
                if (response.msg != "ok") {
                    LogUtils.e(response.msg)
                    return@launch
                }

                // Stored before drawing because bindTab1 and the other bind methods read this
                // field, not a local. Later tab switches reuse this response without a new
                // request.
                data = response
                bindTab1()
            } catch (e: Exception) {
                LogUtils.e(e.toString())
            }
        }
    }

    private fun loadData() {
        // Read on every call, so a key saved by an earlier requestAppKey is reused. The SDK is
        // asked only while no key is stored.
        appKey = Prefs.getString("appkey")
        // TextUtils.isEmpty is true for both null and "", so either one goes to the SDK.
        if (TextUtils.isEmpty(appKey)) {
            requestAppKey()
        } else {
            fetchStarSign()
        }
    }

    /**
     * Selects the first tab and fills the shared widgets from today's ratings, labels and summary
     * plus the weekly texts. fetchStarSign calls it after each accepted response, so every new
     * fetch puts the page back on this tab.
     */
    @SuppressLint("SetTextI18n")
    fun bindTab1() {
        requireView().findViewById<RadioButton>(R.id.constellation_radio_one).let {
            // isSelected drives the button's selector state, while isChecked moves the RadioGroup
            // selection. If this button was not already checked, checking it fires the group
            // listener set in setupPage.
            it.isSelected = true
            it.isChecked = true
            // A null family with a style makes Android use its default typeface in that style. The
            // other four buttons are reset to normal below, so exactly one button is bold when
            // this method ends.
            it.setTypeface(null, Typeface.BOLD)
        }

        requireView().findViewById<RadioButton>(R.id.constellation_radio_two).setTypeface(null, Typeface.NORMAL)
        requireView().findViewById<RadioButton>(R.id.constellation_radio_three).setTypeface(null, Typeface.NORMAL)
        requireView().findViewById<RadioButton>(R.id.constellation_radio_four).setTypeface(null, Typeface.NORMAL)
        requireView().findViewById<RadioButton>(R.id.constellation_radio_five).setTypeface(null, Typeface.NORMAL)

        // The underline goes into the bottom slot of the active button only. The same drawable
        // instance moves between buttons, and the other buttons get null in all four slots.
        requireView().findViewById<RadioButton>(R.id.constellation_radio_one).setCompoundDrawables(null, null, null, checkedIcon)
        requireView().findViewById<RadioButton>(R.id.constellation_radio_two).setCompoundDrawables(null, null, null, null)
        requireView().findViewById<RadioButton>(R.id.constellation_radio_three).setCompoundDrawables(null, null, null, null)
        requireView().findViewById<RadioButton>(R.id.constellation_radio_four).setCompoundDrawables(null, null, null, null)
        requireView().findViewById<RadioButton>(R.id.constellation_radio_five).setCompoundDrawables(null, null, null, null)

        // Each rating falls back to 0 when data or any step of the chain is null.
        requireView().findViewById<RatingBar>(R.id.star_sign_rating_1).rating = data?.result?.today?.summary?.toFloat() ?: 0f
        requireView().findViewById<RatingBar>(R.id.star_sign_rating_2).rating = data?.result?.today?.love?.toFloat() ?: 0f
        requireView().findViewById<RatingBar>(R.id.star_sign_rating_3).rating = data?.result?.today?.money?.toFloat() ?: 0f
        requireView().findViewById<RatingBar>(R.id.star_sign_rating_4).rating = data?.result?.today?.career?.toFloat() ?: 0f
        // The bar gets the raw health value, while the label below scales it against 5.
        requireView().findViewById<ProgressBar>(R.id.star_sign_progress).progress = data?.result?.today?.health ?: 0
        // Worked example: health 3 gives 3.0 / 5 * 100 = 60.0, shown as "60.0%", and a missing
        // value gives "0.0%". The division is done in doubles, so whole results still print with
        // ".0".
        requireView().findViewById<TextView>(R.id.star_sign_progress_num).text = "${(data?.result?.today?.health?.toDouble() ?: 0.0) / 5 * 100}%"

        // A null or empty weekly text hides its whole row. Otherwise the row is made visible
        // again, since an earlier call may have hidden it. The next four rows follow the same
        // pattern.
        if (TextUtils.isEmpty(data?.result?.week?.job)) {
            requireView().findViewById<LinearLayout>(R.id.ll_employment_luck).visibility = View.GONE
        } else {
            requireView().findViewById<LinearLayout>(R.id.ll_employment_luck).visibility = View.VISIBLE
            // toString runs only on a non-empty value here, so this row never shows "null".
            requireView().findViewById<TextView>(R.id.tv_employment_luck).text = data?.result?.week?.job.toString()
        }


        if (TextUtils.isEmpty(data?.result?.week?.love)) {
            requireView().findViewById<LinearLayout>(R.id.ll_love_luck).visibility = View.GONE
        } else {
            requireView().findViewById<LinearLayout>(R.id.ll_love_luck).visibility = View.VISIBLE
            requireView().findViewById<TextView>(R.id.tv_love_luck).text = data?.result?.week?.love.toString()
        }


        if (TextUtils.isEmpty(data?.result?.week?.money)) {
            requireView().findViewById<LinearLayout>(R.id.ll_fortune_luck).visibility = View.GONE
        } else {
            requireView().findViewById<LinearLayout>(R.id.ll_fortune_luck).visibility = View.VISIBLE
            requireView().findViewById<TextView>(R.id.tv_fortune_luck).text = data?.result?.week?.money.toString()
        }

        if (TextUtils.isEmpty(data?.result?.week?.career)) {
            requireView().findViewById<LinearLayout>(R.id.ll_work_fortune).visibility = View.GONE
        } else {
            requireView().findViewById<LinearLayout>(R.id.ll_work_fortune).visibility = View.VISIBLE
            requireView().findViewById<TextView>(R.id.tv_work_fortune).text = data?.result?.week?.career.toString()
        }

        if (TextUtils.isEmpty(data?.result?.week?.health)) {
            requireView().findViewById<LinearLayout>(R.id.ll_healthy_fortune).visibility = View.GONE
        } else {
            requireView().findViewById<LinearLayout>(R.id.ll_healthy_fortune).visibility = View.VISIBLE
            requireView().findViewById<TextView>(R.id.tv_healthy_fortune).text = data?.result?.week?.health.toString()
        }

        // Writes the label, two tab characters, then the value. A string template prints null as
        // "null", so a missing field shows that word after the label.
        requireView().findViewById<TextView>(R.id.ll_star_sign_5).text = "贵人星座\t\t${data?.result?.today?.star}"

        requireView().findViewById<TextView>(R.id.ll_star_sign_6).text = "幸运颜色\t\t${data?.result?.today?.color}"

        requireView().findViewById<TextView>(R.id.ll_star_sign_7).text = "幸运数字\t\t${data?.result?.today?.number}"

        // The template turns a null presummary into the text "null" instead of clearing the view.
        requireView().findViewById<TextView>(R.id.star_sign_content).text = "${data?.result?.today?.presummary}"

    }

    /**
     * Same as bindTab1, but with the second button active and the ratings, health, labels and
     * summary taken from the tomorrow block. The five text rows still come from week. Nothing in
     * this class calls it.
     */
    @SuppressLint("SetTextI18n")
    fun bindTab2() {
        requireView().findViewById<RadioButton>(R.id.constellation_radio_two).let {
            it.isSelected = true
            // Checking this button unchecks the previously checked one through the RadioGroup.
            // isSelected on the other buttons is left as it was.
            it.isChecked = true
        }

        requireView().findViewById<RadioButton>(R.id.constellation_radio_one).setTypeface(null, Typeface.NORMAL)
        requireView().findViewById<RadioButton>(R.id.constellation_radio_two).setTypeface(null, Typeface.BOLD)
        requireView().findViewById<RadioButton>(R.id.constellation_radio_three).setTypeface(null, Typeface.NORMAL)
        requireView().findViewById<RadioButton>(R.id.constellation_radio_four).setTypeface(null, Typeface.NORMAL)
        requireView().findViewById<RadioButton>(R.id.constellation_radio_five).setTypeface(null, Typeface.NORMAL)

        requireView().findViewById<RadioButton>(R.id.constellation_radio_one).setCompoundDrawables(null, null, null, null)
        requireView().findViewById<RadioButton>(R.id.constellation_radio_two).setCompoundDrawables(null, null, null, checkedIcon)
        requireView().findViewById<RadioButton>(R.id.constellation_radio_three).setCompoundDrawables(null, null, null, null)
        requireView().findViewById<RadioButton>(R.id.constellation_radio_four).setCompoundDrawables(null, null, null, null)
        requireView().findViewById<RadioButton>(R.id.constellation_radio_five).setCompoundDrawables(null, null, null, null)

        requireView().findViewById<RatingBar>(R.id.star_sign_rating_1).rating = data?.result?.tomorrow?.summary?.toFloat() ?: 0f
        requireView().findViewById<RatingBar>(R.id.star_sign_rating_2).rating = data?.result?.tomorrow?.love?.toFloat() ?: 0f
        requireView().findViewById<RatingBar>(R.id.star_sign_rating_3).rating = data?.result?.tomorrow?.money?.toFloat() ?: 0f
        requireView().findViewById<RatingBar>(R.id.star_sign_rating_4).rating = data?.result?.tomorrow?.career?.toFloat() ?: 0f
        requireView().findViewById<ProgressBar>(R.id.star_sign_progress).progress = data?.result?.tomorrow?.health ?: 0
        // Uses the same scaling as tab one, applied to tomorrow's health: 4 gives "80.0%".
        requireView().findViewById<TextView>(R.id.star_sign_progress_num).text = "${(data?.result?.tomorrow?.health?.toDouble() ?: 0.0) / 5 * 100}%"

        // These weekly rows are identical to tab one's.
        if (TextUtils.isEmpty(data?.result?.week?.job)) {
            requireView().findViewById<LinearLayout>(R.id.ll_employment_luck).visibility = View.GONE
        } else {
            requireView().findViewById<LinearLayout>(R.id.ll_employment_luck).visibility = View.VISIBLE
            requireView().findViewById<TextView>(R.id.tv_employment_luck).text = data?.result?.week?.job.toString()
        }


        if (TextUtils.isEmpty(data?.result?.week?.love)) {
            requireView().findViewById<LinearLayout>(R.id.ll_love_luck).visibility = View.GONE
        } else {
            requireView().findViewById<LinearLayout>(R.id.ll_love_luck).visibility = View.VISIBLE
            requireView().findViewById<TextView>(R.id.tv_love_luck).text = data?.result?.week?.love.toString()
        }


        if (TextUtils.isEmpty(data?.result?.week?.money)) {
            requireView().findViewById<LinearLayout>(R.id.ll_fortune_luck).visibility = View.GONE
        } else {
            requireView().findViewById<LinearLayout>(R.id.ll_fortune_luck).visibility = View.VISIBLE
            requireView().findViewById<TextView>(R.id.tv_fortune_luck).text = data?.result?.week?.money.toString()
        }

        if (TextUtils.isEmpty(data?.result?.week?.career)) {
            requireView().findViewById<LinearLayout>(R.id.ll_work_fortune).visibility = View.GONE
        } else {
            requireView().findViewById<LinearLayout>(R.id.ll_work_fortune).visibility = View.VISIBLE
            requireView().findViewById<TextView>(R.id.tv_work_fortune).text = data?.result?.week?.career.toString()
        }

        if (TextUtils.isEmpty(data?.result?.week?.health)) {
            requireView().findViewById<LinearLayout>(R.id.ll_healthy_fortune).visibility = View.GONE
        } else {
            requireView().findViewById<LinearLayout>(R.id.ll_healthy_fortune).visibility = View.VISIBLE
            requireView().findViewById<TextView>(R.id.tv_healthy_fortune).text = data?.result?.week?.health.toString()
        }

        // The labels and summary come from tomorrow, so switching back to tab one is needed to
        // show today's again.
        requireView().findViewById<TextView>(R.id.ll_star_sign_5).text = "贵人星座\t\t${data?.result?.tomorrow?.star}"

        requireView().findViewById<TextView>(R.id.ll_star_sign_6).text = "幸运颜色\t\t${data?.result?.tomorrow?.color}"

        requireView().findViewById<TextView>(R.id.ll_star_sign_7).text = "幸运数字\t\t${data?.result?.tomorrow?.number}"

        requireView().findViewById<TextView>(R.id.star_sign_content).text = "${data?.result?.tomorrow?.presummary}"
    }

    /**
     * Third button active. Ratings and health come from today and the rows from week, the same
     * data tab one shows. The three labels and the summary text are not written here, so they keep
     * whatever bindTab1 or bindTab2 last wrote.
     */
    fun bindTab3() {
        requireView().findViewById<RadioButton>(R.id.constellation_radio_three).let {
            it.isSelected = true
            it.isChecked = true
        }

        requireView().findViewById<RadioButton>(R.id.constellation_radio_one).setTypeface(null, Typeface.NORMAL)
        requireView().findViewById<RadioButton>(R.id.constellation_radio_two).setTypeface(null, Typeface.NORMAL)
        requireView().findViewById<RadioButton>(R.id.constellation_radio_three).setTypeface(null, Typeface.BOLD)
        requireView().findViewById<RadioButton>(R.id.constellation_radio_four).setTypeface(null, Typeface.NORMAL)
        requireView().findViewById<RadioButton>(R.id.constellation_radio_five).setTypeface(null, Typeface.NORMAL)

        requireView().findViewById<RadioButton>(R.id.constellation_radio_one).setCompoundDrawables(null, null, null, null)
        requireView().findViewById<RadioButton>(R.id.constellation_radio_two).setCompoundDrawables(null, null, null, null)
        requireView().findViewById<RadioButton>(R.id.constellation_radio_three).setCompoundDrawables(null, null, null, checkedIcon)
        requireView().findViewById<RadioButton>(R.id.constellation_radio_four).setCompoundDrawables(null, null, null, null)
        requireView().findViewById<RadioButton>(R.id.constellation_radio_five).setCompoundDrawables(null, null, null, null)

        // Uses today's values, as in tab one.
        requireView().findViewById<RatingBar>(R.id.star_sign_rating_1).rating = data?.result?.today?.summary?.toFloat() ?: 0f
        requireView().findViewById<RatingBar>(R.id.star_sign_rating_2).rating = data?.result?.today?.love?.toFloat() ?: 0f
        requireView().findViewById<RatingBar>(R.id.star_sign_rating_3).rating = data?.result?.today?.money?.toFloat() ?: 0f
        requireView().findViewById<RatingBar>(R.id.star_sign_rating_4).rating = data?.result?.today?.career?.toFloat() ?: 0f
        requireView().findViewById<ProgressBar>(R.id.star_sign_progress).progress = data?.result?.today?.health ?: 0
        requireView().findViewById<TextView>(R.id.star_sign_progress_num).text = "${(data?.result?.today?.health?.toDouble() ?: 0.0) / 5 * 100}%"

        if (TextUtils.isEmpty(data?.result?.week?.job)) {
            requireView().findViewById<LinearLayout>(R.id.ll_employment_luck).visibility = View.GONE
        } else {
            requireView().findViewById<LinearLayout>(R.id.ll_employment_luck).visibility = View.VISIBLE
            requireView().findViewById<TextView>(R.id.tv_employment_luck).text = data?.result?.week?.job.toString()
        }


        if (TextUtils.isEmpty(data?.result?.week?.love)) {
            requireView().findViewById<LinearLayout>(R.id.ll_love_luck).visibility = View.GONE
        } else {
            requireView().findViewById<LinearLayout>(R.id.ll_love_luck).visibility = View.VISIBLE
            requireView().findViewById<TextView>(R.id.tv_love_luck).text = data?.result?.week?.love.toString()
        }


        if (TextUtils.isEmpty(data?.result?.week?.money)) {
            requireView().findViewById<LinearLayout>(R.id.ll_fortune_luck).visibility = View.GONE
        } else {
            requireView().findViewById<LinearLayout>(R.id.ll_fortune_luck).visibility = View.VISIBLE
            requireView().findViewById<TextView>(R.id.tv_fortune_luck).text = data?.result?.week?.money.toString()
        }

        if (TextUtils.isEmpty(data?.result?.week?.career)) {
            requireView().findViewById<LinearLayout>(R.id.ll_work_fortune).visibility = View.GONE
        } else {
            requireView().findViewById<LinearLayout>(R.id.ll_work_fortune).visibility = View.VISIBLE
            requireView().findViewById<TextView>(R.id.tv_work_fortune).text = data?.result?.week?.career.toString()
        }

        if (TextUtils.isEmpty(data?.result?.week?.health)) {
            requireView().findViewById<LinearLayout>(R.id.ll_healthy_fortune).visibility = View.GONE
        } else {
            requireView().findViewById<LinearLayout>(R.id.ll_healthy_fortune).visibility = View.VISIBLE
            requireView().findViewById<TextView>(R.id.tv_healthy_fortune).text = data?.result?.week?.health.toString()
        }

    }

    /**
     * Fourth button active. Ratings and health come from today, and the five rows from the month
     * block. The labels and summary keep their previous text.
     */
    fun bindTab4() {
        requireView().findViewById<RadioButton>(R.id.constellation_radio_four).let {
            it.isSelected = true
            it.isChecked = true
        }

        requireView().findViewById<RadioButton>(R.id.constellation_radio_one).setTypeface(null, Typeface.NORMAL)
        requireView().findViewById<RadioButton>(R.id.constellation_radio_two).setTypeface(null, Typeface.NORMAL)
        requireView().findViewById<RadioButton>(R.id.constellation_radio_three).setTypeface(null, Typeface.NORMAL)
        requireView().findViewById<RadioButton>(R.id.constellation_radio_four).setTypeface(null, Typeface.BOLD)
        requireView().findViewById<RadioButton>(R.id.constellation_radio_five).setTypeface(null, Typeface.NORMAL)

        requireView().findViewById<RadioButton>(R.id.constellation_radio_one).setCompoundDrawables(null, null, null, null)
        requireView().findViewById<RadioButton>(R.id.constellation_radio_two).setCompoundDrawables(null, null, null, null)
        requireView().findViewById<RadioButton>(R.id.constellation_radio_three).setCompoundDrawables(null, null, null, null)
        requireView().findViewById<RadioButton>(R.id.constellation_radio_four).setCompoundDrawables(null, null, null, checkedIcon)
        requireView().findViewById<RadioButton>(R.id.constellation_radio_five).setCompoundDrawables(null, null, null, null)

        requireView().findViewById<RatingBar>(R.id.star_sign_rating_1).rating = data?.result?.today?.summary?.toFloat() ?: 0f
        requireView().findViewById<RatingBar>(R.id.star_sign_rating_2).rating = data?.result?.today?.love?.toFloat() ?: 0f
        requireView().findViewById<RatingBar>(R.id.star_sign_rating_3).rating = data?.result?.today?.money?.toFloat() ?: 0f
        requireView().findViewById<RatingBar>(R.id.star_sign_rating_4).rating = data?.result?.today?.career?.toFloat() ?: 0f
        requireView().findViewById<ProgressBar>(R.id.star_sign_progress).progress = data?.result?.today?.health ?: 0
        requireView().findViewById<TextView>(R.id.star_sign_progress_num).text = "${(data?.result?.today?.health?.toDouble() ?: 0.0) / 5 * 100}%"

        // Uses the month texts, so a null month block hides all five rows.
        if (TextUtils.isEmpty(data?.result?.month?.job)) {
            requireView().findViewById<LinearLayout>(R.id.ll_employment_luck).visibility = View.GONE
        } else {
            requireView().findViewById<LinearLayout>(R.id.ll_employment_luck).visibility = View.VISIBLE
            requireView().findViewById<TextView>(R.id.tv_employment_luck).text = data?.result?.month?.job.toString()
        }


        if (TextUtils.isEmpty(data?.result?.month?.love)) {
            requireView().findViewById<LinearLayout>(R.id.ll_love_luck).visibility = View.GONE
        } else {
            requireView().findViewById<LinearLayout>(R.id.ll_love_luck).visibility = View.VISIBLE
            requireView().findViewById<TextView>(R.id.tv_love_luck).text = data?.result?.month?.love.toString()
        }


        if (TextUtils.isEmpty(data?.result?.month?.money)) {
            requireView().findViewById<LinearLayout>(R.id.ll_fortune_luck).visibility = View.GONE
        } else {
            requireView().findViewById<LinearLayout>(R.id.ll_fortune_luck).visibility = View.VISIBLE
            requireView().findViewById<TextView>(R.id.tv_fortune_luck).text = data?.result?.month?.money.toString()
        }

        if (TextUtils.isEmpty(data?.result?.month?.career)) {
            requireView().findViewById<LinearLayout>(R.id.ll_work_fortune).visibility = View.GONE
        } else {
            requireView().findViewById<LinearLayout>(R.id.ll_work_fortune).visibility = View.VISIBLE
            requireView().findViewById<TextView>(R.id.tv_work_fortune).text = data?.result?.month?.career.toString()
        }

        if (TextUtils.isEmpty(data?.result?.month?.health)) {
            requireView().findViewById<LinearLayout>(R.id.ll_healthy_fortune).visibility = View.GONE
        } else {
            requireView().findViewById<LinearLayout>(R.id.ll_healthy_fortune).visibility = View.VISIBLE
            requireView().findViewById<TextView>(R.id.tv_healthy_fortune).text = data?.result?.month?.health.toString()
        }
    }

    /**
     * Fifth button active. Ratings and health come from today, and the rows from the year block.
     * The labels and summary are left untouched.
     */
    fun bindTab5() {
        requireView().findViewById<RadioButton>(R.id.constellation_radio_five).let {
            it.isSelected = true
            it.isChecked = true
        }

        requireView().findViewById<RadioButton>(R.id.constellation_radio_one).setTypeface(null, Typeface.NORMAL)
        requireView().findViewById<RadioButton>(R.id.constellation_radio_two).setTypeface(null, Typeface.NORMAL)
        requireView().findViewById<RadioButton>(R.id.constellation_radio_three).setTypeface(null, Typeface.NORMAL)
        requireView().findViewById<RadioButton>(R.id.constellation_radio_four).setTypeface(null, Typeface.NORMAL)
        requireView().findViewById<RadioButton>(R.id.constellation_radio_five).setTypeface(null, Typeface.BOLD)

        requireView().findViewById<RadioButton>(R.id.constellation_radio_one).setCompoundDrawables(null, null, null, null)
        requireView().findViewById<RadioButton>(R.id.constellation_radio_two).setCompoundDrawables(null, null, null, null)
        requireView().findViewById<RadioButton>(R.id.constellation_radio_three).setCompoundDrawables(null, null, null, null)
        requireView().findViewById<RadioButton>(R.id.constellation_radio_four).setCompoundDrawables(null, null, null, null)
        requireView().findViewById<RadioButton>(R.id.constellation_radio_five).setCompoundDrawables(null, null, null, checkedIcon)

        requireView().findViewById<RatingBar>(R.id.star_sign_rating_1).rating = data?.result?.today?.summary?.toFloat() ?: 0f
        requireView().findViewById<RatingBar>(R.id.star_sign_rating_2).rating = data?.result?.today?.love?.toFloat() ?: 0f
        requireView().findViewById<RatingBar>(R.id.star_sign_rating_3).rating = data?.result?.today?.money?.toFloat() ?: 0f
        requireView().findViewById<RatingBar>(R.id.star_sign_rating_4).rating = data?.result?.today?.career?.toFloat() ?: 0f
        requireView().findViewById<ProgressBar>(R.id.star_sign_progress).progress = data?.result?.today?.health ?: 0
        requireView().findViewById<TextView>(R.id.star_sign_progress_num).text = "${(data?.result?.today?.health?.toDouble() ?: 0.0) / 5 * 100}%"

        // Uses the year texts, following the same show-or-hide rule as the other tabs.
        if (TextUtils.isEmpty(data?.result?.year?.job)) {
            requireView().findViewById<LinearLayout>(R.id.ll_employment_luck).visibility = View.GONE
        } else {
            requireView().findViewById<LinearLayout>(R.id.ll_employment_luck).visibility = View.VISIBLE
            requireView().findViewById<TextView>(R.id.tv_employment_luck).text = data?.result?.year?.job.toString()
        }


        if (TextUtils.isEmpty(data?.result?.year?.love)) {
            requireView().findViewById<LinearLayout>(R.id.ll_love_luck).visibility = View.GONE
        } else {
            requireView().findViewById<LinearLayout>(R.id.ll_love_luck).visibility = View.VISIBLE
            requireView().findViewById<TextView>(R.id.tv_love_luck).text = data?.result?.year?.love.toString()
        }


        if (TextUtils.isEmpty(data?.result?.year?.money)) {
            requireView().findViewById<LinearLayout>(R.id.ll_fortune_luck).visibility = View.GONE
        } else {
            requireView().findViewById<LinearLayout>(R.id.ll_fortune_luck).visibility = View.VISIBLE
            requireView().findViewById<TextView>(R.id.tv_fortune_luck).text = data?.result?.year?.money.toString()
        }

        if (TextUtils.isEmpty(data?.result?.year?.career)) {
            requireView().findViewById<LinearLayout>(R.id.ll_work_fortune).visibility = View.GONE
        } else {
            requireView().findViewById<LinearLayout>(R.id.ll_work_fortune).visibility = View.VISIBLE
            requireView().findViewById<TextView>(R.id.tv_work_fortune).text = data?.result?.year?.career.toString()
        }

        if (TextUtils.isEmpty(data?.result?.year?.health)) {
            requireView().findViewById<LinearLayout>(R.id.ll_healthy_fortune).visibility = View.GONE
        } else {
            requireView().findViewById<LinearLayout>(R.id.ll_healthy_fortune).visibility = View.VISIBLE
            requireView().findViewById<TextView>(R.id.tv_healthy_fortune).text = data?.result?.year?.health.toString()
        }
    }

    /**
     * Draws the header for the stored position, updates starSign and starts a fetch through
     * loadData. Unless StarRepository.list holds exactly 12 entries it returns first, so then no
     * header is drawn and no request is made.
     */
    private fun showStarIcon() {
        val starList = StarRepository.list
        if (starList == null || starList.size != 12) return
        var pos = Prefs.getInt("star_position")
        // A stored 0 is treated as position 3.
        if (pos == 0) pos = 3

        // Map the stored position to the star id sent with the request
        when (pos) {
            // Worked example: positions 3 to 12 map to pos - 2, so 3 gives 1 and 12 gives 10.
            // Positions 1 and 2 wrap to 11 and 12. Any other value leaves starSign unchanged.
            1 -> {
                starSign = 11
            }
            2 -> {
                starSign = 12
            }
            3 -> {
                starSign = 1
            }
            4 -> {
                starSign = 2
            }
            5 -> {
                starSign = 3
            }
            6 -> {
                starSign = 4
            }
            7 -> {
                starSign = 5
            }
            8 -> {
                starSign = 6
            }
            9 -> {
                starSign = 7
            }
            10 -> {
                starSign = 8
            }
            11 -> {
                starSign = 9
            }
            12 -> {
                starSign = 10
            }
        }

        // Logs the resolved position at error level on every call.
        Log.e("loadStar", "$pos == ")

        // The list holds exactly 12 entries (checked above), so pos must lie in 1..12; any other
        // stored value makes pos - 1 fall outside the list and throws. The !! on iconRes, name and
        // time throws if an entry lacks them.
        requireView().findViewById<ImageView>(R.id.star_sign_icon).setImageResource(starList[pos - 1].iconRes!!)
        requireView().findViewById<TextView>(R.id.star_sign_name).text = starList[pos - 1].name!!
        requireView().findViewById<TextView>(R.id.star_sign_time).text = starList[pos - 1].dateRange!!
        // Each call fetches again, so both setup and the 999 result trigger a request with the
        // starSign just set.
        loadData()
    }

    /**
     * Only delegates to the superclass. setupDone, data and checkedIcon keep their values when the
     * view is destroyed.
     */
    override fun onDestroyView() {
        super.onDestroyView()
    }
}
