/*
 * Checks whether a string is shaped like an email address, using one regular expression compiled
 * once and shared by all calls.
 */
package com.melmetro.app.validators;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class EmailValidator {
	
	private static final String EMAIL_PATTERN = 
			"^[A-Za-z0-9.%+\\-_]+@([a-zA-Z0-9-]+\\.)+[A-Za-z]{2,4}$";

	private static final Pattern pattern = Pattern.compile(EMAIL_PATTERN);
	
	private static Matcher matcher;

	public static boolean isValid(String emailAddress) {
		Matcher matcher = pattern.matcher(emailAddress);
		return matcher.matches();
	}
}
