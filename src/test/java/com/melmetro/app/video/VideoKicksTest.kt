package com.melmetro.app.video

import android.content.Intent
import android.view.View
import com.google.android.exoplayer2.Player
import com.melmetro.app.account.AgeVerificationController
import com.melmetro.app.activities.VideoFullscreenActivity
import com.melmetro.app.application.SKApp
import com.melmetro.app.fetchers.api.skapi.TileInfoV2
import com.melmetro.app.store.VideoCarouselPromoRenderer
import com.melmetro.app.util.INotificationObserver
import com.melmetro.testing.StandInTest
import com.melmetro.testing.goOnline
import com.melmetro.testing.idleUntil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * Watching a video for kicks: the home carousel's video promo opens the full-screen player; when the player
 * reports the end of the video (the device part, played here), the app asks the stand-in for the video's kicks
 * once, and the user's balance and the tile's "watch for kicks" state follow.
 */
@RunWith(RobolectricTestRunner::class)
class VideoKicksTest : StandInTest() {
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
        val tile = TileInfoV2().apply {
            type = 113; videoId = "9101"; title = "Fall looks"; kickAmount = 30
            videoUrl = server.baseUrl() + "/videos/9101.mp4"
        }
        val age = AgeVerificationController(app.profileInfo, app.appPrefs, app.notificationCenter, null, null)
        AgeVerificationController.TileClickWrapper(age, tile, VideoCarouselPromoRenderer.VideoPromoClickListener(videoController, tile))
            .onClick(View(app))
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
}
