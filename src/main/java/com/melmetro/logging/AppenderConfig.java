package com.melmetro.logging;

/**
 * The interface to access 'filter' operation on a given Appender.
 */
public interface AppenderConfig {

    /**
     * Determines if the 'areas' match the active logging areas or not.
     *
     * @param areas the areas to check
     * @return true if the areas match active logging areas, false otherwise
     */
    boolean isAreaActive(long areas);

    /**
     * Determines if the 'level' match the active logging level or not.
     *
     * @param level the level to check
     * @return true if the level match the active logging level, false otherwise
     */
    boolean isLevelActive(Level level);

    /** Determine if this appender is enabled or not. */
    boolean isEnabled();

    /**
     * Determines if the {@link LogMessage} should be logged or not.
     *
     * @param message the message to evaluate
     * @return true if the event should be logged, false otherwise
     */
    boolean shouldLog(LogMessage message);
}
