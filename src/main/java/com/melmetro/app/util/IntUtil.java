package com.melmetro.app.util;

/** Whole-number checks on texts. */
public class IntUtil {

	/** Whether the text is a whole number that Integer.parseInt accepts (null gives false). */
	public static boolean isInteger(String value) {
		if (value == null) {
			return false;
		}
		try {
			Integer.parseInt(value);
			return true;
		} catch (NumberFormatException e) {
			return false;
		}
	}
}
