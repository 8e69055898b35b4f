package com.melmetro.logging.dev;

/**
 * Interface for providing a logging configuration.
 */
public interface ConfigurationProvider {
	/**
     * Determines if logging is enabled or disabled.
     * @return Return true if logging is enabled otherwise false.
     */
    public boolean isLoggingEnabled();
}
