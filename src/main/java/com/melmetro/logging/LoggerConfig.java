package com.melmetro.logging;

/**
 * Interface that serves as an adapter for the existing configuration management.
 * It is fetched every time a log attempt is fired.
 */
public interface LoggerConfig {
    /**
     * @return true if logging is enabled for this logger instance and false
     * otherwise.
     */
    boolean isLoggingEnabled();
    /**
     * @return true if supplied area is enabled for this logger instance and false
     * otherwise.
     */
    boolean isAreaActive(long area);
    /**
     * @return true if supplied level is enabled for this logger instance and false
     * otherwise.
     */
    boolean isLevelActive(Level level);
}
