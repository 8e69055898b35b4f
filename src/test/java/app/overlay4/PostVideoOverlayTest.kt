package app.overlay4

import android.view.View
import android.widget.TextView
import app.overlay6.OverlaysManager
import com.google.android.exoplayer2.Player
import com.melmetro.app.R
import com.melmetro.app.activities.VideoFullscreenActivity
import com.melmetro.app.application.SKApp
import com.melmetro.app.widget.SKButton
import com.melmetro.testing.StandInTest
import com.melmetro.testing.layOutAtPhoneSize
import com.melmetro.testing.LocatedApp
import com.melmetro.testing.launchHome
import com.melmetro.testing.shownPromo
import com.melmetro.testing.goOnline
import com.melmetro.testing.idleUntil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import org.robolectric.annotation.Config

/**
 * An overlay as the app raises it: from the launcher, home's promo carousel at phone size, swiped to the video promo
 * offering 15 kicks, whose tap opens the player; the stand-in's answer to the video watched to its end carries the post-video
 * overlay; the app's overlay queue shows it over the full-screen player, laid out at phone size with its close button
 * and its action button's word, and its close button dismisses it.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = LocatedApp::class)
class PostVideoOverlayTest : StandInTest() {
    @Test
    fun thePostVideoOverlayShowsOverThePlayerAndCloses() {
        val app = RuntimeEnvironment.getApplication() as SKApp
        startStandIn(app)
        goOnline(app)
        signUp(app, birthdate = "1990-04-02")

        // From the launcher home: its promo carousel's video promo shown offering "watch for 15 kicks" (video 9102), tapped,
        // opens the player full screen; the player reaches its end.
        val home = launchHome(app)
        shadowOf(app).clearNextStartedActivities()
        shownPromo(home.get(), app.resources.getQuantityString(R.plurals.video_lookbook_tile_watch_for_kicks, 15, 15))
            .performClick()
        home.pause()
        val videoController = app.screenGlobals.videoController
        assertEquals("9102", videoController.currentVideoId)
        val player = Robolectric.buildActivity(VideoFullscreenActivity::class.java, shadowOf(app).nextStartedActivity)
            .setup().get()
        assertEquals(player, app.screenGlobals.appActivityManager.getForegroundActivity())
        videoController.onPlaybackStateChanged(Player.STATE_ENDED)

        val overlays = OverlaysManager.getInstance()
        assertTrue(idleUntil { overlays.getShownOverlay() is PostVideoOverlay })
        val dialog = overlays.getCurrentDialog()!!
        assertTrue(dialog.isShowing)
        assertEquals("You earned 15 kicks!", dialog.findViewById<TextView>(R.id.title)!!.text.toString())
        assertEquals("Your balance is now 15 kicks.", dialog.findViewById<TextView>(R.id.description)!!.text.toString())

        // at phone size: the close button and the action button with its word, under the title and message
        layOutAtPhoneSize(dialog.window!!)
        assertEquals(app.getString(R.string.ok).uppercase(),
            dialog.findViewById<SKButton>(R.id.action_button)!!.buttonTextView.text.toString().uppercase())
        dialog.findViewById<View>(R.id.btn_close)!!.performClick()
        ShadowLooper.idleMainLooper()
        assertFalse(dialog.isShowing)
        assertNull(overlays.getShownOverlay())
    }
}
