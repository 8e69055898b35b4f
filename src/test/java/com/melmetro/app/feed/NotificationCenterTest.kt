package com.melmetro.app.feed

import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.viewpager.widget.ViewPager
import com.google.android.material.tabs.TabLayout
import app.screen.registry.ScreenRegistry
import com.melmetro.app.R
import com.melmetro.app.activities.DetailsActivity
import com.melmetro.app.activities.home.HomeActivity
import com.melmetro.app.activities.splash.SplashActivity
import com.melmetro.app.application.SKApp
import com.melmetro.app.fetchers.DataResponse
import com.melmetro.app.fetchers.api.IAPICallback
import com.melmetro.app.fetchers.api.IAPIObject
import com.melmetro.app.fetchers.api.skapi.LocationsCheckinRequest
import com.melmetro.app.kicksActivity.KicksActivityScreen
import com.melmetro.app.view.recyclerView.SKRecyclerView
import com.melmetro.testing.layOutAtPhoneSize
import com.melmetro.testing.StandInTest
import com.melmetro.testing.goOnline
import com.melmetro.testing.idleUntil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowChoreographer

/**
 * The bell's notification center: from home's bell, a user with two walk-ins sees both pages of
 * NewsFeedScreen, the announcements and the kicks activity, whose rows come from the stand-in; the tab strip names
 * both pages, and a tap on the second tab brings the kicks page in view.
 */
@RunWith(RobolectricTestRunner::class)
class NotificationCenterTest : StandInTest() {
    // the announcements page's refresh indicator animates while it loads: run the main looper by the clock
    private fun idleUntil(what: String, done: () -> Boolean) = idleUntil(what, idleMs = 100, done = done)

    @Test
    fun theBellShowsTheAnnouncementsAndTheKicksActivity() {
        val app = RuntimeEnvironment.getApplication() as SKApp
        startStandIn(app)
        goOnline(app)

        signUp(app, idleMs = 100)
        // walk-ins at two stand-in stores, as the walk-in controller checks in
        for (store in listOf("5001", "5002")) {
            var answer: DataResponse? = null
            app.screenGlobals.apiManager.fetch(LocationsCheckinRequest().apply { locationId = store }, object : IAPICallback {
                override fun receivedResponse(request: IAPIObject?, response: DataResponse?) {}
                override fun completedResponse(request: IAPIObject?, response: DataResponse?) { answer = response }
            })
            idleUntil("the walk-in at $store") { answer != null }
        }

        Robolectric.buildActivity(SplashActivity::class.java).setup()
        var next: Intent? = null
        idleUntil("home") { shadowOf(app).nextStartedActivity?.also { next = it } != null }
        val home = Robolectric.buildActivity(HomeActivity::class.java, next).setup().get()

        ShadowChoreographer.setPaused(true)
        // the toolbar's bell opens the notification center
        shadowOf(home).clickMenuItem(R.id.action_notification_center)
        idleUntil("the notification center") { shadowOf(app).nextStartedActivity?.also { next = it } != null }
        assertEquals(DetailsActivity::class.java.name, next?.component?.className)
        val details = Robolectric.buildActivity(DetailsActivity::class.java, next).setup().get()
        idleUntil("the news feed screen") { details.getTopScreen() is NewsFeedScreen }
        val newsFeed = details.getTopScreen() as NewsFeedScreen

        // both pages are built, each with its view; the kicks page logs under its own screen number
        val pages = { newsFeed.childFragmentManager.fragments }
        idleUntil("both pages") { pages().any { it is ContentCardNotificationScreen && it.view != null } &&
            pages().any { it is KicksActivityScreen && it.view != null } }
        val kicks = pages().first { it is KicksActivityScreen } as KicksActivityScreen
        assertNotNull(kicks.eventLogger)
        assertEquals(ScreenRegistry.ScreenEnumKicksActivity, kicks.eventLogger.screenEnum)

        // at phone size, the tab strip shows both pages by title; a tap on the second brings the kicks page in view
        val layOut = {
            layOutAtPhoneSize(details.window)
        }
        layOut()
        val tabs = newsFeed.view!!.findViewById<TabLayout>(R.id.sliding_tabs)!!
        val pager = newsFeed.view!!.findViewById<ViewPager>(R.id.tabs_pager)!!
        val titles = (0 until tabs.tabCount).map { tabs.getTabAt(it)!!.view }
        assertEquals(listOf(app.getString(R.string.appboy_news_feed_screen_announcement_tab_title),
            app.getString(R.string.appboy_news_feed_screen_kicks_activity_tab_title)),
            titles.map { shownText(it) })
        assertTrue(titles.all { it.width > 0 && it.height > 0 })
        assertEquals(NewsFeedScreen.TAB_ANNOUNCEMENTS, pager.currentItem)
        titles[1].performClick()
        idleUntil("the kicks page in view") { layOut(); pager.computeScroll(); pager.scrollX == kicks.view!!.left }
        assertEquals(NewsFeedScreen.TAB_KICKS, pager.currentItem)
        assertTrue(tabs.getTabAt(1)!!.isSelected)

        // the kicks page lists the walk-ins from the stand-in, newest first
        val main = kicks.view!!
        assertEquals("90", main.findViewById<TextView>(R.id.kicks_activity_available_kicks_count)!!.text.toString())
        val list = main.findViewById<SKRecyclerView>(R.id.kicks_activity_recycler_view)!!
        idleUntil("the kicks activity rows") { list.childCount >= 3 }
        assertEquals(listOf("Corner Electronics", "Main Street Outfitters"),
            (1..2).map { list.getChildAt(it).findViewById<TextView>(R.id.ka_title)!!.text.toString() })
        assertTrue(list.getChildAt(1).height > 0)
    }

    /** The text a tab shows: its first text view with text. */
    private fun shownText(view: View): String? {
        if (view is TextView && view.visibility == View.VISIBLE && view.text.isNotEmpty()) return view.text.toString()
        if (view is ViewGroup) for (i in 0 until view.childCount) shownText(view.getChildAt(i))?.let { return it }
        return null
    }
}
