package com.melmetro.app.geofencing

import android.Manifest
import android.app.AlarmManager
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import androidx.work.WorkInfo
import androidx.work.WorkManager
import app.sdk.SdkHolder
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability
import com.melmetro.app.activities.BackgroundService
import com.melmetro.app.activities.BackgroundWorker
import com.melmetro.app.application.SKApp
import com.melmetro.testing.StandInTest
import com.melmetro.testing.fix
import com.melmetro.testing.idleUntil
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
class BootBackgroundWorkTest : StandInTest() {
    @Implements(GoogleApiAvailability::class)
    class PlayServicesPresent {
        @Implementation
        fun isGooglePlayServicesAvailable(context: Context): Int = ConnectionResult.SUCCESS
    }

    private val zone = TimeZone.getDefault()

    @After
    fun stopServer() {
        TimeZone.setDefault(zone)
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
        startStandIn(app)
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
