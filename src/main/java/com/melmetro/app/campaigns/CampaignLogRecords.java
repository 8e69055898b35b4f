/*
 * Fills an EventData record from a device Location and a Zone, then logs the record's set fields
 * under the combined presence and walk-in areas. Callers apply location and zone in either order
 * before calling logPresence. Each helper rejects a null record but skips a null location or zone
 * without error, leaving those fields untouched. logPresence maps only non-null fields, so absent
 * values are left out of the log rather than written as null, and it builds nothing when INFO is
 * off for those areas.
 */
package com.melmetro.app.campaigns;

import android.location.Location;

import analytics.EventData;

import com.melmetro.logging.Area;
import com.melmetro.logging.DiagnosticLogger;
import com.melmetro.logging.Level;
import com.melmetro.logging.LoggerManager;
import com.melmetro.sdk.zone.Zone;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * CampaignLogRecords holds helpers for filling in and logging presence log records.
 */
public final class CampaignLogRecords {

    /**
     * applyLocation applies the specified location to the specified log record.
     */
    public static void applyLocation(EventData logRecord, Location location) {
        // Fails at once with a message naming the argument, before any field is written.
        if (logRecord == null) {
            throw new IllegalArgumentException("'logRecord' cannot be null");
        }
        // A null location is not an error; the record keeps whatever coordinates it already had.
        if (location != null) {
            double lat = location.getLatitude();
            logRecord.setLat(lat);
            double lng = location.getLongitude();
            logRecord.setLng(lng);
            float accuracy = location.getAccuracy();
            // Accuracy is widened from float to double for the record.
            logRecord.setAccuracy((double)accuracy);
            long timestamp = location.getTime();
            long now = System.currentTimeMillis();
            // Age is milliseconds since the fix, e.g. a fix 1,500 ms old gives 1500. The long
            // difference is narrowed to int, so gaps above Integer.MAX_VALUE ms, about 24.8 days,
            // wrap around, and a fix time ahead of the device clock gives a negative age.
            int age = (int)(now - timestamp);
            logRecord.setCoordAge(age);
        }
    }
    /**
     * applyZone applies the id and attributes of the specified zone to the specified log record.
     */
    public static void applyZone(EventData logRecord, Zone zone) {
        if (logRecord == null) {
            throw new IllegalArgumentException("'logRecord' cannot be null");
        }
        if (zone != null) {
            String zoneId = zone.getZoneId();
            logRecord.setZoneId(zoneId);
            // Extract chain id, location id and department id from zone attributes:
            String chainId = (String)zone.getAttribute("retail.chain_id");
            logRecord.setChainId(chainId);
            String locationId = (String)zone.getAttribute("retail.store_id");
            logRecord.setLocationId(locationId);
            String departmentId = (String)zone.getAttribute("retail.department_id");
            logRecord.setDepartmentId(departmentId);
        }
    }

    /**
     * logPresence logs the non-null values of the specified log record in the presence and walkin areas.
     */
    public static void logPresence(EventData logRecord) {
        if (logRecord == null) {
            throw new IllegalArgumentException("'logRecord' cannot be null");
        }
        // Fetched once for the level check; the logging calls below fetch the helper again.
        DiagnosticLogger logger = LoggerManager.getInstance().getHelper();
        // The two area bits are OR-ed into one mask, so a single check and a single log call cover
        // both areas.
        if (logger.shouldLog(Level.INFO, Area.PRESENCE.getValue() | Area.WALKIN.getValue())) {
            Map<String, Object> map = new
                    HashMap<String, Object>();
            // Gather the non-null values of the log record...
            // Source
            if (logRecord.getSource() != null) {
                // Safe to unbox only because of the null check above; numbers are stored as
                // strings in the map.
                int source = logRecord.getSource();
                map.put("source", Integer.toString(source));
            }
            // Chain:
            if (logRecord.getChainId() != null) {
                String chainId = logRecord.getChainId();
                map.put("chainId", chainId);
            }
            // Location:
            if (logRecord.getLocationId() != null) {
                String locationId = logRecord.getLocationId();
                map.put("locationId", locationId);
            }
            // Department:
            if (logRecord.getDepartmentId() != null) {
                String departmentId = logRecord.getDepartmentId();
                map.put("departmentId", departmentId);
            }
            // Latitude:
            if (logRecord.getLat() != null) {
                double lat = logRecord.getLat();
                map.put("lat", Double.toString(lat));
            }
            // Longitude:
            if (logRecord.getLng() != null) {
                double lng = logRecord.getLng();
                map.put("lng", Double.toString(lng));
            }
            // Accuracy:
            if (logRecord.getAccuracy() != null) {
                double accuracy = logRecord.getAccuracy();
                map.put("accuracy", Double.toString(accuracy));
            }
            // Coordinate Age:
            if (logRecord.getCoordAge() != null) {
                int coordAge = logRecord.getCoordAge();
                map.put("coordAge", Integer.toString(coordAge));
            }
            // Failure Reason:
            if (logRecord.getCheckinFailureReason() != null) {
                int reason = logRecord.getCheckinFailureReason();
                map.put("reason", Integer.toString(reason));
            }
            // Beacon Data Hash:
            if (logRecord.getBeaconDataHash() != null) {
                String beaconDataHash = logRecord.getBeaconDataHash();
                map.put("beaconDataHash", beaconDataHash);
            }
            // Zone ID:
            if (logRecord.getZoneId() != null) {
                String zoneId = logRecord.getZoneId();
                map.put("zoneId", zoneId);
            }
            // BTLE Signal:
            if (logRecord.getBtleSignal() != null) {
                int btleSignal = logRecord.getBtleSignal();
                map.put("btleSignal", Integer.toString(btleSignal));
            }
            // Is App Background:
            if (logRecord.getIsAppBackgrounded() != null) {
                boolean isAppBackgrounded = logRecord.getIsAppBackgrounded();
                map.put("isAppBackgrounded", Boolean.toString(isAppBackgrounded));
            }
            // Campaign Type:
            if (logRecord.getCampaignType() != null) {
                int campaignType = logRecord.getCampaignType();
                map.put("campaignType", Integer.toString(campaignType));
            }
            // Wifi Scan Data:
            if (logRecord.getWifiScanData() != null) {
                String wifiScanData = logRecord.getWifiScanData();
                map.put("wifiScanData", wifiScanData);
            }
            // Action:
            if(logRecord.getAction() != null) {
                Integer action = logRecord.getAction();
                // Unlike the other numeric fields, action and element go into the map as Integer
                // objects rather than strings.
                map.put("action", action);
            }
            // Element:
            if (logRecord.getElement() != null) {
                Integer element = logRecord.getElement();
                map.put("element", element);
            }
            // Beacon mac address:
            if (logRecord.getBeaconMacAddress() != null) {
                String beaconMacAddress = logRecord.getBeaconMacAddress();
                map.put("beaconMacAddress", beaconMacAddress);
            }
            // shopBeaconRssiList
            if (logRecord.getShopBeaconRssiList() != null) {
                ArrayList<Double> shopBeaconRssiList = logRecord.getShopBeaconRssiList();
                // The RSSI lists are put in as lists, not converted to strings.
                map.put("shopBeaconRssiList", shopBeaconRssiList);
            }
            // iBeaconRssiList
            if (logRecord.getIBeaconRssiList() != null) {
                ArrayList<Double> IBeaconRssiList = logRecord.getIBeaconRssiList();
                map.put("iBeaconRssiList", IBeaconRssiList);
            }
            // Log record according to its event type:
            if (logRecord.getEventType() != null) {
                Integer eventType = logRecord.getEventType();
                LoggerManager.getInstance().getHelper().info(Area.PRESENCE.getValue() | Area.WALKIN.getValue(), eventType, map);
            } else {
                LoggerManager.getInstance().getHelper().info(Area.PRESENCE.getValue() | Area.WALKIN.getValue(), map.toString());
            }
        }
    }
}
