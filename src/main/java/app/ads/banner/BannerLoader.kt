/*
 * Turns the checked tab's radio id into one of five banner actions and passes it, with the
 * fragment's activity, to AppHelpers.loadBanner. Each action gets this loader as its
 * StarPageOwner, which gives it the fragment. Call run only while the fragment is attached,
 * because requireActivity throws otherwise.
 */
package app.ads.banner

import app.common.AppHelpers
import app.ui.page.fragment.star.StarSignFragment

/**
 * Chooses the banner action from the checked tab id passed in; each action receives this loader.
 */
class BannerLoader(override val fragment: StarSignFragment, private val id: Int) : StarPageOwner {

    fun run() {
        val activity = fragment.requireActivity()

        // An id that matches none of the five radios falls through, so no banner is loaded.
        when(id){
            R.id.constellation_radio_one -> AppHelpers.loadBanner(activity, TodayBannerAction(this))
            R.id.constellation_radio_two -> AppHelpers.loadBanner(activity, TomorrowBannerAction(this))
            R.id.constellation_radio_three -> AppHelpers.loadBanner(activity, WeekBannerAction(this))
            R.id.constellation_radio_four -> AppHelpers.loadBanner(activity, MonthBannerAction(this))
            R.id.constellation_radio_five -> AppHelpers.loadBanner(activity, YearBannerAction(this))
        }

    }
}
