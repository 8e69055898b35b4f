package com.microblink.core.internal;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;

import com.microblink.core.DateTime;
import com.microblink.core.Timberland;

import androidx.annotation.Nullable;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

/**
 * Date utility class
 */
@Keep
public final class DateUtils {
    /**
     * These SimpleDateFormat instances are shared and also sit in supportedFormats.
     * SimpleDateFormat is not thread-safe, so concurrent use can corrupt results.
     */
    public static final SimpleDateFormat SCAN_RESULTS_TIME_FORMATTER = new SimpleDateFormat("hh:mm:ss aa", Locale.US);
    public static final SimpleDateFormat SCAN_RESULTS_DATE_FORMATTER = new SimpleDateFormat("MM/dd/yyyy", Locale.US);

    public static final String LONG_DATE_TIME_FORMATTER = "dd-MM-yyyy'T'HH:mm:ssZZZ";
    public static final String SHORT_MONTH_DATE_FORMATTER = "MMM dd, yyyy";
    public static final String SHORT_MONTH_DATE_WITH_TIME_FORMATTER = "MMM dd, yyyy HH:mm:ss a";
    public static final String SHORT_DATE_FORMATTER = "MM/dd/yyyy";
    public static final String HTTP_HEADER_DATE_FORMATTER = "EEE, dd MMM yyyy HH:mm:ss zzz";
    public static final long DAY_IN_MILLISECONDS = 86400000L;

    private static final SimpleDateFormat SHORT_DATE_FORMAT = new SimpleDateFormat(SHORT_DATE_FORMATTER, Locale.US);
    private static final SimpleDateFormat SHORT_TIME_FORMAT = new SimpleDateFormat("HH:mm", Locale.US);

    /**
     * Order matters: parseDateTime returns the first format that parses, and SimpleDateFormat is
     * lenient and accepts a matching prefix, so earlier, shorter patterns can win over more
     * specific later ones.
     */
    private static final SimpleDateFormat[] supportedFormats = new SimpleDateFormat[]{
            // short formats
            new SimpleDateFormat("MM-dd-yyyy HH:mm", Locale.US),
            new SimpleDateFormat("MM/dd/yyyy HH:mm", Locale.US),
            SHORT_DATE_FORMAT,
            SHORT_TIME_FORMAT,

            // long formats
            new SimpleDateFormat(LONG_DATE_TIME_FORMATTER, Locale.US),
            new SimpleDateFormat(SHORT_MONTH_DATE_WITH_TIME_FORMATTER, Locale.US),

            // scan results formats and short month formatters
            new SimpleDateFormat(SHORT_MONTH_DATE_FORMATTER, Locale.US),
            SCAN_RESULTS_TIME_FORMATTER,
            SCAN_RESULTS_DATE_FORMATTER,

            // some remaining formats
            new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss ZZZZ zzz", Locale.US),
            new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss ZZZZ", Locale.US),
            new SimpleDateFormat("dd MMM yyyy HH:mm:ss ZZZZ zzz", Locale.US),
            new SimpleDateFormat("dd MMM yyyy HH:mm:ss ZZZZ", Locale.US),
    };

    private DateUtils() {
    }

    public static long convertMsToSec(final long milliseconds) {
        return TimeUnit.SECONDS.convert(milliseconds, TimeUnit.MILLISECONDS);
    }

    /**
     * Parse date + time string and return parsed date object
     *
     * @param dateString current date as string
     * @param timeString current time as string
     * @return date object
     */
    @Nullable
    public static Date datePlusTime(@Nullable String dateString, @Nullable String timeString) {
        // try parse with default formatter
        final String dateFormatter = !StringUtils.isNullOrEmpty(timeString) ? "MM/dd/yyyy HH:mm" : "MM/dd/yyyy";
        return datePlusTime(dateString, timeString, dateFormatter);
    }

    /**
     * Parse date + time string and return parsed date object
     *
     * @param dateString    current date as string
     * @param timeString    current time as string
     * @param dateFormatter formatter to parse data from date + time string
     * @return date object
     */
    @Nullable
    public static Date datePlusTime(@Nullable String dateString, @Nullable String timeString,
                                    @NonNull String dateFormatter) {
        Date date = null;

        try {
            String mergedDate = null;
            // A time without a date gives null rather than a time-only date; a date without a time
            // is parsed on its own.
            if (!StringUtils.isNullOrEmpty(timeString)) {
                if (!StringUtils.isNullOrEmpty(dateString)) {
                    mergedDate = dateString + " " + timeString;
                }

                if (!StringUtils.isNullOrEmpty(mergedDate)) {
                    date = parseDateTime(mergedDate, dateFormatter);
                }
            } else if (!StringUtils.isNullOrEmpty(dateString)) {
                date = parseDateTime(dateString, dateFormatter);
            }
        } catch (Throwable t) {
            Timberland.e(t);
        }

        return date;
    }

    /**
     * Method to parse DateTime object from date and time string values, using given values and corresponding confidences
     *
     * @param dateString     date string
     * @param dateConfidence date confidence
     * @param timeString     time string
     * @param timeConfidence time confidence
     * @return DateTime object
     */
    @Nullable
    public static DateTime dateTimeFromSources(@Nullable final String dateString, final float dateConfidence,
                                               @Nullable final String timeString, final float timeConfidence) {
        DateTime dateTime = null;

        // parse date object
        if (!StringUtils.isNullOrEmpty(dateString)) {
            try {
                final Date date = parseDateTime(dateString);

                // Dates in the future are rejected, but a time string can still produce a DateTime
                // that carries only the time.
                if (date != null && date.before(now())) {
                    final String shortDateString = DateUtils.shortDate(date);
                    dateTime = new DateTime()
                            .dateTime(date)
                            .date(!StringUtils.isNullOrEmpty(shortDateString) ? TypeValueUtils.valueOf(shortDateString, dateConfidence) : null);
                }
            } catch (Exception e) {
                Timberland.e(e);
            }
        }

        // parse time object
        if (!StringUtils.isNullOrEmpty(timeString)) {
            try {
                final Date time = parseDateTime(timeString);

                if (time != null) {
                    if (dateTime == null) {
                        dateTime = new DateTime();
                    }

                    final String shortTimeString = DateUtils.shortTime(time);
                    if (!StringUtils.isNullOrEmpty(shortTimeString)) {
                        dateTime.time(TypeValueUtils.valueOf(shortTimeString, timeConfidence));
                    }
                }
            } catch (Exception e) {
                Timberland.e(e);
            }
        }
        return dateTime;
    }

    /**
     * Returns {@link String} value of a {@link java.util.Date} object, formatted according to a
     * string pattern, or {@code null} if error occurs.
     * <p>
     * Uses {@link java.util.Locale#US Locale.US} for formatting and parsing dates.
     *
     * @param format the pattern describing the date and time format
     * @param date   the date to be formatted
     */
    @Nullable
    public static String dateToString(@NonNull final String format, @NonNull final Date date) {
        try {
            return new SimpleDateFormat(format, Locale.US).format(date);
        } catch (Exception e) {
            Timberland.e(e);
        }
        return null;
    }

    /**
     * Get difference in days between specified date and current
     *
     * @param date to get difference in days to
     */
    public static int daysFromNow(@NonNull final Date date) {
        // Positive values mean the date lies in the past; the conversion truncates toward zero, so
        // 36 hours ago gives 1.
        return (int) TimeUnit.DAYS.convert(nowInMilliseconds() - date.getTime(), TimeUnit.MILLISECONDS);
    }

    @NonNull
    public static Date now() {
        return new Date();
    }

    public static long nowInMilliseconds() {
        return System.currentTimeMillis();
    }

    /**
     * Parse given string date, trying each of the {@link #supportedFormats supportedFormats} in turn
     *
     * @param dateStr date string to parse
     */
    @Nullable
    public static Date parseDateTime(@NonNull final String dateStr) {
        for (SimpleDateFormat simpleDateFormat : supportedFormats) {
            try {
                // Each failing format logs an error, so a single unparseable string can log once
                // for every entry in the list.
                final Date date = simpleDateFormat.parse(dateStr);
                if (date != null) {
                    return date;
                }
            } catch (Exception e) {
                Timberland.e(e);
            }
        }
        return null;
    }

    @Nullable
    public static String shortDate(@NonNull final Date date) {
        try {
            return SHORT_DATE_FORMAT.format(date);
        } catch (Exception e) {
            Timberland.e(e);
        }
        return null;
    }

    @Nullable
    public static String shortTime(@NonNull final Date date) {
        try {
            return SHORT_TIME_FORMAT.format(date);
        } catch (Exception e) {
            Timberland.e(e);
        }
        return null;
    }

    @Nullable
    public static Date parseDateTime(@NonNull final String dateStr, @NonNull final String dateFormatter) {
        Date date = null;

        try {
            // A new formatter is created for each call, so this overload does not share state
            // across threads.
            date = new SimpleDateFormat(dateFormatter, Locale.US).parse(dateStr);
        } catch (Exception e) {
            Timberland.e(e);
        }

        return date;
    }
}
