/*
 * Holds the process-wide logging singleton: initialize sets up DiagnosticLogger and creates the
 * EventLogger once, and getInstance returns that instance afterwards. initialize has to run first;
 * getInstance throws until it has.
 */
package com.melmetro.logging;

import android.content.Context;

public class LoggerManager  {
    public static final Object INSTANCE_LOCK = new Object();
    /**
     * Volatile so that the double-checked creation in initialize publishes a fully built instance
     * to other threads.
     */
    public static volatile LoggerManager instance;
    public final EventLogger eventLogger;

    public LoggerManager(ConfigurationProvider provider, Context context, String tag) {
        DiagnosticLogger.initialize(provider, context, tag);
        eventLogger = new EventLogger(provider, context, tag);
    }
    public static LoggerManager getInstance() {
        if (instance == null) {
            throw new IllegalStateException("LoggerManager.initialize() must be called before " +
                    "using the LoggerManager.");
        }
        return instance;
    }

    /**
     * Initializes the LoggerManager instance with the supplied configurationProvider. The
     * instance has to be initialized before it can be used inside of application.
     */
    public static void initialize(ConfigurationProvider provider, Context context, String tag) {
        // A call after creation throws here, but two concurrent first calls can both pass this
        // check, and the second then returns silently at the inner check.
        if (LoggerManager.instance != null) {
            throw new IllegalStateException("'LoggerManager' has already been initialized.");
        }
        if (provider == null) {
            throw new IllegalArgumentException("'configurationProvider' should not be null");
        }
        if (context == null) {
            throw new IllegalArgumentException("'context' should not be null");
        }
        // Only the application context is kept, so the singleton does not hold a reference to an
        // activity.
        Context appContext = context.getApplicationContext();
        if (LoggerManager.instance == null) {
            synchronized (LoggerManager.INSTANCE_LOCK) {
                if (LoggerManager.instance == null) {
                    LoggerManager.instance = new LoggerManager(provider, appContext, tag);
                }
            }
        }
    }

    public static boolean isInitialized() {
        synchronized (INSTANCE_LOCK) {
            return LoggerManager.instance != null;
        }
    }

    public DiagnosticLogger getHelper() {
        return DiagnosticLogger.getInstance();
    }

    public EventLogger getEventLogger() {
        return eventLogger;
    }
}
