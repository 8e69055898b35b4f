package com.melmetro.app.presence

import android.os.Looper
import app.di3.DeviceServicesModule
import app.sdk.SdkHolder
import com.melmetro.app.activities.splash.SplashActivity
import com.melmetro.app.application.SKApp
import com.melmetro.app.application.SKLogger
import com.melmetro.app.util.INotificationObserver
import com.melmetro.standin.ApiStandInServer
import com.melmetro.testing.StandInTest
import com.melmetro.testing.fix
import com.melmetro.testing.idleUntil
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAudioRecord
import java.time.Duration
import kotlin.math.sin

/**
 * An ultrasonic walk-in: the user opens the app inside a store whose transmitter is sending. The presence controller
 * that SKApp builds starts listening when the app comes to the foreground: its recording thread hands the
 * microphone's audio to the presence detector; the code the detector reports is matched with the store's transmitter
 * from the offline data (synced from the stand-in near the device's position), and the presence walk-in controller
 * checks in. The store's walk-in kicks land on the account and in the profile's points, and the controller logs the
 * presence walk-in (event 129) with the code it sent.
 * Played by the test: the device's position (where the location SDK keeps its last reading, as in GpsWalkInTest), the
 * microphone (ShadowAudioRecord's source: a 19 kHz tone), and the detector's native engine, which is not on this host
 * (ShadowNativePresencePipeline: it decodes nothing; it reports the code the test puts on the air once it hears audio).
 */
@RunWith(RobolectricTestRunner::class)
class PresenceWalkInTest : StandInTest() {
    @After
    fun stopServer() {
        ShadowAudioRecord.clearSource()
    }

    @Test
    fun anUltrasonicWalkInAtAStoreEarnsItsWalkInKicks() {
        val app = RuntimeEnvironment.getApplication() as SKApp
        server = ApiStandInServer(DeviceServicesModule.provideAppInfo(app).getSecret()).apply {
            presenceDetectionLogging = true
            start()
        }
        app.resetEnvironment("stand-in", server.authority())
        ShadowAudioRecord.setSource(object : ShadowAudioRecord.AudioRecordSource {
            var t = 0L
            override fun readInShortArray(audioData: ShortArray, offsetInShorts: Int, sizeInShorts: Int, isBlocking: Boolean): Int {
                for (i in 0 until sizeInShorts) {
                    audioData[offsetInShorts + i] = (8000 * sin(2 * Math.PI * 19000 * t++ / 44100)).toInt().toShort()
                }
                return sizeInShorts
            }
        })

        // A new install: a guest account and the client flags from the stand-in.
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup()
        idleUntil("the client flags") { app.clientFlagsManager.clientFlags.enablePresenceDetectionLogging == true }
        val userId = app.userAcct.userId!!
        val before = server.kicksBalance(userId)

        // The app goes to the background; the device is now in the store, where the transmitter sends its code.
        splash.pause().stop()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        SdkHolder.getClient().locationManager.javaClass.getDeclaredField("location").apply { isAccessible = true }
            .set(SdkHolder.getClient().locationManager, fix())
        ShadowNativePresencePipeline.onAir = Integer.toHexString(5001) + "-1"

        val logged = mutableListOf<JSONObject>()
        var walkedIn = false
        // Held here: the notification center keeps its observers weakly.
        val observer = object : INotificationObserver {
            override fun onNotification(notificationName: String?, arguments: HashMap<String, Any>?) {
                if (notificationName == WalkinController.WALKIN_SUCCEEDED_EVENT) walkedIn = true
                else (arguments?.get(SKLogger.LOG_EVENT_KEY) as? JSONObject)?.let { logged.add(it) }
            }
        }
        app.notificationCenter.addObserver(observer, WalkinController.WALKIN_SUCCEEDED_EVENT)
        app.notificationCenter.addObserver(observer, SKLogger.SKLOGGER_EVENT_RECEIVED_EVENT)

        // The user opens the app there: the new session syncs the transmitters near the device, the detector hears
        // the code, and the controller checks in at the transmitter's store.
        val inStore = Robolectric.buildActivity(SplashActivity::class.java).setup()
        idleUntil("the walk-in kicks") { app.profilePoints.coinsBalance == before + 50 }

        assertEquals(before + 50, server.kicksBalance(userId))
        assertTrue(walkedIn)
        assertTrue(logged.any { it.optInt("event_type") == 129 && it.optString("presence_code") == "1389-1" })
        app.notificationCenter.removeObserver(observer)
        inStore.pause()
    }
}
