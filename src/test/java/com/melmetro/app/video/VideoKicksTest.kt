package com.melmetro.app.video

import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.compose.ui.node.RootForTest
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.recyclerview.widget.RecyclerView
import com.google.android.exoplayer2.Player
import com.melmetro.app.R
import com.melmetro.app.account.AgeVerificationController
import com.melmetro.app.activities.home.HomeActivity
import com.melmetro.app.activities.splash.SplashActivity
import com.melmetro.app.activities.VideoFullscreenActivity
import com.melmetro.app.application.SKApp
import com.melmetro.app.browse.BrowseScreen
import com.melmetro.app.fetchers.api.skapi.TileInfoV2
import com.melmetro.app.store.VideoCarouselPromoRenderer
import com.melmetro.app.util.INotificationObserver
import app.overlay4.PostVideoOverlay
import app.overlay6.OverlaysManager
import com.melmetro.testing.layOutAtPhoneSize
import com.melmetro.testing.LocatedApp
import com.melmetro.testing.StandInTest
import com.melmetro.testing.goOnline
import com.melmetro.testing.idleUntil
import com.melmetro.testing.waitFor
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
 * Watching a video for kicks: the home carousel's video promo opens the full-screen player; when the player
 * reports the end of the video (the device part, played here), the app asks the stand-in for the video's kicks
 * once, and the user's balance and the tile's "watch for kicks" state follow. Watched while home's discover feed is open
 * (its walk-ins row laid out at phone size), the video earns its kicks (the post-video overlay tells of them, and a
 * listener added after the feed hears the award), and back home the feed's walk-in tiles still show.
 */
@RunWith(RobolectricTestRunner::class)
class VideoKicksTest : StandInTest() {
    /** A tap on the video promo that offers "watch for 30 kicks" (video 9101), through the age check as the feed wraps it. */
    private fun tapVideoPromo(app: SKApp) {
        val tile = TileInfoV2().apply {
            type = 113; videoId = "9101"; title = "Fall looks"; kickAmount = 30
            videoUrl = server.baseUrl() + "/videos/9101.mp4"
        }
        val age = AgeVerificationController(app.profileInfo, app.appPrefs, app.notificationCenter, null, null)
        AgeVerificationController.TileClickWrapper(age, tile, VideoCarouselPromoRenderer.VideoPromoClickListener(app.screenGlobals.videoController, tile))
            .onClick(View(app))
    }

    @Test
    fun aVideoWatchedToItsEndEarnsItsKicksOnce() {
        val app = RuntimeEnvironment.getApplication() as SKApp
        startStandIn(app)
        goOnline(app)
        signUp(app, "vi@example.com", "Vi", "Lee")
        val userId = server.accountByEmail("vi@example.com").userId
        val awarded = ArrayList<Any?>()
        val awardObserver = object : INotificationObserver { // the notification center holds it weakly
            override fun onNotification(notificationName: String?, arguments: HashMap<String, Any>?) {
                awarded.add(arguments?.get("ParamVideoId"))
            }
        }
        app.notificationCenter.addObserver(awardObserver, "EventVideoAwardRequestCompleted")

        // The promo offers "watch for 30 kicks"; a tap opens the shared player full screen.
        val videoController = app.screenGlobals.videoController
        tapVideoPromo(app)
        val next: Intent = shadowOf(app).nextStartedActivity
        assertEquals(VideoFullscreenActivity::class.java.name, next.component?.className)
        val player = Robolectric.buildActivity(VideoFullscreenActivity::class.java, next).setup()
        assertEquals("9101", videoController.currentVideoId)
        assertTrue(videoController.hasActivePlayer())

        // The player reaches the end of the video: the kicks come from the stand-in, once.
        videoController.onPlaybackStateChanged(Player.STATE_ENDED)
        assertTrue(idleUntil { awarded.isNotEmpty() })
        assertEquals(listOf<Any?>("9101"), awarded)
        assertEquals(30, server.kicksBalance(userId))
        assertTrue(idleUntil { app.profilePoints.coinsBalance == 30 })
        assertTrue(videoController.isVideoPlayCompleted("9101"))
        assertTrue(videoController.isVideoSkipped("9101")) // the tile no longer offers its kicks
        videoController.onPlaybackStateChanged(Player.STATE_ENDED)
        assertEquals(30, server.kicksBalance(userId))

        // Closing the player leaves full screen.
        player.get().onBackPressed()
        assertTrue(player.get().isFinishing)
        app.notificationCenter.removeObserver(awardObserver)
    }

    /** The texts the compose views on or under [view] show. */
    private fun texts(view: View): List<String> = when (view) {
        is RootForTest -> texts(view.semanticsOwner.unmergedRootSemanticsNode)
        is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    private fun texts(node: SemanticsNode): List<String> =
        (node.config.getOrNull(SemanticsProperties.Text)?.map { it.text } ?: emptyList()) + node.children.flatMap { texts(it) }

    @Test
    @Config(application = LocatedApp::class)
    fun aVideoWatchedWithHomesFeedOpenEarnsItsKicksAndTheFeedStillShows() {
        // the main looper's clock moves on, so Compose's frames run
        fun <T> waitFor(what: () -> T?): T? = waitFor(idleMs = 50, sleepMs = 50, what = what)
        val app = RuntimeEnvironment.getApplication() as SKApp
        startStandIn(app)
        goOnline(app)
        signUp(app, "ho@example.com", "Ho", "Lee")
        val userId = server.accountByEmail("ho@example.com").userId

        // home's discover feed, laid out at phone size: the walk-ins row, each store with its walk-in kicks
        Robolectric.buildActivity(SplashActivity::class.java).setup()
        val home = Robolectric.buildActivity(HomeActivity::class.java).setup()
        val list = (home.get().getTopScreen() as BrowseScreen).getRecyclerView()!!
        fun walkIns(): List<String> {
            layOutAtPhoneSize(home.get().window)
            val row = list.getChildAt(1)?.findViewById<RecyclerView>(R.id.recycler_view) ?: return emptyList()
            return (0 until row.childCount).filter { row.getChildAt(it).width > 0 }.flatMap { texts(row.getChildAt(it)) }
        }
        val stores = listOf("50 kicks", "Main Street Outfitters", "40 kicks", "Corner Electronics")
        assertEquals(stores, waitFor { walkIns().take(4).takeIf { it == stores } } ?: walkIns())

        // a listener added once the feed is up
        val awarded = ArrayList<Any?>()
        val awardObserver = object : INotificationObserver { // the notification center holds it weakly
            override fun onNotification(notificationName: String?, arguments: HashMap<String, Any>?) {
                awarded.add(arguments?.get("ParamVideoId"))
            }
        }
        app.notificationCenter.addObserver(awardObserver, "EventVideoAwardRequestCompleted")

        // the video promo opens the player over home; the player reaches the end of the video
        val videoController = app.screenGlobals.videoController
        shadowOf(app).clearNextStartedActivities()
        tapVideoPromo(app)
        home.pause()
        val player = Robolectric.buildActivity(VideoFullscreenActivity::class.java, shadowOf(app).nextStartedActivity).setup()
        videoController.onPlaybackStateChanged(Player.STATE_ENDED)

        // its kicks: told by the post-video overlay, heard by the listener, on the account
        val overlays = OverlaysManager.getInstance()
        assertTrue(idleUntil { overlays.getShownOverlay() is PostVideoOverlay })
        assertEquals("You earned 30 kicks!", overlays.getCurrentDialog()!!.findViewById<TextView>(R.id.title)!!.text.toString())
        assertEquals(listOf<Any?>("9101"), awarded)
        assertEquals(30, server.kicksBalance(userId))
        overlays.getCurrentDialog()!!.findViewById<View>(R.id.btn_close)!!.performClick()

        // back home: the feed's walk-in tiles still show
        player.get().onBackPressed()
        player.pause().stop().destroy()
        home.resume()
        assertEquals(stores, waitFor { walkIns().take(4).takeIf { it == stores } } ?: walkIns())
        app.notificationCenter.removeObserver(awardObserver)
    }
}
