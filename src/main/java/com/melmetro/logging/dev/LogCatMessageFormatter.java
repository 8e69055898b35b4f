package com.melmetro.logging.dev;

import android.text.TextUtils;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * A class to provide message formatting services to LogCat appender objects.
 */
final class LogCatMessageFormatter {

	/**
	 * SimpleDateFormat is not thread-safe, and this one instance is shared by every caller, so it
	 * is used under its own lock. "HH" is a 24-hour clock.
	 */
	private static final SimpleDateFormat DateFormatter = new SimpleDateFormat("MM-dd HH:mm:ss.S");
	
	private LogCatMessageFormatter() {
		// No construction. Static class only.
	}
	
	/**
	 * Generates a text representation of the supplied log message and returns it. A log message
	 * has the following characteristics regarding its output:
	 * 1.) The output string begins with a text representation of the Message timestamp as reflected
	 * by the Message.getTimestamp() method, followed by the pipe delimited areas.
	 * 2.) If the Message.getEvent() property is 0 or greater, it is included in the log output otherwise
	 * it will be omitted.
	 * 3.) If the Message.getText() property is not null or an empty string, it is included in the log 
	 * output otherwise it will be omitted.
	 * 4.) If the Message.getUserId() property is not null or an empty string, it is included in the 
	 * log output otherwise it is omitted.
	 * 5.) The Message.getThreadId() property is always included in the log output.
	 * 6.) If the Message.getClassName() property is not null or an empty string, it is included along
	 * with the line number.
	 * 7.) The parameters returned by the Message.getParams() method are included in the log output in 
	 * the form of: [name=value name2=value ] with a space after each name/value pair.
	 * @param message The Message object for with to build the log message.
	 * @return A formatted log message is returned.
	 */
	public static String formatMessage(Message message) {
		if (message == null) 
			throw new IllegalArgumentException("'message' cannot be null");
		
		StringBuilder buffer;
		synchronized (DateFormatter) {
			buffer = new StringBuilder(DateFormatter.format(new Date(message.getTimestamp())));
		}
		
		// The areas are always written between pipes, so a mask that names no area produces "||".
		buffer.append(" |");
		buffer.append(Area.toString(message.getAreas()));
		buffer.append("|");
		
		// Build the Message event
		if (message.getEvent() >= 0)
			buffer.append(" EVENT:")
				.append(message.getEvent());
		
		// Build the Message user text
		if (!TextUtils.isEmpty(message.getText()))
			buffer.append(" TEXT:")
				.append(message.getText());

		// Build the user id
		if (!TextUtils.isEmpty(message.getUserId()))
			buffer.append(" USER_ID:")
				.append(message.getUserId());

		// Thread id
		buffer.append(" THREAD_ID:")
			.append(message.getThreadId());
		
		// Class Name and line number
		if (!TextUtils.isEmpty(message.getClassName()))
			buffer.append(" CLASS:")
				.append(message.getClassName())
				.append(":")
				.append(message.getLineNumber());

		// Append the additional information if any
		if ((message.getParams() != null) && (message.getParams().size() > 0)) {
			buffer.append(" [");
			for (String param : message.getParams().keySet()) {
				// Entries appear in whatever order the map returns its keys, and a trailing space
				// comes before the closing bracket.
				buffer.append(param).append("=").append(message.getParams().get(param)).append(" ");
			}
			buffer.append("]");
		}

		return buffer.toString();
	}
}
