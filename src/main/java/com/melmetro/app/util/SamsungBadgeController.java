/*
 * supportSamsungBadging gates the other calls. It needs the badge read permission and a non-null
 * cursor from the provider. Reads match a row by package and the fixed SplashActivity class name.
 * Writes update by package alone and insert a row when nothing was updated.
 */
package com.melmetro.app.util;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;

/**
 * This class handles reading and writing the app badge count
 * through the Samsung badge content provider.
 */
public class SamsungBadgeController {

	private static final String SK_CLASS = "com.melmetro.app.activities.splash.SplashActivity";
	private static final String SAMSUNG_BADGE_URI = "content://com.sec.badge/apps";
	private static final String BADGE_COUNT = "badgecount";
	private static final String PACKAGE = "package";
	private static final String CLASS = "class";
	
	private boolean disableSamsungBadging = false;
	
	public boolean supportSamsungBadging(Context context) {
		
		boolean result = false;
		Uri mSamsungBadgeUri = Uri.parse(SAMSUNG_BADGE_URI);
		// Permission is checked for this app's own package, from
		// context.getPackageName().
		int permissionCheck = context.getPackageManager().checkPermission
				("com.sec.android.provider.badge.permission.READ", context.getPackageName());
		
		if(permissionCheck == PackageManager.PERMISSION_GRANTED) {
			Cursor c = context.getContentResolver().query(mSamsungBadgeUri, null,
					null, null, null);
			// now that we've tried to query for a cursor,
			// see if we got a result and update appropriately
			result = (disableSamsungBadging ? false : c != null);
			if (c != null) {
				c.close();
			}
		}
		return result;
	}
	
	public Integer getCurrentBadgeNumber(Context context) {
		
		Uri mSamsungBadgeUri = Uri.parse(SAMSUNG_BADGE_URI);
		final String[] PROJECTION = new String[] {BADGE_COUNT};
		// The two placeholders are filled in order by SELECTION_ARGS: the package name first, then
		// SK_CLASS.
		final String SELECTION = PACKAGE + "=? and " + CLASS + "=?";
		final String[] SELECTION_ARGS = new String[] { context.getPackageName(), SK_CLASS};

		Integer result = null;
		Cursor mCursor = context.getContentResolver().query(mSamsungBadgeUri,
				PROJECTION, SELECTION,
				SELECTION_ARGS, null);
		// Returns null, not 0, when the cursor is null or empty. Only the first matching row is
		// read.
		if(mCursor != null && mCursor.getCount() > 0) {
			mCursor.moveToFirst();
			result = mCursor.getInt(mCursor.getColumnIndex(BADGE_COUNT));
		}
		if (mCursor != null) {
			mCursor.close();
		}
		return result;
	}
	
	public void setCurrentBadgeNumber(Context context, int count) {
		Uri mSamsungBadgeUri = Uri.parse(SAMSUNG_BADGE_URI);
		
		ContentValues values = new ContentValues();
		values.put(BADGE_COUNT, count);
		values.put(PACKAGE, context.getPackageName()); 
		values.put(CLASS, SK_CLASS);
		// Matching on package alone rewrites every row for this package, and sets its class to
		// SK_CLASS too.
		final String SELECTION = PACKAGE + "=?";
		final String[] SELECTION_ARGS = new String[] { context.getPackageName() };
		ContentResolver mContentResolver = context.getContentResolver();
		int updatedCount = mContentResolver.update(
				mSamsungBadgeUri, values, SELECTION,
				SELECTION_ARGS);
		// If no row exists yet, the same three values are inserted. For example, setting 3 on an
		// empty provider updates 0 rows and inserts a row with count 3. A later call setting 5
		// then updates that row.
		if (updatedCount == 0) {
			values.clear();
			values.put(PACKAGE, context.getPackageName()); 
			values.put(CLASS, SK_CLASS);
			values.put(BADGE_COUNT, count);
			mContentResolver.insert(mSamsungBadgeUri, values);
		}
	}
	
}
