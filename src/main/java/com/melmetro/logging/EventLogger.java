/*
 * Turns event calls into LogMessage objects and passes them to the appenders inherited from
 * BaseLogger, either on a shared background executor or on the caller's thread. Both entry points
 * first ask isAreaEnabled, which checks getLoggerConfig and then the appenders, so no message is
 * built for a disabled area. The screen name becomes the message's user id, and no level is set.
 */
package com.melmetro.logging;

import android.content.Context;

import androidx.annotation.NonNull;

import androidx.annotation.Nullable;

import com.melmetro.app.util.StringUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Log entry point for event logging. Events are only dispatched for areas that
 * are enabled by the logger configuration and by at least one appender.
 */
public class EventLogger extends BaseLogger {
    /**
     * Key passed to the configuration provider to fetch this logger's LoggerConfig.
     */
    public static final String LOGGER_NAME = "com.melmetro.logging.f";

    public static final String EVENT_TYPE_KEY = "event_type";
    public static final String SCREEN_KEY = "screen";
    public static final String ACTION_KEY = "action";
    public static final String ELEMENT_KEY = "element";
    //Key to store a reference the affected record.
    public static final String RECORD_ID_KEY = "record_id";

    /**
     * Shared by every EventLogger instance; submitted tasks wait in an unbounded deque until a
     * worker thread takes them.
     */
    public static final ThreadPoolExecutor EXECUTOR;
    static {
        EXECUTOR = new ThreadPoolExecutor(1, 5, 0, TimeUnit.SECONDS, new LinkedBlockingDeque<Runnable>());
    }
    /**
     * Async dispatch loggable event.
     */
    public void logEventTypeAsync(long area, @Nullable String screenName, Integer eventCode, @Nullable Map<String, Object> params) {
        // Null, zero and negative codes are dropped silently: eventCode 0 returns without checking
        // the area, while 7 continues.
        if (eventCode != null && eventCode > 0) {
            if (isAreaEnabled(area)) {
                if (params == null) {
                    params = new HashMap<String, Object>();
                }
                // Fall back to the logger tag when no screen name is given.
                if (StringUtils.isEmpty(screenName)) {
                    screenName = tag;
                }
                // When the caller passed a map, that map is changed here; the LogMessage
                // constructor copies it, so later edits to it do not reach the queued message.
                params.put(EVENT_TYPE_KEY, eventCode);
                // An area of zero or less makes this constructor throw on the calling thread,
                // before anything is queued.
                final LogMessage message = new LogMessage(area, params, screenName);
                EXECUTOR.execute(new Runnable() {
                    @Override
                    public void run() {
                        dispatch(message);
                    }
                });
            }
        }
    }
    /**
     * Dispatch loggable event.
     */
    public void logScreenAction(long area, @Nullable String screenName, @Nullable Integer screenEvent,
                                @Nullable Integer actionElementEvent,
                                @Nullable Integer actionEvent, @Nullable Map<String, Object> params) {
        // At least one of the three codes must be set; unlike the async path, the codes are not
        // checked for being positive.
        if (screenEvent == null && actionElementEvent == null && actionEvent == null) {
            return;
        }
        if (isAreaEnabled(area)) {
            if (params == null) {
                params = new HashMap<String, Object>();
            }
            if (StringUtils.isEmpty(screenName)) {
                screenName = tag;
            }
            // Null codes are still stored, so the message map always holds all three keys.
            params.put(SCREEN_KEY, screenEvent);
            params.put(ELEMENT_KEY, actionElementEvent);
            params.put(ACTION_KEY, actionEvent);

            // Runs synchronously, so the appenders do their work on the caller's thread.
            dispatch(new LogMessage(area, params, screenName));
        }
    }

    public EventLogger(ConfigurationProvider provider, Context context, String tag) {
        super(provider, context, tag);
    }

    @NonNull
    @Override
    public LoggerConfig getLoggerConfig() {
        // With no config registered, the fallback below disables everything, so isAreaEnabled
        // returns false and both log methods do nothing.
        LoggerConfig config = this.configProvider.getLoggerConfig(LOGGER_NAME);
        if (config == null) {
            config = new LoggerConfig() {
                @Override
                public boolean isLoggingEnabled() {
                    return false;
                }

                @Override
                public boolean isAreaActive(long area) {
                    return false;
                }

                @Override
                public boolean isLevelActive(Level level) {
                    return false;
                }
            };
        }
        return config;
    }
}
