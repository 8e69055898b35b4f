/*
 * Renders a LogMessage as one line of text for the Android log, reading its stored fields through
 * typed lookups. Fields are appended in a fixed order: time, area, event, text, user id, thread
 * id, class and line, then every map entry.
 */
package com.melmetro.logging;

import android.text.TextUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The helper class used to format the log message for write to log file.
 */
public final class MessageFormatter {

    /**
     * SimpleDateFormat is not thread-safe, which is why format locks on this shared instance.
     */
    public static final SimpleDateFormat DATE_FORMAT =
            new SimpleDateFormat("MM-dd HH:mm:ss.S", Locale.US);

    /**
     * Formats supplied the log message.
     */
    public static String format(LogMessage message) {
        if (message == null) {
            throw new IllegalArgumentException("'message' cannot be null");
        }
        Long threadId = message.getTypedParam(LogMessage.THREAD_ID_KEY, Long.class);
        String className = message.getTypedParam(LogMessage.CLASS_NAME_KEY, String.class);
        Integer lineNumber = message.getTypedParam(LogMessage.LINE_NUMBER_KEY, Integer.class);
        Integer event = message.getTypedParam(LogMessage.EVENT_KEY, Integer.class);
        String text = message.getTypedParam(LogMessage.TEXT_KEY, String.class);

        StringBuilder result;
        synchronized (DATE_FORMAT) {
            result = new StringBuilder(DATE_FORMAT.format(new Date(message.getTimestamp())));
        }
        result.append(" |");
        result.append(Area.toString(message.getArea()));
        result.append("|");
        // Negative event codes are left out.
        if (event != null && event >= 0) {
            result.append(" EVENT:");
            result.append(event);
        }
        if (!TextUtils.isEmpty(text)) {
            result.append(" TEXT:");
            result.append(text);
        }
        if (!TextUtils.isEmpty(message.getUserId())) {
            result.append(" USER_ID:");
            result.append(message.getUserId());
        }
        result.append(" THREAD_ID:");
        // Appended even when absent, which gives THREAD_ID:null for messages built without stack
        // information.
        result.append(threadId);
        if (!TextUtils.isEmpty(className)) {
            result.append(" CLASS:");
            result.append(className);
            result.append(":");
            result.append(lineNumber);
        }
        // The map also holds the reserved keys that LogMessage puts into it, so text, level and
        // thread data show up again here. A text message yields an entry such as TEXT=hi, and each
        // entry is followed by a space, including the last one before the closing bracket.
        if ((message.getParams() != null) && (message.getParams().size() > 0)) {
            result.append(" [");
            for (String name : message.getParams().keySet()) {
                result.append(name);
                result.append("=");
                result.append(message.getParams().get(name));
                result.append(" ");
            }
            result.append("]");
        }
        return result.toString();
    }
}
