package app.ads.banner

import app.ui.page.fragment.star.StarSignFragment

/** The star page a banner action works on. */
interface BannerLoadCallbacks {
    val fragment: StarSignFragment
}
