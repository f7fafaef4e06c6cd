package app.ads.banner

import app.common.AppHelpers

/**
 * Chooses the banner action from the navigation destination id passed in; each action receives
 * this loader.
 */
class BannerLoader(private val fragment: StarSignFragment, private val id: Int){

    fun run() {
        val activity = fragment.requireActivity()

        // An id outside these five destinations loads no banner at all.
        when(id){
            R.id.nav_home -> AppHelpers.loadBanner(activity, BannerLoadAction(this))
            R.id.nav_gallery -> AppHelpers.loadBanner(activity, BannerLoadActionAlt(this))
            R.id.nav_slideshow -> AppHelpers.loadBanner(activity, BannerLoadActionThird(this))
            R.id.nav_comp -> AppHelpers.loadBanner(activity, BannerLoadActionSecond(this))
            R.id.nav_info -> AppHelpers.loadBanner(activity, BannerLoadActionFourth(this))
        }

    }
}
