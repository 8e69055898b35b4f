package com.melmetro.app.contacts;

import android.content.ContentUris;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;

/**
 * Reads the columns of a row of {@link SKContactsDatabase}; a SQL NULL reads as null.
 */
public final class SKContactsDatabaseUtils {

	private SKContactsDatabaseUtils() {
	}

	private static Long getLong(Cursor cursor, String column) {
		int index = cursor.getColumnIndex(column);
		return (index < 0 || cursor.isNull(index)) ? null : cursor.getLong(index);
	}

	private static Integer getInt(Cursor cursor, String column) {
		int index = cursor.getColumnIndex(column);
		return (index < 0 || cursor.isNull(index)) ? null : cursor.getInt(index);
	}

	private static String getString(Cursor cursor, String column) {
		int index = cursor.getColumnIndex(column);
		return (index < 0 || cursor.isNull(index)) ? null : cursor.getString(index);
	}

	public static Long getRowId(Cursor cursor) {
		return getLong(cursor, SKContactsDatabase.COLUMN_ID);
	}

	public static Long getRawContactId(Cursor cursor) {
		return getLong(cursor, SKContactsDatabase.COLUMN_RAW_CONTACT_ID);
	}

	public static Long getContactId(Cursor cursor) {
		return getLong(cursor, SKContactsDatabase.COLUMN_CONTACT_ID);
	}

	public static String getFirstName(Cursor cursor) {
		return getString(cursor, SKContactsDatabase.COLUMN_FIRST_NAME);
	}

	public static String getLastName(Cursor cursor) {
		return getString(cursor, SKContactsDatabase.COLUMN_LAST_NAME);
	}

	/** "First Last", or whichever of the two is present; null when neither is. */
	public static String getDisplayName(Cursor cursor) {
		String first = getFirstName(cursor);
		String last = getLastName(cursor);
		if (first == null || first.isEmpty()) {
			return last;
		}
		if (last == null || last.isEmpty()) {
			return first;
		}
		return first + " " + last;
	}

	public static Integer getContactType(Cursor cursor) {
		return getInt(cursor, SKContactsDatabase.COLUMN_CONTACT_TYPE);
	}

	public static Integer getContactSource(Cursor cursor) {
		return getInt(cursor, SKContactsDatabase.COLUMN_CONTACT_SOURCE);
	}

	public static String getContactData(Cursor cursor) {
		return getString(cursor, SKContactsDatabase.COLUMN_CONTACT_DATA);
	}

	public static Double getRecommendationScore(Cursor cursor) {
		int index = cursor.getColumnIndex(SKContactsDatabase.COLUMN_RECOMMENDATION_SCORE);
		return (index < 0 || cursor.isNull(index)) ? null : cursor.getDouble(index);
	}

	public static String getPhotoId(Cursor cursor) {
		return getString(cursor, SKContactsDatabase.COLUMN_PHOTO_ID);
	}

	public static Long getMelmetroUserId(Cursor cursor) {
		return getLong(cursor, SKContactsDatabase.COLUMN_MELMETRO_ID);
	}

	public static String getMelmetroImgUrl(Cursor cursor) {
		return getString(cursor, SKContactsDatabase.COLUMN_MELMETRO_IMG_URL);
	}

	/** The device contact's photo, or null when the contact has none. */
	public static Uri getNativePhotoUri(Long contactId, String photoId) {
		if (contactId == null || photoId == null) {
			return null;
		}
		Uri contactUri = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, contactId);
		return Uri.withAppendedPath(contactUri, ContactsContract.Contacts.Photo.CONTENT_DIRECTORY);
	}
}
