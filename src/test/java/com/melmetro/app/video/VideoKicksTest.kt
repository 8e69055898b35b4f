package com.melmetro.app.video

import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.view.View
import app.di3.DeviceServicesModule
import com.google.android.exoplayer2.Player
import com.melmetro.app.account.AgeVerificationController
import com.melmetro.app.activities.VideoFullscreenActivity
import com.melmetro.app.application.SKApp
import com.melmetro.app.fetchers.api.skapi.TileInfoV2
import com.melmetro.app.store.VideoCarouselPromoRenderer
import com.melmetro.app.util.INotificationObserver
import com.melmetro.standin.ApiStandInServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowNetworkCapabilities

/**
 * Watching a video for kicks: the home carousel's video promo opens the full-screen player; when the player
 * reports the end of the video (the device part, played here), the app asks the stand-in for the video's kicks
 * once, and the user's balance and the tile's "watch for kicks" state follow.
 */
@RunWith(RobolectricTestRunner::class)
class VideoKicksTest {
    private lateinit var server: ApiStandInServer

    @After
    fun stopServer() {
        if (::server.isInitialized) server.stop()
    }

    private fun idleUntil(check: () -> Boolean): Boolean {
        for (i in 0 until 100) {
            ShadowLooper.idleMainLooper()
            if (check()) return true
            Thread.sleep(100)
        }
        return false
    }

    @Test
    fun aVideoWatchedToItsEndEarnsItsKicksOnce() {
        val app = RuntimeEnvironment.getApplication() as SKApp
        server = ApiStandInServer(DeviceServicesModule.provideAppInfo(app).getSecret()).apply { start() }
        app.resetEnvironment("stand-in", server.authority())
        val connectivity = app.getSystemService(ConnectivityManager::class.java)!!
        shadowOf(connectivity).setNetworkCapabilities(connectivity.activeNetwork,
            ShadowNetworkCapabilities.newInstance().also { shadowOf(it).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET) })
        val accounts = app.userAccountDataSource
        accounts.createGuest(0)
        assertTrue(idleUntil { accounts.hasAccount() })
        accounts.register("vi@example.com", "secret1", "Vi", "Lee", null, null, null, null, "94105", false,
            null, null, null, null)
        assertTrue(idleUntil { accounts.isLoggedInCheck() })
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
