package com.melmetro.logging;

/**
 * The interface to provide the logging configuration.
 */
public interface ConfigurationProvider {

    /** Determine if SKLogger only dev logging is disabled. */
    boolean isSKLoggerOnlyDevloggingDisabled();

    /** Determine if SKLogger dev logging is disabled. */
    boolean isSKLoggerDevloggingDisabled();

    /**
     * Obtain the specified {@link LoggerConfig}.
     *
     * @param loggerName the specific logger to filter by
     * @return the {@link LoggerConfig} associated with the given loggerName or null if none is found
     */
    LoggerConfig getLoggerConfig(String loggerName);

    /**
     * Obtain the specified {@link AppenderConfig}.
     *
     * @param appenderName the specific appender to filter by
     * @return the {@link AppenderConfig} associated with the given appenderName or null if none is found
     */
    AppenderConfig getAppenderConfig(String appenderName);
}
