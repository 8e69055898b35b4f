package com.melmetro.app.application;

import com.melmetro.logging.AppenderConfig;
import com.melmetro.logging.BaseLogFilter;
import com.melmetro.logging.ConfigurationProvider;
import com.melmetro.logging.Level;
import com.melmetro.logging.LogMessage;
import com.melmetro.logging.MessageFormatter;

/**
 * The log filter that passes the messages its configuration enables (the crash reporting area) to
 * the crash reporter as breadcrumbs, and their throwables as recorded exceptions.
 */
public class CrashlyticsAppender extends BaseLogFilter {
    public static final String TAG = CrashlyticsAppender.class.getName();

    @Override
    public AppenderConfig getSettings(ConfigurationProvider provider) {
        return provider.getAppenderConfig(TAG);
    }

    @Override
    public void log(LogMessage message, ConfigurationProvider provider) {
        if (message == null) {
            throw new IllegalArgumentException("'message' cannot be null");
        }
        Level level = message.getTypedParam(LogMessage.LEVEL_KEY, Level.class);
        Throwable throwable = message.getTypedParam(LogMessage.THROWABLE_KEY, Throwable.class);
        if (level == null) {
            return;
        }
        if (isEnabled2(provider)
                && isAreaActive2(message.getArea(), provider)
                && getSettings(provider).isLevelActive(level)
                && shouldLog2(message, provider)) {
            CrashlyticsLogger.log(MessageFormatter.format(message));
            if (throwable != null) {
                CrashlyticsLogger.recordException(throwable);
            }
        }
    }
}
