/*
 * Detects when the device enters, exits or dwells near zones by combining geofences from a geo
 * sensor with BLE beacon scans, and reports each change to registered proximity listeners. A
 * nearby-zones request sent for a rounded current location returns the zones, and
 * parseSuccessfulResponse keeps the nearest ones, registers a geofence per kept zone and listener
 * radius, maps beacon data prefixes to BLE zones, and places one large enveloping geofence whose
 * exit triggers the next request. Listeners at 80 m or more are served by geofence callbacks,
 * while smaller radii are served by beacon scans matched through the prefix map. start() must
 * succeed before the activity lifecycle callbacks, the detector's own 150 m listener and BLE
 * scanning take effect, and stop() removes the geofences and cancels the in-flight request. The
 * last request is saved to a persistent map so that the constructor can rebuild zones from the
 * response cache without calling the network.
 */
package com.melmetro.sdk.zone;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcel;
import android.os.Parcelable;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresPermission;
import androidx.annotation.VisibleForTesting;
import androidx.core.content.ContextCompat;
import androidx.core.util.Pair;
import android.text.TextUtils;

import com.melmetro.app.application.AppStatusManager;
import com.melmetro.app.fetchers.api.IAPIObject;
import com.melmetro.app.persistence.PersistentMap;
import com.melmetro.app.util.Consumer;
import com.melmetro.app.util.TimeCache;
import com.melmetro.fetchers.DataResponse;
import com.melmetro.fetchers.RequestDetails;
import com.melmetro.fetchers.api.APIManager;
import com.melmetro.fetchers.api.IAPICallback;
import com.melmetro.logging.dev.Area;
import com.melmetro.logging.dev.Logger;
import com.melmetro.sdk.analytics.BeaconProcessor;
import com.melmetro.sdk.api.ShopBeaconSDKAPI;
import com.melmetro.sdk.core.ServerFlags;
import com.melmetro.sdk.geo.NativeGeoManager;
import com.melmetro.sdk.logging.PresenceLoggingListener;
import com.melmetro.sdk.scanner.Beacon;
import com.melmetro.sdk.sensor.BleScanListener;
import com.melmetro.sdk.sensor.GeoFence;
import com.melmetro.sdk.sensor.GeoFenceSensorImplementation;
import com.melmetro.sdk.sensor.GeoReadingListener;
import com.melmetro.sdk.sensor.SensorImplementation;
import com.melmetro.sdk.sensor.SensorStatusError;
import com.melmetro.sdk.sensor.SensorStatusListener;
import com.melmetro.sdk.sensor.ShopBeaconSensorImplementation;
import com.melmetro.sdk.sensor.Status;
import com.melmetro.sdk.sensor.service.BLESensorAlarm;
import com.melmetro.sdk.zone.ble.BeaconInfo;
import com.melmetro.sdk.zone.query.ZoneQuery;
import com.melmetro.utilities.GeoUtilities;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

import net.toddm.cache.CachePriority;
import net.toddm.comm.CacheBehavior;
import net.toddm.comm.Priority;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * MelmetroZoneDetector implements {@link ZoneDetector}.
 * <p>
 *     MelmetroZoneDetector uses a combination of a BLE sensor and a geo sensor to provide zone detection.
 * </p>
 */
public class MelmetroZoneDetector implements ZoneDetector, GeoReadingListener, IAPICallback, SensorStatusListener, BleScanListener {
    /**
     * Meters added to the distance of the furthest kept zone when sizing the enveloping geofence,
     * so that the enveloping fence reaches 100 m past that zone's centre.
     */
    @VisibleForTesting
    static final int CIRCUMSCRIBED_RADIUS_BUFFER = 100;
    /**
     * Radius in meters (50 km) of the enveloping geofence when there are no zones to size it from.
     * This happens after a failed request, or when a response leaves no kept zones.
     */
    @VisibleForTesting
    static final int DISTANCE_ENVELOPING_GEOFENCE_DEFAULT = 50000;
    /**
     * Radius in meters of the detector's own proximity listener that turns BLE scanning on.
     * Because 150 is at least 80, it is stored as a geofence listener, so scanning starts when a
     * 150 m geofence around a zone is entered.
     */
    @VisibleForTesting
    static final int BLE_START_SCAN_PROXIMITY = 150;

    /**
     * Key in the persistent map under which the JSON of the last completed V3 nearby-zones request
     * is stored. fetchCacheOnlyZones reads it in the constructor to replay that request against
     * the response cache.
     */
    @VisibleForTesting
    static final String KEY_CACHE_ZONE_REQUEST = "zone-request";

    /**
     * Same role as the V3 key but for V2 requests. When both keys are present, fetchCacheOnlyZones
     * uses the V3 entry and ignores this one.
     */
    @VisibleForTesting
    static final String KEY_CACHE_ZONE_V2_REQUEST = "zone-request-v2";
    private static final String TAG = MelmetroZoneDetector.class.getSimpleName();
    /**
     * Name of the persistent-map file, kept in the app cache directory, that holds the two request
     * keys above.
     */
    private static final String FILENAME_CACHED_ZONES = MelmetroZoneDetector.class.getCanonicalName() + ".zones.cache";
    private static final int NOTIFICATION_ID_ZONE_REFRESH = 2000;
    /**
     * One day in milliseconds (24 × 60 × 60 × 1000 = 86,400,000), passed to bleDataCache as its
     * maximum age.
     */
    private static final int DAY_MAX_AGE = 24 * 60 * 60 * 1000;

    /**
     * Set by a successful start() and cleared first thing in stop(). The lifecycle callbacks and
     * startBleScanning do nothing while it is false.
     */
    private boolean isStarted;
    /**
     * Incremented only while the app is in the background. It is reset to 0 by any batch that
     * contains beacons, by a foreground resume and by startBleScanning; going past
     * beaconEmptyScanLimit stops BLE scanning.
     */
    private int emptyScans = 0; // Consecutive BLE scans without results
    private Context context;
    private final ServerFlags serverFlags;
    private final GeoFenceSensorImplementation geoSensor;
    @Nullable private final ShopBeaconSensorImplementation bleSensor;
    @Nullable private final BeaconProcessor beaconProcessor;
    private final NativeGeoManager nativeGeoManager;
    private final AppStatusManager appStatusManager;
    /**
     * Listener attached only to envelopingGeoFence. It is kept in a field so that the same
     * instance can be removed when the fence is replaced or when stop() runs.
     */
    final GeoReadingListener zoneRefreshListener;
    /**
     * The detector's own proximity and BLE status listener, which starts scanning and counts empty
     * scans. It is added in start() and removed in stop().
     */
    private final BleProximityListener zoneDetectorBleListener;
    private final APIManager apiManager;
    private final BLESensorAlarm bleSensorAlarm;


    /**
     * Listeners with a radius of 80 m or more, keyed by radius and zone query. Each key also has
     * geofences of that radius around the kept zones, tracked in registeredGeofences.
     */
    private final Map<ProximityListenerCriteria, Set<ZoneProximityListener>> geoProximityListeners;
    /**
     * Listeners with a radius below 80 m. They are checked against BLE beacon readings in
     * processZoneEvents and when a beacon expires.
     */
    private final Map<ProximityListenerCriteria, Set<ZoneProximityListener>> bleProximityListeners;
    /**
     * Geofences this detector has handed to geoSensor with itself as the listener. The set is used
     * to skip duplicate adds, to skip removes of unknown fences, and to count fences against
     * geofenceLimit.
     */
    private final Set<GeoFence> registeredGeofences;
    private final Set<ZoneStatusListener> statusListeners;
    @NonNull private final Set<SignificantLocationChangeListener> significantLocationChangeListeners;
    /**
     * Every zone from the latest parsed response, keyed by zone id. It is replaced on each
     * successful parse and searched by coordinates in getZones and locationContainsBleDevice.
     */
    @NonNull private Map<String, ZoneParcelable> allZones;
    /**
     * Zones with registered geofences, nearest to the request point first and at most
     * geofenceLimit long. On the next parse, the difference between its old and new contents
     * decides which fences are added or removed.
     */
    @NonNull private List<ZoneParcelable> closestZones;
    /**
     * Per-beacon state carried across scans. An entry is created on the beacon's first sighting
     * and removed once the beacon expires.
     */
    @NonNull private Map<Beacon, BeaconInfo> beaconsSeen;
    /**
     * Maps the first 32 characters of each BLE zone's beacon data to that zone. It is rebuilt on
     * each successful parse and read for every scanned beacon.
     */
    @NonNull private Map<String, ZoneParcelable> beaconDataToZoneMap;

    /**
     * Beacon data already reported as new, so that onBeaconsFound and the phone-home request are
     * sent only for data not found in this cache.
     */
    private final TimeCache<String> bleDataCache;
    /**
     * Large geofence around the last request point; exiting it triggers a new zone request. It is
     * null after stop() and between a response arriving and the new fence being set.
     */
    @Nullable private GeoFence envelopingGeoFence;
    /**
     * Persistent store for request JSON under the two cache keys.
     */
    private final Map<String, String> cache;
    /**
     * Main-looper handler in normal use. Each nearby-zones fetch is posted on it with a one-second
     * delay.
     */
    private final Handler handler;

    @Nullable private PresenceLoggingListener presenceLoggingListener;

    /**
     * At most one of these two fields is non-null. One is set when a fetch is scheduled and
     * cleared when its response completes or when stop() runs; while either is set, further zone
     * requests are refused.
     */
    @Nullable private ShopBeaconSDKAPI.NearbyZonesRequestV3 currentRequest;
    @Nullable private ShopBeaconSDKAPI.NearbyZonesRequestV2 currentV2Request;

    private static final int ENCRYPTED_BLOB_LENGTH = 32; // Length of the static blob of ble data (constant across advertisements)

    /**
     * Builds every collection before calling fetchCacheOnlyZones, because parsing a cached
     * response writes to allZones, closestZones and beaconDataToZoneMap and registers the
     * enveloping geofence. At this point geoProximityListeners is still empty, so no per-zone
     * geofences are registered yet; they are added later as geo listeners are registered.
     */
    @VisibleForTesting
    MelmetroZoneDetector(Context context, ServerFlags serverFlags, GeoFenceSensorImplementation geoSensor,
                         @Nullable ShopBeaconSensorImplementation bleSensor,
                         NativeGeoManager nativeGeoManager,
                         AppStatusManager appStatusManager,
                         APIManager apiManager,
                         BLESensorAlarm bleSensorAlarm,
                         @Nullable BeaconProcessor beaconProcessor,
                         Map<String, String> cache,
                         Handler handler) {
        this.context = context;
        this.serverFlags = serverFlags;
        this.geoSensor = geoSensor;
        this.bleSensor = bleSensor;
        this.nativeGeoManager = nativeGeoManager;
        this.appStatusManager = appStatusManager;
        this.apiManager = apiManager;
        this.bleSensorAlarm = bleSensorAlarm;
        this.beaconProcessor = beaconProcessor;

        this.zoneRefreshListener = this.createZoneRefreshListener();
        this.zoneDetectorBleListener = new BleProximityListener();
        this.geoProximityListeners = new HashMap<>();
        this.bleProximityListeners = new HashMap<>();
        this.registeredGeofences = new HashSet<>();
        this.statusListeners = new HashSet<>();
        this.significantLocationChangeListeners = new HashSet<>();
        this.allZones = new HashMap<>();
        this.closestZones = new ArrayList<>();
        this.beaconsSeen = new HashMap<>();
        this.beaconDataToZoneMap = new HashMap<>();
        this.cache = cache;
        this.bleDataCache = new TimeCache<>(DAY_MAX_AGE);
        this.handler = handler;

        // Runs synchronously and reads only from the response cache, so cached zones are usable
        // before start() and without a network call.
        fetchCacheOnlyZones();

        // The lifecycle callbacks are registered even before start(); each callback checks
        // isStarted when its event arrives.
        this.registerForActivityCallbacks();
    }

    /**
     * Production constructor. It stores cached requests in a PersistentMap file built from the app
     * cache directory path and posts delayed fetches on the main looper.
     */
    public MelmetroZoneDetector(Context context, ServerFlags serverFlags, GeoFenceSensorImplementation geoSensor,
                                @Nullable ShopBeaconSensorImplementation bleSensor,
                                NativeGeoManager nativeGeoManager, AppStatusManager appStatusManager,
                                APIManager apiManager,
                                BLESensorAlarm bleSensorAlarm,
                                @Nullable BeaconProcessor beaconProcessor) {
        this(context, serverFlags, geoSensor, bleSensor, nativeGeoManager, appStatusManager,
                apiManager, bleSensorAlarm, beaconProcessor, new PersistentMap(context.getCacheDir()
                + File.pathSeparator + FILENAME_CACHED_ZONES, true), new Handler(Looper.getMainLooper()));
    }

    /**
     * Builds the listener for the enveloping fence. Only transition 2, the exit value as the
     * switches in notifyListener and notifyListenersOfGeoFence show, is acted on.
     */
    private GeoReadingListener createZoneRefreshListener() {
        return new GeoReadingListener() {
            @Override
            public void onReadingChanged(@NonNull GeoFenceSensorImplementation geoSensor, @NonNull GeoFence geoFence, @NonNull Location location, int transition) {
                // Leaving the enveloping fence means the device has moved beyond the kept zones.
                // Zones are therefore fetched for the new location and significant-location
                // listeners are told; entry and dwell on this fence are ignored.
                if (transition == 2) {
                    Logger.getInstance().d(Area.PRESENCE.getValue(), "%1$s Refreshing zones", TAG);
                    fetchNearestZones(location);
                    for (SignificantLocationChangeListener l : significantLocationChangeListeners) {
                        l.onSignificantLocationChange(location);
                    }
                }
            }
        };
    }

    /**
     * Ties BLE scanning to the foreground. A resumed activity scans continuously, while a paused
     * one stops the sensor and hands scanning over to the BLE sensor alarm.
     */
    private void registerForActivityCallbacks() {
        appStatusManager.addStatusListener(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {}

            @Override
            public void onActivityStarted(Activity activity) {}

            @Override
            public void onActivityResumed(Activity activity) {
                Logger.getInstance().d(Area.PRESENCE.getValue(), "%1$s Activity resumed", TAG);
                if (isStarted) {
                    // Retries the zone request on resume when none is in flight, for instance
                    // after a failed response has cleared the request fields.
                    if (currentRequest == null && currentV2Request == null) {
                        startNearbyZonesRequest();
                    }
                    if (bleSensor != null) {
                        bleSensor.start();
                        // Foreground scanning replaces the alarm-driven scans, so the alarm is
                        // stopped and the empty-scan count starts again from zero.
                        bleSensorAlarm.stopBleSensorAlarm();
                        emptyScans = 0;
                        Logger.getInstance().d(Area.PRESENCE.getValue(), "%1$s ble scanning started", TAG);
                    }
                } else {
                    Logger.getInstance().d(Area.PRESENCE.getValue(), "%1$s BLE scanning not started", TAG);
                }
            }

            @Override
            public void onActivityPaused(Activity activity) {
                Logger.getInstance().d(Area.PRESENCE.getValue(), "%1$s Activity paused", TAG);
                if (isStarted && bleSensor != null) {
                    // When paused, continuous scanning stops and the alarm starts instead. From
                    // here on, emptyScans counts each scan stop that finds nothing.
                    bleSensorAlarm.startBleSensorAlarm();
                    bleSensor.stop();
                } else {
                    Logger.getInstance().d(Area.PRESENCE.getValue(), "%1$s BLE background scanning not started", TAG);
                }
            }

            @Override
            public void onActivityStopped(Activity activity) {}

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {}

            @Override
            public void onActivityDestroyed(Activity activity) {}
        });
    }

    /**
     * Returns true without repeating any setup when already started. If fine location is not
     * granted, it reports LOCATION_PERMISSION_DENIED and returns false, leaving isStarted false so
     * that a later call can try again.
     */
    @Override
    public boolean start() {
        boolean didStart = true;
        if (!isStarted) {
            if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) !=
                    PackageManager.PERMISSION_GRANTED) {
                notifyStatusListenersOfError(ZoneError.LOCATION_PERMISSION_DENIED);
                didStart = false;
            } else {
                isStarted = true;
                startNearbyZonesRequest();
                notifyStatusListenersOfStarted();

                // Geo sensor errors then reach onErrorReceived and are reported to status
                // listeners as GEOFENCE_ERROR.
                geoSensor.addStatusListener(this);

                if (bleSensor != null) {
                    // Scan results from this sensor arrive in onBeaconsScanned.
                    bleSensor.addBleScanListener(this);
                    // Add a listener to the detector itself to trigger BLE starting
                    addProximityListener(zoneDetectorBleListener, BLE_START_SCAN_PROXIMITY, "");
                    // Scan-stop and Bluetooth statuses from the sensor go to BleProximityListener,
                    // which counts empty scans and restarts scanning when Bluetooth turns on.
                    bleSensor.addStatusListener(zoneDetectorBleListener);
                    // In the background, scanning waits for the 150 m listener to fire or for an
                    // activity to resume.
                    if (appStatusManager.isAppInForeground()) {
                        bleSensor.start();
                        Logger.getInstance().d(Area.PRESENCE.getValue(), "%1$s App in foreground. Scanning started.", TAG);
                    } else {
                        Logger.getInstance().d(Area.PRESENCE.getValue(), "%1$s App in background. Scanning not started.", TAG);
                    }
                }
            }
        }
        return didStart;
    }

    /**
     * isStarted is cleared first, so the lifecycle callbacks and startBleScanning stop acting.
     * Next the zone fences, the enveloping fence and the detector's own BLE listener are removed,
     * and finally the in-flight request is cancelled.
     */
    @Override
    public void stop() {
        // Wrap up any requests / listeners and unregister geofences
        isStarted = false;
        // Removes the fence of every kept zone at each current geo radius.
        unregisterSensorForZones(closestZones);
        if (envelopingGeoFence != null) {
            geoSensor.removeGeoFenceReadingListener(envelopingGeoFence, zoneRefreshListener);
            envelopingGeoFence = null;
        }
        if (bleSensor != null) {
            stopBleScanning();
            // Removed with the same radius and empty query it was added with in start(), so the
            // criteria key matches.
            removeProximityListener(zoneDetectorBleListener, BLE_START_SCAN_PROXIMITY, "");
        }
        notifyStatusListenersOfStopped();

        // Wrap up any requests
        if (currentRequest != null) {
            // Only one request field can be set at a time, so at most one cancel is issued; both
            // fields are then cleared.
            apiManager.cancel(currentRequest, this);
        } else if (currentV2Request != null) {
            apiManager.cancel(currentV2Request, this);
        }
        currentRequest = null;
        currentV2Request = null;
    }

    /**
     * Parses the query string with ZoneQuery.parse and files the listener under a (radius, query)
     * key. Radii of 80 m or more go to the geo map and at once get geofences around the kept store
     * zones, while smaller radii go to the BLE map and need no registration. For example, 100 m
     * with query q adds a 100 m fence per store zone, whereas 20 m only adds the listener to
     * bleProximityListeners. Adding the same listener twice under one key changes nothing, because
     * the set ignores duplicates.
     */
    @Override
    public void addProximityListener(@NonNull ZoneProximityListener listener, int proximity, @Nullable String zoneQuery) {
        Logger.getInstance().d(Area.PRESENCE.getValue(), "%1$s addProximityListener: %2$s @ %3$dm", TAG, listener, proximity);
        ZoneQuery query = ZoneQuery.parse(zoneQuery);
        ProximityListenerCriteria criteria = new ProximityListenerCriteria(proximity, query);
        Set<ZoneProximityListener> listeners;
        if (proximity >= 80) {
            listeners = getProximityListeners(geoProximityListeners, criteria);
            listeners.add(listener);
            registerGeoSensorForListener(proximity);
        } else {
            listeners = getProximityListeners(bleProximityListeners, criteria);
            listeners.add(listener);
        }

        // The total counts a listener once for each key it is registered under. Going over the
        // limit only logs a warning; the registration itself still succeeds.
        int totalListenerCount = getTotalListenerCount();
        if (totalListenerCount > serverFlags.getServerFlags().zoneListenerWarningLimit) {
            Logger.getInstance().w(
                    Area.PRESENCE.getValue(),
                    "%1$s ZoneDetector has too many proximity listeners registered: ", totalListenerCount);
        }
    }

    /**
     * Looks up the same (radius, query) key that addProximityListener builds. For an unknown key,
     * getProximityListeners creates an empty set and the empty check below removes it again, so
     * removing an unregistered listener leaves the map as it was.
     */
    @Override
    public void removeProximityListener(@NonNull ZoneProximityListener listener, int proximity, @Nullable String zoneQuery) {
        ZoneQuery query = ZoneQuery.parse(zoneQuery);
        ProximityListenerCriteria criteria = new ProximityListenerCriteria(proximity, query);
        Map<ProximityListenerCriteria, Set<ZoneProximityListener>> zoneProximityListeners;
        if (proximity >= 80) {
            zoneProximityListeners = geoProximityListeners;
        } else {
            zoneProximityListeners = bleProximityListeners;
        }
        Set<ZoneProximityListener> listeners = getProximityListeners(zoneProximityListeners, criteria);
        listeners.remove(listener);
        if (listeners.isEmpty()) {
            zoneProximityListeners.remove(criteria);
        }
    }

    @Override
    public void addZoneStatusListener(@NonNull ZoneStatusListener listener) {
        statusListeners.add(listener);
    }

    @Override
    public void removeZoneStatusListener(@NonNull ZoneStatusListener listener) {
        statusListeners.remove(listener);
    }

    /**
     * Returns a new set built from both maps, so a listener registered under several keys appears
     * once, and changing the result does not affect registration.
     */
    @Override
    @NonNull
    public Collection<ZoneProximityListener> getProximityListeners() {
        Collection<ZoneProximityListener> allListeners = new HashSet<>();
        for (Collection<ZoneProximityListener> proximityListeners : geoProximityListeners.values()) {
            allListeners.addAll(proximityListeners);
        }
        for (Collection<ZoneProximityListener> proximityListeners : bleProximityListeners.values()) {
            allListeners.addAll(proximityListeners);
        }
        return allListeners;
    }

    /**
     * Collects the distinct radii under which the listener is registered in either map. An
     * unregistered listener gives an empty collection.
     */
    @Override
    @NonNull
    public Collection<Integer> getProximityTriggers(ZoneProximityListener listener) {
        Collection<Integer> proximities = new HashSet<>();
        for (Map.Entry<ProximityListenerCriteria, Set<ZoneProximityListener>> entry : geoProximityListeners.entrySet()) {
            if (entry.getValue().contains(listener)) {
                proximities.add(entry.getKey().proximity);
            }
        }
        for (Map.Entry<ProximityListenerCriteria, Set<ZoneProximityListener>> entry : bleProximityListeners.entrySet()) {
            if (entry.getValue().contains(listener)) {
                proximities.add(entry.getKey().proximity);
            }
        }
        return proximities;
    }

    @Override
    public void addSignificantLocationChangeListener(@NonNull SignificantLocationChangeListener listener) {
        significantLocationChangeListeners.add(listener);
    }

    @Override
    public void removeSignificantLocationChangeListener(@NonNull SignificantLocationChangeListener listener) {
        significantLocationChangeListeners.remove(listener);
    }

    @Override
    public void setPresenceLoggingListener(@Nullable PresenceLoggingListener listener) {
        presenceLoggingListener = listener;
    }

    /**
     * Looks up the zone whose beacon data shares its first 32 characters with this beacon's data.
     * The result holds either no zone or one zone, and a null beacon is rejected with
     * IllegalArgumentException.
     */
    @Override
    public List<Zone> getZonesForSensorReading(Beacon beacon) {
        if (beacon == null) {
            throw new IllegalArgumentException("beacon must not be null");
        }
        List<Zone> zones = new ArrayList<>();
        if (beaconDataToZoneMap != null) {
            Zone matchingZone = beaconDataToZoneMap.get(staticBlob(beacon.getHexData()));
            if (matchingZone != null) {
                zones.add(matchingZone);
            }
        }
        return zones;
    }

    @Override
    public void receivedResponse(IAPIObject request, DataResponse response) {
        // Noop
    }

    /**
     * Acts only on nearby-zones responses and treats V3 and V2 the same way. The in-flight field
     * is cleared only if it refers to this very request. The old enveloping fence is dropped in
     * both outcomes: on success parseSuccessfulResponse sets a new fence around the kept zones,
     * and on failure a 50 km default fence around the request point is set, so that leaving the
     * area triggers another request.
     */
    @Override
    public void completedResponse(IAPIObject request, DataResponse response) {
        if (request instanceof ShopBeaconSDKAPI.NearbyZonesRequestV3) {
            if (currentRequest == request) {
                currentRequest = null;
            }
            ShopBeaconSDKAPI.NearbyZonesRequestV3 zoneRequest = (ShopBeaconSDKAPI.NearbyZonesRequestV3)request;
            if (envelopingGeoFence != null) {
                geoSensor.removeGeoFenceReadingListener(envelopingGeoFence, zoneRefreshListener);
                envelopingGeoFence = null;
            }
            if (response.success) {
                ShopBeaconSDKAPI.NearbyZonesResponse zoneResponse = (ShopBeaconSDKAPI.NearbyZonesResponse)response.responseData;
                parseSuccessfulResponse(zoneRequest.latitude, zoneRequest.longitude, zoneResponse);
                // Only the request JSON is written here. fetchCacheOnlyZones later replays this
                // request with CacheBehavior.GET_ONLY_FROM_CACHE to obtain a response.
                cacheZoneDataToDisk(zoneRequest, zoneResponse);
                // Status listeners receive every zone in the response, not only the kept nearest
                // ones.
                notifyStatusListenersOfZonesUpdated(zoneResponse.zones);
            } else {
                notifyStatusListenersOfError(ZoneError.NETWORK_ERROR);
                registerEnvelopingSensor(zoneRequest.latitude, zoneRequest.longitude, Collections.<ZoneParcelable>emptyList());
            }
        }

        if (request instanceof ShopBeaconSDKAPI.NearbyZonesRequestV2) {
            if (currentV2Request == request) {
                currentV2Request = null;
            }
            ShopBeaconSDKAPI.NearbyZonesRequestV2 zoneRequest = (ShopBeaconSDKAPI.NearbyZonesRequestV2)request;
            if (envelopingGeoFence != null) {
                geoSensor.removeGeoFenceReadingListener(envelopingGeoFence, zoneRefreshListener);
                envelopingGeoFence = null;
            }
            if (response.success) {
                ShopBeaconSDKAPI.NearbyZonesResponse zoneResponse = (ShopBeaconSDKAPI.NearbyZonesResponse)response.responseData;
                parseSuccessfulResponse(zoneRequest.latitude, zoneRequest.longitude, zoneResponse);
                cacheZoneV2DataToDisk(zoneRequest, zoneResponse);
                notifyStatusListenersOfZonesUpdated(zoneResponse.zones);
            } else {
                notifyStatusListenersOfError(ZoneError.NETWORK_ERROR);
                registerEnvelopingSensor(zoneRequest.latitude, zoneRequest.longitude, Collections.<ZoneParcelable>emptyList());
            }
        }
    }

    /**
     * Finds the zones whose stored coordinates exactly equal the fence centre; every zone fence is
     * built from those same attribute values. Only store zones produce readings, each with
     * confidence 100, the fence radius as proximity, and the fence text stored under the
     * sensorData key geo-fence.
     */
    @Override
    public void onReadingChanged(@NonNull GeoFenceSensorImplementation geoSensor, @NonNull GeoFence geoFence, @NonNull Location location, int transitionType) {
        List<ZoneParcelable> zones = getZones(geoFence.getLatitude(), geoFence.getLongitude());
        Logger.getInstance().d(
                Area.PRESENCE.getValue(),
                "%1$s GeoFenceSensorImplementation onReadingChanged: %2$s transition=%3$d",
                TAG, geoFence, transitionType);
        // getZones never returns null. An empty list means the fence centre matches no zone in the
        // current allZones, so no reading is produced.
        if (zones == null || zones.isEmpty()) {
            Logger.getInstance().d(Area.PRESENCE.getValue(), "%1$s Unknown geofence", TAG);
        } else {
            for (ZoneParcelable zone : zones) {
                if ("store".equals(zone.getZoneType())) {
                    MelmetroZoneReading zoneReading = new MelmetroZoneReading(zone, System.currentTimeMillis(), 100, geoFence.getRadius());
                    zoneReading.sensorData.put("geo-fence", geoFence.toString());
                    notifyListenersOfGeoFence(transitionType, zoneReading);
                }
            }
        }
    }

    /**
     * Every geo sensor error is reported as GEOFENCE_ERROR, whatever its kind.
     */
    @Override
    public void onErrorReceived(SensorImplementation sensor, SensorStatusError sensorStatusError) {
        notifyStatusListenersOfError(ZoneError.GEOFENCE_ERROR);
    }

    @Override
    public void onStatusChanged(Status status) {
        // Noop
    }

    /**
     * Handles one batch of scanned beacons in a fixed order. It reports data not seen before,
     * phones home with that data once a location arrives, matches beacons to zones, passes the
     * matches to the beacon processor, fires BLE enter and exit events, and then expires beacons
     * not seen within the server timeout. An empty batch still runs the expiry step, and that step
     * is how exits are raised for beacons that have disappeared.
     */
    @Override
    public void onBeaconsScanned(@NonNull Collection<Beacon> beacons) {
        Logger.getInstance().d(Area.PRESENCE.getValue(), "%1$s onBeaconsScanned %2$d", TAG, beacons.size());

        Collection<String> newBeacons = newBeacons(beacons);
        notifyPresenceListenerOfNewBeacons(newBeacons);

        // The collection is captured for the location callback, which may run after this method
        // has returned.
        final Collection<String> finalNewBeaconInfo = newBeacons;
        nativeGeoManager.getCurrentLocation(new Consumer<Location>() {
            @Override
            public void accept(@NonNull Location location) {
                phoneHome(finalNewBeaconInfo, location);
            }
        });

        // Process beacons for zone events
        Map<Beacon, BeaconInfo> beaconInfoMap = mapBeaconsToInfo(beacons);

        // A failure in the optional beacon processor is logged and does not stop zone processing.
        if (beaconProcessor != null) {
            try {
                beaconProcessor.logBeaconsReceived(context, beaconInfoMap);
            } catch (Throwable t) {
                Logger.getInstance().e(Area.PRESENCE.getValue(), t, "%1$s Error in ShopBeaconSDK event logging", TAG);
            }
        }

        if (!beaconInfoMap.isEmpty()) {
            List<String> beaconIds = new ArrayList<>();
            for (BeaconInfo beaconInfo : beaconInfoMap.values()) {
                beaconIds.add(Integer.toString(beaconInfo.getBtleId()));
            }
            Logger.getInstance().d(Area.PRESENCE.getValue(), "%1$s Beacons scanned: %2$s", TAG, TextUtils.join(", ", beaconIds));
            processZoneEvents(beaconInfoMap);
        }

        // Check for BLE timeout after finding beacons
        Collection<Pair<Beacon, BeaconInfo>> expiredBeacons = findExpiredBeacons();
        if (!expiredBeacons.isEmpty()) {
            notifyExitEventsForExpiredBeacons(expiredBeacons);
        }

        // Reset the empty scan count
        if (!beacons.isEmpty()) {
            // Any non-empty batch, even one in which no beacon matches a zone, resets the
            // empty-scan counter.
            onBeaconsScanFoundBeacons();
        }
        Logger.getInstance().d(Area.PRESENCE.getValue(), "%1$s onBeaconsScanned done", TAG);
    }

    /**
     * For each expired beacon that has a zone, sends an exit (transition 2) to every BLE key whose
     * radius the beacon's info reports as entered and whose query accepts the zone. Each beacon is
     * handled in its own try block, so one failure does not skip the rest. Expired beacons without
     * a zone produce no events.
     */
    private void notifyExitEventsForExpiredBeacons(Collection<Pair<Beacon, BeaconInfo>> expiredBeacons) {
        for (Pair<Beacon, BeaconInfo> pair : expiredBeacons) {
            try {
                Beacon beacon = pair.first;
                beaconsSeen.remove(beacon);
                BeaconInfo beaconInfo = pair.second;
                if (beaconInfo.getZone() != null) {
                    boolean criteriaMatched = false;
                    for (ProximityListenerCriteria criteria : bleProximityListeners.keySet()) {
                        // All of the listeners that were in the zone need an exit event
                        Zone zone = beaconInfo.getZone();
                        int proximity = criteria.proximity;
                        if (beaconInfo.enteredProximity(proximity)) {
                            criteriaMatched = true;
                            MelmetroZoneReading zoneReading = new MelmetroZoneReading(zone, System.currentTimeMillis(), 100, proximity);
                            if (criteria.zoneQuery.isValid(zone)) {
                                Logger.getInstance().d(Area.PRESENCE.getValue(), "%1$s Beacon expired. Zone exited @ %2$d", TAG, proximity);
                                for (ZoneProximityListener listener : bleProximityListeners.get(criteria)) {
                                    notifyListener(2, zoneReading, listener);
                                }
                            }
                        }
                    }
                    // When no key's radius was reported as entered, the expiry is logged to the
                    // presence listener as a zone with no matching query.
                    if (!criteriaMatched) {
                        notifyPresenceListenerOfNoZoneQueryMatched(beaconInfo.getZone(), beacon.getSignalStrength(50), beacon.getHexData());
                    }
                }
            } catch (RuntimeException e) {
                Logger.getInstance().e(Area.PRESENCE.getValue(), e, "%1$s Error while notifying on expired beacons", TAG);
            }
        }
    }

    /**
     * For each matched beacon and each BLE key, asks BeaconInfo whether the beacon entered or
     * exited that radius, maps the answer to transition 1 or 2, and notifies the key's listeners
     * only when the key's query accepts the zone. For example, with keys at 10 m and 30 m, a
     * beacon whose info reports entry at 30 m and no change at 10 m fires onEntered for the 30 m
     * listeners only. Signal strength is read once per beacon with getSignalStrength(50) and
     * reused for logging and for the reading.
     */
    private void processZoneEvents(Map<Beacon, BeaconInfo> beaconInfoMap) {
        Logger.getInstance().d(Area.PRESENCE.getValue(), "%1$s Checking %2$d proximities", TAG, bleProximityListeners.size());
        for (Beacon beacon : beaconInfoMap.keySet()) {
            try {
                BeaconInfo beaconInfo = beaconInfoMap.get(beacon);
                Zone zone = beaconInfo.getZone();
                int signalStrength = beacon.getSignalStrength(50);
                notifyPresenceListenerOfBeaconObservedInZone(beacon, zone, signalStrength);
                boolean criteriaMatched = false;
                for (ProximityListenerCriteria criteria : bleProximityListeners.keySet()) {
                    int proximity = criteria.proximity;
                    // A value of -1 means the beacon neither entered nor exited this radius, and
                    // no event is sent for this key.
                    int transition = -1;
                    if (beaconInfo.enteredProximity(proximity)) {
                        transition = 1;
                        Logger.getInstance().d(
                                Area.PRESENCE.getValue(),
                                "%1$s Zone %2$s Enter @ %3$d (signalStrength:%4$d lastDistance:%5$s)",
                                TAG, beaconInfo.getZone().getZoneId(),
                                proximity,
                                signalStrength,
                                beaconInfo.getLastDistance() == null ? "" : Integer.toString(beaconInfo.getLastDistance().intValue()));
                    } else if (beaconInfo.exitedProximity(proximity)) {
                        transition = 2;
                        Logger.getInstance().d(
                                Area.PRESENCE.getValue(),
                                "%1$s Zone %2$s Exit @ %3$d (signalStrength:%4$d lastDistance:%5$s)",
                                TAG, beaconInfo.getZone().getZoneId(),
                                proximity,
                                signalStrength,
                                beaconInfo.getLastDistance() == null ? "" : Integer.toString(beaconInfo.getLastDistance().intValue()));
                    }
                    if (transition != -1 && criteria.zoneQuery.isValid(zone)) {
                        criteriaMatched = true;
                        // Log the entry with the correctly estimated signalStrength
                        MelmetroZoneReading zoneReading = new MelmetroZoneReading(beaconInfo.getZone(), System.currentTimeMillis(),
                                100, proximity, signalStrength);
                        zoneReading.sensorData.put("ble-data", beacon.getHexData());
                        // The extra beacon fields are added only when the processor reports a
                        // proximity for this beacon.
                        if (beaconProcessor != null && beaconProcessor.getProximity(beacon) != null) {
                            zoneReading.sensorData.put("ble-data", beacon.getHexData());
                            zoneReading.sensorData.put("ble-id", "" + beaconInfo.getBtleId());
                            zoneReading.sensorData.put("ble-address", beacon.getAddress());
                            zoneReading.sensorData.put("ble-proximity", beaconProcessor.getProximity(beacon).toString());
                        }
                        for (ZoneProximityListener listener : bleProximityListeners.get(criteria)) {
                            notifyListener(transition, zoneReading, listener);
                        }
                    }
                }

                // Reported when no key both changed state and accepted the zone, which includes a
                // beacon that simply stayed inside.
                if (!criteriaMatched) {
                    notifyPresenceListenerOfNoZoneQueryMatched(zone, signalStrength, beacon.getHexData());
                }
            } catch (RuntimeException e) {
                Logger.getInstance().e(Area.PRESENCE.getValue(), e, "%1$s Error processing zone event", TAG);
            }
        }
    }

    /**
     * Returns only beacons whose info is valid, keyed by beacon. Match and non-match notices go to
     * the presence logger only while the info reports the beacon as new. A non-matching beacon is
     * then marked old, so its non-match is reported once.
     */
    @NonNull
    private Map<Beacon, BeaconInfo> mapBeaconsToInfo(@NonNull Collection<Beacon> beacons) {
        Map<Beacon, BeaconInfo> beaconInfoMap = new HashMap<>();
        for (Beacon beacon : beacons) {
            BeaconInfo beaconInfo = getBeaconInfo(beacon);
            if (beaconInfo.isValidBeacon()) {
                Logger.getInstance().d(Area.PRESENCE.getValue(), "%1$s Found a matching a zone!", TAG);
                beaconInfoMap.put(beacon, beaconInfo);

                if (beaconInfo.isNewBeacon()) {
                    notifyPresenceListenerOfMatchedZone(beacon.getHexData(), beaconInfo.getZone());
                }

                // The update runs after isNewBeacon has been read, so the matched-zone notice is
                // decided on the state from before this reading.
                beaconInfo.update(beacon);
            } else if (beaconInfo.isNewBeacon()) {
                notifyPresenceListenerOfNotMatchedZone(beacon.getHexData());
                beaconInfo.setToOldBeacon();
            }
        }
        return beaconInfoMap;
    }

    /**
     * Reuses the stored info for the beacon, or creates and stores a new one. Its zone is
     * refreshed from the current prefix map on every call, so a new response can change or clear
     * the match.
     */
    @NonNull
    private BeaconInfo getBeaconInfo(Beacon beacon) {
        BeaconInfo beaconInfo = beaconsSeen.get(beacon);
        if (beaconInfo == null) {
            beaconInfo = new BeaconInfo();
            beaconsSeen.put(beacon, beaconInfo);
        }
        beaconInfo.setZone(beaconDataToZoneMap.get(staticBlob(beacon.getHexData())));
        return beaconInfo;
    }

    /**
     * Counts listener registrations per key in both maps. The count is used only for the warning
     * in addProximityListener.
     */
    private int getTotalListenerCount() {
        int total = 0;
        for (Collection<ZoneProximityListener> listeners : geoProximityListeners.values()) {
            total += listeners.size();
        }
        for (Collection<ZoneProximityListener> listeners : bleProximityListeners.values()) {
            total += listeners.size();
        }
        return total;
    }

    /**
     * Removes and returns beacons whose last reading is older than beaconExpirationTimeoutSeconds.
     * With a value of 30, a beacon last seen 31,000 ms ago expires and one seen 29,000 ms ago
     * stays; beacons with no timestamp are kept. Entries are removed through the key-set iterator,
     * because removing from the map directly during the loop would throw
     * ConcurrentModificationException.
     */
    @NonNull
    private Collection<Pair<Beacon, BeaconInfo>> findExpiredBeacons() {
        List<Pair<Beacon, BeaconInfo>> expiredBeacons = new ArrayList<>();
        for (Iterator<Beacon> iterator = beaconsSeen.keySet().iterator(); iterator.hasNext(); ) {
            Beacon beacon = iterator.next();
            BeaconInfo beaconInfo = beaconsSeen.get(beacon);
            if (beaconInfo.getLastTimestamp() != null) {
                long timeDifference = System.currentTimeMillis() - beaconInfo.getLastTimestamp();
                if (timeDifference > serverFlags.getServerFlags().beaconExpirationTimeoutSeconds * 1000) {
                    iterator.remove();
                    expiredBeacons.add(new Pair<>(beacon, beaconInfo));
                }
            }
        }
        return expiredBeacons;
    }

    /**
     * Rebuilds zone state from a response, using the request's rounded coordinates as the centre.
     * All zones go into allZones, and zones with a btle device feed the prefix map. BLE zones plus
     * store zones are sorted by distance and cut to geofenceLimit, so with a limit of 20 and 35
     * candidates the 20 nearest are kept. Only the difference from the previous closest list
     * changes geofences, and the enveloping fence is then reset around the new list.
     */
    private void parseSuccessfulResponse(double latitude, double longitude, ShopBeaconSDKAPI.NearbyZonesResponse response) {
        List<ZoneParcelable> zones = createZones(response.zones);
        // Removing all of its own keys empties the map in place instead of replacing the map
        // object.
        allZones.keySet().removeAll(allZones.keySet());
        for (ZoneParcelable zone : zones) {
            allZones.put(zone.getZoneId(), zone);
        }

        List<ZoneParcelable> bleZones = createZones(filterBleZones(response.zones));

        // Log the BLE devices of the nearby zones
        List<String> bleIds = new ArrayList<>();
        for (ZoneParcelable zoneParcelable : bleZones) {
            if (zoneParcelable.getBleDetectionDevice() != null) {
                bleIds.add(zoneParcelable.getBleDetectionDevice().getBtleId() + ":" + zoneParcelable.getZoneId());
            }
        }
        Logger.getInstance().d(Area.PRESENCE.getValue(), "%1$s Nearby beacons: %2$s", TAG, TextUtils.join(", ", bleIds));

        beaconDataToZoneMap = createBleDataToZoneMap(bleZones);

        // Sort zones by distance from where the request was made
        List<ZoneParcelable> geoZones = createZones(filterGeoZones(response.zones));
        // This local list is separate from the allZones field. A zone that is both a store and a
        // BLE zone appears in it twice, once from each filtered list.
        List<ZoneParcelable> allZones = new ArrayList<>();
        allZones.addAll(bleZones);
        allZones.addAll(geoZones);

        List<ZoneParcelable> oldClosest = closestZones;
        closestZones = sortZonesByDistance(allZones, latitude, longitude);
        if (closestZones.size() > serverFlags.getServerFlags().geofenceLimit) {
            // subList returns a view backed by the sorted list, and limitNumberOfGeofences can
            // still remove elements from it through closestZones.
            closestZones = closestZones.subList(0, serverFlags.getServerFlags().geofenceLimit);
        }

        // Unregister sensors for zones that are no longer among the closest
        for (ZoneParcelable oldZone : oldClosest) {
            if (!closestZones.contains(oldZone)) {
                unregisterGeoSensorForZone(oldZone);
            }
        }

        // Register sensors for new zones
        for (ZoneParcelable newZone : closestZones) {
            if (!oldClosest.contains(newZone)) {
                registerGeoSensorForZone(newZone);
            }
        }

        registerEnvelopingSensor(latitude, longitude, closestZones);
    }

    /**
     * Each btle data string of each BLE zone is cut to its 32-character prefix. If two zones share
     * a prefix, the zone that comes later in the list wins.
     */
    private Map<String, ZoneParcelable> createBleDataToZoneMap(List<ZoneParcelable> bleZones) {
        Map<String, ZoneParcelable> map = new HashMap<>();
        for (ZoneParcelable zone : bleZones) {
            if (zone.getBleDetectionDevice() != null) {
                for (String bleData : zone.getBleDetectionDevice().getBtleData()) {
                    map.put(staticBlob(bleData), zone);
                }
            }
        }
        return map;
    }

    /**
     * The leading portion of the Bluetooth data is used as the identifier for zone matching.
     *
     * @param bleData a full set of bluetooth data
     * @return a static blob used to identify BLE zones
     */
    private String staticBlob(String bleData) {
        // Use the first 32 characters
        return bleData.substring(0, ENCRYPTED_BLOB_LENGTH);
    }

    /**
     * Replays the last saved nearby-zones request synchronously against the response cache only,
     * and parses any cached response as if it had just arrived. The V3 key wins when both keys
     * exist. Nothing happens when no key is stored or the cache has no response; malformed JSON is
     * printed and ignored, and no status listeners are notified.
     */
    private void fetchCacheOnlyZones() {
        try {
            String requestJSON = cache.get(KEY_CACHE_ZONE_REQUEST);
            String requestJSONV2 = cache.get(KEY_CACHE_ZONE_V2_REQUEST);
            if (requestJSON != null || requestJSONV2 != null) {
                Logger.getInstance().d(Area.PRESENCE.getValue(), "%1$s fetching zones from cache", TAG);
                if (requestJSON != null) {
                    JSONObject jsonRequest = new JSONObject(requestJSON);
                    ShopBeaconSDKAPI.NearbyZonesRequestV3 request = new ShopBeaconSDKAPI.NearbyZonesRequestV3();
                    request.populateUsingJSONObject(jsonRequest);

                    RequestDetails requestDetails = apiManager.fetchSynchronous(request, true, Priority.StartingPriority.MEDIUM,
                            CachePriority.NORMAL, CacheBehavior.GET_ONLY_FROM_CACHE);
                    if (requestDetails != null && requestDetails.getDataResponse() != null && requestDetails.getDataResponse().responseData != null) {
                        parseSuccessfulResponse(request.latitude, request.longitude, (ShopBeaconSDKAPI.NearbyZonesResponse) requestDetails.getDataResponse().responseData);
                    }
                } else if (requestJSONV2 != null) {
                    JSONObject jsonRequest = new JSONObject(requestJSONV2);
                    ShopBeaconSDKAPI.NearbyZonesRequestV2 request = new ShopBeaconSDKAPI.NearbyZonesRequestV2();
                    request.populateUsingJSONObject(jsonRequest);

                    RequestDetails requestDetails = apiManager.fetchSynchronous(request, true, Priority.StartingPriority.MEDIUM,
                            CachePriority.NORMAL, CacheBehavior.GET_ONLY_FROM_CACHE);
                    if (requestDetails != null && requestDetails.getDataResponse() != null && requestDetails.getDataResponse().responseData != null) {
                        parseSuccessfulResponse(request.latitude, request.longitude, (ShopBeaconSDKAPI.NearbyZonesResponse) requestDetails.getDataResponse().responseData);
                    }
                }

            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Overwrites the previous V3 entry and leaves the V2 key as it was.
     */
    private void cacheZoneDataToDisk(ShopBeaconSDKAPI.NearbyZonesRequestV3 request, ShopBeaconSDKAPI.NearbyZonesResponse response) {
        try {
            JSONObject jsonRequest = request.toJSONObject();
            cache.put(KEY_CACHE_ZONE_REQUEST, jsonRequest.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Overwrites the previous V2 entry and leaves the V3 key as it was.
     */
    private void cacheZoneV2DataToDisk(ShopBeaconSDKAPI.NearbyZonesRequestV2 request, ShopBeaconSDKAPI.NearbyZonesResponse response) {
        try {
            JSONObject jsonRequest = request.toJSONObject();
            cache.put(KEY_CACHE_ZONE_V2_REQUEST, jsonRequest.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Here proximity is the radius of the fence that fired. With geo keys at 100 m and 200 m, a
     * 200 m fence event reaches both groups, while a 100 m fence event reaches only the 100 m
     * listeners. Keys whose query rejects the zone are skipped, a throwing listener is logged
     * without stopping the others, transition 4 means dwell, and other transition values are
     * ignored.
     */
    private void notifyListenersOfGeoFence(int transition, @NonNull ZoneReading zoneReading) {
        Zone zone = zoneReading.getZone();
        int proximity = zoneReading.getProximity();

        for (ProximityListenerCriteria criteria : geoProximityListeners.keySet()) {
            if (!criteria.zoneQuery.isValid(zone)) {
                continue;
            }

            // This geofence is for whatever proximity was supplied. Notify all listeners
            // that are at the same proximity as the geofence or bigger
            if (criteria.proximity <= proximity) {
                for (ZoneProximityListener listener : geoProximityListeners.get(criteria)) {
                    try {
                        switch (transition) {
                            case 1:
                                listener.onEntered(this, zoneReading.getProximity(), zoneReading);
                                break;
                            case 2:
                                listener.onExited(this, zoneReading.getProximity(), zoneReading);
                                break;
                            case 4:
                                listener.onDwelled(this, zoneReading.getProximity(), zoneReading);
                                break;
                            default:
                                break;
                        }
                    } catch (Throwable t) {
                        Logger.getInstance().e(Area.PRESENCE.getValue(), t, "%1$s Error in callback", TAG);
                    }
                }
            }
        }
    }

    /**
     * Used for BLE events. On entry the presence logger is told first, with the reading's signal
     * strength and its ble-data, and then the listener is called. A throwing listener is logged,
     * and the caller goes on to the next listener.
     */
    private void notifyListener(int transition, @NonNull MelmetroZoneReading zoneReading, ZoneProximityListener listener) {
        try {
            switch (transition) {
                case 1:
                    notifyPresenceListenerOfZoneEntered(zoneReading.getZone(), zoneReading.signalStrength, zoneReading.getSensorData().get("ble-data"));
                    listener.onEntered(this, zoneReading.getProximity(), zoneReading);
                    break;
                case 2:
                    listener.onExited(this, zoneReading.getProximity(), zoneReading);
                    break;
                case 4:
                    listener.onDwelled(this, zoneReading.getProximity(), zoneReading);
                    break;
                default:
                    break;
            }
        } catch (Throwable t) {
            Logger.getInstance().e(Area.PRESENCE.getValue(), t, "%1$s Error in callback", TAG);
        }
    }

    /**
     * Each status listener is called inside its own try block, here and in the other status
     * notifiers, so one failing listener does not stop the others.
     */
    private void notifyStatusListenersOfStarted() {
        for (ZoneStatusListener listener : statusListeners) {
            try {
                listener.onStarted(this);
            } catch (Throwable t) {
                Logger.getInstance().e(Area.PRESENCE.getValue(), t, "%1$s Error in callback", TAG);
            }
        }
    }

    private void notifyStatusListenersOfStopped() {
        for (ZoneStatusListener listener : statusListeners) {
            try {
                listener.onStopped(this);
            } catch (Throwable t) {
                Logger.getInstance().e(Area.PRESENCE.getValue(), t, "%1$s Error in callback", TAG);
            }
        }
    }

    private void notifyStatusListenersOfError(ZoneError error) {
        for (ZoneStatusListener listener : statusListeners) {
            try {
                listener.onErrorReceived(this, error);
            } catch (Throwable t) {
                Logger.getInstance().e(Area.PRESENCE.getValue(), t, "%1$s Error in callback", TAG);
            }
        }
    }

    /**
     * Listeners receive new ZoneParcelable wrappers of the API zones, built by translateZones.
     */
    private void notifyStatusListenersOfZonesUpdated(Collection<ShopBeaconSDKAPI.Zone> zones) {
        Collection<Zone> translatedZones = translateZones(zones);
        for (ZoneStatusListener listener : statusListeners) {
            try {
                listener.onZonesUpdated(this, translatedZones);
            } catch (Throwable t) {
                Logger.getInstance().e(Area.PRESENCE.getValue(), t, "%1$s Error in callback", TAG);
            }
        }
    }

    /**
     * Translates a set of ShopBeaconSDKAPI.Zone into a set of Zone
     * @param zones Collection of ShopBeaconSDKAPI.Zone (the latest set of zones)
     * @return Unmodifiable collection of Zone, or an empty list if zones is null
     */
    private Collection<Zone> translateZones(Collection<ShopBeaconSDKAPI.Zone> zones) {
        List<Zone> translatedZones;
        // Null input gives a modifiable empty list; non-null input gives a read-only one.
        if (zones == null) {
            translatedZones = new ArrayList<>();
        } else {
            List<Zone> allZones = new ArrayList<>();
            for (ShopBeaconSDKAPI.Zone zone : zones) {
                allZones.add(new ZoneParcelable(zone));
            }
            translatedZones = Collections.unmodifiableList(allZones);
        }
        return translatedZones;
    }

    /**
     * Each presence-logging call below is skipped when no logger is set, and swallows the logger's
     * own exceptions so that logging cannot interrupt scan processing.
     */
    private void notifyPresenceListenerOfNewBeacons(Collection<String> newBeaconData) {
        if (presenceLoggingListener != null) {
            try {
                presenceLoggingListener.onBeaconsFound(newBeaconData);
            } catch (Throwable t) {
                Logger.getInstance().e(Area.PRESENCE.getValue(), t, "%1$s Error when calling PresenceLoggingListener#onBeaconsFound", TAG);
            }
        }
    }

    private void notifyPresenceListenerOfMatchedZone(String bleData, Zone zone) {
        if (presenceLoggingListener != null) {
            try {
                presenceLoggingListener.onBeaconMatchedToZone(bleData, zone);
            } catch (Throwable t) {
                Logger.getInstance().e(Area.PRESENCE.getValue(), t, "%1$s Error when calling PresenceLoggingListener#onBeaconMatchedToZone", TAG);
            }
        }
    }

    private void notifyPresenceListenerOfNotMatchedZone(String bleData) {
        if (presenceLoggingListener != null) {
            try {
                presenceLoggingListener.onBeaconNotMatchedToZone(bleData);
            } catch (Throwable t) {
                Logger.getInstance().e(Area.PRESENCE.getValue(), t, "%1$s Error when calling PresenceLoggingListener#onBeaconNotMatchedToZone", TAG);
            }
        }
    }

    private void notifyPresenceListenerOfZoneEntered(Zone zone, int rssi, String bleData) {
        if (presenceLoggingListener != null) {
            try {
                presenceLoggingListener.onZoneEnteredNotification(zone, rssi, bleData);
            } catch (Throwable t) {
                Logger.getInstance().e(Area.PRESENCE.getValue(), t, "%1$s Error when calling PresenceLoggingListener#onZoneEnteredNotification", TAG);
            }
        }
    }

    private void notifyPresenceListenerOfNoZoneQueryMatched(@NonNull Zone zone, int signalStrength, String bleData) {
        if (presenceLoggingListener != null) {
            try {
                presenceLoggingListener.onZoneQueryNotMatched(zone, signalStrength, bleData);
            } catch (Throwable t) {
                Logger.getInstance().e(Area.PRESENCE.getValue(), t, "%1$s Error when calling PresenceLoggingListener#onZoneQueryNotMatched", TAG);
            }
        }
    }

    private void notifyPresenceListenerOfBeaconObservedInZone(Beacon beacon, Zone zone, int signalStrength) {
        if (presenceLoggingListener != null) {
            try {
                presenceLoggingListener.onBeaconObservedInZone(zone, signalStrength, beacon.getHexData());
            } catch (Throwable t) {
                Logger.getInstance().e(Area.PRESENCE.getValue(), t, "%1$s Error when calling PresenceLoggingListener#onBeaconObservedInZone", TAG);
            }
        }
    }

    /**
     * @param latitude Center of the zones to look at
     * @param longitude Center of the zones to look at
     * @return Zones that match location
     */
    @NonNull
    private List<ZoneParcelable> getZones(double latitude, double longitude) {
        List<ZoneParcelable> zones = new ArrayList<>();
        for (ZoneParcelable zone : allZones.values()) {
            // Exact double comparison matches because fence centres are built from the same
            // attribute strings, parsed in the same way.
            if (latitude == getZoneLatitude(zone) && longitude == getZoneLongitude(zone)) {
                zones.add(zone);
            }
        }
        return zones;
    }

    /**
     * Wraps each API zone in a new ZoneParcelable. The three calls in parseSuccessfulResponse
     * therefore create separate wrapper objects for the same API zone.
     */
    private List<ZoneParcelable> createZones(List<ShopBeaconSDKAPI.Zone> apiZones) {
        ArrayList<ZoneParcelable> zones = new ArrayList<>();
        for (ShopBeaconSDKAPI.Zone apiZone : apiZones) {
            zones.add(new ZoneParcelable(apiZone));
        }
        return zones;
    }

    /**
     * Keeps only zones of type store. These are also the only zones that onReadingChanged turns
     * into readings.
     */
    private List<ShopBeaconSDKAPI.Zone> filterGeoZones(Collection<ShopBeaconSDKAPI.Zone> zones) {
        ArrayList<ShopBeaconSDKAPI.Zone> geoZones = new ArrayList<>();
        for (ShopBeaconSDKAPI.Zone zone : zones) {
            if ("store".equals(zone.type)) {
                geoZones.add(zone);
            }
        }
        return geoZones;
    }

    /**
     * Keeps zones that have at least one detection device of type btle. A zone with several such
     * devices is added once because of the break.
     */
    private List<ShopBeaconSDKAPI.Zone> filterBleZones(Collection<ShopBeaconSDKAPI.Zone> apiZones) {
        ArrayList<ShopBeaconSDKAPI.Zone> bleZones = new ArrayList<>();
        for (ShopBeaconSDKAPI.Zone zone : apiZones) {
            if (zone.detectionDevices == null || zone.detectionDevices.isEmpty()) {
                continue;
            }
            for (ShopBeaconSDKAPI.DetectionDevice device : zone.detectionDevices) {
                if ("btle".equals(device.type)) {
                    bleZones.add(zone);
                    break;
                }
            }
        }
        return bleZones;
    }

    /**
     * Replaces the enveloping fence. It removes the old fence's listener, then sizes the new fence
     * from the given zones, or uses 50,000 m when there are none.
     */
    private void registerEnvelopingSensor(double latitude, double longitude, @NonNull Collection<ZoneParcelable> geoZones) {
        // Set a geofence enveloping the given zones plus a buffer
        if (envelopingGeoFence != null) {
            geoSensor.removeGeoFenceReadingListener(envelopingGeoFence, zoneRefreshListener);
        }
        if (geoZones.isEmpty()) {
            // If we don't have any zones to center on, use a fixed distance
            envelopingGeoFence = new GeoFence(latitude, longitude, DISTANCE_ENVELOPING_GEOFENCE_DEFAULT);
        } else {
            envelopingGeoFence = circumscribedGeofence(latitude, longitude, geoZones);
        }
        geoSensor.addGeoFenceReadingListener(envelopingGeoFence, zoneRefreshListener);
    }

    /**
     * Centres a fence on the request point with a radius that reaches the furthest given zone plus
     * 100 m. For example, a furthest zone 3,250.8 m away gives (int)3250.8 + 100 = 3350 m. The
     * collection must not be empty, which registerEnvelopingSensor checks before calling.
     */
    private GeoFence circumscribedGeofence(double centerLatitude, double centerLongitude,
                                           @NonNull Collection<ZoneParcelable> geoZones) {
        List<ZoneParcelable> sortedZones = sortZonesByDistance(geoZones, centerLatitude, centerLongitude);
        Zone furthestZone = sortedZones.get(sortedZones.size() - 1);
        float[] distance = new float[]{0};
        Location.distanceBetween(centerLatitude, centerLongitude, getZoneLatitude(furthestZone),
                getZoneLongitude(furthestZone), distance);
        return new GeoFence(centerLatitude, centerLongitude, (int)distance[0] + CIRCUMSCRIBED_RADIUS_BUFFER);
    }

    /**
     * Returns a new list ordered nearest first by Location.distanceBetween from the given point,
     * and leaves the input order unchanged. The one-element array is the output parameter into
     * which distanceBetween writes each distance.
     */
    private List<ZoneParcelable> sortZonesByDistance(@NonNull Collection<ZoneParcelable> zones,
                                                     double latitude, double longitude) {
        float[] distance = new float[]{0};
        final Map<String, Float> distances = new HashMap<>();
        for (ZoneParcelable zone : zones) {
            Location.distanceBetween(latitude, longitude, getZoneLatitude(zone),
                    getZoneLongitude(zone), distance);
            distances.put(zone.getZoneId(), distance[0]);
        }

        List<ZoneParcelable> sortedZones = new ArrayList<>(zones);
        // Distances are computed once, before sorting, and keyed by zone id. Two zones with the
        // same id therefore share one distance entry. The float distances are compared directly.
        Collections.sort(sortedZones, new Comparator<Zone>() {
            @Override
            public int compare(Zone lhs, Zone rhs) {
                return Float.compare(distances.get(lhs.getZoneId()), distances.get(rhs.getZoneId()));
            }
        });
        return sortedZones;
    }

    /**
     * Adds one fence per geo key radius around the zone. A zone that lacks either coordinate
     * attribute gets none, because -1 is what getZoneLatitude and getZoneLongitude return for a
     * missing attribute.
     */
    private void registerGeoSensorForZone(@NonNull Zone zone) {
        double latitude = getZoneLatitude(zone);
        double longitude = getZoneLongitude(zone);
        if (latitude != -1 && longitude != -1) {
            for (ProximityListenerCriteria criteria : geoProximityListeners.keySet()) {
                GeoFence geoFence = new GeoFence(latitude, longitude, criteria.proximity);
                setGeoFenceReadingListener(geoFence);
            }
        } else {
            Logger.getInstance().w(
                    Area.PRESENCE.getValue(),
                    "%1$s Could not register geofence for zone %2$s. No lat/long",
                    TAG, zone.getZoneId());
        }
    }

    /**
     * Adds fences of the new radius around each kept store zone. Once a location arrives, it trims
     * fences to geofenceLimit by dropping the zones furthest from the device.
     */
    @RequiresPermission(Manifest.permission.ACCESS_FINE_LOCATION)
    private void registerGeoSensorForListener(int proximity) {
        for (ZoneParcelable zone : closestZones) {
            if ("store".equals(zone.getZoneType())) {
                double latitude = getZoneLatitude(zone);
                double longitude = getZoneLongitude(zone);
                GeoFence geoFence = new GeoFence(latitude, longitude, proximity);
                setGeoFenceReadingListener(geoFence);
            }
        }
        nativeGeoManager.getCurrentLocation(new Consumer<Location>() {
            @Override
            public void accept(@NonNull Location location) {
                limitNumberOfGeofences(location);
            }
        });
    }

    /**
     * Each pass removes the kept zone furthest from the device, together with its fence at every
     * geo radius, until the registered fence count is within geofenceLimit or no kept zones
     * remain. For example, with a limit of 20, two geo radii and 12 store zones (24 fences), two
     * passes drop the two furthest zones, leaving 20 fences.
     */
    private void limitNumberOfGeofences(@NonNull Location location) {
        while (registeredGeofences.size() > serverFlags.getServerFlags().geofenceLimit) {
            ZoneParcelable furthestZone = furthestZone(location);
            if (furthestZone == null) {
                Logger.getInstance().w(Area.PRESENCE.getValue(), "%1$s No more zones to limit", TAG);
                break;
            }
            for (ProximityListenerCriteria criteria : geoProximityListeners.keySet()) {
                GeoFence geoFence = new GeoFence(
                        getZoneLatitude(furthestZone),
                        getZoneLongitude(furthestZone),
                        criteria.proximity);
                removeGeoFenceReadingListener(geoFence);
            }
            closestZones.remove(furthestZone);
        }
    }

    /**
     * Returns the kept zone furthest from the given location, or null when no zones are kept.
     */
    @Nullable
    private ZoneParcelable furthestZone(@NonNull Location location) {
        ZoneParcelable zone;
        if (closestZones.isEmpty()) {
            zone = null;
        } else {
            double latitude = location.getLatitude();
            double longitude = location.getLongitude();
            List<ZoneParcelable> sortedZones = sortZonesByDistance(closestZones, latitude, longitude);
            zone = sortedZones.get(sortedZones.size() - 1);
        }
        return zone;
    }

    private void unregisterSensorForZones(@NonNull Collection<ZoneParcelable> zones) {
        for (Zone geoZone : zones) {
            unregisterGeoSensorForZone(geoZone);
        }
    }

    /**
     * Removes the zone's fence at every current geo radius. Fences missing from
     * registeredGeofences are skipped.
     */
    private void unregisterGeoSensorForZone(Zone zone) {
        double latitude = getZoneLatitude(zone);
        double longitude = getZoneLongitude(zone);
        for (ProximityListenerCriteria criteria : geoProximityListeners.keySet()) {
            GeoFence fence = new GeoFence(latitude, longitude, criteria.proximity);
            removeGeoFenceReadingListener(fence);
        }
    }

    /**
     * Adds the fence to the geo sensor only when it is not already tracked. The check relies on
     * GeoFence equality, because the fences compared are built separately with the same centre and
     * radius.
     */
    private void setGeoFenceReadingListener(GeoFence fence) {
        if (!registeredGeofences.contains(fence)) {
            geoSensor.addGeoFenceReadingListener(fence, this);
            registeredGeofences.add(fence);
        }
    }

    private void removeGeoFenceReadingListener(GeoFence fence) {
        if (registeredGeofences.contains(fence)) {
            geoSensor.removeGeoFenceReadingListener(fence, this);
            registeredGeofences.remove(fence);
        }
    }

    /**
     * Asks for the current location, and fetchNearestZones then sends the request for that
     * location.
     */
    @RequiresPermission(Manifest.permission.ACCESS_FINE_LOCATION)
    private void startNearbyZonesRequest() {
        Logger.getInstance().d(Area.PRESENCE.getValue(), "%1$s getCurrentLocation", TAG);

        nativeGeoManager.getCurrentLocation(new Consumer<Location>() {
            @Override
            public void accept(@NonNull Location location) {
                fetchNearestZones(location);
            }
        });
    }

    /**
     * Refuses to start while either request field is set, and picks V3 or V2 by
     * serverFlags.shouldUseNewAuth(). The location is copied and snapped to an 8046.72 m bucket,
     * so nearby positions send identical coordinates. The request field is assigned at once, so
     * any call during the one-second delay is refused; the runnable sends whatever the field holds
     * when it runs.
     */
    private void fetchNearestZones(@NonNull Location location) {
        if (currentRequest == null && currentV2Request == null) {
            if (serverFlags.shouldUseNewAuth()) {
                Logger.getInstance().d(Area.PRESENCE.getValue(), "%1$s fetchNearestZones", TAG);
                currentRequest = new ShopBeaconSDKAPI.NearbyZonesRequestV3();
                // Round these values to the nearest 5 miles of precision
                Location roundedLocation = new Location(location);
                GeoUtilities.snapLocationToBucket(roundedLocation, 8046.72);
                currentRequest.latitude = roundedLocation.getLatitude();
                currentRequest.longitude = roundedLocation.getLongitude();
                // Delay the request for 1 second
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        apiManager.fetchInBackground(currentRequest, MelmetroZoneDetector.this, true, Priority.StartingPriority.MEDIUM,
                                CachePriority.HIGH, CacheBehavior.SERVER_DIRECTED_CACHE);
                    }
                }, 1000L);
            } else {
                Logger.getInstance().d(Area.PRESENCE.getValue(), "%1$s fetchNearestZones", TAG);
                currentV2Request = new ShopBeaconSDKAPI.NearbyZonesRequestV2();
                // Round these values to the nearest 5 miles of precision
                Location roundedLocation = new Location(location);
                GeoUtilities.snapLocationToBucket(roundedLocation, 8046.72);
                currentV2Request.latitude = roundedLocation.getLatitude();
                currentV2Request.longitude = roundedLocation.getLongitude();
                // Delay the request for 1 second
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        apiManager.fetchInBackground(currentV2Request, MelmetroZoneDetector.this, true, Priority.StartingPriority.MEDIUM,
                                CachePriority.HIGH, CacheBehavior.SERVER_DIRECTED_CACHE);
                    }
                }, 1000L);
            }
        } else {
            Logger.getInstance().w(Area.PRESENCE.getValue(), "%1$s Multiple calls for nearest zones", TAG);
        }
    }

    /**
     * Returns the set stored for the key, first creating and storing an empty one if needed, so
     * callers can add to it directly. The sets are CopyOnWriteArraySet, whose iterators read a
     * snapshot, so a listener may add or remove itself from a set while that set is being
     * notified.
     */
    @NonNull
    private Set<ZoneProximityListener> getProximityListeners(
            Map<ProximityListenerCriteria, Set<ZoneProximityListener>> proximityListenerMap,
            ProximityListenerCriteria criteria) {
        synchronized (proximityListenerMap) {
            Set<ZoneProximityListener> proximityListeners = proximityListenerMap.get(criteria);
            if (proximityListeners == null) {
                proximityListeners = new CopyOnWriteArraySet<>();
                proximityListenerMap.put(criteria, proximityListeners);
            }
            return proximityListeners;
        }
    }

    /**
     * Starts scanning only while the detector is started and has a BLE sensor, and restarts the
     * empty-scan count.
     */
    private void startBleScanning() {
        if (isStarted && bleSensor != null) {
            bleSensor.start();
            emptyScans = 0;
        }
    }

    /**
     * If a zone has a non-null latitude, fetches it from Zone attributes and does a null check
     * @param zone The zone to get the latitude for
     * @return -1 if zone has no lat/long, or the zone's latitude
     */
    private double getZoneLatitude(@NonNull Zone zone) {
        // The attribute is cast to String and parsed, so a value of another type, or text that is
        // not a number, throws.
        Object latitude = zone.getAttribute("latitude");
        return latitude != null ? Double.parseDouble((String)latitude) : -1;
    }

    /**
     * If a zone has a non-null longitude, fetches it from Zone attributes and does a null check
     * @param zone The zone to get longitude for
     * @return -1 if zone has no lat/long, or the zone's longitude
     */
    private double getZoneLongitude(@NonNull Zone zone) {
        Object longitude = zone.getAttribute("longitude");
        return longitude != null ? Double.parseDouble((String)longitude) : -1;
    }

    // *** Start / Stop BLE Scanning ***

    /**
     * @return True if the scan has been stopped due to too many empty scans
     */
    private boolean onBeaconsScanEnded() {
        // Called on each BLE_SCAN_STOP status. In the foreground nothing is counted. In the
        // background, with beaconEmptyScanLimit set to 5, the sixth scan stop without a non-empty
        // batch in between stops both scanning and the alarm.
        boolean scanStopped = false;
        if (!appStatusManager.isAppInForeground()) {
            emptyScans++;
            Logger.getInstance().d(Area.PRESENCE.getValue(), "%1$s No beacons seen in %2$d scans", TAG, emptyScans);
            if (emptyScans > serverFlags.getServerFlags().beaconEmptyScanLimit) {
                Logger.getInstance().d(Area.PRESENCE.getValue(), "%1$s No beacons seen in a while. Stopping BLE scanning", TAG);
                stopBleScanning();
                scanStopped = true;
            }
        }
        return scanStopped;
    }

    private void onBeaconsScanFoundBeacons() {
        emptyScans = 0;
    }

    /**
     * Sends the new beacon data and the device location without caching, as a V3 or V2 request
     * chosen by the same flag as zone requests. Nothing is sent for an empty collection.
     */
    private void phoneHome(@NonNull Collection<String> newBeacons, @NonNull Location location) {
        if (newBeacons.isEmpty()) {
            Logger.getInstance().d(Area.PRESENCE.getValue(), "%1$s No new beacons. No phone home", TAG);
        } else {
            if (serverFlags.shouldUseNewAuth()) {
                ShopBeaconSDKAPI.BTLEPhoneHomeRequestV3 phoneHomeRequest = new ShopBeaconSDKAPI.BTLEPhoneHomeRequestV3();
                phoneHomeRequest.beaconDatas = new ArrayList<>(newBeacons);
                phoneHomeRequest.latitude = location.getLatitude();
                phoneHomeRequest.longitude = location.getLongitude();
                apiManager.fetchInBackground(phoneHomeRequest, this, true, Priority.StartingPriority.MEDIUM,
                        CachePriority.NORMAL, CacheBehavior.DO_NOT_CACHE);
                Logger.getInstance().d(Area.PRESENCE.getValue(), "%1$s Phoning home: %2$d", TAG, phoneHomeRequest.beaconDatas.size());
            } else {
                ShopBeaconSDKAPI.BTLEPhoneHomeRequestV2 phoneHomeRequest = new ShopBeaconSDKAPI.BTLEPhoneHomeRequestV2();
                phoneHomeRequest.beaconDatas = new ArrayList<>(newBeacons);
                phoneHomeRequest.latitude = location.getLatitude();
                phoneHomeRequest.longitude = location.getLongitude();
                apiManager.fetchInBackground(phoneHomeRequest, this, true, Priority.StartingPriority.MEDIUM,
                        CachePriority.NORMAL, CacheBehavior.DO_NOT_CACHE);
                Logger.getInstance().d(Area.PRESENCE.getValue(), "%1$s Phoning home: %2$d", TAG, phoneHomeRequest.beaconDatas.size());
            }
        }
    }

    /**
     * Determines which beacons are new by checking whether their data has been seen within the cache period
     * @param beacons Set of beacons to compare against the beacon data this class has previously seen
     * @return A set of beacon data that is new
     */
    private Collection<String> newBeacons(Collection<Beacon> beacons) {
        // Each data string is added to the cache as soon as it is found, so a string repeated
        // within one batch is returned only once.
        Collection<String> newBeacons = new ArrayList<>();
        for (Beacon beacon : beacons) {
            String data = beacon.getHexData();
            if (!bleDataCache.contains(data)) {
                newBeacons.add(data);
                bleDataCache.add(data);
            }
        }
        return newBeacons;
    }

    /**
     * Stops both continuous scanning and the background alarm. Scanning resumes only through
     * startBleScanning, an activity resume or Bluetooth turning on.
     */
    private void stopBleScanning() {
        if (bleSensor != null) {
            bleSensor.stop();
            bleSensorAlarm.stopBleSensorAlarm();
        }
    }

    // *** Inner classes ***

    public static class MelmetroZoneReading implements ZoneReading, Parcelable {
        /**
         * Reading passed to proximity listeners. Its fields are final, and the detector fills
         * sensorData directly right after construction, while listeners see sensorData only
         * through a read-only view.
         */
        @NonNull private final Zone zone;
        private final long timestamp;
        private final int confidence;
        private final int proximity;
        private final int signalStrength;
        @NonNull private final HashMap<String, String> sensorData;

        /**
         * Reads the fields in exactly the order writeToParcel writes them, so any change to one
         * method must be mirrored in the other.
         */
        public MelmetroZoneReading(Parcel in) {
            zone = in.readParcelable(Zone.class.getClassLoader());
            timestamp = in.readLong();
            confidence = in.readInt();
            proximity = in.readInt();
            signalStrength = in.readInt();
            sensorData = in.readHashMap(null);
        }

        MelmetroZoneReading(@NonNull Zone zone, long timestamp, int confidence, int proximity) {
            // Geo readings have no signal strength, and Integer.MIN_VALUE is used when none is
            // given.
            this(zone, timestamp, confidence, proximity, Integer.MIN_VALUE);
        }

        MelmetroZoneReading(@NonNull Zone zone, long timestamp, int confidence, int proximity, int signalStrength) {
            this(zone, timestamp, confidence, proximity, signalStrength, new HashMap<String, String>());
        }

        MelmetroZoneReading(@NonNull Zone zone, long timestamp, int confidence, int proximity, int signalStrength,
                            HashMap<String, String> sensorData) {
            // A null map is rejected here; the shorter constructors always pass a new empty map.
            if (sensorData == null) {
                throw new IllegalArgumentException("'sensorData' can not be null");
            }
            this.zone = zone;
            this.timestamp = timestamp;
            this.confidence = confidence;
            this.proximity = proximity;
            this.signalStrength = signalStrength;
            this.sensorData = sensorData;
        }

        @Override
        @NonNull
        public Zone getZone() {
            return zone;
        }

        @Override
        public long getEnteredTimestamp() {
            return timestamp;
        }

        @Override
        public int getConfidence() {
            return confidence;
        }

        @Override
        public int getProximity() {
            return proximity;
        }

        @Override
        @NonNull
        public Map<String, String> getSensorData() {
            return Collections.unmodifiableMap(sensorData);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        /**
         * Compares every field, including timestamp, so two readings of the same zone taken at
         * different times are not equal.
         */
        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            MelmetroZoneReading that = (MelmetroZoneReading) o;

            if (timestamp != that.timestamp) return false;
            if (confidence != that.confidence) return false;
            if (proximity != that.proximity) return false;
            if (signalStrength != that.signalStrength) return false;
            if (!zone.equals(that.zone)) return false;
            return sensorData.equals(that.sensorData);

        }

        /**
         * Combines the same fields as equals with the usual multiplier of 31, folding the long
         * timestamp into an int by XOR of its upper and lower halves.
         */
        @Override
        public int hashCode() {
            int result = zone.hashCode();
            result = 31 * result + (int) (timestamp ^ (timestamp >>> 32));
            result = 31 * result + confidence;
            result = 31 * result + proximity;
            result = 31 * result + signalStrength;
            result = 31 * result + sensorData.hashCode();
            return result;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // Casts the zone to ZoneParcelable, so a reading built with any other Zone type throws
            // ClassCastException here.
            dest.writeParcelable((ZoneParcelable)zone, flags);
            dest.writeLong(timestamp);
            dest.writeInt(confidence);
            dest.writeInt(proximity);
            dest.writeInt(signalStrength);
            dest.writeMap(sensorData);
        }

        /**
         * Android's required factory for recreating readings from a Parcel through the Parcel
         * constructor.
         */
        public static final Creator<MelmetroZoneReading> CREATOR = new Creator<MelmetroZoneReading>() {
            @Override
            public MelmetroZoneReading createFromParcel(Parcel in) {
                return new MelmetroZoneReading(in);
            }

            @Override
            public MelmetroZoneReading[] newArray(int size) {
                return new MelmetroZoneReading[size];
            }
        };
    }

    /**
     * Starts / stops BLE scanning based on the BLE proximity triggers and sensor status
     */
    class BleProximityListener implements ZoneProximityListener, SensorStatusListener {
        /**
         * Fired by a 150 m geofence entry. Scanning starts only if some zone at exactly the same
         * coordinates has a BLE detection device, so a store zone that shares its location with a
         * BLE zone also starts scanning.
         */
        @Override
        public void onEntered(@NonNull MelmetroZoneDetector zoneDetector, int proximity, @NonNull ZoneReading reading) {
            if (reading.getZone() instanceof ZoneParcelable) {
                // Check if this zone has a BLE device
                ZoneParcelable zone = (ZoneParcelable)reading.getZone();
                if (locationContainsBleDevice(getZoneLatitude(zone), getZoneLongitude(zone))) {
                    startBleScanning();
                }
            }
        }

        @Override
        public void onExited(@NonNull MelmetroZoneDetector zoneDetector, int proximity, @NonNull ZoneReading reading) {
            // No-op; BLE scanning stops after repeated empty scans
        }

        @Override
        public void onDwelled(@NonNull MelmetroZoneDetector zoneDetector, int proximity, @NonNull ZoneReading reading) {
            // No-op
        }

        @Override
        public void onStatusChanged(Status status) {
            // BLE_SCAN_STOP counts toward the empty-scan limit, and BLUETOOTH_TURNED_ON restarts
            // scanning if the detector is started.
            switch (status) {
                case BLE_SCAN_STOP:
                    onBeaconsScanEnded();
                    break;
                case BLUETOOTH_TURNED_ON:
                    startBleScanning();
                    break;
                default:
                    break;
            }
        }

        @Override
        public void onErrorReceived(SensorImplementation sensor, SensorStatusError sensorStatusError) {
            // Only the Bluetooth-off error is handled. Status listeners receive BLUETOOTH_OFF, and
            // scanning and the alarm stop until Bluetooth turns on again.
            if (SensorStatusError.BLUETOOTH_OFF.equals(sensorStatusError)) {
                notifyStatusListenersOfError(ZoneError.BLUETOOTH_OFF);
                stopBleScanning();
            }
        }

        /**
         * Matches coordinates exactly against allZones, in the same way as getZones.
         */
        private boolean locationContainsBleDevice(double latitude, double longitude) {
            boolean bleDeviceFound = false;
            for (ZoneParcelable zone : allZones.values()) {
                if (latitude == getZoneLatitude(zone) && longitude == getZoneLongitude(zone) && zone.getBleDetectionDevice() != null) {
                    bleDeviceFound = true;
                    break;
                }
            }
            return bleDeviceFound;
        }
    }

    private static class ProximityListenerCriteria {
        /**
         * Key for both listener maps. Two keys are equal when their radius and their ZoneQuery are
         * equal, so listeners added with the same radius and an equal query share one set and one
         * group of geofences.
         */
        public final int proximity;
        @NonNull public final ZoneQuery zoneQuery;

        ProximityListenerCriteria(
                int proximity,
                @NonNull ZoneQuery zoneQuery) {
            this.proximity = proximity;
            this.zoneQuery = zoneQuery;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            ProximityListenerCriteria that = (ProximityListenerCriteria) o;

            if (proximity != that.proximity) return false;
            return zoneQuery.equals(that.zoneQuery);

        }

        @Override
        public int hashCode() {
            // Combines the same two fields as equals, so equal keys land in the same hash bucket.
            int result = proximity;
            result = 31 * result + zoneQuery.hashCode();
            return result;
        }
    }
}
