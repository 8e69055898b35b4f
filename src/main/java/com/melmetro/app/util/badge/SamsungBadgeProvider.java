/*
 * Sets the icon badge by writing a row to the content provider at BADGE_URI, keyed by this app's
 * package. isSupported requires both badge permissions and a non-null query cursor, which it
 * closes at once without reading. setBadgeCount first updates the row whose package column
 * matches. It inserts a new row with package, class and count only when no row was updated. The
 * class column is always SPLASH_ACTIVITY_CLASS, not the launch component that the factory
 * resolved.
 */
package com.melmetro.app.util.badge;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;

class SamsungBadgeProvider implements IBadgeProvider {
    public static final String SPLASH_ACTIVITY_CLASS = "com.melmetro.app.activities.splash.SplashActivity";
    public static final String BADGE_URI = "content://com.sec.badge/apps";

    public static final String COLUMN_BADGE_COUNT = "badgecount";
    public static final String COLUMN_PACKAGE = "package";
    public static final String COLUMN_CLASS = "class";

    public Context context;

    public SamsungBadgeProvider(Context context) {
        this.context = context;
    }

    @Override
    public boolean isSupported() {
        Uri badgeUri = Uri.parse(BADGE_URI);
        PackageManager manager = context.getPackageManager();
        // Both read and write permissions must be granted to the "com.melmetro.app" package before
        // the provider is queried.
        int read = manager.checkPermission(
                "com.sec.android.provider.badge.permission.READ", "com.melmetro.app");
        int write = manager.checkPermission(
                "com.sec.android.provider.badge.permission.WRITE", "com.melmetro.app");
        if (read != PackageManager.PERMISSION_GRANTED || write != PackageManager.PERMISSION_GRANTED) {
            return false;
        }
        // A null cursor is treated as the provider being absent; only its presence matters, so no
        // rows are read.
        Cursor c = context.getContentResolver().query(badgeUri, null, null, null, null);
        if (c == null) {
            return false;
        }
        c.close();
        return true;
    }

    @Override
    public void setBadgeCount(int badgeNumber) {
        Uri badgeUri = Uri.parse(BADGE_URI);
        ContentValues values = new ContentValues();
        values.put(COLUMN_BADGE_COUNT, badgeNumber);
        values.put(COLUMN_PACKAGE, context.getPackageName());
        values.put(COLUMN_CLASS, SPLASH_ACTIVITY_CLASS);

        String selection = COLUMN_PACKAGE + "=?";
        String[] selectionArgs = {context.getPackageName()};
        ContentResolver resolver = context.getContentResolver();
        // update returns the number of rows changed; for example, 1 when this package already has
        // a row, which skips the insert below.
        int updated = resolver.update(badgeUri, values, selection, selectionArgs);
        // No existing row for this package yet, so insert one.
        if (updated == 0) {
            // Clearing and re-adding the same three values gives insert the same row content the
            // update tried to apply.
            values.clear();
            values.put(COLUMN_PACKAGE, context.getPackageName());
            values.put(COLUMN_CLASS, SPLASH_ACTIVITY_CLASS);
            values.put(COLUMN_BADGE_COUNT, badgeNumber);
            resolver.insert(badgeUri, values);
        }
    }

}
