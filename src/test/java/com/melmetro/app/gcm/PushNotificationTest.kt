package com.melmetro.app.gcm

import android.app.NotificationManager
import android.content.Intent
import com.google.firebase.messaging.RemoteMessage
import com.melmetro.app.FCMIntentService
import com.melmetro.app.activities.DetailsActivity
import com.melmetro.app.activities.ScreenLink
import com.melmetro.app.activities.home.HomeActivity
import com.melmetro.app.activities.splash.SplashActivity
import com.melmetro.app.application.SKApp
import com.melmetro.testing.StandInTest
import com.melmetro.testing.goOnline
import com.melmetro.testing.waitFor
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * A push to a signed-in user: the app's FCM service posts the notification, and its tap starts the app on the
 * pushed message, which opens the screen its link names (a store's details).
 */
@RunWith(RobolectricTestRunner::class)
class PushNotificationTest : StandInTest() {
    @Test
    fun aPushNotificationsTapOpensTheLinkedStore() {
        val app = RuntimeEnvironment.getApplication() as SKApp
        // The host's part: a device installs the manifest's content providers as the process starts, which is when
        // FirebaseInitProvider starts Firebase (the crash log this path writes to); Robolectric makes a manifest
        // provider only when it is first resolved.
        app.contentResolver.acquireContentProviderClient("com.melmetro.app.firebaseinitprovider")!!.close()
        startStandIn(app)
        goOnline(app)
        // an adult (a user without a birthdate is asked for it first)
        signUp(app, birthdate = "1990-04-02")
        // refresh() reuses a fetch the guest's creation started, which may answer without the birthdate: ask until it shows
        assertEquals("1990-04-02", waitFor { app.screenGlobals.profileInfo.run { refresh(); profileInfo?.birthdate } })

        // the message as Firebase hands it to the app's messaging service
        val service = Robolectric.buildService(FCMIntentService::class.java).create().get()
        service.onMessageReceived(RemoteMessage.Builder("melmetro@fcm.googleapis.com")
            .addData("push_message_id", "walkin-5001").addData("title", "Walk in and earn")
            .addData("message", "Main Street Outfitters has 50 kicks for you today")
            .addData("sk_url", "sk://screen/details/store_details?location_id=5001&is_online_store=0").build())

        val notification = shadowOf(app.getSystemService(NotificationManager::class.java)).allNotifications.single()
        assertEquals("Walk in and earn", shadowOf(notification).contentTitle)
        assertEquals("Main Street Outfitters has 50 kicks for you today", shadowOf(notification).contentText)

        // the tap: the app starts on the message, goes home, and opens the linked screen
        val tap = shadowOf(notification.contentIntent).savedIntent
        assertEquals(SplashActivity::class.java.name, tap.component?.className)
        Robolectric.buildActivity(SplashActivity::class.java, tap).setup()
        val home = waitFor { shadowOf(app).nextStartedActivity }
        assertEquals(HomeActivity::class.java.name, home?.component?.className)
        Robolectric.buildActivity(HomeActivity::class.java, home).setup()
        val details: Intent = waitFor { shadowOf(app).nextStartedActivity }!!
        assertEquals(DetailsActivity::class.java.name, details.component?.className)
        val link = ScreenLink.fromJson(details.getStringExtra("page_identifier"))
        assertEquals("store_details", link.screenKey)
        assertEquals("5001", link.params["location_id"])
    }
}
