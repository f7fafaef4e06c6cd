package app.ads.banner

import app.ui.page.fragment.star.StarSignFragment

/** The star page a banner action works on. */
interface StarPageOwner {
    /**
     * Read on every use; one banner run reads it three times.
     */
    val fragment: StarSignFragment
}
