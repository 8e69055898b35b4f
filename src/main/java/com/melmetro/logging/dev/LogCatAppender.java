package com.melmetro.logging.dev;

import android.util.Log;

import java.util.Locale;

/**
 * Sends logging requests to LogCat.
 */
class LogCatAppender extends AppenderBase {

	private static final String LogCatLogTag = "MELMETRO";
	
	/**
	 * LogCat appender constructor
	 * @param enabled True to enable this appender otherwise false.
	 * @param level The maximum log level for which this appender will respond.
	 * @param areas A bit mask of areas for which this appender will respond.
	 */
	public LogCatAppender(boolean enabled, Level level, long areas) {
		super(enabled, level, areas);
	}
	
	/**
	 * Sends the supplied logging request to LogCat. Prior to sending the message to 
	 * LogCat the properties of the specified Message object will be evaluated against
	 * the configuration of this Appender to determine if LogCat logging is considered
	 * active. If it is not active, the logging request will be ignored.
	 * @param message The logging request to be passed to this Appender.
	 */
	@Override
	public void log(Message message) {
		if (message == null)
			throw new IllegalArgumentException("'message' cannot be null");
		
		// Checking isEnabled first means a disabled appender never formats a message.
		if (!isEnabled())
			return;
		
		if (!shouldLog(message.getLevel(), message.getAreas())) 
			return;
		
		// The text is formatted once, before the switch, and is reused for every level.
		String text = LogCatMessageFormatter.formatMessage(message);
		switch (message.getLevel()) {
			case VERBOSE: {
				if (message.getThrowable() == null) {
					Log.v(LogCatAppender.LogCatLogTag, text);
				} else {
					Log.v(LogCatAppender.LogCatLogTag, text, message.getThrowable());
				}
				break;
			}
			case DEBUG: {
				if (message.getThrowable() == null) {
					Log.d(LogCatAppender.LogCatLogTag, text);
				} else {
					Log.d(LogCatAppender.LogCatLogTag, text, message.getThrowable());
				}
				break;
			}
			case INFO: {
				if (message.getThrowable() == null) {
					Log.i(LogCatAppender.LogCatLogTag, text);
				} else {
					Log.i(LogCatAppender.LogCatLogTag, text, message.getThrowable());
				}
				break;
			}
			case WARN: {
				if (message.getThrowable() == null) {
					Log.w(LogCatAppender.LogCatLogTag, text);
				} else {
					Log.w(LogCatAppender.LogCatLogTag, text, message.getThrowable());
				}
				break;
			}
			case ERROR: {
				if (message.getThrowable() == null) {
					Log.e(LogCatAppender.LogCatLogTag, text);
				} else {
					Log.e(LogCatAppender.LogCatLogTag, text, message.getThrowable());
				}
				break;
			}
			default: {
				// With "%1$$" the level name is not inserted into the text, and Formatter rejects
				// it at run time, so the exception thrown here is not the IllegalArgumentException
				// built here.
				throw new IllegalArgumentException(
						String.format(Locale.US
								, "Unsupported log level [level:%1$$]"
								, message.getLevel().name()));
			}
		}
	}
}
