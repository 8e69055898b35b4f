package com.melmetro.utilities;

import android.util.Log;

import com.melmetro.logging.dev.Area;
import com.melmetro.logging.dev.Logger;

import java.util.Locale;

import net.toddm.cache.LoggingProvider;

/**
 * Routes the comm framework's own log lines into the app logger under the COMM area, or to logcat
 * while the app logger is not initialized yet.
 */
public final class DefaultCacheLoggingProvider implements LoggingProvider {
    private static final String TAG = "Comm";
    private static final DefaultCacheLoggingProvider INSTANCE = new DefaultCacheLoggingProvider();

    private DefaultCacheLoggingProvider() {
    }

    public static DefaultCacheLoggingProvider getInstance() {
        return INSTANCE;
    }

    private static Logger logger() {
        try {
            return Logger.getInstance();
        } catch (IllegalStateException notInitialized) {
            return null;
        }
    }

    @Override
    public void debug(String message, Object... args) {
        Logger logger = logger();
        if (logger != null) {
            logger.d(Area.COMM.getValue(), message, args);
        } else {
            Log.d(TAG, String.format(Locale.US, message, args));
        }
    }

    @Override
    public void info(String message, Object... args) {
        Logger logger = logger();
        if (logger != null) {
            logger.i(Area.COMM.getValue(), message, args);
        } else {
            Log.i(TAG, String.format(Locale.US, message, args));
        }
    }

    @Override
    public void warn(String message, Object... args) {
        Logger logger = logger();
        if (logger != null) {
            logger.w(Area.COMM.getValue(), message, args);
        } else {
            Log.w(TAG, String.format(Locale.US, message, args));
        }
    }

    @Override
    public void warn(Throwable throwable, String message, Object... args) {
        Logger logger = logger();
        if (logger != null) {
            logger.w(Area.COMM.getValue(), throwable, message, args);
        } else {
            Log.w(TAG, String.format(Locale.US, message, args), throwable);
        }
    }

    @Override
    public void error(String message, Object... args) {
        Logger logger = logger();
        if (logger != null) {
            logger.e(Area.COMM.getValue(), message, args);
        } else {
            Log.e(TAG, String.format(Locale.US, message, args));
        }
    }

    @Override
    public void error(Throwable throwable, String message, Object... args) {
        Logger logger = logger();
        if (logger != null) {
            logger.e(Area.COMM.getValue(), throwable, message, args);
        } else {
            Log.e(TAG, String.format(Locale.US, message, args), throwable);
        }
    }
}
