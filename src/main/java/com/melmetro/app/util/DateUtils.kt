package com.melmetro.app.util

import com.melmetro.app.account.UserAccount
import com.melmetro.app.application.AppConfig
import logging.AppLogger
import java.text.DateFormat
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.GregorianCalendar
import java.util.Locale
import kotlin.math.ceil

/**
 * Holds one shared "yyyy-MM-dd" formatter, built in init, that formatDate, parseCalendar,
 * parseDate, formatDateParts and dateYearsAgo all use.
 */
object DateUtils {
    private val dateFormat: SimpleDateFormat
    private const val datePattern = "yyyy-MM-dd"

    @JvmStatic
    fun formatMonthDay(date: Date?): String {
        // The US locale gets month first ("March 5"); every other locale gets day first ("5
        // March").
        val format: DateFormat = (if (Locale.getDefault() == Locale.US) SimpleDateFormat("MMMM d") else SimpleDateFormat(
            "d MMMM"
        ))
        return format.format(date)
    }

    @JvmStatic
    fun formatDate(date: Date?): String {
        // A null date gives an empty string rather than an exception.
        var formated = ""
        if (date != null) {
            formated = dateFormat.format(date)
        }
        return formated
    }

    @JvmStatic
    fun calculateAge(dob: Calendar): String? {
        val today = Calendar.getInstance()
        // This counts calendar years only; it is then lowered by one if this year's birthday (by
        // month, then day) has not yet been reached.
        var age = today[Calendar.YEAR] - dob[Calendar.YEAR]
        if ((dob[Calendar.MONTH] > today[Calendar.MONTH]) || (dob[Calendar.MONTH] == today[Calendar.MONTH] && dob[Calendar.DAY_OF_MONTH] > today[Calendar.DAY_OF_MONTH])) {
            age -= 1
        }
        return age.toString()
    }

    /**
     * Calculate number of minutes from now until a time window of a given time is reached.
     *
     * @param minHour hour when the window opens
     * @param maxHour hour when the window closes
     * @param notificationDelayDefault the default delay in seconds that should be added to "now"
     * @return minutes until window
     */
    @JvmStatic
    fun getSecondsUntilWindow(minHour: Int, maxHour: Int, notificationDelayDefault: Int): Int {
        // A delay from the remote flags, when present, takes precedence over the caller's default.
        var delaySeconds = notificationDelayDefault

        val notificationDelay: Number? = AppConfig.getFlags().receiptScanReminderNotificationDelay
        if (notificationDelay != null) {
            delaySeconds = notificationDelay.toInt()
        }

        val systemTime: Long = System.currentTimeMillis()

        // The window test is made against "now plus delay", so a window that opens sooner than the
        // delay counts as already passed.
        var nowWithDelay = Date(systemTime + delaySeconds * 1000)

        val cal = Calendar.getInstance()
        // This is today at minHour:00:00, using the device time zone.
        cal[Calendar.HOUR_OF_DAY] = minHour
        cal[Calendar.MINUTE] = 0
        cal[Calendar.SECOND] = 0

        var nextTime: Date
        // If the window has not opened yet, wait until it opens.
        if (cal.time.after(nowWithDelay)) {
            nextTime = cal.time
        } else {
            // Otherwise, if maxHour today is already behind now plus delay, the target is minHour
            // tomorrow. If maxHour is still ahead, the target is now plus delay, inside the
            // window.
            cal[Calendar.HOUR_OF_DAY] = maxHour
            if (cal.time.before(nowWithDelay)) {
                cal[Calendar.HOUR_OF_DAY] = minHour
                // A lenient Calendar carries day 32 over into the next month, so month ends roll
                // forward.
                cal[Calendar.DAY_OF_MONTH] = cal[Calendar.DAY_OF_MONTH] + 1
                nextTime = cal.time
            } else {
                nextTime = nowWithDelay
            }
        }

        //calculate rougly how long from now til the next time.
        var secondsUntil = ceil(((nextTime.time - systemTime) / 1000).toDouble()).toInt()
        //round up to the nearest minute
        secondsUntil = ceil(secondsUntil / 60.0).toInt()
        return secondsUntil
    }

    /**
     * Returns String date parsed to Calendar.
     * Note - uses device timezone.
     */
    @JvmStatic
    fun parseCalendar(date: String?): Calendar? {
        // The result is in the device time zone. Null input or unparseable text gives null.
        val cal: Calendar = Calendar.getInstance()

        if (date != null) {
            try {
                cal.time = dateFormat.parse(date)
                return cal
            } catch (e: ParseException) {
                // Parse failures are only logged at debug level and never thrown to the caller.
                AppLogger.d(DateUtils::class.java.name, e.message)
                return null
            }
        }
        return null
    }

    /**
     * Returns  String date parsed to Date.
     * Note - uses device timezone.
     */
    @JvmStatic
    fun parseDate(date: String?): Date? {
        // Null or unparseable input leaves this null.
        var dateObject: Date? = null
        if (date != null) {
            try {
                dateObject = dateFormat.parse(date)
            } catch (e: ParseException) {
                AppLogger.d(DateUtils::class.java.name, e.message)
            }
        }
        return dateObject
    }

    @JvmStatic
    fun formatTimestamp(pattern: String?, timestampMs: Long): String {
        // The pattern comes from the caller, and the output uses the default locale and time zone.
        val format: DateFormat = SimpleDateFormat(pattern, Locale.getDefault())
        val cal: Calendar = Calendar.getInstance()
        cal.timeInMillis = timestampMs
        return format.format(cal.time)
    }

    fun formatDateParts(year: Int, month: Int, day: Int): String {
        val cal: Calendar = Calendar.getInstance()
        // The month argument is one-indexed and turned into Calendar's zero-indexed month; for
        // example (2020, 1, 15) becomes "2020-01-15". The time of day stays at the current time.
        cal[year, month - 1] = day
        return dateFormat.format(cal.time)
    }

    /**
     * Returns the date from the given number of years back in yyyy-MM-dd format.
     */
    fun dateYearsAgo(age: Int): String {
        val cal: Calendar = Calendar.getInstance()
        // Subtracting years keeps today's month and day; Feb 29 moves to Feb 28 in a non-leap
        // year.
        cal.add(Calendar.YEAR, -age)
        return dateFormat.format(cal.time)
    }

    fun getCurrentYear(): Int {
        return Calendar.getInstance()[Calendar.YEAR]
    }

    fun getTodayStartMillis(): Long {
        // This is midnight at the start of today in the device time zone.
        val cal = GregorianCalendar()
        cal[Calendar.HOUR_OF_DAY] = 0
        cal[Calendar.MINUTE] = 0
        cal[Calendar.SECOND] = 0
        cal[Calendar.MILLISECOND] = 0
        return cal.timeInMillis
    }

    /**
     * Returns whether the given day, month, and year corresponds with the users age being
     * at least the age minimum.  The minimum is 13 when the country stored in the user account
     * is 1, otherwise it is 16.
     *
     * @param day one indexed day
     * @param month zero indexed month
     * @param year length 4 (like 1983)
     * @param userAcct user account to get location info from
     *
     * @return whether user is old enough
     */
    fun isOlderThanMinAge(day: Int, month: Int, year: Int, userAcct: UserAccount?): Boolean {
        // age as of now
        val now: Calendar = Calendar.getInstance()
        // age as of selected date
        val selected: Calendar = Calendar.getInstance()
        // months are zero indexed
        selected[year, month] = day

        // Age is whole years, reduced by one when this year's birthday (by month, then day) is
        // still ahead.
        var age: Int = now[Calendar.YEAR] - selected[Calendar.YEAR]
        if ((selected[Calendar.MONTH] > now[Calendar.MONTH]) || (selected[Calendar.MONTH] == now[Calendar.MONTH] && selected[Calendar.DAY_OF_MONTH] > now[Calendar.DAY_OF_MONTH])) {
            age--
        }

        // country stored in UserAccount selects the minimum age
        val minAge: Int = if (userAcct != null && userAcct.getCountry() == 1) 13 else 16

        return age >= minAge
    }

    /**
     * Checks whether the given day, one indexed month and year form a valid date.
     */
    fun isValidDate(day: Int, month: Int, year: Int): Boolean {
        // A lenient Calendar normalises out-of-range fields, for example Feb 30 becomes Mar 1.
        // Comparing the fields read back against the inputs exposes this.
        try {
            val selected: Calendar = Calendar.getInstance()
            selected[Calendar.YEAR] = year
            selected[Calendar.MONTH] = month - 1
            selected[Calendar.DAY_OF_MONTH] = day

            // Reading a field forces the normalisation, so any mismatch means the input was not a
            // real date.
            return day == selected[Calendar.DAY_OF_MONTH] && month - 1 == selected[Calendar.MONTH] && year == selected[Calendar.YEAR]
        } catch (e: Exception) {
            return false
        }
    }

    /**
     * Compares the current system time against the given time in milliseconds and determines if the
     * date is the same.
     *
     * @return If the given timestamp occurred today.
     */
    fun isSameDay(timestampMs: Long): Boolean {
        // Both calendars use the device time zone, so "same day" means the same local date.
        val nowCal: Calendar = Calendar.getInstance(Locale.US)
        val checkCal: Calendar = Calendar.getInstance(Locale.US)
        checkCal.timeInMillis = timestampMs

        return nowCal[Calendar.YEAR] == checkCal[Calendar.YEAR] &&
                nowCal[Calendar.MONTH] == checkCal[Calendar.MONTH] &&
                nowCal[Calendar.DATE] == checkCal[Calendar.DATE]
    }

    init {
        dateFormat = SimpleDateFormat("yyyy-MM-dd")
    }
}
