package com.melmetro.app.activities.home

import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.compose.ui.node.RootForTest
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.recyclerview.widget.RecyclerView
import com.melmetro.app.R
import com.melmetro.app.activities.splash.SplashActivity
import com.melmetro.app.application.SKApp
import com.melmetro.app.browse.BrowseScreen
import com.melmetro.app.feed.FeedRecyclerViewAdapter
import com.melmetro.app.util.TileUtils
import com.melmetro.testing.layOutAtPhoneSize
import com.melmetro.testing.LocatedApp
import com.melmetro.testing.StandInTest
import com.melmetro.testing.goOnline
import com.melmetro.testing.idleUntil
import okhttp3.OkHttpClient
import okhttp3.Request
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/**
 * The home screen of a signed-in user: Splash sends them to HomeActivity, whose first tab (BrowseScreen) shows the
 * stand-in's feed for the user's last location: their kicks and the stores with the walk-in kicks left today (the
 * walk-ins widget's content tiles: each store's kicks above its name); the feed's header shows the user's kicks over
 * its title, one under the other, at phone size.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = LocatedApp::class)
class HomeFeedTest : StandInTest() {
    @Test
    fun aSignedInUserSeesTheStandInFeedOnTheFirstTab() {
        val app = RuntimeEnvironment.getApplication() as SKApp
        startStandIn(app)
        // the device is online (the older API client only reads its cache without internet)
        goOnline(app)

        // sign up through the program's account data source: a guest account, then registration
        signUp(app)
        val userId = server.accountByEmail("ana@example.com").userId

        // a walk-in at the first store today, at the stand-in
        OkHttpClient().newCall(Request.Builder()
            .url(server.baseUrl() + "/melmetro/v1/locations/checkin?location_id=5001").header("X-User-Id", userId).build())
            .execute().close()
        assertEquals(50, server.kicksBalance(userId))

        Robolectric.buildActivity(SplashActivity::class.java).setup()
        var next: Intent? = null
        idleUntil { shadowOf(app).nextStartedActivity?.also { next = it } != null }
        assertEquals(HomeActivity::class.java.name, next?.component?.className)

        val home = Robolectric.buildActivity(HomeActivity::class.java, next).setup().get()
        val browse = home.getTopScreen() as BrowseScreen
        val feed = browse.getRecyclerView()!!.adapter as FeedRecyclerViewAdapter
        assertTrue(idleUntil { feed.getTiles().any { it.type == 4012 } })

        val header = feed.getTiles().first { it.type == 74 }
        assertEquals("Walk in and earn, Ana", header.title)
        assertEquals("50 kicks", header.subtitle)
        val stores = TileUtils.getSubtiles(feed.getTiles().first { it.type == 4012 })
        assertEquals(listOf("Main Street Outfitters", "Corner Electronics", "Harbor Books"), stores.map { it.title })
        assertEquals(listOf(0, 40, 25), stores.map { it.kickAmount })

        // on screen at phone size: the header, and the stores in the widget's row, each with its walk-in kicks left
        // today; the row scrolls to the last
        val list = browse.getRecyclerView()!!
        fun layOut() {
            layOutAtPhoneSize(home.window)
        }
        // its rows: the promo carousel (the stand-in's promos), the header, the walk-ins row
        fun rowWith(id: Int): View? = (0 until list.childCount).map { list.getChildAt(it) }.firstOrNull { it.findViewById<View>(id) != null }
        idleUntil { layOut(); rowWith(R.id.recycler_view) != null }
        val headerRow = rowWith(R.id.section_header_title)!!
        assertEquals("Walk in and earn, Ana", headerRow.findViewById<TextView>(R.id.section_header_title)!!.text.toString())
        // the header's two lines, the user's kicks over its title, each shown, one under the other
        val headerLines = listOf(R.id.section_header_subtitle, R.id.section_header_title)
            .map { headerRow.findViewById<TextView>(it)!! }
        assertEquals(listOf("50 kicks", "Walk in and earn, Ana"), headerLines.map { it.text.toString() })
        assertTrue(headerLines.all { it.isShown && it.width > 0 && it.height > 0 })
        assertTrue(headerLines[0].bottom <= headerLines[1].top)
        val row = rowWith(R.id.recycler_view)!!.findViewById<RecyclerView>(R.id.recycler_view)!!
        fun tilesShown() = (0 until row.childCount).map { row.getChildAt(it) }.filter { it.width > 0 && it.left < row.width }
            .sortedBy { it.left }.map { texts(it) }
        val shown = listOf(listOf("Walked in today", "Main Street Outfitters"), listOf("40 kicks", "Corner Electronics"),
            listOf("25 kicks", "Harbor Books"))
        assertTrue(idleUntil(idleMs = 50) { layOut(); tilesShown().take(2) == shown.take(2) })
        row.scrollToPosition(2)
        assertTrue(idleUntil(idleMs = 50) { layOut(); tilesShown().lastOrNull() == shown[2] })
    }

    /** The texts the compose views on or under [view] show. */
    private fun texts(view: View): List<String> = when (view) {
        is RootForTest -> texts(view.semanticsOwner.unmergedRootSemanticsNode)
        is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    private fun texts(node: SemanticsNode): List<String> =
        (node.config.getOrNull(SemanticsProperties.Text)?.map { it.text } ?: emptyList()) + node.children.flatMap { texts(it) }
}
