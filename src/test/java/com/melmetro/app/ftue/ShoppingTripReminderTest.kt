package com.melmetro.app.ftue

import android.app.AlarmManager
import android.app.NotificationManager
import android.content.Intent
import android.view.View
import android.widget.TextView
import app.di3.DeviceServicesModule
import com.melmetro.app.R
import com.melmetro.app.activities.home.HomeActivity
import com.melmetro.app.activities.splash.SplashActivity
import com.melmetro.app.application.SKApp
import com.melmetro.app.browse.BrowseScreen
import com.melmetro.app.util.DateUtils
import com.melmetro.standin.ApiStandInServer
import com.melmetro.testing.LocatedApp
import com.melmetro.testing.StandInTest
import com.melmetro.testing.dialog
import com.melmetro.testing.goOnline
import com.melmetro.testing.idleUntil
import com.melmetro.testing.layOutAtPhoneSize
import com.wdullaer.materialdatetimepicker.time.TimePickerDialog
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowLooper
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

/**
 * Shopping-trip reminders, with the stand-in's flag on: home's discover feed shows the reminder tile; a time already
 * gone when "set reminder" is tapped is refused; the tile's preset time (tomorrow, 10:00) is set, then changed to 11:00
 * with the hour picker (its answer handed in as the picker gives it), which moves the alarm, then cancelled and the
 * preset time set again; at phone size, each tap on a shown control, the tile shows at once the set time with change
 * and cancel, or the time to set; the app in the background, the alarm goes off (ShadowAlarmManager) and its receiver
 * posts the reminder's notification.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = LocatedApp::class)
class ShoppingTripReminderTest : StandInTest() {
    private fun tomorrowAt(hour: Int): Long = Calendar.getInstance().apply {
        add(Calendar.DATE, 1); set(Calendar.HOUR_OF_DAY, hour); set(Calendar.MINUTE, 0); set(Calendar.SECOND, 0)
        set(Calendar.MILLISECOND, 0) }.timeInMillis

    @Test
    fun aReminderSetForTomorrowPostsItsNotificationAndAPastTimeIsRefused() {
        val app = RuntimeEnvironment.getApplication() as SKApp
        server = ApiStandInServer(DeviceServicesModule.provideAppInfo(app).getSecret()).apply { shoppingTripReminders = true; start() }
        app.resetEnvironment("stand-in", server.authority())
        goOnline(app)
        signUp(app)
        // a full profile (home sends a user without a birthdate to the birthdate screen before it starts the reminders)
        server.accountByEmail("ana@example.com").birthdate = "1990-04-01"
        val profile = app.screenGlobals.profileInfo
        idleUntil("the profile") { profile.refresh(); profile.profileInfo?.birthdate == "1990-04-01" }

        Robolectric.buildActivity(SplashActivity::class.java).setup()
        var next: Intent? = null
        idleUntil("home") { shadowOf(app).nextStartedActivity?.also { next = it } != null }
        val home = Robolectric.buildActivity(HomeActivity::class.java, next).setup()
        val list = (home.get().getTopScreen() as BrowseScreen).getRecyclerView()!!
        fun tile() = (0 until list.childCount).map { list.getChildAt(it) }
            .firstOrNull { it.findViewById<View>(R.id.set_reminder_button) != null }
        idleUntil("the reminder tile") { tile() != null }
        val tile = tile()!!
        val alarms = shadowOf(app.getSystemService(AlarmManager::class.java))
        fun reminderAlarms() = alarms.scheduledAlarms.filter {
            shadowOf(it.operation).savedIntent.data?.schemeSpecificPart == ShoppingTripReminderManager.NOTIFICATION_ID }

        // The time chosen an hour ago has gone by the time "set reminder" is tapped (the host's clock can't be moved:
        // the selection is put an hour back): refused, nothing scheduled.
        ShoppingTripReminderManager::class.java.getDeclaredField("selectedCalendar").apply { isAccessible = true }
            .set(ShoppingTripReminderManager, Calendar.getInstance().apply { add(Calendar.HOUR_OF_DAY, -1) })
        tile.findViewById<View>(R.id.set_reminder_button).performClick()
        fun alert() = dialog(home.get())
        idleUntil("the refusal") { alert()?.isShowing == true }
        assertEquals(app.getString(R.string.reminder_set_reminder_error_message_text), shadowOf(alert()).message.toString())
        alert()!!.dismiss()
        assertTrue(reminderAlarms().isEmpty())

        /** The tile's control [id], shown at phone size with a size (the tile as the manager's callback left it, not bound again), tapped. */
        fun tap(id: Int) {
            layOutAtPhoneSize(home.get().window)
            val control = tile.findViewById<View>(id)
            assertTrue(control.isShown && control.width > 0 && control.height > 0)
            control.performClick()
        }
        /** The tile shows the set reminder's time with change and cancel at once, or, unset, the time to set. */
        fun showsSet(set: Boolean) {
            layOutAtPhoneSize(home.get().window)
            for (id in listOf(R.id.scheduled_time, R.id.change_button, R.id.cancel_button)) {
                val v = tile.findViewById<View>(id)
                assertEquals(set, v.isShown && v.width > 0 && v.height > 0)
            }
            assertEquals(!set, tile.findViewById<View>(R.id.set_reminder_button).isShown)
        }
        fun scheduled() = tile.findViewById<TextView>(R.id.scheduled_time).text.toString()

        // The tile's preset time, tomorrow at 10:00, is set: the tile shows it with change and cancel.
        tap(R.id.set_reminder_button)
        assertEquals(listOf(tomorrowAt(10)), reminderAlarms().map { it.triggerAtTime })
        showsSet(true)
        assertEquals(SimpleDateFormat("M/d, h:mm a", Locale.US).format(tomorrowAt(10)), scheduled())

        // Changed: the hour picker answers 11:00; the alarm moves (one alarm, at the new time), shown on the tile.
        tap(R.id.change_button)
        showsSet(false)
        tap(R.id.hour)
        ShadowLooper.idleMainLooper()
        val picker = home.get().supportFragmentManager.findFragmentByTag("DATE_PICKER") as TimePickerDialog
        picker.onTimeSetListener.onTimeSet(picker, 11, 0, 0)
        tap(R.id.set_reminder_button)
        assertEquals(listOf(tomorrowAt(11)), reminderAlarms().map { it.triggerAtTime })
        showsSet(true)
        assertEquals(SimpleDateFormat("M/d, h:mm a", Locale.US).format(tomorrowAt(11)), scheduled())

        // Cancelled: no alarm, the tile offers the preset time again, which is set again.
        tap(R.id.cancel_button)
        assertTrue(reminderAlarms().isEmpty())
        showsSet(false)
        tap(R.id.set_reminder_button)
        assertEquals(listOf(tomorrowAt(10)), reminderAlarms().map { it.triggerAtTime })
        showsSet(true)

        // The app in the background, the alarm goes off: its receiver posts the reminder.
        home.pause().stop()
        alarms.fireAlarm(reminderAlarms().single())
        val notifications = shadowOf(app.getSystemService(NotificationManager::class.java))
        idleUntil("the reminder's notification") { notifications.getNotification(ShoppingTripReminderManager.NOTIFICATION_ID, 0) != null }
        val posted = notifications.getNotification(ShoppingTripReminderManager.NOTIFICATION_ID, 0)
        assertEquals(app.getString(R.string.reminder_pns_title_text), shadowOf(posted).contentTitle)
        assertEquals(app.getString(R.string.reminder_pns_description_text, DateUtils.formatTimestamp("h:mm a", tomorrowAt(10))),
            shadowOf(posted).contentText)
    }
}
