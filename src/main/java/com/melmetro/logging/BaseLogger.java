package com.melmetro.logging;

import android.content.Context;
import android.util.Log;

import androidx.annotation.NonNull;

import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * Abstract base class for all classes that are carrying the responsibility
 * of providing a way in which {@link LogMessage} will be processed and delivered
 * to the appropriate set of appenders. The concrete sub classes should define
 * their own levels/areas that they care about and should do the filtering very
 * close to the source to increase the performance as well as decrease the
 * amount of objects that were never recorded but still spent CPU cycles for
 * their creation.
 */
public abstract class BaseLogger {

    public final Context context;
    public ConfigurationProvider configProvider;
    public String tag;
    public final ConcurrentLinkedQueue<LogFilter> appenders;
    public final Object lock;

    public BaseLogger(ConfigurationProvider provider, Context context, String tag) {
        this.appenders = new ConcurrentLinkedQueue<LogFilter>();
        this.lock = new Object();
        this.configProvider = provider;
        // Only the application context is kept, so the logger does not hold an Activity alive; a
        // null context throws here.
        this.context = context.getApplicationContext();
        this.tag = tag;
    }

    @NonNull
    public abstract LoggerConfig getLoggerConfig();

    /**
     * Checks that the {@link com.melmetro.logging.LogFilter} instance has not
     * been added to the current logger.
     */
    public final boolean isUniqueAppender(LogFilter appender) {
        // Two appenders count as the same when they share a concrete class, so a second
        // MemoryAppender is rejected even if it is a different instance.
        for (LogFilter currentLogFilter : this.appenders) {
            Log.e("====","existingAppender.getClass() : " + currentLogFilter.getClass());
            Log.e("====","appender.getClass() : " + appender.getClass());
            if (currentLogFilter.getClass() == appender.getClass()) {
                return false;
            }
        }
        return true;
    }


    /**
     * @return true if the supplied area is enabled by the configuration and
     * false otherwise.
     */
    public boolean isAreaEnabled(long area) {

        // The logger config is fetched on every call, so configuration changes take effect on the
        // next event.
        LoggerConfig loggerConfig = getLoggerConfig();
        if (loggerConfig.isAreaActive(area)) {
            // At least one appender must also accept the area; with no appenders this is always
            // false.
            for (LogFilter appender : this.appenders) {
                if (appender.isAreaActive2(area, configProvider)) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Passes supplied {@link com.melmetro.logging.LogMessage} to all appenders.
     * Each appender has to make a decision of whether message should be
     * logged.
     */
    public void dispatch(LogMessage message) {
        // The queue iterator tolerates concurrent addAppender calls, so dispatch needs no lock.
        for (LogFilter appender : this.appenders) {
            appender.log(message, configProvider);
        }
    }

    /**
     * Add an {@link com.melmetro.logging.LogFilter} instance. Each appender has
     * to be unique in order to be accepted by the logger.
     */
    public void addAppender(LogFilter appender) {
        if (appender == null) {
            throw new IllegalArgumentException("'appender' cannot be null");
        }
        // The lock makes the uniqueness check and the add one step, so two threads cannot both add
        // the same appender class.
        synchronized (lock) {
            if (isUniqueAppender(appender)) {
                this.appenders.add(appender);
            }
        }
    }

    public void setTag(String tag){
        this.tag = tag;
    }

}
