/*
 * Static checks of runtime permissions, each asking PermissionChecker through the application
 * context and counting a result of 0 (PERMISSION_GRANTED) as granted.
 */
package com.melmetro.sdk.core;

import android.content.Context;

import androidx.core.content.PermissionChecker;

public class PermissionsUtility {

    /**
     * True only when both coarse and fine location are granted; coarse alone gives false.
     */
    public static boolean hasLocationPermission(Context context) {
        return hasCoarseLocation(context) && hasFineLocation(context);
    }

    /**
     * True when at least one of the two location permissions is granted.
     */
    public static boolean hasOneLocationPermission(Context context) {
        return hasCoarseLocation(context) || hasFineLocation(context);
    }

    public static boolean hasReadPhoneState(Context context) {
        return PermissionChecker.checkSelfPermission(context.getApplicationContext(), android.Manifest.permission.READ_PHONE_STATE) == 0;
    }

    public static boolean hasFineLocation(Context context) {
        return PermissionChecker.checkSelfPermission(context.getApplicationContext(), android.Manifest.permission.ACCESS_FINE_LOCATION) == 0;
    }

    public static boolean hasCoarseLocation(Context context) {
        return PermissionChecker.checkSelfPermission(context.getApplicationContext(), android.Manifest.permission.ACCESS_COARSE_LOCATION) == 0;
    }

}
