package app.fetch;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Formats the request time for the HTTP Date header (RFC 1123, GMT).
 */
public final class DateFormatUtils {

    public static final String HEADER_NAME = "Date";

    private DateFormatUtils() {
    }

    /** For example "Mon, 14 Dec 2026 13:30:00 GMT". */
    public static String formatHttpDate(Date date) {
        SimpleDateFormat format = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss 'GMT'", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("GMT"));
        return format.format(date);
    }
}
