package com.melmetro.app.geofencing

import android.Manifest
import android.app.AlarmManager
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.location.Location
import androidx.work.WorkInfo
import androidx.work.WorkManager
import app.di3.DeviceServicesModule
import app.sdk.SdkHolder
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability
import com.melmetro.app.activities.BackgroundService
import com.melmetro.app.activities.BackgroundWorker
import com.melmetro.app.application.SKApp
import com.melmetro.standin.ApiStandInServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowApplication
import org.robolectric.shadows.ShadowLooper
import java.time.ZoneOffset
import java.time.ZonedDateTime
import java.util.SimpleTimeZone
import java.util.TimeZone

/**
 * The background work after boot: the stores' fences around the device are known (the app went to the background
 * once and stored them); the device boots, BootReceiver gets BOOT_COMPLETED and starts BackgroundWorker through
 * WorkManager (set up by androidx.startup's InitializationProvider from the manifest), and the worker matches the
 * stored fences with the device's position: the store the device is at gets its near-store alert.
 * The test plays the device as NearStoreAlertTest does (Play services present, the fused provider's fix, the alarm
 * going off, a local time of midday), and the process start, which creates the manifest's startup provider.
 */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [BootBackgroundWorkTest.PlayServicesPresent::class])
class BootBackgroundWorkTest {
    @Implements(GoogleApiAvailability::class)
    class PlayServicesPresent {
        @Implementation
        fun isGooglePlayServicesAvailable(context: Context): Int = ConnectionResult.SUCCESS
    }

    private lateinit var server: ApiStandInServer
    private val zone = TimeZone.getDefault()

    @After
    fun stopServer() {
        TimeZone.setDefault(zone)
        if (::server.isInitialized) server.stop()
    }

    private fun idleUntil(what: String, done: () -> Boolean) {
        for (i in 0 until 100) {
            ShadowLooper.idleMainLooper()
            if (done()) return
            Thread.sleep(100)
        }
        throw AssertionError("timed out waiting for $what")
    }

    /** At Main Street Outfitters (location 5001 at the stand-in). */
    private fun fix() = Location("fused").apply {
        latitude = 37.7749
        longitude = -122.4194
        accuracy = 10f
        time = System.currentTimeMillis()
    }

    @Test
    fun afterBootTheWorkerSendsTheNearStoreAlert() {
        TimeZone.setDefault(SimpleTimeZone((12 - ZonedDateTime.now(ZoneOffset.UTC).hour) * 3600000, "midday"))
        val app = RuntimeEnvironment.getApplication() as SKApp
        // The process start: the app's own process (named after its package, which WorkManager runs its work in),
        // whose start creates the manifest's providers, androidx.startup's among them.
        ShadowApplication.setProcessName(app.packageName)
        app.applicationInfo.processName = app.packageName
        app.contentResolver.acquireContentProviderClient("com.melmetro.app.androidx-startup")!!.close()
        server = ApiStandInServer(DeviceServicesModule.provideAppInfo(app).getSecret()).apply { start() }
        app.resetEnvironment("stand-in", server.authority())
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
        app.appPrefs.setGeofencingNotificationsEnabled(true)
        SdkHolder.getClient().locationManager.javaClass.getDeclaredField("location").apply { isAccessible = true }
            .set(SdkHolder.getClient().locationManager, fix())

        // Earlier, in the background: the stores' fences around the device are fetched and stored.
        Robolectric.buildService(BackgroundService::class.java,
            Intent().putExtra(BackgroundService.serviceStartSourceKey, 2)).create().startCommand(0, 1)
        idleUntil("the geofencing location updates") { app.skLocMan.requestMap.containsKey(app.geofenceManager) }
        app.skLocMan.requestMap.keys.toList().forEach { it.onLocationChanged(fix()) }
        idleUntil("the stored geofences") { !app.skLocMan.pendingGeofences.isNullOrEmpty() }

        // The device boots: the system sends BOOT_COMPLETED to the manifest's BootReceiver.
        app.sendBroadcast(Intent(Intent.ACTION_BOOT_COMPLETED))
        val work = WorkManager.getInstance(app)
        idleUntil("the background worker's run") {
            work.getWorkInfosForUniqueWork(BackgroundWorker.uniqueWorkName).get().any { it.state == WorkInfo.State.SUCCEEDED }
        }

        val alarms = shadowOf(app.getSystemService(AlarmManager::class.java))
        fun alert() = alarms.scheduledAlarms.firstOrNull {
            shadowOf(it.operation).savedIntent.data?.schemeSpecificPart?.startsWith("NEARBY_STORE_AWARDS_ALARM_ID") == true }
        idleUntil("the near-store alarm") { alert() != null }
        val alarm = alert()!!
        alarms.fireAlarm(alarm)
        val id = shadowOf(alarm.operation).savedIntent.data!!.schemeSpecificPart
        val notifications = shadowOf(app.getSystemService(NotificationManager::class.java))
        idleUntil("the near-store notification") { notifications.getNotification(id, 0) != null }
        assertEquals("Main Street Outfitters", shadowOf(notifications.getNotification(id, 0)).contentTitle)
    }
}
