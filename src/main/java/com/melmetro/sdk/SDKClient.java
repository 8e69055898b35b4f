/*
 * Sets up and fronts the location, sensor and zone singletons. Builder validates its inputs, and
 * the private constructor initializes all three managers with one context, app state provider and
 * configuration. After that, the client mostly passes calls through to those shared managers and
 * turns network activity on or off for the location and sensor managers. doZonesCheck queues a
 * ZonesCheckRunnable on one background thread. The runnable enables network activity, gathers
 * zones entered in the last ten minutes, and reports them, possibly as an empty set, to the
 * caller's callback.
 */
package com.melmetro.sdk;

import android.content.Context;
import android.location.Location;

import com.google.android.gms.maps.model.LatLng;
import com.melmetro.logging.Area;
import com.melmetro.logging.LoggerManager;
import com.melmetro.sdk.api.ShopBeaconSDKAPI;
import com.melmetro.sdk.core.ConfigurationProvider;
import com.melmetro.sdk.presence.AppStateProvider;
import com.melmetro.sdk.presence.LocationManager;
import com.melmetro.sdk.sensor.SensorManager;
import com.melmetro.sdk.zone.ZoneManager;
import com.melmetro.sdk.zone.ZoneReading;

import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class SDKClient {

    private static final int BEACON_DATA_HASH_MATCHING_PREFIX_LENGTH = 32;

    /**
     * 1000 * 60 * 10 = 600000 ms, the look-back window passed to getRecentlyEnteredZones.
     */
    private static final int MAX_FAB_HISTORY_MILLISECONDS = 1000 * 60 * 10; // ten minutes

    /**
     * Receives the zones found by one check; it is invoked on the executor's worker thread, not
     * the caller's thread.
     */
    public static interface ZonesCheckResults {

        public void zonesEntered(Set<ZoneReading> zoneReadings);
    }

    /**
     * Requires a context and an app state provider and takes an optional configuration provider;
     * build hands all three to the private constructor, which initializes the shared managers.
     */
    public static final class Builder {
        private final Context context;
        private final AppStateProvider appStateProvider;
        private ConfigurationProvider sdkConfigurationProvider;
        public Builder(Context context, AppStateProvider appStateProvider) {
            if (context == null) {
                throw new IllegalArgumentException("'context' can not be null");
            }
            if (appStateProvider == null) {
                throw new IllegalArgumentException("'appStateProvider' can not be null");
            }
            this.context = context;
            this.appStateProvider = appStateProvider;
            // Default configuration used when setConfigurationProvider is never called: empty
            // server flags, every Wi-Fi option and the battery experiment off, and no forced
            // location.
            this.sdkConfigurationProvider = new ConfigurationProvider() {
                @Override
                public ShopBeaconSDKAPI.ServerFlags getServerFlags() {
                    return new ShopBeaconSDKAPI.ServerFlags();
                }
                @Override
                public boolean isWiFiEnabledInForeground() {
                    return false;
                }
                @Override
                public boolean isWiFiEnabledInBackground() {
                    return false;
                }

                @Override
                public boolean isWiFiScanningEnabledWithoutGeofencing(){
                    return false;
                }

                @Override
                public boolean isExperimentalBatteryImprovementEnabled() {
                    return false;
                }

                @Override
                public LatLng getForcedLocation() {
                    return null;
                }
            };
        }
        public SDKClient build() {
            return new SDKClient(this.context, this.appStateProvider, this.sdkConfigurationProvider);
        }
        /**
         * Rejects null so build never receives a missing provider, and returns this for chaining.
         */
        public Builder setConfigurationProvider(ConfigurationProvider sdkConfigurationProvider) {
            if (sdkConfigurationProvider == null) {
                throw new IllegalArgumentException("'sdkConfigurationProvider' can not be null");
            }
            this.sdkConfigurationProvider = sdkConfigurationProvider;
            return this;
        }
    }

    /**
     * One worker thread runs checks one at a time in submission order, so overlapping doZonesCheck
     * calls queue up instead of running in parallel.
     */
    private final Executor zonesCheckWork = Executors.newSingleThreadExecutor();

    /**
     * Switches the location and sensor singletons together; the zone manager is not touched here
     * or in disallowNetworkActivity.
     */
    public void allowNetworkActivity() {
        LocationManager.getInstance().allowNetworkActivity();
        SensorManager.getInstance().allowNetworkActivity();
    }

    public void disallowNetworkActivity() {
        LocationManager.getInstance().disallowNetworkActivity();
        SensorManager.getInstance().disallowNetworkActivity();
    }

    /**
     * Returns at once; the check runs later on zonesCheckWork and reports only through the
     * callback.
     */
    public void doZonesCheck(ZonesCheckResults resultsCallback) {
        if (resultsCallback == null) {
            throw new IllegalArgumentException("'resultsCallback' can not be null");
        }
        this.zonesCheckWork.execute(new ZonesCheckRunnable(resultsCallback));
    }

    /**
     * These getters return process-wide singletons, so every SDKClient instance works with the
     * same managers.
     */
    public LocationManager getLocationManager() {
        return LocationManager.getInstance();
    }

    public SensorManager getSensorManager() {
        return SensorManager.getInstance();
    }

    public ZoneManager getZoneManager() {
        return ZoneManager.getInstance();
    }

    /**
     * Repeats the builder's checks so a null cannot reach the managers, then initializes location,
     * sensor and zone managers with the same three arguments.
     */
    private SDKClient(Context context, AppStateProvider appStateProvider, ConfigurationProvider sdkConfigurationProvider) {
        if (context == null) {
            throw new IllegalArgumentException("'context' can not be null");
        }
        if (appStateProvider == null) {
            throw new IllegalArgumentException("'appStateProvider' can not be null");
        }
        if (sdkConfigurationProvider == null) {
            throw new IllegalArgumentException("'sdkConfigurationProvider' can not be null");
        }

        LocationManager.initialize(context, appStateProvider, sdkConfigurationProvider);
        SensorManager.initialize(context, appStateProvider, sdkConfigurationProvider);
        ZoneManager.initialize(context, appStateProvider, sdkConfigurationProvider);
    }

    /**
     * Inner, non-static class, so run can call the enclosing client's allowNetworkActivity and
     * manager getters.
     */
    public class ZonesCheckRunnable implements Runnable {

        private final ZonesCheckResults resultsCallback;

        public ZonesCheckRunnable(ZonesCheckResults resultsCallback) {
            if (resultsCallback == null) {
                throw new IllegalArgumentException("'resultsCallback' can not be null");
            }
            this.resultsCallback = resultsCallback;
        }

        @Override
        public void run() {
            // Created before the try so the finally block can hand over whatever was collected, an
            // empty set if the lookup threw before adding anything.
            Set<ZoneReading> zonesForBeacons = new HashSet<ZoneReading>();

            try {
                allowNetworkActivity();

                // Only the map's values are kept; the HashSet drops readings that are equal to one
                // already added.
                zonesForBeacons.addAll(getZoneManager()
                        .getRecentlyEnteredZones(MAX_FAB_HISTORY_MILLISECONDS).values());

                // The current location is read only for the debug message below and does not
                // affect the result.
                Location currentLocation = getLocationManager().getCurrentLocation();
                // The two Area values are combined with bitwise OR into the single area argument
                // of the log call.
                LoggerManager.getInstance().getHelper().debug(Area.PRESENCE.getValue() |
                        Area.WALKIN.getValue(), "CHECKIN: SDKClient ZonesCheckRunnable"
                        + " after location update, best location: " + currentLocation);
            }
            catch(Exception e) {
                // A failure in the lookup is logged and swallowed, so the callback below still
                // runs.
                LoggerManager.getInstance().getHelper().error(Area.PRESENCE.getValue() |
                        Area.WALKIN.getValue(),
                        e, "ZonesCheckResults.run() failed");
            }
            finally {
                // Placing the callback in finally means it runs once per check whether or not the
                // lookup succeeded; its own exceptions are logged here instead of escaping run.
                try {
                    LoggerManager.getInstance().getHelper().debug(Area.PRESENCE.getValue() |
                            Area.WALKIN.getValue(), "CHECKIN: SDKClient ZonesCheckRunnable"
                            + " zones entered: " + zonesForBeacons);
                    this.resultsCallback.zonesEntered(zonesForBeacons);
                }
                catch(Exception e) {
                    LoggerManager.getInstance().getHelper().error(
                            Area.PRESENCE.getValue() | Area.WALKIN.getValue(),
                            e, "ZonesCheckResults.zonesEntered() callback failed");
                }
            }
        }
    }
}
