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
import com.melmetro.app.activities.home.HomeActivity
import com.melmetro.app.activities.VideoFullscreenActivity
import com.melmetro.app.application.SKApp
import com.melmetro.app.browse.BrowseScreen
import com.melmetro.app.util.INotificationObserver
import app.overlay4.PostVideoOverlay
import app.overlay6.OverlaysManager
import com.melmetro.testing.layOutAtPhoneSize
import com.melmetro.testing.launchHome
import com.melmetro.testing.shownPromo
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
import java.lang.ref.WeakReference

/**
 * Watching a video for kicks from home: from the launcher, home's discover feed at phone size (its walk-ins row) and its
 * promo carousel (the stand-in's feed's video promos); the tap on the promo shown offering "watch for 30 kicks" opens
 * the full-screen player; when the player reports the end of the video (the device part, played here), the app asks the
 * stand-in for the video's kicks once: the post-video overlay tells of them (closed by its close button), a listener
 * added after the feed hears the award, and the user's balance and the promo's "watch for kicks" state follow; back
 * home the feed's walk-in tiles still show.
 */
@RunWith(RobolectricTestRunner::class)
class VideoKicksTest : StandInTest() {
    /** The tap on home's video promo shown offering "watch for [kicks] kicks" (home's promo carousel at phone size). */
    private fun tapVideoPromo(app: SKApp, home: HomeActivity, kicks: Int) {
        shownPromo(home, app.resources.getQuantityString(R.plurals.video_lookbook_tile_watch_for_kicks, kicks, kicks))
            .performClick()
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
    fun aVideoWatchedFromHomeEarnsItsKicksOnceAndTheFeedStillShows() {
        // the main looper's clock moves on, so Compose's frames run
        fun <T> waitFor(what: () -> T?): T? = waitFor(idleMs = 50, sleepMs = 50, what = what)
        val app = RuntimeEnvironment.getApplication() as SKApp
        startStandIn(app)
        goOnline(app)
        signUp(app, "ho@example.com", "Ho", "Lee", birthdate = "1990-04-02")
        val userId = server.accountByEmail("ho@example.com").userId

        // home's discover feed from the launcher, laid out at phone size: the walk-ins row, each store with its walk-in kicks
        val home = launchHome(app)
        val list = (home.get().getTopScreen() as BrowseScreen).getRecyclerView()!!
        fun walkIns(): List<String> {
            layOutAtPhoneSize(home.get().window)
            val row = (0 until list.childCount).firstNotNullOfOrNull { list.getChildAt(it).findViewById<RecyclerView>(R.id.recycler_view) }
                ?: return emptyList()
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

        // the carousel's video promo opens the player over home; the player reaches the end of the video
        val videoController = app.screenGlobals.videoController
        shadowOf(app).clearNextStartedActivities()
        tapVideoPromo(app, home.get(), 30)
        home.pause()
        val next: Intent = shadowOf(app).nextStartedActivity
        assertEquals(VideoFullscreenActivity::class.java.name, next.component?.className)
        val player = Robolectric.buildActivity(VideoFullscreenActivity::class.java, next).setup()
        assertEquals("9101", videoController.currentVideoId)
        assertTrue(videoController.hasActivePlayer())
        videoController.onPlaybackStateChanged(Player.STATE_ENDED)

        // its kicks: told by the post-video overlay, heard by the listener, on the account
        val overlays = OverlaysManager.getInstance()
        assertTrue(idleUntil { overlays.getShownOverlay() is PostVideoOverlay })
        assertEquals("You earned 30 kicks!", overlays.getCurrentDialog()!!.findViewById<TextView>(R.id.title)!!.text.toString())
        assertEquals(listOf<Any?>("9101"), awarded)
        assertEquals(30, server.kicksBalance(userId))
        assertTrue(idleUntil { app.profilePoints.coinsBalance == 30 })
        assertTrue(videoController.isVideoPlayCompleted("9101"))
        assertTrue(videoController.isVideoSkipped("9101")) // the promo no longer offers its kicks
        val dialog = overlays.getCurrentDialog()!!
        layOutAtPhoneSize(dialog.window!!)
        dialog.findViewById<View>(R.id.btn_close)!!.performClick()
        // the end reported again earns nothing more
        videoController.onPlaybackStateChanged(Player.STATE_ENDED)
        idleUntil(tries = 5) { false }
        assertEquals(30, server.kicksBalance(userId))

        // closing the player leaves full screen; back home: the feed's walk-in tiles still show
        player.get().onBackPressed()
        assertTrue(player.get().isFinishing)
        player.pause().stop().destroy()
        home.resume()
        assertEquals(stores, waitFor { walkIns().take(4).takeIf { it == stores } } ?: walkIns())
        app.notificationCenter.removeObserver(awardObserver)
    }

    /** Home's feed's inline video controller, made over the app's video controller and released (as the feed's screen
     * releases it when it is destroyed), is no longer held as the player's listener: it is let go. */
    @Test
    fun aReleasedFeedVideoControllerIsLetGo() {
        val app = RuntimeEnvironment.getApplication() as SKApp
        val released = releasedFeedVideoController(app)
        assertTrue(idleUntil { System.gc(); released.get() == null })
    }

    private fun releasedFeedVideoController(app: SKApp): WeakReference<InlineVideoFeedController> =
        WeakReference(InlineVideoFeedController(app.notificationCenter, app.screenGlobals.videoController, View(app), View(app))
            .also { it.release() })
}
