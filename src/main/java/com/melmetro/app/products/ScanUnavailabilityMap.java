/*
 * Persistent, time-limited record of product family and location pairs marked unavailable for
 * scanning, shared through one static instance. markUnavailable stores an empty entry under a
 * combined key. isUnavailable asks the base map whether that key is still fresh, against the
 * cutoff from getExpirationMillis.
 */
package com.melmetro.app.products;

import android.content.Context;

import com.melmetro.app.account.UserAccount;
import com.melmetro.app.util.AbstractTimeLimitPersistentMap;
import com.melmetro.app.util.NotificationCenter;

import com.melmetro.app.flags.SKFlags;

public class ScanUnavailabilityMap extends AbstractTimeLimitPersistentMap {
    public static ScanUnavailabilityMap instance;

    public static final String FILE_NAME = "ScanUnavailabilityReportMap.dat";
    /**
     * This is 604,800,000 ms; the product fits in an int before widening to long.
     */
    public static final long ONE_WEEK_MS = 1000 * 60 * 60 * 24 * 7;

    public ScanUnavailabilityMap(Context context, UserAccount userAccount, NotificationCenter notificationCenter) {
        super(context, userAccount, notificationCenter);
    }

    public static ScanUnavailabilityMap getInstance(Context context, UserAccount userAccount, NotificationCenter notificationCenter) {
        if (instance == null) {
            // Later calls return this same instance and ignore their arguments until clear resets
            // it.
            instance = new ScanUnavailabilityMap(context, userAccount, notificationCenter);
        }
        return instance;
    }

    @Override
    public void clear() {
        super.clear();
        // Dropping the instance makes the next getInstance build a fresh map.
        instance = null;
    }

    @Override
    public String getNameSuffix() {
        return FILE_NAME;
    }

    @Override
    public long getExpirationMillis() {
        final long DEBUG_EXPIRATION_TIME = 10 * 1000; // ten seconds

        // Returns a cutoff timestamp, not a duration: now minus ten seconds when the flag is on,
        // otherwise now minus one week.
        long currentTime = System.currentTimeMillis();
        long expirationTime;
        if (SKFlags.getInstance().isFlagEnabled("FEATURE_FLAG_SCANS_FOR_LOCATION_V2_SHORT_PRUNE_TIME")) {
            expirationTime = currentTime - DEBUG_EXPIRATION_TIME;
        } else {
            expirationTime = currentTime - ONE_WEEK_MS;
        }
        return expirationTime;
    }

    public final String buildKey(String productFamilyId, String locationId) {
        // For example, family p1 at location 42 gives the key p1--42.
        return productFamilyId + "--" + locationId;
    }

    public boolean isUnavailable(String productFamilyId, String locationId) {
        return isFresh(buildKey(productFamilyId, locationId));
    }

    public void markUnavailable(String productFamilyId, String locationId) {
        putEmpty(buildKey(productFamilyId, locationId));
    }
}
