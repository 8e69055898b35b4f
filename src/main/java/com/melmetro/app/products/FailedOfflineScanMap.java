/*
 * Keeps a persistent, time-limited map stored under FILE_NAME and shared through a lazily created
 * static instance. clear() empties the map and drops that instance, so the next getInstance builds
 * a fresh one. getExpirationMillis returns a cutoff timestamp rather than a length of time. The
 * cutoff is the current time minus a maximum age, which comes from AppConfig when set and is
 * shortened to three minutes by a feature flag.
 */
package com.melmetro.app.products;

import android.content.Context;

import com.melmetro.app.account.UserAccount;
import com.melmetro.app.application.AppConfig;
import com.melmetro.app.util.AbstractTimeLimitPersistentMap;
import com.melmetro.app.util.NotificationCenter;
import com.melmetro.app.flags.SKFlags;

public class FailedOfflineScanMap extends AbstractTimeLimitPersistentMap {
    public static final String FILE_NAME = "FailedOfflineScanMap.dat";

    // 24 hours
    public static final long MAX_AGE_MS = 1000 * 60 * 60 * 24;

    public static FailedOfflineScanMap instance;

    public FailedOfflineScanMap(Context context, UserAccount loginUserAccount,
            NotificationCenter notificationCenter) {
        super(context, loginUserAccount, notificationCenter);
    }

    /**
     * The arguments are used only when no instance exists yet. Later calls return the existing map
     * and ignore them.
     */
    public static FailedOfflineScanMap getInstance(Context context,
            UserAccount loginUserAccount, NotificationCenter notificationCenter) {
        if (instance == null) {
            instance = new FailedOfflineScanMap(context, loginUserAccount, notificationCenter);
        }
        return instance;
    }

    @Override
    public void clear() {
        super.clear();
        instance = null;
    }

    @Override
    public String getNameSuffix() {
        return FILE_NAME;
    }

    @Override
    public long getExpirationMillis() {
        // A configured age replaces the default, for example 3600 s becomes 3,600,000 ms. A
        // negative configured age returns 0 before the flag is checked. The flag then overrides
        // both the default and the configured age with 180,000 ms.
        long maxAgeMillis = MAX_AGE_MS;

        if (AppConfig.getConfig() != null && AppConfig.getConfig().offlineScanFailureStatusDataMaxAgeInSeconds != null) {
            if (AppConfig.getConfig().offlineScanFailureStatusDataMaxAgeInSeconds < 0) {
                return 0;
            }
            maxAgeMillis = AppConfig.getConfig().offlineScanFailureStatusDataMaxAgeInSeconds * 1000L;
        }

        SKFlags debugFlags = SKFlags.getInstance();

        if (debugFlags.isFlagEnabled(
                "FEATURE_FLAG_SCANS_FOR_LOCATION_V2_SHORT_PRUNE_TIME")) {
            maxAgeMillis = 1000 * 60 * 3;
        }
        return System.currentTimeMillis() - maxAgeMillis;
    }
}
