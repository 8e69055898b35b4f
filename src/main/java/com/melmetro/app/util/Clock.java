/*
 * Returns wall-clock time in milliseconds from an instance method that a subclass can override.
 */
package com.melmetro.app.util;

/**
 * Wraps System.currentTimeMillis().
 */
public class Clock {

    public long getCurrentTimeMillis() {
        return System.currentTimeMillis();
    }
}
