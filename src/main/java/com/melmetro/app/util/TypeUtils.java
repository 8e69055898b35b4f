package com.melmetro.app.util;

import java.util.Collection;
import java.util.Map;

/**
 * Null-safe checks and conversions for the boxed values and strings that API responses, the
 * config and screen params carry: a missing value counts as false, empty or zero.
 */
public final class TypeUtils {

	private TypeUtils() {
	}

	////////////////////////////////////////////////////////////////////////////////
	// Booleans
	////////////////////////////////////////////////////////////////////////////////

	/** True only for a non-null TRUE. */
	public static boolean isTrue(Boolean value) {
		return value != null && value;
	}

	/** True for a param given as "true" (any case) or "1". */
	public static boolean isTrue(String value) {
		return value != null && ("1".equals(value.trim()) || Boolean.parseBoolean(value.trim()));
	}

	public static boolean parseBoolean(String value) {
		return isTrue(value);
	}

	public static boolean toBoolean(Boolean value) {
		return toBoolean(value, false);
	}

	public static boolean toBoolean(Boolean value, boolean defaultValue) {
		return value != null ? value : defaultValue;
	}

	public static boolean toBoolean(String value) {
		return isTrue(value);
	}

	public static boolean toBoolean(String value, boolean defaultValue) {
		return value != null ? isTrue(value) : defaultValue;
	}

	////////////////////////////////////////////////////////////////////////////////
	// Strings and collections
	////////////////////////////////////////////////////////////////////////////////

	public static boolean isEmpty(CharSequence value) {
		return value == null || value.length() == 0;
	}

	public static boolean isEmpty(Collection<?> value) {
		return value == null || value.isEmpty();
	}

	public static boolean isEmptyString(CharSequence value) {
		return isEmpty(value);
	}

	public static boolean isNullOrEmpty(CharSequence value) {
		return isEmpty(value);
	}

	public static boolean isNullOrEmpty(Collection<?> value) {
		return value == null || value.isEmpty();
	}

	public static boolean isNullOrEmpty(Map<?, ?> value) {
		return value == null || value.isEmpty();
	}

	/** True for null or text made only of white space. */
	public static boolean isBlank(CharSequence value) {
		return value == null || value.toString().trim().isEmpty();
	}

	public static boolean isBlankText(CharSequence value) {
		return isBlank(value);
	}

	////////////////////////////////////////////////////////////////////////////////
	// Presence and numbers
	////////////////////////////////////////////////////////////////////////////////

	public static boolean hasValue(Object value) {
		return value != null;
	}

	public static boolean isNotNull(Object value) {
		return value != null;
	}

	public static boolean isNonNull(Object value) {
		return value != null;
	}

	public static boolean isPresent(Object value) {
		return value != null;
	}

	public static boolean isSet(Object value) {
		return value != null;
	}

	public static boolean isPositive(Number value) {
		return value != null && value.doubleValue() > 0;
	}

	public static boolean isNonZero(Number value) {
		return value != null && value.doubleValue() != 0;
	}

	/** A count, height or kick amount is valid when it is given and above zero. */
	public static boolean isValid(Number value) {
		return isPositive(value);
	}

	public static boolean isValidInt(Integer value) {
		return isPositive(value);
	}

	public static boolean isValidLong(Long value) {
		return isPositive(value);
	}

	public static boolean isValidKickAmount(Number value) {
		return isPositive(value);
	}

	////////////////////////////////////////////////////////////////////////////////
	// Conversions
	////////////////////////////////////////////////////////////////////////////////

	/** The value as an int: numbers are narrowed, strings parsed; anything else gives 0. */
	public static int toInt(Object value) {
		return toInt(value, 0);
	}

	public static int toInt(Object value, int defaultValue) {
		if (value instanceof Number) {
			return ((Number) value).intValue();
		}
		if (value instanceof CharSequence) {
			try {
				return Integer.parseInt(value.toString().trim());
			} catch (NumberFormatException e) {
				return defaultValue;
			}
		}
		return defaultValue;
	}

	public static int toInteger(Object value) {
		return toInt(value, 0);
	}

	public static int toInteger(Object value, int defaultValue) {
		return toInt(value, defaultValue);
	}

	/** The value's string form, or null for null. */
	public static String toString(Object value) {
		return value == null ? null : String.valueOf(value);
	}

	public static String toStringValue(Object value) {
		return toString(value);
	}

	/** Headers that TileUtils.groupTilesByHeader wraps carry the visual guided swipe widget type (4006). */
	public static boolean isWidgetCategorizationEnabled(Integer widgetType) {
		return widgetType != null && widgetType == 4006;
	}
}
