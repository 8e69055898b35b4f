package com.melmetro.app.logging

import android.database.sqlite.SQLiteDatabase
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.os.Looper
import com.melmetro.app.activities.splash.SplashActivity
import com.melmetro.app.application.SKApp
import com.melmetro.app.application.SKLogger
import com.melmetro.testing.StandInTest
import com.melmetro.testing.idleUntil
import com.melmetro.testing.goOnline
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowNetworkInfo
import java.time.Duration

/**
 * The client log's offline rule: records logged while the user was in the app and uploaded at the session's end stay
 * in the log table on disk (SKDiskLogger's "sklogs") when the device has no network, and go to the stand-in's client
 * log once the network is back and the next upload runs (the user opens the app again and leaves it). The test plays
 * the device's network: connected, then disconnected (ShadowNetworkInfo), then connected again.
 */
@RunWith(RobolectricTestRunner::class)
class ClientLogOfflineTest : StandInTest() {
    /** The event times (client_event_micros) of the records waiting in the log table on disk. */
    private fun keptRecords(app: SKApp): List<Long> {
        val file = app.getDatabasePath("logs")
        if (!file.exists()) return emptyList()
        SQLiteDatabase.openDatabase(file.path, null, SQLiteDatabase.OPEN_READONLY).use { db ->
            db.rawQuery("SELECT data FROM " + SKLogger.CLIENT_LOG_TABLE, null).use { c ->
                val times = ArrayList<Long>()
                while (c.moveToNext()) times.add(org.json.JSONObject(c.getString(0)).getLong("client_event_micros"))
                return times
            }
        }
    }

    private fun leaveTheApp(controller: org.robolectric.android.controller.ActivityController<*>) {
        controller.pause().stop()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
    }

    @Test
    fun recordsKeptOfflineAreSentWhenTheNetworkIsBack() {
        val app = RuntimeEnvironment.getApplication() as SKApp
        startStandIn(app)
        goOnline(app)
        val connectivity = app.getSystemService(ConnectivityManager::class.java)!!
        val online = connectivity.activeNetworkInfo

        // A new install opens the app: a guest account and the launch, logged in memory.
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup()
        idleUntil("the first-use screens") { shadowOf(app).nextStartedActivity != null }

        // The device loses its network; the user leaves the app and the session's upload fails.
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
            ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED))
        leaveTheApp(splash)
        idleUntil("the records saved to disk") { keptRecords(app).isNotEmpty() }
        Thread.sleep(1000)
        val kept = keptRecords(app)
        assertTrue("kept on disk while offline", kept.isNotEmpty())
        assertTrue("nothing reached the stand-in offline", server.clientLogRecords().isEmpty())

        // The network is back; the user opens the app again and leaves it: the kept records go out.
        shadowOf(connectivity).setActiveNetworkInfo(online)
        val again = Robolectric.buildActivity(SplashActivity::class.java).setup()
        ShadowLooper.idleMainLooper()
        leaveTheApp(again)
        idleUntil("the kept records at the stand-in") {
            server.clientLogRecords().map { it.get("client_event_micros").asLong }.containsAll(kept)
        }
        idleUntil("the sent records gone from disk") { keptRecords(app).none { it in kept } }
    }
}
