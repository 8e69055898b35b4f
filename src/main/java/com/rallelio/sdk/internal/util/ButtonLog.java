package com.rallelio.sdk.internal.util;

import android.util.Log;

import java.util.Locale;

/**
 * The SDK's log: messages go to logcat under the caller's tag; the *Format variants format their
 * arguments first.
 */
public final class ButtonLog {

    private ButtonLog() {
    }

    public static void verbose(String tag, String message) {
        Log.v(tag, message);
    }

    public static void verboseFormat(String tag, String format, Object... args) {
        Log.v(tag, String.format(Locale.US, format, args));
    }

    public static void infoFormat(String tag, String format, Object... args) {
        Log.i(tag, String.format(Locale.US, format, args));
    }

    public static void warn(String tag, String message) {
        Log.w(tag, message);
    }

    public static void warn(String tag, String message, Throwable throwable) {
        Log.w(tag, message, throwable);
    }

    public static void warnFormat(String tag, String format, Object... args) {
        Log.w(tag, String.format(Locale.US, format, args));
    }
}
