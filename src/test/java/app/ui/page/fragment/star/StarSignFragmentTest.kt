/*
 * Drives the star-sign page inside HomeActivity against the local test server. The first test
 * waits for the default sign's fortune, checks the stored key, and compares each field and tab
 * with the server's own JSON. The second test picks signs through the list screen and through a
 * stored position. RxJava's computation scheduler reads the main looper clock, so the click window
 * can be passed by advancing that clock. awaitFortune polls the content text because the fortune
 * arrives asynchronously.
 */
package app.ui.page.fragment.star

import android.app.Activity
import android.os.Looper
import android.view.View
import android.widget.RatingBar
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.common.util.helper.Prefs
import app.data.source.local.star.repo.StarRepository
import com.melvavex.vnxmkd.trusijd.HomeActivity
import com.melvavex.vnxmkd.trusijd.hgfuis.GSFDSHBY
import com.zz.callshow.fireglare.R
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.BeforeClass
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import android.os.SystemClock
import org.junit.After
import org.junit.Before
import rx.Scheduler
import rx.plugins.RxJavaHooks
import testutil.AppTest
import java.net.URL
import java.time.Duration

class StarSignFragmentTest : AppTest() {
    companion object {
        /**
         * Starts the local server once for all tests in the class, before any page can request
         * from it.
         */
        @BeforeClass @JvmStatic
        fun server() = standInServer()
    }

    /** ClickBinder's 2-s window runs on the looper clock. */
    @Before fun looperClock() = RxJavaHooks.setOnComputationScheduler { s ->
        object : Scheduler() { override fun createWorker() = s.createWorker(); override fun now() = SystemClock.uptimeMillis() } }
    /**
     * Restores the default hooks so the looper-clock scheduler does not carry over into later test
     * classes.
     */
    @After fun realClock() = RxJavaHooks.reset()

    /**
     * Runs the tasks already due on the main looper without moving its clock.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()
    private fun text(v: View, id: Int) = v.findViewById<TextView>(id).text.toString()

    /**
     * Reads the fortune straight from the server, so assertions compare against the server's data
     * rather than fixed strings; result holds today, tomorrow, week, month and year blocks.
     */
    private fun fortune(astroid: Int) =
        JSONObject(URL("http://127.0.0.1:8077/star/fortune?astroid=$astroid").readText()).getJSONObject("result")

    /** Home opens on the star tab; the home and the page's view. */
    private fun starTab(): Pair<HomeActivity, View> {
        // setup() takes the activity through create, start and resume, so the star fragment
        // already has its view when it is looked up.
        val home = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
        // single fails the test unless exactly one StarSignFragment is attached.
        return home to home.supportFragmentManager.fragments.single { it is StarSignFragment }.requireView()
    }

    /**
     * Polls up to 100 times, letting pass(100) run pending work each round, until the content
     * starts with the sign's name and a full-width colon. A text left over from another sign does
     * not match, so this also waits out a reload.
     */
    private fun awaitFortune(page: View, sign: String) {
        repeat(100) { if (text(page, R.id.star_sign_content).startsWith("$sign：")) return; pass(100) }
        fail("no fortune for $sign: '${text(page, R.id.star_sign_content)}'")
    }

    /**
     * Clicks a period tab and drains the looper so the rebinding is done before the next
     * assertion.
     */
    private fun tab(page: View, id: Int) { page.findViewById<View>(id).performClick(); idle() }
    /**
     * Section texts in the order job, love, money, career, health, matching the JSON keys of the
     * other overload so the two lists compare pairwise.
     */
    private fun sections(page: View) = listOf(R.id.tv_employment_luck, R.id.tv_love_luck, R.id.tv_fortune_luck,
        R.id.tv_work_fortune, R.id.tv_healthy_fortune).map { text(page, it) }
    private fun sections(block: JSONObject) = listOf("job", "love", "money", "career", "health").map { block.getString(it) }

    @Test
    fun firstVisitFetchesTheKeyThenShowsTheDefaultSignAndTheTabsRebind() {
        val (_, page) = starTab()
        // Nothing is stored beforehand, so reaching the default sign's fortune means the key
        // request ran first.
        awaitFortune(page, "白羊座")
        assertEquals("白羊座 03.21-04.19", text(page, R.id.star_sign_name) + " " + text(page, R.id.star_sign_time))
        // The key handed out by the server is kept in Prefs under appkey.
        assertEquals("8fd5dbb9f96dc46c", Prefs.getString("appkey"))
        val f = fortune(1)
        val today = f.getJSONObject("today")
        assertEquals(today.getString("presummary"), text(page, R.id.star_sign_content))
        assertEquals("贵人星座\t\t" + today.getString("star"), text(page, R.id.ll_star_sign_5))
        // summary is a numeric string shown directly as the star rating.
        assertEquals(today.getString("summary").toFloat(), page.findViewById<RatingBar>(R.id.star_sign_rating_1).rating)
        // health is multiplied by 20 and shown with one decimal: a health of 4 gives 80, shown as
        // 80.0%.
        assertEquals("${today.getInt("health") * 20}.0%", text(page, R.id.star_sign_progress_num))
        // The default tab already shows the week block's sections alongside today's summary.
        assertEquals(sections(f.getJSONObject("week")), sections(page))

        // Tab two shows tomorrow's summary and colour.
        tab(page, R.id.constellation_radio_two)
        assertEquals(f.getJSONObject("tomorrow").getString("presummary"), text(page, R.id.star_sign_content))
        assertEquals("幸运颜色\t\t" + f.getJSONObject("tomorrow").getString("color"), text(page, R.id.ll_star_sign_6))
        tab(page, R.id.constellation_radio_four)
        assertEquals(sections(f.getJSONObject("month")), sections(page))
        tab(page, R.id.constellation_radio_five)
        assertEquals(sections(f.getJSONObject("year")), sections(page))
        // Returning to tab three and then tab one must show week and today data again, so each tab
        // rebinds instead of keeping the previous tab's text.
        tab(page, R.id.constellation_radio_three)
        assertEquals(sections(f.getJSONObject("week")), sections(page))
        tab(page, R.id.constellation_radio_one)
        assertEquals(today.getString("presummary"), text(page, R.id.star_sign_content))
    }

    @Test
    fun aSignChosenInTheListIsStoredAndThePageReloadsForIt_everyStoredPositionMapsToItsSign() {
        Prefs.put("appkey", "8fd5dbb9f96dc46c") // stored: no key request
        // Positions are 1-based: 12 maps to signs[11], the row the picker must mark.
        Prefs.put("star_position", 12)
        val (home, page) = starTab()
        awaitFortune(page, "摩羯座") // the stored sign
        // StarRepository.list is indexed with position - 1 below, and each chosen sign is compared
        // against it.
        val signs = StarRepository.list!!
        fun choose(position: Int, inList: Boolean) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2_100)) // one tap per 2 s
            page.findViewById<View>(R.id.tv_star_setting).performClick(); idle()
            // The settings tap starts the picker for a result; the test builds that screen itself
            // from the captured intent.
            val req = shadowOf(home).nextStartedActivityForResult
            assertEquals(GSFDSHBY::class.java.name, req.intent.component!!.className)
            if (inList) {
                val picker = Robolectric.buildActivity(GSFDSHBY::class.java, req.intent).setup().get()
                val rows = picker.findViewById<RecyclerView>(R.id.rv_star_select)
                // A fixed layout tall enough for all twelve rows gives every row a view to count
                // and click.
                rows.measure(0, 0); rows.layout(0, 0, 1080, 20_000)
                assertEquals(12, rows.childCount)
                val marked = (0 until 12).filter { rows.getChildAt(it).findViewById<View>(R.id.ssi_select).visibility == View.VISIBLE }
                assertEquals(listOf(11), marked) // the stored choice
                // Rows are 0-based while positions are 1-based, so choosing position 6 clicks
                // child 5.
                rows.getChildAt(position - 1).performClick()
                assertEquals(position, Prefs.getInt("star_position"))
                assertTrue(picker.isFinishing)
            } else Prefs.put("star_position", position) // what the list stores
            // Delivering RESULT_OK to the home activity makes the page read star_position again
            // and reload.
            shadowOf(home).receiveResult(req.intent, Activity.RESULT_OK, null)
            val sign = signs[position - 1]
            awaitFortune(page, sign.name!!)
            assertEquals(sign.name + " " + sign.dateRange, text(page, R.id.star_sign_name) + " " + text(page, R.id.star_sign_time))
        }
        choose(6, true)
        // The other eleven positions skip the picker and only write star_position, then check that
        // the reload shows the matching sign and date range.
        for (position in 1..12) if (position != 6) choose(position, false)
    }
}
