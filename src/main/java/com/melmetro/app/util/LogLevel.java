/*
 * Maps integer codes 0 to 3 to log levels. valueOf(int) returns DEBUG for any unmatched code, such
 * as 7.
 */
package com.melmetro.app.util;

enum LogLevel {
	INFO(0), 
	WARN(1),
	DEBUG(2), 
	ERROR(3);
	private int level; 
	LogLevel(int level) {
		this.level = level;
	}
	public static LogLevel valueOf(int level) {

		LogLevel foundType = LogLevel.DEBUG;
		for (LogLevel type: LogLevel.values()) {
			if (type.level == level) {
				foundType = type;
				break;
			}
		}
		return foundType;
	}
}
