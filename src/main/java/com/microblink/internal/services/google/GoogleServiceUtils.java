/*
 * Static helpers that turn request inputs into query values: joining address parts and building
 * the optional location and radius parameter map.
 */
package com.microblink.internal.services.google;

import android.text.TextUtils;

import com.microblink.internal.Location;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public final class GoogleServiceUtils {

    private final static String PLUS = "+";

    public static String concatAddress(String street, String city, String state) {
        // Joins the parts with plus signs: street "a", city "b" and state "c" give "a+b+c".
        return TextUtils.concat(street, PLUS, city, PLUS, state).toString();
    }

    public static Map<String, String> createQueryMap(Location locationResult, int radius) {
        final Map<String, String> options = new HashMap<>();
        // Each entry is added only when meaningful, so a null location and a radius of 0 give an
        // empty map.
        if (locationResult != null) {
            options.put("location", flattenLocationResultCoordinates(locationResult));
        }

        if (radius > 0) {
            // Locale.US keeps the digits ASCII whatever the device locale, so radius 500 becomes
            // "500".
            options.put("radius", String.format(Locale.US, "%d", radius));
        }
        return options;
    }

    public static String flattenLocationResultCoordinates(Location location) {
        // Latitude 1.5 and longitude -2.0 give "1.5,-2.0". A null location yields "0, 0", with a
        // space after the comma.
        return location != null ? Double.toString(location.latitude()) + "," + Double.toString(location.longitude()) : "0, 0";
    }
}
