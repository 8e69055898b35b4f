package com.melmetro.app.localNotificationCenter

import android.app.AlarmManager
import android.app.NotificationManager
import com.melmetro.app.R
import com.melmetro.app.application.SKApp
import com.melmetro.testing.StandInTest
import com.melmetro.testing.goOnline
import com.melmetro.testing.idleUntil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * The pull notifications the app asks for when its account changes (a launch's guest, a sign-in): the stand-in answers
 * with the account's local notices still to come, and the app sets an alarm for each one more than a minute away; the
 * alarm going off posts the notice.
 */
@RunWith(RobolectricTestRunner::class)
class PullNotificationsTest : StandInTest() {
    @Test
    fun theAccountsNoticesAreScheduledAndShown() {
        val app = RuntimeEnvironment.getApplication() as SKApp
        startStandIn(app)
        goOnline(app)
        signUp(app)
        val accounts = app.userAccountDataSource
        val userId = accounts.getUserId()!!
        val alarms = shadowOf(app.getSystemService(AlarmManager::class.java))
        fun pulled() = alarms.scheduledAlarms.filter {
            shadowOf(it.operation).savedIntent.data?.schemeSpecificPart?.startsWith("pull_notification-") == true }
        // the launch's guest had none
        assertEquals(0, pulled().size)

        // Two notices for Ana, and one due in 30 s, which the app leaves out (under a minute away).
        val now = System.currentTimeMillis()
        server.pullNotification(userId, "Double kicks at Main Street Outfitters today", "sk://screen/main/nearby", now + 7_200_000)
        server.pullNotification(userId, "Your reward is waiting", "sk://screen/main/reward_mall", now + 10_800_000)
        server.pullNotification(userId, "Now", "sk://screen/main/nearby", now + 30_000)

        // Signed out and in again (the account changes): the app asks for Ana's notices and schedules the two.
        accounts.logout()
        idleUntil("the sign-out") { !accounts.isLoggedInCheck() }
        accounts.login("ana@example.com", "secret1", null, null)
        idleUntil("the sign-in") { accounts.isLoggedInCheck() && accounts.getUserId() == userId }
        idleUntil("the notices' alarms") { pulled().size == 2 }
        // each at its time, to the whole minute the app counts
        pulled().map { it.triggerAtTime }.sorted().zip(listOf(now + 7_200_000, now + 10_800_000)).forEach { (at, due) ->
            assertTrue("alarm at $at for $due", at in due - 120_000..due) }

        // The first alarm goes off: the notice is posted with its message.
        val first = pulled().minByOrNull { it.triggerAtTime }!!
        alarms.fireAlarm(first)
        val notifications = shadowOf(app.getSystemService(NotificationManager::class.java))
        idleUntil("the notice") { notifications.getNotification("pull_notification-pn1", 0) != null }
        val posted = notifications.getNotification("pull_notification-pn1", 0)
        assertEquals(app.getString(R.string.local_pull_notification_title), shadowOf(posted).contentTitle)
        assertEquals("Double kicks at Main Street Outfitters today", shadowOf(posted).contentText)
    }
}
