/*
 * Schedules and tracks one shopping-trip reminder: a date picker chains into an hour-only time
 * picker, and scheduleReminder then stores the timestamp in preferences, sets a system alarm under
 * one fixed id and starts an in-process Timer. When the time comes, an overlay is enqueued on the
 * main thread and the stored reminder is cleared. initialize must run first, because it fills the
 * nullable preference, activity and dialog fields that the other calls read; before that they fall
 * back to zero or do nothing. Client-flag updates either set a default opt-in reminder or cancel
 * it. Weakly held listeners are told the dismissed flag after scheduling, cancelling or showing.
 */
package com.melmetro.app.ftue

import android.content.Intent
import android.os.Handler
import android.os.Looper
import androidx.core.app.NotificationManagerCompat
import com.melmetro.app.R
import com.melmetro.app.activities.ScreenLink
import com.melmetro.app.activities.home.HomeActivity
import com.melmetro.app.application.AppActivityManager
import com.melmetro.app.application.AppConfig
import com.melmetro.app.application.AppPreferences
import com.melmetro.app.application.SKApp
import com.melmetro.app.application.dialog.DialogsManager
import com.melmetro.app.application.dialog.SKDialogFragment
import com.melmetro.app.fetchers.api.skapi.OverlaySpec
import com.melmetro.app.store.storerefactor.NearbyStoresScreen
import com.melmetro.app.util.DateUtils
import com.melmetro.app.util.FeatureFlagHelper
import com.melmetro.app.util.INotificationObserver
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog
import com.wdullaer.materialdatetimepicker.time.TimePickerDialog
import java.lang.ref.WeakReference
import java.util.ArrayList
import java.util.Calendar
import java.util.HashMap
import java.util.Locale
import java.util.Timer
import java.util.TimerTask
import app.overlay6.OverlaysManager
import app.overlay8.ShoppingTripReminderOverlay
import app.overlay9.ServiceLocator

object ShoppingTripReminderManager : INotificationObserver {
    const val TAG = "TripReminderManager"
    const val NOTIFICATION_ID = "shopping_trip_reminder_notification"
    const val PARAM_SCHEDULED_TIMESTAMP_MS = "paramScheduledTimestampMs"
    /**
     * One spec object is reused: it is removed from the overlay queue before each enqueue, so at
     * most one copy of it is queued.
     */
    private val reminderOverlaySpec = OverlaySpec().apply {
        overlayType = ServiceLocator.getInstance().getNameForClass(ShoppingTripReminderOverlay::class.java)
    }
    /**
     * Weak references keep registered listeners collectable; cleared entries are pruned on
     * register and unregister and skipped on notify.
     */
    private val callbacks = ArrayList<WeakReference<ReminderCallback>>()

    private var initialized = false
    private var activityRef: AppActivityManager? = null
    private var reminderPrefs: AppPreferences? = null
    private var dialogManager: DialogsManager? = null
    private var datePickerDialog: DatePickerDialog? = null
    private var timePickerDialog: TimePickerDialog? = null
    /**
     * The pending choice, starting as tomorrow at 10:00. onTimeSet and scheduleReminder overwrite
     * its time in place, while cancelReminder, setDefaultOptIn and getSelectedCalendar replace the
     * object.
     */
    private var selectedCalendar = getDefaultReminderTime()
    /**
     * Holds at most one Timer; every caller cancels the old one before replacing it, so only the
     * latest schedule fires.
     */
    private var reminderTimer: Timer? = null

    interface ReminderCallback {
        fun onStateChanged(dismissed: Boolean)
    }

    fun initialize() {
        val app = SKApp.getInstance() ?: return
        // The flag check comes before the initialized guard, so a call made while the flag is off
        // leaves the manager uninitialized and a later call can still finish setup.
        if (!FeatureFlagHelper.isShoppingTripReminderEnabled()) {
            log("Flag is turned off")
            return
        }

        if (initialized) {
            log("Already initialized")
            return
        }
        initialized = true

        activityRef = app.appActivityManager
        reminderPrefs = app.appPrefs
        dialogManager = app.screenGlobals.dialogsManager
        app.screenGlobals?.notificationCenter?.addSyncObserver(this, "ClientFlagsUpdated")

        // App opened by user clicking on reminder
        val reminderMs = reminderPrefs?.tripReminderTimestampMs ?: 0L
        // A stored value from 1 up to now means a reminder whose time has passed; 0 means none is
        // stored.
        if (reminderMs in 1L..System.currentTimeMillis()) {
            // Source code 5 is a launch from a local notification, such as the trip reminder
            val source = if (app.screenGlobals?.appLaunchController?.launchState?.source ==
                com.melmetro.app.application.AppLaunchState.Source.LOCAL_NOTIFICATION) 5 else 0
            // Launch source 5: opened from the trip reminder notification
            if (source == 5) {
                log("App opens from the trip reminder: show overlay immediately")
                // showOverlay updates the flags and listeners at once, and postShowOverlay then
                // enqueues the overlay on the main thread, which also clears the stored reminder.
                showOverlay()
                postShowOverlay()
                log("Initialize finished")
                return
            }
        }

        // Only a timestamp still in the future counts here, so a passed reminder not opened from
        // its notification falls through to the default opt-in path.
        if (isReminderSet()) {
            // App opened, reminder was set: need to show overlay
            if (reminderPrefs?.isTripReminderFirstUse == false) {
                log("App opened, reminder set: ${getScheduledCalendar().time}")
                showOverlay()

                reminderTimer?.cancel()
                reminderTimer = Timer()
                // When the timer fires, ReminderOverlayTask only posts the overlay, because
                // showOverlay has already run just above.
                reminderTimer?.schedule(ReminderOverlayTask(), getScheduledCalendar().time)
            } else {
                setDefaultOptIn()
            }
        } else {
            // Setup the alarm
            setDefaultOptIn()
        }
        log("Initialize finished")
    }

    /**
     * Receives the "ClientFlagsUpdated" notification subscribed to in initialize; a flag that has
     * turned off cancels any stored reminder and its alarm.
     */
    override fun onNotification(name: String?, userInfo: HashMap<String, Any>?) {
        if ("ClientFlagsUpdated" == name) {
            if (FeatureFlagHelper.isShoppingTripReminderEnabled()) {
                setDefaultOptIn()
            } else {
                cancelReminder()
            }
        }
    }

    fun registerCallback(callback: ReminderCallback) {
        callbacks.removeAll { it.get() == null }
        // Matching uses equality on the referent, so registering the same listener twice keeps one
        // entry.
        if (callbacks.firstOrNull { it.get() == callback } == null) {
            callbacks.add(WeakReference(callback))
            log("callback added: ${callbacks.size}")
        }
    }

    fun unregisterCallback(callback: ReminderCallback) {
        callbacks.removeAll { it.get() == null || it.get() == callback }
    }

    fun isOptOutEnabled(): Boolean {
        val flags = AppConfig.getClientFlags()
        // All four must hold: the opt-out flag is on, the default day is above 0, the default time
        // is 0 or more, and preferences mark first use. A missing value maps to -1 and fails its
        // test.
        return flags?.enableShoppingTripOptOutReminders == true &&
                (flags.shoppingTripReminderDefaultDayOfWeek
                    ?: -1L) > 0L && (flags.shoppingTripReminderDefaultTimeMs ?: -1L) >= 0L && reminderPrefs?.isTripReminderFirstUse == true
    }

    fun getScheduledCalendar(): Calendar {
        val calendar = Calendar.getInstance(Locale.US)
        // When nothing is stored this gives a calendar at epoch 0, not null.
        calendar.timeInMillis = reminderPrefs?.tripReminderTimestampMs ?: 0L
        return calendar
    }

    fun getSelectedCalendar(): Calendar {
        val minCalendar = getMinReminderTime()
        // Clamps to the next whole hour: at 14:20 the minimum is 15:00, so a stale 14:00 choice
        // becomes 15:00.
        if (selectedCalendar.timeInMillis < minCalendar.timeInMillis) {
            selectedCalendar = minCalendar
        }
        return selectedCalendar
    }

    fun showDatePicker(callback: () -> Unit) {
        val activity = activityRef?.foregroundActivity ?: return
        val usLocale = Locale.US
        val calendar = Calendar.getInstance(usLocale)
        // The picker edits a copy, so selectedCalendar changes only once a time is also chosen in
        // onTimeSet.
        calendar.timeInMillis = getSelectedCalendar().timeInMillis
        dismissPickers()
        datePickerDialog = DatePickerDialog.newInstance(
            { dialog, year, monthOfYear, dayOfMonth ->
                onDateSet(calendar, callback, dialog, year, monthOfYear, dayOfMonth)
            },
            calendar
        )
        // Allowed dates run from the next whole hour up to 14 days ahead.
        datePickerDialog?.setMaxDate(getMaxReminderTime())
        datePickerDialog?.setMinDate(getMinReminderTime())
        datePickerDialog?.setAccentColor(activity.getColor(R.color.melmetroBlue))
        datePickerDialog?.setLocale(usLocale)
        datePickerDialog?.show(activity.supportFragmentManager, "DATE_PICKER")
    }

    private fun onDateSet(
        calendar: Calendar,
        callback: () -> Unit,
        view: DatePickerDialog,
        year: Int,
        monthOfYear: Int,
        dayOfMonth: Int
    ) {
        calendar[Calendar.YEAR] = year
        calendar[Calendar.MONTH] = monthOfYear
        calendar[Calendar.DAY_OF_MONTH] = dayOfMonth
        // The same calendar, now carrying the chosen date and the earlier hour, is passed on so
        // the time picker completes it.
        showTimePicker(calendar, callback)
    }

    fun showTimePicker(dateCalendar: Calendar?, callback: () -> Unit) {
        val activity = activityRef?.foregroundActivity ?: return

        val usLocale = Locale.US
        val currentCalendar = Calendar.getInstance(usLocale)

        // Without a date calendar, the live selectedCalendar itself is edited by onTimeSet instead
        // of a copy.
        val calendar = dateCalendar ?: getSelectedCalendar()
        dismissPickers()
        timePickerDialog = TimePickerDialog.newInstance(
            { timePickerDialog, hourOfDay, minute, second ->
                onTimeSet(calendar, callback, timePickerDialog, hourOfDay, minute, second)
            },
            calendar[Calendar.HOUR_OF_DAY], 0,
            false
        )
        // For today only, the earliest and first shown hour is the next one; at 14:20 both are 15.
        if ((currentCalendar[Calendar.YEAR] == calendar[Calendar.YEAR] &&
                currentCalendar[Calendar.MONTH] == calendar[Calendar.MONTH]) &&
            currentCalendar[Calendar.DAY_OF_MONTH] == calendar[Calendar.DAY_OF_MONTH]
        ) {
            val currentHour = currentCalendar[Calendar.HOUR_OF_DAY] + 1
            timePickerDialog?.setMinTime(currentHour, 0, 0)
            timePickerDialog?.setInitialSelection(currentHour, 0, 0)
        }
        timePickerDialog?.setAccentColor(activity.getColor(R.color.melmetroBlue))
        timePickerDialog?.setLocale(usLocale)
        // A one-hour step with minutes turned off limits the choice to whole hours.
        timePickerDialog?.setTimeInterval(1, 60, 60)
        timePickerDialog?.enableMinutes(false)
        timePickerDialog?.show(activity.supportFragmentManager, "DATE_PICKER")
    }

    private fun onTimeSet(
        calendar: Calendar,
        callback: () -> Unit,
        view: TimePickerDialog,
        hourOfDay: Int,
        minute: Int,
        second: Int
    ) {
        calendar[Calendar.HOUR_OF_DAY] = hourOfDay
        // Minutes are forced to 0 to match the hour-only picker.
        calendar[Calendar.MINUTE] = 0
        selectedCalendar.timeInMillis = calendar.timeInMillis
        // The callback runs after selectedCalendar is updated, so callers reading
        // getSelectedCalendar see the new value.
        callback()
        log("Selected date-time stored: ${DateUtils.formatTimestamp("MM-dd h:mm a", selectedCalendar.timeInMillis)}")
    }

    /**
     * Returns true only when the alarm was set. First use is cleared before any check, so a failed
     * attempt also drops the default opt-in mark.
     */
    fun scheduleReminder(): Boolean {
        val app = SKApp.getInstance() ?: return false
        val context = app.baseContext
        val timestamp = selectedCalendar.timeInMillis
        val pnsTitle = context.getString(R.string.reminder_pns_title_text)
        val pnsText = context.getString(
            R.string.reminder_pns_description_text,
            DateUtils.formatTimestamp("h:mm a", timestamp)
        )
        val screenLink = ScreenLink(
            HomeActivity::class.java,
            NearbyStoresScreen::class.java,
            null
        )
        reminderPrefs?.isTripReminderFirstUse = false
        // A time already passed shows an error and clears everything through cancelReminder.
        if (timestamp <= System.currentTimeMillis()) {
            dialogManager?.createSorryDialog(context.getString(R.string.reminder_set_reminder_error_message_text))
            cancelReminder()
            return false
        }

        // With notifications blocked, nothing is stored; the dialog offers a link to this app's
        // notification settings.
        if (!NotificationManagerCompat.from(context).areNotificationsEnabled()) {
            dialogManager?.createConfirmOrDenyDialog(
                true,
                context.getString(R.string.reminder_notification_unblock_alert_title_text),
                context.getString(R.string.reminder_notification_unblock_alert_description_text),
                context.getString(R.string.permission_call_to_action),
                { reference ->
                    SKDialogFragment.dismissDialog(reference)

                    val intent = Intent()
                    intent.action = "android.settings.APP_NOTIFICATION_SETTINGS"
                    // Both the older "app_package"/"app_uid" extras and the platform's
                    // EXTRA_APP_PACKAGE key are set, so the settings screen can find the app on
                    // old and new Android versions.
                    intent.putExtra("app_package", context.packageName)
                    intent.putExtra("app_uid", context.applicationInfo.uid)
                    intent.putExtra("android.provider.extra.APP_PACKAGE", context.packageName)
                    // Started from the application context, so a new task is required
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    context.startActivity(intent)
                },
                context.getString(R.string.common_button_dismiss),
                { reference ->
                    SKDialogFragment.dismissDialog(reference)
                },
                null
            )
            log("Notifications are disabled")
            return false
        }

        // A changed reminder replaces the alarm set before: the scheduler keeps an id's alarm until it is cancelled.
        app.alarmScheduler?.cancelAlarm(NOTIFICATION_ID)
        app.alarmScheduler?.scheduleAlarmAt(
            NOTIFICATION_ID,
            timestamp,
            pnsTitle,
            pnsText,
            pnsText,
            screenLink.toUriString(),
            pnsText,
            6
        )

        // The timestamp is saved only after the alarm call, so isReminderSet turns true only for a
        // reminder that was scheduled.
        reminderPrefs?.tripReminderTimestampMs = timestamp
        selectedCalendar.timeInMillis = timestamp

        reminderTimer?.cancel()
        reminderTimer = Timer()
        // This in-process timer fires at the same moment as the alarm while the process is still
        // alive, so the overlay can appear without the notification being tapped.
        reminderTimer?.schedule(ScheduledOverlayTask(), selectedCalendar.time)

        notifyCallbacks()
        log("Notification set on ${DateUtils.formatTimestamp("MM-dd hh:mm:ss a", timestamp)}")

        return true
    }

    /**
     * Resets all state. Since it also clears first use, isOptOutEnabled turns false afterwards, so
     * a flag update cannot schedule a default reminder again. The dismissed flag is left
     * unchanged.
     */
    fun cancelReminder() {
        dismissPickers()
        reminderTimer?.cancel()
        reminderTimer = null
        reminderPrefs?.tripReminderTimestampMs = 0L
        reminderPrefs?.isTripReminderFirstUse = false
        selectedCalendar = getDefaultReminderTime()
        SKApp.getInstance().alarmScheduler?.cancelAlarm(NOTIFICATION_ID)
        notifyCallbacks()
        log("Notification cleared")
    }

    private fun dismissPickers() {
        datePickerDialog?.dismissAllowingStateLoss()
        timePickerDialog?.dismissAllowingStateLoss()
        datePickerDialog = null
        timePickerDialog = null
    }

    /**
     * Runs on the Timer thread. Both steps post to the main looper in order, so the flags change
     * before the overlay is enqueued.
     */
    private class ScheduledOverlayTask : TimerTask() {
        override fun run() {
            log("Scheudled during running the app: show overlay")
            Handler(Looper.getMainLooper()).post { showOverlay() }
            postShowOverlay()
        }
    }

    private class ReminderOverlayTask : TimerTask() {
        override fun run() {
            log("App opened, reminder set: show overlay")
            postShowOverlay()
        }
    }

    private fun showReminderOverlay() {
        OverlaysManager.getInstance().removeOverlay(reminderOverlaySpec)
        // The scheduled time is read before cancelReminder zeroes it; in the other order the
        // overlay would get 0.
        reminderOverlaySpec.clientData()[PARAM_SCHEDULED_TIMESTAMP_MS] = getScheduledCalendar().timeInMillis
        OverlaysManager.getInstance().enqueue(reminderOverlaySpec)

        reminderPrefs?.isTripReminderDismissed = true
        cancelReminder()
    }

    /**
     * Shows nothing itself: it marks the reminder dismissed and no longer first use, then notifies
     * listeners.
     */
    fun showOverlay() {
        reminderPrefs?.isTripReminderDismissed = true
        reminderPrefs?.isTripReminderFirstUse = false
        notifyCallbacks()
    }

    private fun postShowOverlay() {
        Handler(Looper.getMainLooper()).post { showReminderOverlay() }
    }

    private fun getMinReminderTime(): Calendar {
        val calendar = Calendar.getInstance(Locale.US)
        // Adding the hour before zeroing minutes gives the next whole hour; at 23:40 this rolls to
        // 00:00 the next day.
        calendar.add(Calendar.HOUR_OF_DAY, 1)
        calendar.set(Calendar.MINUTE, 0)
        calendar.set(Calendar.SECOND, 0)
        calendar.set(Calendar.MILLISECOND, 0)
        return calendar
    }

    private fun getMaxReminderTime(): Calendar {
        val calendar = Calendar.getInstance(Locale.US)
        // Fourteen days ahead at the current hour: at 14:20 on the 1st this gives 14:00 on the
        // 15th.
        calendar.add(Calendar.DATE, 14)
        calendar.set(Calendar.MINUTE, 0)
        calendar.set(Calendar.SECOND, 0)
        calendar.set(Calendar.MILLISECOND, 0)
        return calendar
    }

    private fun getDefaultReminderTime(): Calendar {
        val calendar = Calendar.getInstance(Locale.US)
        calendar.add(Calendar.DATE, 1)
        calendar[Calendar.HOUR_OF_DAY] = 10
        calendar[Calendar.MINUTE] = 0
        calendar[Calendar.SECOND] = 0
        calendar[Calendar.MILLISECOND] = 0
        return calendar
    }

    private fun setDefaultOptIn() {
        val flags = AppConfig.getClientFlags()
        // Schedules a default only when opt-out is enabled, nothing is stored and the user has
        // never dismissed a reminder.
        if (isOptOutEnabled() && (reminderPrefs?.tripReminderTimestampMs ?: 0L) == 0L) {
            if (reminderPrefs?.isTripReminderDismissed != true) {
                val defaultDay = flags?.shoppingTripReminderDefaultDayOfWeek ?: -1L
                val defaultTime = flags?.shoppingTripReminderDefaultTimeMs ?: -1L
                log("Set default opt-in: $defaultDay, $defaultTime")
                selectedCalendar = computeDefaultReminderTime()
                scheduleReminder()
                // Set after scheduleReminder, which clears it, so the reminder stays marked as
                // default; this runs even when scheduling returned false.
                reminderPrefs?.isTripReminderFirstUse = true
            }
        }
    }

    private fun computeDefaultReminderTime(): Calendar {
        val flags = AppConfig.getClientFlags()
        // The day is compared with Calendar.DAY_OF_WEEK, where 1 is Sunday and 7 is Saturday.
        val dayValue = flags?.shoppingTripReminderDefaultDayOfWeek ?: 1L
        val weekDay = (dayValue).toInt()
        val timeValue = AppConfig.getClientFlags().shoppingTripReminderDefaultTimeMs ?: 0L
        // The time is milliseconds after midnight: 37800000 becomes 37800 s, giving sec 0, min
        // 1800/60 = 30 and hrs 10, which is 10:30.
        val time = timeValue / 1000
        val sec = (time % 60).toInt()
        val min = ((time - sec) % 3600 / 60).toInt()
        val hrs = (time / 3600).toInt()

        val calendar = Calendar.getInstance(Locale.US)
        // Today is used only if it is the target weekday and the time has not yet come. Otherwise
        // the loop steps forward at least one day, so on Wednesday at 11:00 a Wednesday 10:30
        // target lands a week later.
        if (calendar[Calendar.DAY_OF_WEEK] == weekDay &&
            (calendar[Calendar.HOUR_OF_DAY] < hrs || calendar[Calendar.HOUR_OF_DAY] == hrs && calendar[Calendar.MINUTE] < min)) {
            calendar[Calendar.HOUR_OF_DAY] = hrs
            calendar[Calendar.MINUTE] = min
            calendar[Calendar.SECOND] = sec
            calendar[Calendar.MILLISECOND] = 0
        } else {
            do {
                calendar.add(Calendar.DATE, 1)
            } while (calendar[Calendar.DAY_OF_WEEK] != weekDay)

            calendar[Calendar.HOUR_OF_DAY] = hrs
            calendar[Calendar.MINUTE] = min
            calendar[Calendar.SECOND] = sec
            calendar[Calendar.MILLISECOND] = 0
        }

        return calendar
    }

    fun isReminderSet(): Boolean {
        // Only a future timestamp counts, so a reminder whose time has passed reads as not set.
        return (reminderPrefs?.tripReminderTimestampMs ?: 0L) > System.currentTimeMillis()
    }

    private fun isDismissed(): Boolean {
        return reminderPrefs?.isTripReminderDismissed ?: false
    }

    private fun notifyCallbacks() {
        // Read once so every listener in this pass gets the same value.
        val dismissed = isDismissed()
        callbacks.forEach { callbackRef ->
            callbackRef.get()?.onStateChanged(dismissed)
        }
    }

    private fun log(message: String) {
    }
}
