/*
 * Writes filtered log messages to the Android log under one fixed tag. It picks the Log method
 * that matches the message level and attaches any stored throwable. Configuration is read from the
 * provider on every call, so a change takes effect with the next message.
 */
package com.melmetro.logging;

import android.util.Log;

import java.util.Locale;

/**
 * The {@link LogFilter} implementation that writes {@link LogMessage}
 * instances, whose area and level are enabled by the configuration, to the
 * Android log.
 */
public class LogcatAppender extends BaseLogFilter {
    /**
     * Key used to fetch this appender's AppenderConfig from the provider.
     */
    public static final String LOGCAT_APPENDER_NAME = "com.melmetro.logging.g";

    public static final String TAG = "MELMETRO";

    @Override
    public AppenderConfig getSettings(ConfigurationProvider provider) {
        return provider.getAppenderConfig(LOGCAT_APPENDER_NAME);
    }

    @Override
    public void log(LogMessage message, ConfigurationProvider provider) {
        if (message == null) {
            throw new IllegalArgumentException("'message' cannot be null");
        }

        // Typed lookups return null when the key is missing or holds a value of another type.
        Level level = message.getTypedParam(LogMessage.LEVEL_KEY, Level.class);
        Throwable throwable = message.getTypedParam(LogMessage.THROWABLE_KEY, Throwable.class);

        // The level should never be null but just in case make sure.
        if (level == null) {
            // Messages built without a level, such as those from EventLogger, stop here and are
            // never written.
            return;
        }

        // The checks short-circuit in this order, and the text is formatted only after all four
        // pass.
        if (isEnabled2(provider)
                && isAreaActive2(message.getArea(), provider)
                && getSettings(provider).isLevelActive(level)
                && shouldLog2(message, provider)) {

            String text = MessageFormatter.format(message);
            switch (level) {
                case VERBOSE:
                    if (throwable == null) {
                        Log.v(TAG, text);
                    } else {
                        Log.v(TAG, text, throwable);
                    }
                    break;
                // DEBUG is written to the Android log like the other levels.
                case DEBUG:
                    if (throwable == null) {
                        Log.d(TAG, text);
                    } else {
                        Log.d(TAG, text, throwable);
                    }
                    break;
                case INFO:
                    if (throwable == null) {
                        Log.i(TAG, text);
                    } else {
                        Log.i(TAG, text, throwable);
                    }
                    break;
                case WARN:
                    if (throwable == null) {
                        Log.w(TAG, text);
                    } else {
                        Log.w(TAG, text, throwable);
                    }
                    break;
                case ERROR:
                    if (throwable == null) {
                        Log.e(TAG, text);
                    } else {
                        Log.e(TAG, text, throwable);
                    }
                    break;
                // Reached for any Level constant other than these five; the exception propagates
                // out of dispatch to the caller.
                default:
                    throw new IllegalArgumentException(
                            String.format(Locale.US,
                                    "Unsupported log level [level:%1$s]",
                                    level.name()));
            }
        }
    }
}
