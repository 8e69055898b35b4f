package com.melmetro.logging.dev;

/**
 * The interface that all appenders must implement.
 */
interface Appender {
	public boolean isEnabled();
	public boolean isLevelActive(Level level);
	public boolean isAreaActive(long areas);
	public boolean shouldLog(Level level, long areas);
	/**
	 * Implementations decide for themselves whether to apply isEnabled() and shouldLog() before
	 * writing.
	 */
	public void log(Message message);
}
