package com.melmetro.utilities;

import android.content.Context;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

/**
 * Checks for Google Play services, which the fused location, geofencing and activity recognition
 * clients need.
 */
public final class GooglePlayServicesUtility {

    private GooglePlayServicesUtility() {
    }

    /** True when Google Play services is installed, enabled and up to date on this device. */
    public static boolean isGooglePlayServicesAvailable(Context context) {
        return GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context)
                == ConnectionResult.SUCCESS;
    }
}
