package com.melmetro.app.campaigns;

import android.location.Location;

import com.melmetro.app.fetchers.api.SKAPI;
import com.melmetro.logging.dev.Area;
import com.melmetro.logging.dev.Level;
import com.melmetro.logging.dev.Logger;
import com.melmetro.sdk.zone.Zone;

import java.util.HashMap;
import java.util.Map;

/**
 * This class has utilities used to fill in and log
 * {@link com.melmetro.app.fetchers.api.SKAPI.ClientLogRecord} objects
 */
final class LoggingUtility {

    /**
     * Override default public constructor to prevent instantiation of utility class
     */
    private LoggingUtility() {
    }

    /**
     * Method that takes the zone and extracts out the zone and retail ids and adds them to
     * the {@link com.melmetro.app.fetchers.api.SKAPI.ClientLogRecord} that is being
     * tracked/logged
     *
     * @param logRecord Record for a particular event
     * @param zone Zone to extract the ids from
     */
    static void addZoneIdsToLogRecord(final SKAPI.ClientLogRecord logRecord,
                                      final Zone zone) {

        // A null record is a caller error and fails fast. A null zone or location is allowed and
        // leaves the record untouched.
        if (null == logRecord) {
            throw new IllegalArgumentException("'logRecord' cannot be null");
        }

        if (null != zone) {
            logRecord.zoneId = zone.getZoneId();
            // The casts assume these zone attributes are Strings or null; any other type throws
            // ClassCastException. Missing attributes overwrite earlier values with null.
            logRecord.chainId = (String) zone.getAttribute("retail.chain_id");
            logRecord.locationId = (String) zone.getAttribute("retail.store_id");
            logRecord.departmentId = (String) zone.getAttribute("retail.department_id");
        }
    }

    /**
     * Method that takes the {@link android.location.Location} of the user and adds it to the
     * {@link com.melmetro.app.fetchers.api.SKAPI.ClientLogRecord} that is being tracked
     *
     * @param logRecord Current log record
     * @param location {@link android.location.Location} to extract out the location details from
     */
    static void addLocationToLogRecord(final SKAPI.ClientLogRecord logRecord,
                                       final Location location) {

        if (null == logRecord) {
            throw new IllegalArgumentException("'logRecord' cannot be null");
        }

        if (null != location) {
            logRecord.lat = location.getLatitude();
            logRecord.lng = location.getLongitude();
            // Accuracy is widened from float to double to match the record field; getAccuracy
            // returns 0.0 when the location has no accuracy.
            logRecord.accuracy = (double)location.getAccuracy();
            // Age in milliseconds of the fix at logging time. The int cast wraps for ages above
            // about 24.8 days, for example 2147483648 ms becomes negative. A clock set earlier
            // than the fix time gives a negative age.
            logRecord.coordAge = (int)(System.currentTimeMillis() - location.getTime());
        }
    }

    /**
     * Takes in a filled-out {@link com.melmetro.app.fetchers.api.SKAPI.ClientLogRecord} and turns it into a dev info log
     *
     * @param logRecord Current log record that has all information required to be logged
     */
    static void generateDevLogFromLogRecord(final SKAPI.ClientLogRecord logRecord) {

        if (null == logRecord) {
            throw new IllegalArgumentException("'logRecord' cannot be null");
        }

        // The same combined area bit mask is used for the check and the log call, so the map is
        // built only when the entry will actually be written.
        if (Logger.getInstance().shouldLog(Level.INFO, Area.PRESENCE.getValue() | Area.WALKIN.getValue())) {
            final Map<String, String> extras = new HashMap<>();
            // Only non-null fields are added, so absent data is left out of the extras rather than
            // logged as "null".
            if (logRecord.source != null) {
                extras.put("source", Integer.toString(logRecord.source));
            }
            if (logRecord.chainId != null) {
                extras.put("chainId", logRecord.chainId);
            }
            if (logRecord.locationId != null) {
                extras.put("locationId", logRecord.locationId);
            }
            if (logRecord.departmentId != null) {
                extras.put("departmentId", logRecord.departmentId);
            }
            if (logRecord.lat != null) {
                extras.put("lat", Double.toString(logRecord.lat));
            }
            if (logRecord.lng != null) {
                extras.put("lng", Double.toString(logRecord.lng));
            }
            if (logRecord.accuracy != null) {
                extras.put("accuracy", Double.toString(logRecord.accuracy));
            }
            if (logRecord.coordAge != null) {
                extras.put("coordAge", Integer.toString(logRecord.coordAge));
            }
            if (logRecord.checkinFailureReason != null) {
                extras.put("reason", Integer.toString(logRecord.checkinFailureReason));
            }

            // Zone related information
            if (logRecord.beaconDataHash != null) {
                extras.put("beaconDataHash", logRecord.beaconDataHash);
            }

            if (logRecord.zoneId != null) {
                extras.put("zoneId", logRecord.zoneId);
            }

            if (logRecord.btleSignal != null) {
                extras.put("btleSignal", String.valueOf(logRecord.btleSignal));
            }

            if (logRecord.isAppBackgrounded != null) {
                extras.put("isAppBackgrounded", Boolean.toString(logRecord.isAppBackgrounded));
            }

            if (logRecord.campaignType != null) {
                extras.put("campaignType", Integer.toString(logRecord.campaignType));
            }

            // The event type is passed as the message; a null event type is not checked here.
            Logger.getInstance().i(Area.PRESENCE.getValue() | Area.WALKIN.getValue(), logRecord.eventType, extras);
        }
    }
}
