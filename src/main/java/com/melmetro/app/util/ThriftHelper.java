/*
 * Unboxes nullable Long and Integer values, returning the given default on null. For example,
 * getInt(null, -1) returns -1.
 */
package com.melmetro.app.util;

public class ThriftHelper {

	public static long getLong(Long num, long defaultValue) {
		if (num != null) {
			return num.longValue();
		} else {
			return defaultValue;
		}
	}
	
	public static int getInt(Integer num, int defaultValue) {
		if (num != null) {
			return num.intValue();
		} else {
			return defaultValue;
		}
	}
}
