package com.melmetro.logging.dev;

/**
 * Severity of a log message. Lower values are more severe: a message is written when its value is
 * at or below the active level's value, so VERBOSE lets everything through and ERROR only errors.
 */
public enum Level {
    ERROR(1),
    WARN(2),
    INFO(3),
    DEBUG(4),
    VERBOSE(5);

    private final int value;

    Level(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
