package com.melmetro.app.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.zip.GZIPOutputStream;

/**
 * String helpers shared by the app: emptiness checks and the comma separated form in which id
 * lists are kept in preferences and sent to the API.
 */
public final class StringUtils {

	private static final String COMMA = ",";

	private StringUtils() {
	}

	/** True for null or a zero-length value. */
	public static boolean isEmpty(CharSequence value) {
		return value == null || value.length() == 0;
	}

	/** True for null or "". */
	public static boolean isNullOrEmpty(String value) {
		return value == null || value.isEmpty();
	}

	/** True for null or a value made only of white space. */
	public static boolean isBlank(String value) {
		return value == null || value.trim().isEmpty();
	}

	/** The items' string forms joined by the separator; null items give "null". */
	public static String join(Iterable<?> items, String separator) {
		StringBuilder builder = new StringBuilder();
		Iterator<?> iterator = items.iterator();
		while (iterator.hasNext()) {
			builder.append(iterator.next());
			if (iterator.hasNext()) {
				builder.append(separator);
			}
		}
		return builder.toString();
	}

	/** The list joined by the separator, or null for a null list. */
	public static String toString(Collection<String> items, String separator) {
		if (items == null) {
			return null;
		}
		return join(items, separator);
	}

	/** The list in its comma separated form, or null for a null list. */
	public static String toString(Collection<String> items) {
		return toString(items, COMMA);
	}

	/** Reads back the comma separated form: "" gives an empty list, null gives null. */
	public static ArrayList<String> toList(String commaSeparated) {
		if (commaSeparated == null) {
			return null;
		}
		ArrayList<String> list = new ArrayList<String>();
		if (!commaSeparated.isEmpty()) {
			list.addAll(Arrays.asList(commaSeparated.split(COMMA, -1)));
		}
		return list;
	}

	/** Same as toList. */
	public static ArrayList<String> splitCommaSeparated(String commaSeparated) {
		return toList(commaSeparated);
	}

	/** The bytes compressed in the gzip format; null when the input is null or compression fails. */
	public static byte[] gzip(byte[] data) {
		if (data == null) {
			return null;
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			GZIPOutputStream zip = new GZIPOutputStream(out);
			zip.write(data);
			zip.close();
		} catch (IOException e) {
			return null;
		}
		return out.toByteArray();
	}
}
