/*
 * Holds one immutable log record, built either from an integer event with optional string
 * parameters or from text with an optional throwable. The shared private constructor validates
 * level, area and params keys. It then stamps the record with the current time, the current
 * thread's id, and the class and line of the first stack frame outside Message and Logger, so the
 * record points at the code that called the logger. Getters expose the fields to appenders.
 */
package com.melmetro.logging.dev;

import java.util.Map;

class Message {
    /**
     * Holds the area value passed in, which must be greater than zero.
     */
    private final long areas;
    private final String className;
    /**
     * This is -1 for text messages; event messages hold zero or more.
     */
    private final int event;
    private final int lineNumber;
    private final Level level;
    private final Map<String, String> params;
    private final Throwable throwable;
    /**
     * This is an empty string for event messages.
     */
    private final String text;
    private final long threadId;
    private final long timestamp;
    private final String userId;

    public Message(Level level, long area, int event, Map<String, String> params, String userId) {
        // The delegated constructor runs first, so level, area and params errors are reported
        // before a negative event is.
        this(level, area, event, "", null, params, userId);
        if (event < 0) {
            throw new IllegalArgumentException("'event' cannot be less than zero");
        }
    }

    public Message(Level level, long area, String text, Throwable throwable, String userId) {
        // -1 marks the record as text rather than event. A null text is rejected only after the
        // shared constructor has succeeded.
        this(level, area, -1, text, throwable, null, userId);
        if (text == null) {
            throw new IllegalArgumentException("'text' cannot be null");
        }
    }

    private Message(Level level, long area, int event, String text, Throwable throwable, Map<String, String> params, String userId) {
        if (level == null) {
            throw new IllegalArgumentException("'level' cannot be null");
        } else if (area <= 0) {
            throw new IllegalArgumentException("'area' cannot be less than or equal to 0");
        } else {
            // A null or empty map passes without any key check; otherwise a single key containing
            // '.' rejects the whole map.
            if (!(params == null || params.size() <= 0 || keysContainNoPeriods(params))) {
                throw new IllegalArgumentException("Keys in 'params' map cannot contain '.'");
            }
            this.level = level;
            this.areas = area;
            this.event = event;
            this.text = text;
            this.throwable = throwable;
            this.params = params;
            this.userId = userId;
            // Captured during construction, so the time and thread are those of the logging call,
            // not of whenever an appender later handles the record.
            this.timestamp = System.currentTimeMillis();
            String className = null;
            Integer lineNumber = null;
            StackTraceElement[] stackTrace = Thread.currentThread().getStackTrace();
            // Starts at index 2 and skips frames of Message and Logger. For a call chain Foo.run,
            // Logger.i, Logger.log, Message constructors, the record gets Foo and the line inside
            // Foo.run.
            for (int i = 2; i < stackTrace.length; i++) {
                if (!Message.class.getName().equals(stackTrace[i].getClassName()) && !Logger.class.getName().equals(stackTrace[i].getClassName())) {
                    className = stackTrace[i].getClassName();
                    lineNumber = Integer.valueOf(stackTrace[i].getLineNumber());
                    break;
                }
            }
            this.threadId = Thread.currentThread().getId();
            // If every inspected frame belongs to Message or Logger, the class name falls back to
            // an empty string and the line number to -1.
            if (className == null) {
                className = "";
            }
            this.className = className;
            this.lineNumber = lineNumber == null ? -1 : lineNumber.intValue();
        }
    }

    public Level getLevel() {
        return this.level;
    }

    public long getAreas() {
        return this.areas;
    }

    public String getText() {
        return this.text;
    }

    public int getEvent() {
        return this.event;
    }

    public long getThreadId() {
        return this.threadId;
    }

    public String getClassName() {
        return this.className;
    }

    public int getLineNumber() {
        return this.lineNumber;
    }

    public Throwable getThrowable() {
        return this.throwable;
    }

    public Map<String, String> getParams() {
        return this.params;
    }

    public String getUserId() {
        return this.userId;
    }

    public long getTimestamp() {
        return this.timestamp;
    }

    /**
     * Returns false at the first key containing a period, and true for an empty key set.
     */
    private boolean keysContainNoPeriods(Map<String, String> params) {
        for (String key : params.keySet()) {
            if (key.contains(".")) {
                return false;
            }
        }
        return true;
    }
}
