/*
 * Provides a process-wide logger that is created once through initialize and then reached through
 * getInstance. Each public level method (v, d, i, w, e) takes either a text message with optional
 * format arguments and throwable, or an integer event with optional string parameters. It checks
 * the configuration provider's global switch, asks the appenders whether the level and area would
 * be accepted, then builds one Message and hands it to every appender in array order. The query
 * methods apply the same global switch and report true as soon as any appender says yes, and two
 * static helpers render a throwable and its stack frames as text.
 */
package com.melmetro.logging.dev;

import android.content.Context;

import java.util.Locale;
import java.util.Map;

/**
 * Singleton logger that forwards messages to a LogCat appender and a remote appender.
 */
public class Logger {
    /**
     * Volatile so that a thread reading it outside the lock, in initialize or getInstance, sees a
     * fully constructed Logger.
     */
    private static volatile Logger Instance;
    private static final Object InstanceLock;
    private final Appender[] appenders;
    private final ConfigurationProvider configurationProvider;
    private final Context context;
    /**
     * Not final because setUserId replaces it; each Message copies the value that is current when
     * the message is created.
     */
    private String userId;

    /**
     * Only the first call creates the instance. Later calls still validate their arguments but
     * otherwise have no effect, so a different provider, context or user id passed later is
     * ignored. userId is not checked and may be null.
     */
    public static void initialize(ConfigurationProvider provider, Context context, String userId) {
        if (context == null) {
            throw new IllegalArgumentException("'context' cannot be null");
        }

        if (provider == null) {
            throw new IllegalArgumentException("'configurationProvider' cannot be null");
        }

        // Double-checked locking: the outer test avoids taking the lock once the instance exists,
        // and the inner test stops two threads that both saw null from each creating a Logger.
        if (Instance == null) {
            synchronized (InstanceLock) {
                if (Instance == null) {
                    Instance = new Logger(provider, context, userId);
                }
            }
        }
    }

    public static Logger getInstance() {
        if (Instance == null) {
            throw new IllegalStateException("Logger.initialize() must be called before using the Logger");
        }
        return Instance;
    }

    static {
        // Runs when the class loads, so the lock exists before any initialize call synchronizes on
        // it.
        Instance = null;
        InstanceLock = new Object();
    }

    private Logger(ConfigurationProvider provider, Context context, String userId) {
        this.userId = userId;
        // Keeps the application context rather than the caller's, so a short-lived context passed
        // in is not held by the singleton.
        this.context = context.getApplicationContext();
        this.configurationProvider = provider;
        appenders = new Appender[2];
        // The slot order fixes the order in which log delivers messages and in which the query
        // methods ask the appenders.
        appenders[0] = new LogCatAppender(true, Level.VERBOSE, Area.ALL.getValue());

        // The remote appender is set up with the application context before its shared instance is
        // fetched into slot 1.
        RemoteAppender.initialize(this.context, true, Level.VERBOSE, Area.ALL.getValue());
        appenders[1] = RemoteAppender.getInstance();

        RemoteAppenderMessageFormatter.initializeAdvertisingIdData(this.context);
    }

    /**
     * Affects only messages created after the call; messages that were already built keep the old
     * id.
     */
    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void v(long area, String message, Object... args) {
        log(Level.VERBOSE, area, null, message, args);
    }

    public void d(long area, String message, Object... args) {
        log(Level.DEBUG, area, null, message, args);
    }

    public void i(long area, String message, Object... args) {
        log(Level.INFO, area, null, message, args);
    }

    public void w(long area, String message, Object... args) {
        log(Level.WARN, area, null, message, args);
    }

    public void e(long area, String message, Object... args) {
        log(Level.ERROR, area, null, message, args);
    }

    public void v(long area, int event) {
        log(Level.VERBOSE, area, event, null);
    }

    public void d(long area, int event) {
        log(Level.DEBUG, area, event, null);
    }

    public void i(long area, int event) {
        log(Level.INFO, area, event, null);
    }

    public void w(long area, int event) {
        log(Level.WARN, area, event, null);
    }

    public void e(long area, int event) {
        log(Level.ERROR, area, event, null);
    }

    public void v(long area, int event, Map<String, String> params) {
        log(Level.VERBOSE, area, event, params);
    }

    public void d(long area, int event, Map<String, String> params) {
        log(Level.DEBUG, area, event, params);
    }

    public void i(long area, int event, Map<String, String> params) {
        log(Level.INFO, area, event, params);
    }

    public void w(long area, int event, Map<String, String> params) {
        log(Level.WARN, area, event, params);
    }

    public void e(long area, int event, Map<String, String> params) {
        log(Level.ERROR, area, event, params);
    }

    public void w(long area, Throwable throwable, String message, Object... args) {
        log(Level.WARN, area, throwable, message, args);
    }

    public void e(long area, Throwable throwable, String message, Object... args) {
        log(Level.ERROR, area, throwable, message, args);
    }

    private void log(Level level, long area, int event, Map<String, String> params) {
        // Argument errors are raised before the enabled check, so a negative event throws even
        // when logging is switched off.
        if (event < 0) {
            throw new IllegalArgumentException("'event' cannot be negative");
        }
        if (!this.configurationProvider.isLoggingEnabled()) {
            return;
        }
        // Delivery happens when at least one appender accepts this level and area. The Message
        // constructor then rejects an area of zero or less and any params key containing a period.
        if (shouldLog(level, area)) {
            log(new Message(level, area, event, params, this.userId));
        } else {
            return;
        }
    }

    private void log(Level level, long area, Throwable throwable, String message, Object... args) {
        if (message == null) {
            throw new IllegalArgumentException("'msg' cannot be null");
        }
        if (!this.configurationProvider.isLoggingEnabled()) {
            return;
        }
        if (shouldLog(level, area)) {
            // Formatting runs only when arguments were given, so an argument-free message
            // containing a percent sign passes through unchanged. With arguments, Locale.US keeps
            // number formatting independent of the device locale.
            String fullMsg = args.length > 0 ? String.format(Locale.US, message, args) : message;
            log(new Message(level, area, fullMsg, throwable, this.userId));
        } else {
            return;
        }
    }

    private void log(Message message) {
        // This loop does no per-appender filtering: every appender receives the message once
        // shouldLog has accepted it for any one appender.
        for (Appender appender : this.appenders) {
            appender.log(message);
        }
    }

    public boolean isLevelActive(Level level) {
        if (level == null) {
            throw new IllegalArgumentException("'level' cannot be null");
        } else if (!this.configurationProvider.isLoggingEnabled()) {
            return false;
        } else {
            // Returns true at the first appender that reports the level active; it is false when
            // logging is disabled or no appender reports it.
            for (int i = 0; i < this.appenders.length; i++) {
                if (this.appenders[i].isLevelActive(level)) {
                    return true;
                }
            }
            return false;
        }
    }

    /**
     * Unlike the other queries, there is no null check, since area is a primitive; only the global
     * switch and the appenders decide the answer.
     */
    public boolean isAreaActive(long area) {
        if (!this.configurationProvider.isLoggingEnabled()) {
            return false;
        }
        for (int i = 0; i < this.appenders.length; i++) {
            if (this.appenders[i].isAreaActive(area)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Serves as the gate before a Message is built. It is false whenever logging is disabled, and
     * otherwise true as soon as one appender would take this level and area.
     */
    public boolean shouldLog(Level level, long area) {
        if (level == null) {
            throw new IllegalArgumentException("'level' cannot be null");
        } else if (!this.configurationProvider.isLoggingEnabled()) {
            return false;
        } else {
            for (int i = 0; i < this.appenders.length; i++) {
                if (this.appenders[i].shouldLog(level, area)) {
                    return true;
                }
            }
            return false;
        }
    }

    public static String getThrowableDump(Throwable throwable) {
        if (throwable == null) {
            throw new IllegalArgumentException("'throwable' cannot be null");
        } else {
            // Joins the class name, message and frames with " | ". A throwable without a message
            // shows the text null in the middle, e.g. java.lang.IllegalStateException | null |
            // followed by the frame lines.
            return String.format(Locale.US, "%s | %s | %s", throwable.getClass().getName(), throwable.getMessage(), getStackTrace(throwable.getStackTrace()));
        }
    }

    public static String getStackTrace(StackTraceElement[] stacks) {
        if (stacks == null) {
            throw new IllegalArgumentException("'stacks' cannot be null");
        } else {
            StringBuffer stackTrace = new StringBuffer();
            for (int i = 0; i < stacks.length; i++) {
                // Writes one newline-terminated line per frame, e.g. Foo.java : com.example.Foo :
                // run [42]. An empty array yields an empty string.
                stackTrace.append(String.format(Locale.US, "%1$s : %2$s : %3$s [%4$d]\n", stacks[i].getFileName(), stacks[i].getClassName(), stacks[i].getMethodName(), Integer.valueOf(stacks[i].getLineNumber())));
            }
            return stackTrace.toString();
        }
    }
}
