package com.browse.video.category.page

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.melvavex.vnxmkd.trusijd.HomeActivity
import com.zz.callshow.fireglare.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import testutil.AppTest

/** Job 5: "view all" on a feed row opens that category's page, ten videos at a time. */
class CategoryVideoActivityTest : AppTest() {
    @Test
    fun viewAllOpensTheCategoryAndScrollingToTheEndLoadsTheRest() {
        standInServer()
        val home = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
        home.findViewById<View>(R.id.ll_one).performClick(); pass(3000)
        val feed = home.findViewById<RecyclerView>(R.id.rv_home)
        feed.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(R.id.tv_view_all).performClick()
        val intent = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        assertEquals(CategoryVideoActivity::class.java.name, intent.component!!.className)
        assertEquals("2001", intent.getStringExtra("subid"))

        val page = Robolectric.buildActivity(CategoryVideoActivity::class.java, intent).setup().get()
        pass(2500)
        assertEquals("萌宠", page.findViewById<TextView>(R.id.tv_category_title).text.toString())
        val grid = page.findViewById<RecyclerView>(R.id.rv_category_video)
        assertEquals(10, grid.adapter!!.itemCount)
        grid.scrollToPosition(9); pass(2500)
        assertEquals(14, grid.adapter!!.itemCount) // the last 4 of the category's 14
        grid.scrollBy(0, 50); pass(1500)
        assertEquals(14, grid.adapter!!.itemCount) // a short page ends the paging
    }
}
