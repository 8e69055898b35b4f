package com.melmetro.app.geofencing

import android.Manifest
import android.app.AlarmManager
import android.app.NotificationManager
import android.app.job.JobScheduler
import android.content.Context
import android.content.Intent
import android.os.Parcel
import android.os.Parcelable
import app.sdk.SdkHolder
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability
import com.google.android.gms.location.Geofence
import com.melmetro.app.activities.BackgroundService
import com.melmetro.app.application.SKApp
import com.melmetro.testing.StandInTest
import com.melmetro.testing.fix
import com.melmetro.testing.idleUntil
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import java.time.ZoneOffset
import java.time.ZonedDateTime
import java.util.SimpleTimeZone
import java.util.TimeZone

/**
 * A near-store alert: the app goes to the background (the system starts BackgroundService), the geofence manager
 * asks for location updates, gets the stores around the device from the stand-in and sets a geofence on each; the
 * device enters the nearest store's fence, and the store's alert is posted as a notification.
 * The test plays the device: Play services being present (a shadow of GoogleApiAvailability), the fused provider's
 * fix (handed to the listeners registered with SKLocationManager and put where the SDK's location manager keeps its
 * last reading), the geofence entry (the intent Play services sends for the fence SKLocationManager set, handed to
 * GeofenceBroadcastReceiver, and the job scheduler running the work it enqueued), the alarm going off
 * (ShadowAlarmManager.fireAlarm) and a local time of midday (the alerts go out between 08:00 and 22:00 only).
 */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [NearStoreAlertTest.PlayServicesPresent::class])
class NearStoreAlertTest : StandInTest() {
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
    fun enteringAStoresGeofencePostsItsNearStoreAlert() {
        TimeZone.setDefault(SimpleTimeZone((12 - ZonedDateTime.now(ZoneOffset.UTC).hour) * 3600000, "midday"))
        val app = RuntimeEnvironment.getApplication() as SKApp
        startStandIn(app)
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
        // The user turned the near-store alerts on.
        app.appPrefs.setGeofencingNotificationsEnabled(true)
        SdkHolder.getClient().locationManager.javaClass.getDeclaredField("location").apply { isAccessible = true }
            .set(SdkHolder.getClient().locationManager, fix())

        // The app is in the background: the system starts the background service.
        Robolectric.buildService(BackgroundService::class.java,
            Intent().putExtra(BackgroundService.serviceStartSourceKey, 2)).create().startCommand(0, 1)
        idleUntil("the geofencing location updates") { app.skLocMan.requestMap.containsKey(app.geofenceManager) }
        app.skLocMan.requestMap.keys.toList().forEach { it.onLocationChanged(fix()) }
        idleUntil("the geofences of the stores around") { !app.skLocMan.pendingGeofences.isNullOrEmpty() }

        // Play services: the device enters the first (nearest) store's fence.
        val parcel = Parcel.obtain()
        (app.skLocMan.pendingGeofences[0] as Parcelable).writeToParcel(parcel, 0)
        val entry = Intent()
            .putExtra("com.google.android.location.intent.extra.transition", Geofence.GEOFENCE_TRANSITION_ENTER)
            .putExtra("com.google.android.location.intent.extra.geofence_list", arrayListOf(parcel.marshall()))
            .putExtra("com.google.android.location.intent.extra.triggering_location", fix())
        parcel.recycle()
        GeofenceBroadcastReceiver().onReceive(app, entry)
        // The job scheduler runs the work the receiver enqueued.
        assertTrue(app.getSystemService(JobScheduler::class.java)!!.allPendingJobs
            .any { it.service.className == GeofenceIntentService::class.java.name })
        Robolectric.buildService(GeofenceIntentService::class.java).create().get().onHandleWork(entry)

        val alarms = shadowOf(app.getSystemService(AlarmManager::class.java))
        fun alert() = alarms.scheduledAlarms.firstOrNull {
            shadowOf(it.operation).savedIntent.data?.schemeSpecificPart?.startsWith("NEARBY_STORE_AWARDS_ALARM_ID") == true }
        idleUntil("the near-store alarm") { alert() != null }
        val alarm = alert()!!
        alarms.fireAlarm(alarm)
        // The notification's tag is the alarm's id.
        val id = shadowOf(alarm.operation).savedIntent.data!!.schemeSpecificPart
        val notifications = shadowOf(app.getSystemService(NotificationManager::class.java))
        idleUntil("the near-store notification") { notifications.getNotification(id, 0) != null }
        val alert = notifications.getNotification(id, 0)
        assertEquals("Main Street Outfitters", shadowOf(alert).contentTitle)
        assertEquals("Walk in for 50 kicks", shadowOf(alert).contentText)
    }
}
