package app.overlay4

import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.view.View
import android.widget.TextView
import app.di3.DeviceServicesModule
import app.overlay6.OverlaysManager
import com.google.android.exoplayer2.Player
import com.melmetro.app.R
import com.melmetro.app.activities.VideoFullscreenActivity
import com.melmetro.app.application.SKApp
import com.melmetro.app.fetchers.api.skapi.TileInfoV2
import com.melmetro.standin.ApiStandInServer
import org.junit.After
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
import org.robolectric.shadows.ShadowNetworkCapabilities

/**
 * An overlay as the app raises it: the stand-in's answer to a video watched for kicks carries the post-video
 * overlay; the app's overlay queue shows it over the full-screen player, and its close button dismisses it.
 */
@RunWith(RobolectricTestRunner::class)
class PostVideoOverlayTest {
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
    fun thePostVideoOverlayShowsOverThePlayerAndCloses() {
        val app = RuntimeEnvironment.getApplication() as SKApp
        server = ApiStandInServer(DeviceServicesModule.provideAppInfo(app).getSecret()).apply { start() }
        app.resetEnvironment("stand-in", server.authority())
        val connectivity = app.getSystemService(ConnectivityManager::class.java)!!
        shadowOf(connectivity).setNetworkCapabilities(connectivity.activeNetwork,
            ShadowNetworkCapabilities.newInstance().also { shadowOf(it).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET) })
        val accounts = app.userAccountDataSource
        accounts.createGuest(0)
        assertTrue(idleUntil { accounts.hasAccount() })

        // A video with kicks, full screen (as a video tile's tap opens it); the player reaches its end.
        val videoController = app.screenGlobals.videoController
        videoController.applyTileInfo(TileInfoV2().apply {
            videoId = "9102"; title = "Spring deals"; kickAmount = 15; videoUrl = server.baseUrl() + "/videos/9102.mp4"
        })
        videoController.closeVideo()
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

        dialog.findViewById<View>(R.id.btn_close)!!.performClick()
        ShadowLooper.idleMainLooper()
        assertFalse(dialog.isShowing)
        assertNull(overlays.getShownOverlay())
    }
}
