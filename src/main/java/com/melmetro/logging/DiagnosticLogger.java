/*
 * Logs coded events and formatted text messages through a single process-wide instance that must
 * be set up with initialize() before getInstance() is used. Every level method feeds either
 * logEvent or logMessage. Both first run shouldLog, which checks the logger's own configuration
 * and then needs at least one appender that is enabled and accepts the areas. Only then is a
 * LogMessage built and passed to dispatch. The constructor registers a logcat appender and the
 * remote appender. Configuration is read again on each call, and when the provider has none for
 * TAG, everything is treated as off.
 */
package com.melmetro.logging;

import android.content.Context;

import androidx.annotation.NonNull;

import java.util.Locale;
import java.util.Map;

/**
 * This class is a singleton implementation of diagnostic logger used to send logs to various destinations.
 * It can be used for logging events as well as messages.
 * Example of event:
 * <pre>
 *     DiagnosticLogger.getInstance().info(
 *          Area.WALKIN.getValue(),
 *          eventCode,
 *          kvparams);
 * </pre>
 * Example of message:
 * <pre>
 *       DiagnosticLogger.getInstance().debug(
 *          Area.WALKIN.getValue(),
 *          "Search for %s Lat: %f Long: %f",
 *          name,
 *          latitude,
 *          longitude);
 * </pre>
 *
 * Messages are dispatched to logcat and to the remote appender.
 *
 *  The logger and appender configurations (enabled/disabled, level, areas...) come from <code>ConfigurationProvider</code>.
 *  Refer to {@link ConfigurationProvider} for more details.
 *
 */
public class DiagnosticLogger extends BaseLogger {

    /** this logger tag name for logging configuration*/
    public static final String TAG = "com.melmetro.logging.e";

    /** The singleton instance */
    public static volatile DiagnosticLogger instance;
    /**
     * Guards the double-checked creation in initialize(); together with the volatile instance it
     * makes sure only one logger is built.
     */
    public static final Object INSTANCE_LOCK = new Object();

    /**
     * Constructor.
     *
     * @param configurationProvider configuration provider
     * @param applicationContext    the application context
     */
    public DiagnosticLogger(ConfigurationProvider configurationProvider,
                            Context applicationContext,
                            String loggerName) {
        // Must run first; the inherited lock, appenders and context used below come from the
        // superclass.
        super(configurationProvider, applicationContext, loggerName);

        // Logcat is added before remote, so shouldLog checks them in that order.
        // RemoteAppender.initialize must come before getInstance.
        synchronized (lock) {
            appenders.add(new LogcatAppender());
            // Uses the inherited context field rather than the applicationContext parameter.
            RemoteAppender.initialize(context);
            appenders.add(RemoteAppender.getInstance());
        }

        // Starts the advertising-id lookup without blocking construction.
        MessageJsonBuilder.initAdvertisingIdAsync(context);
    }

    /**
     * Initializes the singleton.
     *
     * @param configurationProvider configuration provider
     * @param applicationContext    the application context
     */
    public static void initialize(ConfigurationProvider configurationProvider,
                                  Context applicationContext,
                                  String loggerName) {

        // The arguments are checked on every call, even after the singleton exists, so a null
        // still throws then.
        if (applicationContext == null) {
            throw new IllegalArgumentException("'context' cannot be null");
        }

        if (configurationProvider == null) {
            throw new IllegalArgumentException("'configurationProvider' cannot be null");
        }

        // Once an instance exists, later calls with other arguments are ignored.
        if (instance == null) {
            synchronized (INSTANCE_LOCK) {
                if (instance == null) {
                    instance = new DiagnosticLogger(configurationProvider, applicationContext, loggerName);
                }
            }
        }
    }

    public static DiagnosticLogger getInstance() {
        // Throws until initialize() has succeeded at least once.
        if (instance == null) {
            throw new IllegalStateException("DiagnosticLogger.initialize() must be called before using the DiagnosticLogger");
        }
        return instance;
    }

    /**
     * Writes one line per frame, for example "Foo.java : com.x.Foo : run [42]\n". A null file name
     * prints as "null", and an empty array gives "".
     */
    public static String stackTraceToString(StackTraceElement[] stacks) {
        if (null == stacks) {
            throw new IllegalArgumentException("'stacks' cannot be null");
        }
        final StringBuilder sb = new StringBuilder();
        for (StackTraceElement se : stacks) {
            sb.append(String.format(Locale.US, "%1$s : %2$s : %3$s [%4$d]\n",
                    se.getFileName(),
                    se.getClassName(),
                    se.getMethodName(),
                    se.getLineNumber()));
        }
        return sb.toString();
    }

    /**
     * Result reads "class | message | trace"; a null getMessage() appears as "null".
     */
    public static String throwableToString(Throwable throwable) {
        if (null == throwable) {
            throw new IllegalArgumentException("'throwable' cannot be null");
        }
        return String.format(Locale.US,
                "%s | %s | %s",
                throwable.getClass().getName(),
                throwable.getMessage(),
                stackTraceToString(throwable.getStackTrace()));
    }

    /*
     * Event logging implementation
     */


    public void debug(long areas, int eventCode) {
        // The overloads without a map pass null kvParams, so each event carries only its level,
        // areas and code.
        logEvent(Level.DEBUG, areas, eventCode, null);
    }

    public void info(long areas, int eventCode) {
        logEvent(Level.INFO, areas, eventCode, null);
    }

    public void verbose(long areas, int eventCode) {
        logEvent(Level.VERBOSE, areas, eventCode, null);
    }

    public void warn(long areas, int eventCode) {
        logEvent(Level.WARN, areas, eventCode, null);
    }

    public void error(long areas, int eventCode) {
        logEvent(Level.ERROR, areas, eventCode, null);
    }

    /**
     * The map is handed to LogMessage as given, with no copy here.
     */
    public void debug(long areas, int eventCode, Map<String, Object> kvParams) {
        logEvent(Level.DEBUG, areas, eventCode, kvParams);
    }

    public void info(long areas, int eventCode, Map<String, Object> kvParams) {
        logEvent(Level.INFO, areas, eventCode, kvParams);
    }

    public void verbose(long areas, int eventCode, Map<String, Object> kvParams) {
        logEvent(Level.VERBOSE, areas, eventCode, kvParams);
    }

    public void warn(long areas, int eventCode, Map<String, Object> kvParams) {
        logEvent(Level.WARN, areas, eventCode, kvParams);
    }

    public void error(long areas, int eventCode, Map<String, Object> kvParams) {
        logEvent(Level.ERROR, areas, eventCode, kvParams);
    }


    /*
     * Message logging implementation
     */

    public void debug(long areas, String message, Object... args) {
        // Message overloads leave the throwable null; the args are formatted only when there is at
        // least one.
        logMessage(Level.DEBUG, areas, null, message, args);
    }

    public void info(long areas, String message, Object... args) {
        logMessage(Level.INFO, areas, null, message, args);
    }

    public void verbose(long areas, String message, Object... args) {
        logMessage(Level.VERBOSE, areas, null, message, args);
    }

    public void warn(long areas, String message, Object... args) {
        logMessage(Level.WARN, areas, null, message, args);
    }

    /**
     * The throwable variants attach the exception to the LogMessage alongside the formatted text.
     */
    public void warn(long areas, Throwable throwable, String message, Object... args) {
        logMessage(Level.WARN, areas, throwable, message, args);
    }

    public void error(long areas, String message, Object... args) {
        logMessage(Level.ERROR, areas, null, message, args);
    }

    public void error(long areas, Throwable throwable, String message, Object... args) {
        logMessage(Level.ERROR, areas, throwable, message, args);
    }

    /*
     * Shorter names the callers use for the same messages
     */

    public void l(long areas, String message) {
        // Passes no args, so args.length is 0 and the text is logged literally; a '%' in it is
        // never treated as a format.
        logMessage(Level.INFO, areas, null, message);
    }

    /**
     * Both log and logFormatted behave exactly like info.
     */
    public void log(long areas, String message, Object... args) {
        logMessage(Level.INFO, areas, null, message, args);
    }

    public void logFormatted(long areas, String message, Object... args) {
        logMessage(Level.INFO, areas, null, message, args);
    }

    /**
     * logError and logException log at ERROR, matching error().
     */
    public void logError(long areas, String message, Object... args) {
        logMessage(Level.ERROR, areas, null, message, args);
    }

    public void logException(long areas, Throwable throwable, String message, Object... args) {
        logMessage(Level.ERROR, areas, throwable, message, args);
    }

    @NonNull
    @Override
    public LoggerConfig getLoggerConfig() {
        // The provider is asked every time. A null result becomes an anonymous config that reports
        // disabled, no areas and no levels, so that shouldLog always returns false.
        final LoggerConfig loggerConfig = configProvider.getLoggerConfig(TAG);
        return null != loggerConfig ? loggerConfig : new LoggerConfig() {

            @Override
            public boolean isLoggingEnabled() {
                return false;
            }

            @Override
            public boolean isAreaActive(final long areas) {
                return false;
            }

            @Override
            public boolean isLevelActive(final Level level) {
                return false;
            }
        };
    }

    public boolean isLevelActive(Level level) {
        // Uses the same fallback, so this is false when no configuration exists.
        return getLoggerConfig().isLevelActive(level);
    }

    public boolean shouldLog(Level logLevel, long areas) {

        boolean result = false;

        // A null level throws before any configuration is read.
        if (logLevel == null) {
            throw new IllegalArgumentException("'level' cannot be null");
        }

        // Gate checks run in order: enabled, then area, then level. Only after all three pass are
        // the appenders tried; the appenders' own level is not checked here.
        if (getLoggerConfig().isLoggingEnabled() &&
                getLoggerConfig().isAreaActive(areas) &&
                getLoggerConfig().isLevelActive(logLevel)) {

            // Stops at the first match. For example, if logcat is disabled but the remote appender
            // is enabled for the areas, the result is true.
            for (LogFilter appender : appenders) {
                if (appender.isEnabled2(configProvider)
                        && appender.isAreaActive2(areas, configProvider)) {
                    result = true;
                    break;
                }
            }
        }

        return result;
    }

    public final void logEvent(Level level, long areas, int eventCode, Map<String, Object> kvParams) {

        // Negative codes throw even when logging is off, because this check runs before shouldLog;
        // zero is accepted.
        if (eventCode < 0) {
            throw new IllegalArgumentException("'event' cannot be negative");
        }

        if (shouldLog(level, areas)) {
            // tag is the inherited logger name given at construction.
            final LogMessage message = new LogMessage(level, areas, eventCode, kvParams, tag);
            dispatch(message);
        }
    }

    public final void logMessage(Level level, long areas, Throwable throwable, String message, Object... args) {

        // A null message throws even when the message would be filtered out.
        if (message == null) {
            throw new IllegalArgumentException("'msg' cannot be null");
        }

        // Filtering runs before formatting, so dropped messages cost no String.format.
        if (shouldLog(level, areas)) {
            String messageToUse = message;
            if (args.length > 0) {
                // Locale.US fixes the decimal point, so ("Lat: %f", 1.5) gives "Lat: 1.500000" on
                // every device.
                messageToUse = String.format(Locale.US, message, args);
            }
            final LogMessage m = new LogMessage(level, areas, messageToUse, throwable, tag);
            dispatch(m);
        }
    }
}
