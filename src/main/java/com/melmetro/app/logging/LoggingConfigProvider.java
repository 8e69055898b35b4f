/*
 * Supplies the appender and logger filters that the logging library looks up by tag. The
 * constructor fills fixed defaults, then queues LiveConfigLoader on a one-thread worker to add
 * configs from a bundled JSON resource. Later, requestLoggingConfigs fetches server configs, and
 * their handler replaces the Braze appender entry. Reads and writes of appenderConfigs go through
 * LOCK because the worker and response threads write it while callers read it. Tags with no entry
 * fall back to disabled default configs.
 */
package com.melmetro.app.logging;

import android.content.Context;
import android.content.res.Resources;
import android.os.Looper;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.melmetro.app.R;
import com.melmetro.app.application.AppConfig;
import com.melmetro.app.application.CrashlyticsAppender;
import com.melmetro.app.fetchers.api.IAPIObject;
import com.melmetro.app.fetchers.api.SKAPIRetrofit;
import com.melmetro.app.fetchers.api.skapi.GetLoggingConfigsRequest;
import com.melmetro.app.fetchers.api.skapi.GetLoggingConfigsResponse;
import com.melmetro.app.fetchers.api.skapi.LogConfig;
import com.melmetro.app.util.GsonUtils;
import com.melmetro.app.util.NotificationCenter;
import com.melmetro.logging.AppenderConfig;
import com.melmetro.logging.Area;
import com.melmetro.logging.ConfigurationProvider;
import com.melmetro.logging.DiagnosticLogger;
import com.melmetro.logging.EventLogger;
import com.melmetro.logging.Level;
import com.melmetro.logging.LogcatAppender;
import com.melmetro.logging.LoggerConfig;
import com.melmetro.logging.RemoteAppender;

import app.api.FetchResultListener;
import network.ApiResponse2;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Provides logging configurations for Appenders
 */
public class LoggingConfigProvider implements ConfigurationProvider, FetchResultListener {

    public static final String TAG = "l";

    //Lock for accessing logging config maps
    public static final Object LOCK = new Object();

    //Worker thread to initialize resources and response handlers
    public static final ThreadPoolExecutor EXECUTOR = new ThreadPoolExecutor(1, 1, 0, TimeUnit.SECONDS, new LinkedBlockingDeque<Runnable>());

    //Map of logging configurations
    public Map<String, AppenderConfig> appenderConfigs;
    /**
     * The shown code writes this map only in the constructor, which is why getLoggerConfig reads
     * it without LOCK.
     */
    public Map<String, LoggerConfig> loggerConfigs;

    //Key names used by the live config reads
    public final Map<Integer, String> keyNames;

    //Default Configurations
    public final AppenderConfig defaultAppenderConfig;
    /**
     * Both defaults come from no-argument constructors and so report disabled for any tag with no
     * entry.
     */
    public final LoggerConfig   defaultLoggerConfig;

    public final Context context;
    public final NotificationCenter notificationCenter;

    public LoggingConfigProvider(Context context, NotificationCenter notificationCenter) {

        // Keeps the application context rather than the caller's, since the provider outlives any
        // single screen.
        this.context = context.getApplicationContext();
        this.notificationCenter = notificationCenter;

        keyNames = new HashMap<>();
        // Only live-config type 2 has a name here, so only that JSON entry maps to an appender
        // tag.
        keyNames.put(2, BrazeAppender.APPENDER_TAG);
        appenderConfigs = new HashMap<>();
        loggerConfigs = new HashMap<>();

        defaultAppenderConfig = new LevelAreaAppenderConfig();
        defaultLoggerConfig   = new AreaLevelLoggerConfig();

        Area all = Area.ALL;
        Level level = Level.VERBOSE;

        // Disable the DiagnosticLogger by default
        LoggerConfig diagConfig = new NoOpLogFilter(false, all.getValue(), level);
        LoggerConfig eventLoggerConfig = new AreaLevelLoggerConfig(true, all.getValue(), level);

        loggerConfigs.put(DiagnosticLogger.TAG, diagConfig);
        loggerConfigs.put(EventLogger.LOGGER_NAME, eventLoggerConfig);

        // Crashlytics accepts only areas overlapping CRASHLYTICS, while logcat and remote accept
        // all areas at VERBOSE.
        LevelAreaAppenderConfig crashLGlytics = new LevelAreaAppenderConfig(true, Area.CRASHLYTICS.getValue(), level);
        LevelAreaAppenderConfig remoteAppender = new LevelAreaAppenderConfig(true, all.getValue(), level);
        LevelAreaAppenderConfig logCatAppender = new LevelAreaAppenderConfig(true, all.getValue(), level);

        synchronized (LOCK) {
            appenderConfigs.put(CrashlyticsAppender.TAG, crashLGlytics);
            appenderConfigs.put(LogcatAppender.LOGCAT_APPENDER_NAME, logCatAppender);
            appenderConfigs.put(RemoteAppender.CLASS_NAME, remoteAppender);
        }

        LiveConfigLoader preLoader = new LiveConfigLoader();
        // Submitting returns at once; the single-thread EXECUTOR runs tasks in submission order,
        // so this loader precedes any response handler queued there later.
        EXECUTOR.submit(preLoader);
    }

    /**
     * Pre-load the live configs from the raw resource
     */
    public class LiveConfigLoader implements Callable<Boolean> {
        public LiveConfigLoader() {}

        @Override
        public Boolean call() {

            String json = null;

            //Read the raw json
            try {
                Resources res = context.getResources();
                InputStream in_s = res.openRawResource(R.raw.logging_live_configs);

                byte[] b = new byte[in_s.available()];
                in_s.read(b);
                in_s.close();

                json = new String(b, StandardCharsets.UTF_8);

            } catch (IOException e) {
                // After a read failure json stays null, parsing below then throws, the catch
                // swallows it, and only the constructor defaults remain.
                e.printStackTrace();
            }

            try {
                //Parse the json into the appropriate log config
                JsonElement jelement = GsonUtils.gson.fromJson(json, JsonElement.class);
                JsonObject jobject = jelement.getAsJsonObject();

                Set<Map.Entry<String, JsonElement>> entrySet = jobject.entrySet();
                for(Map.Entry<String,JsonElement> entry : entrySet){

                    // Each top-level key must be an integer type id; a non-numeric key throws and
                    // ends the loop, keeping entries added before it.
                    Integer type = Integer.valueOf(entry.getKey());
                    LogConfig logConfig = GsonUtils.gson.fromJson(entry.getValue(), LogConfig.class);
                    LogConfigFilter configFilter = new LogConfigFilter(true, Area.ALL.getValue(), logConfig);

                    synchronized (LOCK) {
                        // Added only if the tag has no config yet, so a server config stored
                        // earlier by handleConfigResponse is not overwritten.
                        if (appenderConfigs.get(keyNames.get(type)) == null) {
                            appenderConfigs.put(keyNames.get(type), configFilter);
                        }
                    }
                }

            } catch (Exception e) {
                //Failure to parse json . . . no-op
            }

            return true;
        }
    }

    /**
     * Request logging configurations from the server.
     */
    public void requestLoggingConfigs() {
        GetLoggingConfigsRequest request = new GetLoggingConfigsRequest();
        SKAPIRetrofit.getLoggingConfigs(request, this);
    }

    @Override
    public void onResponse(final IAPIObject retrofitEntity, final ApiResponse2 dataResponse) {
        // Off the main thread the response is handled inline; on the main thread it is queued on
        // EXECUTOR behind a pending LiveConfigLoader, so the server config then overwrites the
        // bundled one.
        if (Looper.getMainLooper().getThread() != Thread.currentThread()) {
            handleConfigResponse(dataResponse);
        } else {
            //Execute the handler on a background thread.
            EXECUTOR.execute(new Runnable() {
                @Override
                public void run() {
                    handleConfigResponse(dataResponse);
                }
            });
        }
    }

    /**
     * Update the appender configuration for Appboy with the new config
     */
    public final void handleConfigResponse(ApiResponse2 dataResponse) {
        if (dataResponse != null) {
            // A null response or any other payload type leaves the configs unchanged.
            if (dataResponse.data instanceof GetLoggingConfigsResponse) {

                GetLoggingConfigsResponse configsResponse = (GetLoggingConfigsResponse) dataResponse.data;

                String logger = BrazeAppender.APPENDER_TAG;
                AppenderConfig appboyFilter = new LogConfigFilter(true, Area.ALL.getValue(), configsResponse.appboyLogConfig);
                AppenderConfig branchFilter = new LogConfigFilter(true, Area.ALL.getValue(), configsResponse.branchLogConfig);

                synchronized (LOCK) {
                    // Unlike the loader, this put replaces whatever the Braze tag holds, so the
                    // server config wins whichever of the two runs first.
                    appenderConfigs.put(logger, appboyFilter);
                }
            }
        }
    }

    /**
     * A failed request leaves the bundled or default configs in place.
     */
    @Override
    public void onFailure(IAPIObject retrofitEntity, ApiResponse2 dataResponse) {
        //no-op
    }

    @Override
    public AppenderConfig getAppenderConfig(String tag) {
        // Read under LOCK; an unknown tag falls back to the disabled default config.
        synchronized (LOCK) {
            if (appenderConfigs.containsKey(tag)) {
                return appenderConfigs.get(tag);
            } else {
                return this.defaultAppenderConfig;
            }
        }
    }

    @Override
    public LoggerConfig getLoggerConfig(String loggerTag) {
        if (loggerConfigs.containsKey(loggerTag)) {
            return loggerConfigs.get(loggerTag);
        } else {
            return this.defaultLoggerConfig;
        }
    }

    @Override
    public boolean isSKLoggerDevloggingDisabled() {
        // With no current AppConfig, both checks report dev logging as disabled.
        return AppConfig.getCurrent() == null || AppConfig.getCurrent().skloggerDevloggingDisabled;
    }

    @Override
    public boolean isSKLoggerOnlyDevloggingDisabled() {
        return AppConfig.getCurrent()== null || AppConfig.getCurrent().skloggerOnlyDevloggingDisabled;
    }
}
