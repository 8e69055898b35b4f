package com.microblink.camera.util;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * Stand-in for the camera library's logger: writes to android.util.Log, tagged with the simple
 * class name of the calling object (or the given string), replacing each "{}" in the message with
 * the next argument.
 */
public final class Log {

    private static final String DEFAULT_TAG = "MicroblinkCamera";

    private Log() {
    }

    public static void v(@Nullable Object tag, @NonNull String message, Object... args) {
        android.util.Log.v(tag(tag), format(message, args));
    }

    public static void d(@Nullable Object tag, @NonNull String message, Object... args) {
        android.util.Log.d(tag(tag), format(message, args));
    }

    public static void i(@Nullable Object tag, @NonNull String message, Object... args) {
        android.util.Log.i(tag(tag), format(message, args));
    }

    public static void w(@Nullable Object tag, @NonNull String message, Object... args) {
        android.util.Log.w(tag(tag), format(message, args));
    }

    public static void e(@Nullable Object tag, @NonNull String message, Object... args) {
        android.util.Log.e(tag(tag), format(message, args));
    }

    @NonNull
    private static String tag(@Nullable Object tag) {
        if (tag == null) {
            return DEFAULT_TAG;
        }
        if (tag instanceof String) {
            return (String) tag;
        }
        return tag.getClass().getSimpleName();
    }

    @NonNull
    private static String format(@NonNull String message, Object... args) {
        if (args == null || args.length == 0) {
            return message;
        }
        StringBuilder builder = new StringBuilder(message.length() + 16 * args.length);
        int argIndex = 0;
        int start = 0;
        int index;
        while ((index = message.indexOf("{}", start)) >= 0 && argIndex < args.length) {
            builder.append(message, start, index).append(args[argIndex++]);
            start = index + 2;
        }
        builder.append(message.substring(start));
        return builder.toString();
    }
}
