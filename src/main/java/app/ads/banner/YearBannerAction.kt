/*
 * Acts as a no-argument callback: each run calls bindTab5 on the owner's fragment, then asks
 * AppHelpers to show a banner in that fragment's view.
 */
package app.ads.banner

import android.widget.FrameLayout
import app.common.AppHelpers
import com.zz.callshow.fireglare.R

/**
 * Banner 加载动作：调用宿主 Fragment 的 [StarSignFragment.bindTab5]，再在 fl_a_container 中显示 Banner。
 */
internal class YearBannerAction(
    private val owner: StarPageOwner
) : () -> Unit {
    override fun invoke() {
        loadBanner()
    }

    /**
     * requireActivity and requireView throw IllegalStateException when the fragment is detached or
     * has no view, so run this only while the view exists.
     */
    private fun loadBanner() {
        owner.fragment.bindTab5()
        AppHelpers.showBanner(
            owner.fragment.requireActivity(),
            owner.fragment.requireView().findViewById<FrameLayout>(R.id.fl_a_container)
        )
    }
}
