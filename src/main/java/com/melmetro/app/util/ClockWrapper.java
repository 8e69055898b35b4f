/*
 * Works out the most recent daily reset at 2:00 and whether a given time falls before it, reading
 * the current time from the injected Clock.
 */
package com.melmetro.app.util;

import com.melmetro.app.account.UserAccount;

import java.util.Calendar;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

public class ClockWrapper {
    public final Clock clock;

    public final UserAccount userAccount;

    public ClockWrapper(Clock clock,
            UserAccount userAccount) {
        this.clock = clock;
        this.userAccount = userAccount;
    }

    public boolean isBeforeDailyReset(long timeInMillis) {
        return timeInMillis < getLastDailyResetMillis();
    }

    public long getLastDailyResetMillis() {
        long now = clock.getCurrentTimeMillis();
        Calendar calendar;
        // Without an account the device's default time zone is used; with one, the reset follows
        // Los Angeles time.
        if (!userAccount.accountExists()) {
            calendar = Calendar.getInstance();
        } else {
            calendar = Calendar.getInstance(TimeZone.getTimeZone("America/Los_Angeles"));
        }
        calendar.setTimeInMillis(now);
        calendar.set(Calendar.HOUR_OF_DAY, 2);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        long lastReset = calendar.getTimeInMillis();
        // Example: at 01:30, today's 2:00 is still ahead, so the reset steps back a day to
        // yesterday's 2:00; at exactly 02:00 it is today's.
        if (now < lastReset) {
            calendar.add(Calendar.DAY_OF_MONTH, -1);
            lastReset = calendar.getTimeInMillis();
        }
        return lastReset;
    }
}
