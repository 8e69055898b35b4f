package com.melmetro.logging;

import com.melmetro.app.util.StringUtils;

import androidx.annotation.Nullable;

import java.util.HashMap;
import java.util.Map;

/**
 * Log message that contains the actual payload and auxiliary information
 * that is used in order to process the message before it is delivered to
 * the appropriate appender. The class will generate stack related information
 * based on the current stack trace (thread id, class name, line number). In
 * addition to that, the log level and timestamp are added to every message.
 */
public class LogMessage {
    /**
     * The list of keys that are reserved by the LogMessage class. If they
     * are present in the params map, they will be overwritten with the new
     * values.
     */
    public static final String LEVEL_KEY = "LEVEL";
    public static final String EVENT_KEY = "EVENT";
    public static final String TEXT_KEY = "TEXT";
    public static final String THROWABLE_KEY = "THROWABLE";
    public static final String THREAD_ID_KEY = "THREAD_ID";
    public static final String CLASS_NAME_KEY = "CLASS_NAME";
    public static final String LINE_NUMBER_KEY = "LINE_NUMBER";

    public final long area;
    public final Map<String, Object> params;
    public final long timestamp;
    public final String userId;

    /**
     * Creates an event message with stack trace information.
     */
    public LogMessage(
            Level level, long area, int event, Map<String, Object> params, String userId) {
        // Events carry an empty text; putParam still stores the empty string.
        this(level, area, event, "", null, params, userId);
        // The check runs after the delegated constructor has already validated area and params.
        if (event < 0) {
            throw new IllegalArgumentException("'event' cannot be less than zero");
        }
        // Stack information is added only for event and text messages, not for plain parameter
        // maps.
        addStackTraceInfo();
    }

    /**
     * Creates a text message with stack trace information.
     */
    public LogMessage(Level level, long area, String text, Throwable throwable, String userId) {
        this(level, area, null, text, throwable, null, userId);
        if (text == null) {
            throw new IllegalArgumentException("'text' cannot be null");
        }
        addStackTraceInfo();
    }
    /**
     * Messages built this way have no level, event, text or throwable, and no stack information.
     */
    public LogMessage(long area, Map<String, Object> params, String userId) {
        this(null, area, null, null, null, params, userId);
    }
    public LogMessage(Level level, long area, Integer event, String text, Throwable throwable,
                      Map<String, Object> params, String userId) {
        if (area <= 0) {
            throw new IllegalArgumentException("'area' cannot be less than or equal to 0");
        }
        if ((params != null) && (params.size() > 0)) {
            for (String key : params.keySet()) {
                // Dots are rejected in every key; a null key would throw a NullPointerException
                // here.
                if (key.contains(".")) {
                    throw new IllegalArgumentException("Keys in 'params' map cannot contain '.'");
                }
            }
        }
        this.area = area;
        this.userId = userId;
        this.timestamp = System.currentTimeMillis();
        if (params == null) {
            this.params = new HashMap<String, Object>();
        } else {
            // The map is copied, so the caller's map is never changed and later caller changes are
            // not seen.
            this.params = new HashMap<String, Object>(params);
        }
        // Reserved keys overwrite same-named caller params, but null values leave any caller value
        // in place.
        putParam(LEVEL_KEY, level);
        putParam(EVENT_KEY, event);
        putParam(TEXT_KEY, text);
        putParam(THROWABLE_KEY, throwable);
    }

    public long getArea() {
        return area;
    }

    public Map<String, Object> getParams() {
        return params;
    }
    public long getTimestamp() {
        return timestamp;
    }
    public String getUserId() {
        return userId;
    }

    /**
     * Returns a strongly-typed log parameter value for the supplied key.
     */
    @Nullable
    public <T> T getTypedParam(String key, Class<T> type) {
        T result = null;
        Object temp = this.params.get(key);
        // A missing key or a value of another type gives null instead of throwing
        // ClassCastException.
        if (type.isInstance(temp)) {
            result = type.cast(temp);
        }
        return result;
    }
    /**
     * Returns a {@link String} representation log parameter value for the supplied
     * key. If the value does not exist, null will be returned.
     */
    @Nullable
    public String getStringParam(String key) {
        String result = null;
        Object temp = this.params.get(key);
        if (temp != null) {
            result = temp.toString();
        }
        return result;
    }

    public final void addStackTraceInfo() {
        String center = null;
        Integer lineNumber = null;
        // Try to extract the information regarding the current thread, class and
        // line number. In order to optimize the lookup, the first two StackTraceElement
        // objects are skipped because they will never hold anything of interest.
        StackTraceElement[] stackTrace = Thread.currentThread().getStackTrace();
        // The loop starts at 2 to skip the getStackTrace frame and this method's own frame.
        for (int i = 2; i < stackTrace.length; i++) {
            // Logging frames are skipped so that the first caller outside the logging code is
            // recorded.
            if (LogMessage.class.getName().equals(stackTrace[i].getClassName())
                    || DiagnosticLogger.class.getName().equals(stackTrace[i].getClassName())) {
                continue;
            }
            center = stackTrace[i].getClassName();
            lineNumber = stackTrace[i].getLineNumber();
            break;
        }
        putParam(THREAD_ID_KEY, Thread.currentThread().getId());
        // When no caller frame is found, the class name is empty and the line number is -1.
        putParam(CLASS_NAME_KEY, (center == null) ? "" : center);
        putParam(LINE_NUMBER_KEY, (lineNumber == null) ? -1 : lineNumber);
    }
    public final void putParam(String key, Object value) {
        // Empty keys and null values are ignored, so putParam never stores a null value.
        if (!StringUtils.isEmpty(key)) {
            if (value != null) {
                this.params.put(key, value);
            }
        }
    }
}
