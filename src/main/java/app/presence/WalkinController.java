/*
 * Sends location walk-in (presence) requests through AwardsManager, blocks repeats per user, chain
 * and department until the daily reset, and tracks a geofence around each location that is sent
 * along with a request. issueWalkinRequestWithLocation checks the account, lastWalkins and pending
 * award wrappers, then may add a geofence before calling makePresenceRequest. Results come back in
 * onAwardsResponseReceived, which records checkin stamps in lastWalkins, informs listeners and
 * posts a success notification for the newest successful response. Geofences live in geofenceMap,
 * guarded by lock, and are saved as JSON in SharedPreferences on a single-thread executor.
 * startGeofenceSensor must run before any geofence method, because they all call geoFenceSensor,
 * which only that method sets.
 */
package app.presence;

import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;
import android.text.TextUtils;

import com.melmetro.app.awards.IAwardsManagerCallback;
import com.newrelic.agent.android.instrumentation.Instrumented;
import com.melmetro.app.account.UserAccount;
import com.melmetro.app.application.AppActivityManager;
import com.melmetro.app.application.AppConfig;
import com.melmetro.app.application.EventLogger;
import com.melmetro.app.awards.AwardsManager;
import com.melmetro.app.campaigns.CampaignEventListener;
import com.melmetro.app.controllers.ErrorDisplay;
import com.melmetro.app.fetchers.api.IAPIObject;
import com.melmetro.app.fetchers.api.skapi.CheckinLocation;
import com.melmetro.app.fetchers.api.skapi.CheckinStamp;
import com.melmetro.app.fetchers.api.skapi.LocationsCheckinRequest;
import com.melmetro.app.fetchers.api.skapi.LocationsCheckinResponse;
import com.melmetro.app.fetchers.api.skapi.NearbyLocationInfo;
import com.melmetro.app.logging.AcquisitionEventLogger;
import com.melmetro.app.logging.SKInstallReferrerClient;
import com.melmetro.app.util.Clock;
import com.melmetro.app.util.ClockWrapper;
import com.melmetro.app.util.FeatureFlagHelper;
import com.melmetro.app.util.NotificationCenter;
import com.melmetro.database.MelmetroRoomDatabase;
import com.melmetro.logging.Area;
import com.melmetro.logging.Level;
import com.melmetro.logging.LoggerManager;
import com.melmetro.sdk.sensor.GeoFence;
import com.melmetro.sdk.sensor.GeoFenceReading;
import com.melmetro.sdk.sensor.GeoFenceSensor;
import com.melmetro.sdk.sensor.GeoFenceTransitionType;
import com.melmetro.sdk.sensor.ReadingListener;
import com.melmetro.sdk.sensor.Sensor;
import com.melmetro.sdk.sensor.SensorStatusError;
import com.melmetro.sdk.sensor.Status;
import com.melmetro.sdk.sensor.StatusListener;

import analytics.EventData;

import app.sdk.SdkHolder;

import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import kotlin.coroutines.Continuation;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.CoroutineStart;
import kotlinx.coroutines.Dispatchers;
import kotlinx.coroutines.GlobalScope;

import org.json.JSONException;
import org.json.JSONObject;

@Instrumented
public class WalkinController implements IAwardsManagerCallback {
    /**
     * Maps walkin keys ("walkin:v1:user:chain:department") to the timestamp of the first checkin
     * stamp. Any key present counts as a walkin already made today, until pruneOldWalkins removes
     * it; values must be Longs because that method casts them.
     */
    private final Map<String, Serializable> lastWalkins;
    private final NotificationCenter notificationCenter;
    private AwardsManager awardsManager;
    private UserAccount userAccount;
    private Clock clock;
    /**
     * Held weakly so this controller does not keep the error display alive; stays null until
     * setWalkinCallback is called.
     */
    private WeakReference<ErrorDisplay> callbackRef;
    private CampaignEventListener walkinListener = null;
    private final AcquisitionEventLogger userAcquisitionReporter;
    private final EventLogger logger;
    private final AppActivityManager appActivityManager;
    private MelmetroRoomDatabase database;

    private static final String DEFAULT_DEPARTMENT_ID = "1";

    /**
     * 1000 × 60 × 60 × 24 = 86,400,000 ms; the long literal keeps the product from being computed
     * in int.
     */
    private static final long ONE_DAY_MILLIS = 1000l*60*60*24;
    private static final String PREFS_NAME = "WalkinControllerPrefs";
    private static final String GEOFENCES_KEY = "WalkinControllerGeofencesKey";
    private static final String SIZE_KEY = "size";
    /**
     * Saved layout is one JSON object holding "size" plus entries "geofence 0" to "geofence
     * size-1", each carrying the sensor fence and its CheckinLocation fields.
     */
    private static final String GEOFENCE_INDEX_PREFIX = "geofence ";
    private static final String GEOFENCE_LATITUDE_KEY = "geofenceLatitude";
    private static final String GEOFENCE_LONGITUDE_KEY = "geofenceLongitude";
    private static final String GEOFENCE_RADIUS_KEY = "geofenceRadius";
    private static final String CHECKIN_CHAIN_ID_KEY = "checkinLocationChainId";
    private static final String CHECKIN_LOCATION_ID_KEY = "checkinLocationLocationId";
    private static final String CHECKIN_LATITUDE_KEY = "checkinLocationLatitude";
    private static final String CHECKIN_LONGITUDE_KEY = "checkinLocationLongitude";
    private static final String CHECKIN_RADIUS_KEY = "checkinLocationRadius";
    private static final String TIMESTAMP_KEY = "timestamp";

    public static final String WALKIN_SUCCEEDED_EVENT = "WalkinControllerWalkinSucceededEvent";
    public static final String PARAM_CHAIN_ID = "paramChainId";

    /**
     * Holds the whole geofence map as one JSON string under GEOFENCES_KEY.
     */
    private SharedPreferences sharedPreferences;
    /**
     * Assigned only in startGeofenceSensor, and left null there when SdkHolder has no client.
     */
    private GeoFenceSensor geoFenceSensor;

    // Maps between a GeoFence object and a GeofenceEntry that holds the corresponding CheckinLocation and a timestamp of when
    // the entry was initially added.
    private ConcurrentHashMap<GeoFence, GeofenceEntry> geofenceMap = new ConcurrentHashMap<>();

    /**
     * Guards geofenceMap together with the matching geoFenceSensor calls, so the map and the
     * sensor change as one step, and covers the whole-map swap in loadGeofencesFromDisk.
     */
    private final Object lock = new Object();
    /**
     * Disk saves and expiry pruning run here one at a time, in the order they were queued. Each
     * save takes its snapshot when it runs, not when it is queued.
     */
    private final Executor executor = Executors.newSingleThreadExecutor();

    public WalkinController(Clock clock,
                            UserAccount userAccount,
                            AwardsManager awardsManager,
                            Map<String, Serializable> lastWalkins,
                            NotificationCenter notificationCenter,
                            AcquisitionEventLogger userAcquisitionReporter,
                            EventLogger logger,
                            AppActivityManager appActivityManager,
                            MelmetroRoomDatabase database,
                            Context context) {

        this.clock = clock;
        this.userAccount = userAccount;
        this.awardsManager = awardsManager;
        this.lastWalkins = lastWalkins;
        this.notificationCenter = notificationCenter;
        this.userAcquisitionReporter = userAcquisitionReporter;
        this.logger = logger;
        this.appActivityManager = appActivityManager;

        // MODE_PRIVATE keeps the saved geofences readable only by this app.
        this.sharedPreferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);

        // Registering for WALKIN_TYPE is what routes award results to onAwardsResponseReceived.
        if(awardsManager != null) {
            awardsManager.registerCallback(AwardsManager.RequestType.WALKIN_TYPE, this);
        }

        this.database = database;
    }

    /**
     * Given to SKInstallReferrerClient.fetchReferrer after a successful walkin; records an
     * acquisition event through the reporter passed to the constructor.
     */
    private void reportWalkinAcquisition(int eventType) {
        userAcquisitionReporter.logAcquisitionEvent(2);
    }

    /**
     * Pairs a tracked CheckinLocation with the timestamp that pruneExpiredGeofences measures age
     * from. The location is kept so the fence can be rebuilt and the exit event can name its chain
     * and location.
     */
    public static class GeofenceEntry {
        private long timestamp;
        private CheckinLocation location;

        public GeofenceEntry(CheckinLocation location, long timestamp) {
            this.timestamp = timestamp;
            this.location = location;
        }

        public CheckinLocation getLocation() {
            return this.location;
        }

        public long getTimestamp() {
            return this.timestamp;
        }
    }

    // Prune out any geofences that are more than one day old.
    private void pruneExpiredGeofences() {
        // Expired fences are collected in a first pass and removed in a second, so the removal
        // loop never touches the key set it is reading.
        List<GeoFence> geofencesToRemove = new ArrayList<GeoFence>();

        synchronized (this.lock) {
            long currentTimestamp = System.currentTimeMillis();
            for (GeoFence geofence : this.geofenceMap.keySet()) {
                GeofenceEntry entry = this.geofenceMap.get(geofence);
                // With a timestamp t, an entry is pruned once the current time reaches t +
                // 86,400,000, for example exactly 24 hours after the request.
                if (currentTimestamp - entry.getTimestamp() >= ONE_DAY_MILLIS) {
                    geofencesToRemove.add(geofence);
                }
            }

            for (GeoFence geofence : geofencesToRemove) {
                this.geoFenceSensor.removeGeoFence(geofence);
                this.geofenceMap.remove(geofence);
            }

            // A save is queued even when nothing was removed. This method already runs on the
            // executor, so the save runs right after it.
            this.saveGeofencesToDisk();
        }
    }

    // This will remove the exited geofence from the geoFenceSensor and update the geofenceMap.
    private void removeGeofence(GeoFence exitedGeoFence) {
        synchronized (this.lock) {
            // The map and the sensor are updated under the same lock, so no other locked section
            // sees a fence in one but not the other.
            this.geofenceMap.remove(exitedGeoFence);
            this.geoFenceSensor.removeGeoFence(exitedGeoFence);
            this.saveGeofencesToDisk();
        }
    }

    // Checks whether a walkin for this location has already been recorded.
    public boolean hasWalkedInToday(NearbyLocationInfo locationToCheck) {
        // Pruning first keeps a walkin from before the daily reset from counting. The key always
        // uses the default department, which matches the default-department variant that
        // splitIdentifierVariants stores for every department.
        pruneOldWalkins();
        String walkinKey = buildWalkinKeyFor(locationToCheck);
        Serializable walkinLookupResult = lastWalkins.get(walkinKey);
        return walkinLookupResult != null;
    }

    private void addGeofence(CheckinLocation locationToTrack, long presenceCodeTimestamp) {
        synchronized (this.lock) {
            // Sensor radius is loiterRadius times the tracking multiplier, cut to an int; a
            // loiterRadius of 100 with multiplier 1.5 gives 150. The unscaled location goes into
            // the entry so the radius can be worked out again later.
            GeoFence geofence = new GeoFence(locationToTrack.latitude, locationToTrack.longitude, (int)(locationToTrack.loiterRadius * AppConfig.getInstance().loiterRadiusMultiplierForTracking));
            GeofenceEntry entry = new GeofenceEntry(locationToTrack, presenceCodeTimestamp);
            this.geofenceMap.put(geofence, entry);
            this.geoFenceSensor.addGeoFence(geofence);
            this.saveGeofencesToDisk();
        }
    }

    // Load the geofences from disk.
    private void loadGeofencesFromDisk() {
        // A missing preference yields null, which parseGeofenceMap turns into an empty map.
        // Parsing happens outside the lock and only the reference swap is locked.
        LoggerManager.getInstance().getHelper().debug(Area.PRESENCE.getValue(), "WalkinController: Loading geofence mapping from disk.");
        ConcurrentHashMap<GeoFence, GeofenceEntry> newGeofenceMap =
                this.parseGeofenceMap(this.sharedPreferences.getString(GEOFENCES_KEY, null));
        synchronized (lock) {
            this.geofenceMap = newGeofenceMap;
        }
    }

    // Save the geofences to disk.
    private void saveGeofencesToDisk() {
        // Writing happens on the executor, off the caller's thread, and apply() then commits to
        // disk in the background.
        this.executor.execute(new Runnable() {
            @Override
            public void run() {
                LoggerManager.getInstance().getHelper().debug(Area.PRESENCE.getValue(), "WalkinController: Saving geofence mapping to disk.");
                SharedPreferences.Editor editor = WalkinController.this.sharedPreferences.edit();
                editor.putString(GEOFENCES_KEY, WalkinController.this.serializeGeofences());
                editor.apply();
            }
        });
    }

    // Returns a JSON string that represents the contents of geofenceMap.
    private String serializeGeofences() {
        JSONObject geofencesObject = new JSONObject();

        synchronized (this.lock) {
            try {
                // Size is written first because parseGeofenceMap reads entries by index from 0 to
                // size-1, so the indices written below must be contiguous.
                geofencesObject.put(SIZE_KEY, this.geofenceMap.size());

                int index = 0;
                for (GeoFence fence : this.geofenceMap.keySet()) {
                    GeofenceEntry entry = this.geofenceMap.get(fence);
                    JSONObject geofenceObject = new JSONObject();
                    geofenceObject.put(GEOFENCE_LATITUDE_KEY, fence.getLatitude());
                    geofenceObject.put(GEOFENCE_LONGITUDE_KEY, fence.getLongitude());
                    geofenceObject.put(GEOFENCE_RADIUS_KEY, fence.getRadius());
                    geofenceObject.put(CHECKIN_CHAIN_ID_KEY, entry.getLocation().chainId);
                    geofenceObject.put(CHECKIN_LOCATION_ID_KEY, entry.getLocation().locationId);
                    geofenceObject.put(CHECKIN_LATITUDE_KEY, entry.getLocation().latitude);
                    geofenceObject.put(CHECKIN_LONGITUDE_KEY, entry.getLocation().longitude);
                    geofenceObject.put(CHECKIN_RADIUS_KEY, entry.getLocation().loiterRadius);
                    geofenceObject.put(TIMESTAMP_KEY, entry.getTimestamp());
                    geofencesObject.put(GEOFENCE_INDEX_PREFIX + index, geofenceObject);
                    index++;
                }
            } catch (JSONException e) {
                LoggerManager.getInstance().getHelper().debug(Area.PRESENCE.getValue(), "WalkinController: Error converting geofence mapping to JSON string.");
            }
        }

        return geofencesObject.toString();
    }

    // Converts the supplied JSON string to a GeofenceMap, used to keep track of the CheckinLocation for a specified Geofence.
    private ConcurrentHashMap<GeoFence, GeofenceEntry> parseGeofenceMap(String geofencesString) {
        ConcurrentHashMap<GeoFence, GeofenceEntry> resultGeofenceMap = new ConcurrentHashMap<GeoFence, GeofenceEntry>();

        try {
            if (geofencesString != null) {
                JSONObject geofencesObject = new JSONObject(geofencesString);

                int size = geofencesObject.getInt(SIZE_KEY);
                for (int index = 0; index < size; index++) {
                    // The Android org.json getString turns the nested object and its numbers into
                    // text, which is then parsed back below.
                    String geofenceString = geofencesObject.getString(GEOFENCE_INDEX_PREFIX + index);
                    JSONObject geofenceObject = new JSONObject(geofenceString);
                    CheckinLocation checkinLocation = new CheckinLocation();
                    checkinLocation.chainId = geofenceObject.getString(CHECKIN_CHAIN_ID_KEY);
                    checkinLocation.locationId = geofenceObject.getString(CHECKIN_LOCATION_ID_KEY);
                    checkinLocation.latitude = Double.parseDouble(geofenceObject.getString(CHECKIN_LATITUDE_KEY));
                    checkinLocation.longitude = Double.parseDouble(geofenceObject.getString(CHECKIN_LONGITUDE_KEY));
                    checkinLocation.loiterRadius = Integer.parseInt(geofenceObject.getString(CHECKIN_RADIUS_KEY));
                    long timestamp = Long.parseLong(geofenceObject.getString(TIMESTAMP_KEY));
                    double latitude = Double.parseDouble(geofenceObject.getString(GEOFENCE_LATITUDE_KEY));
                    double longitude = Double.parseDouble(geofenceObject.getString(GEOFENCE_LONGITUDE_KEY));
                    int radius = Integer.parseInt(geofenceObject.getString(GEOFENCE_RADIUS_KEY));
                    GeofenceEntry entry = new GeofenceEntry(checkinLocation, timestamp);
                    GeoFence geofence = new GeoFence(latitude, longitude, radius);
                    resultGeofenceMap.put(geofence, entry);
                }
            }
        } catch (JSONException e) {
            // When a JSON error occurs, the entries parsed before it are kept and returned.
            LoggerManager.getInstance().getHelper().debug(Area.PRESENCE.getValue(), "WalkinController: Error converting JSON string to geofence mapping.");
        }

        return resultGeofenceMap;
    }

    // The tracked geofences are stored on disk. When the app is reopened, the geofence mapping is loaded,
    // and restored to be tracked by a new geofence sensor.
    private void restoreGeofences() {
        // Runs after loadGeofencesFromDisk and registers every loaded entry with the new sensor.
        synchronized (this.lock) {
            for (GeoFence geofence : this.geofenceMap.keySet()) {
                GeofenceEntry geofenceEntry = this.geofenceMap.get(geofence);

                // Re-calculate the radius for the sensor from the checkin location.
                CheckinLocation checkinLocation = geofenceEntry.getLocation();
                // The saved fence radius is not reused. Taking loiterRadius times the current
                // multiplier means a changed multiplier applies on restore; 100 × 2.0 now gives
                // 200 even if 150 was saved.
                GeoFence newGeofence = new GeoFence(checkinLocation.latitude, checkinLocation.longitude, (int)(checkinLocation.loiterRadius * AppConfig.getInstance().loiterRadiusMultiplierForTracking));
                this.geofenceMap.put(newGeofence, new GeofenceEntry(checkinLocation, geofenceEntry.getTimestamp()));
                this.geoFenceSensor.addGeoFence(newGeofence);
            }
        }

        // Re-save to disk since we re-calculate the geofence radii here.
        this.saveGeofencesToDisk();
    }

    /**
     * The display is held weakly; once it is collected, notifyWalkinResult and isWalkinEnabled
     * treat it as absent.
     */
    public void setWalkinCallback(ErrorDisplay callback) {
        callbackRef = new WeakReference<ErrorDisplay>(callback);
    }

    public void setWalkinListener(CampaignEventListener listener){
        this.walkinListener = listener;
    }

    /**
     * Sends the same duplicate-walkin details to two places, each checked on its own: the
     * diagnostic logger only when INFO is enabled for the WALKIN area, and the event logger only
     * when presence detection logging is on.
     */
    private void logDuplicateWalkin(String chainId, String departmentId, int source){

        //makes sure that the diagnostic logging level is info before logging.
        if (LoggerManager.getInstance().getHelper().shouldLog(Level.INFO, Area.WALKIN.getValue())) {
            Map<String, Object> params = new HashMap<String, Object>();
            params.put("reason", Integer.toString(1));
            params.put("source", Integer.toString(source));
            params.put("chainId", chainId);
            params.put("departmentId", departmentId);
            LoggerManager.getInstance().getHelper().info(Area.WALKIN.getValue(), 952, params);
        }

        if (AppConfig.getInstance().enablePresenceDetectionLogging) {
            EventData logEvent = new EventData(952);
            logEvent.setCheckinFailureReason(1);
            logEvent.setSource(source);
            logEvent.setChainId(chainId);
            logEvent.setDepartmentId(departmentId);
            logger.log(logEvent.values);
        }
    }

    /**
     * The message is shown only when the walkin button flag is on and the display is still
     * reachable; otherwise the result is dropped.
     */
    public void notifyWalkinResult(boolean isWalkinRecognized, String error, int source) {
        ErrorDisplay callback = callbackRef != null ? callbackRef.get() : null;
        if(FeatureFlagHelper.isWalkinButtonEnabled() && callback != null) {
            callback.showMessage(isWalkinRecognized, error, source);
        }
    }

    /**
     * True only when the flag is on, the display is still reachable and it reports an error as
     * shown.
     */
    public boolean isWalkinEnabled() {
        ErrorDisplay callback = callbackRef != null ? callbackRef.get() : null;

        boolean shouldEnableWalkin = FeatureFlagHelper.isWalkinButtonEnabled() && callbackRef != null && callback != null && callback.isErrorShown();

        return shouldEnableWalkin;
    }

    /**
     * Passes null as the location, so no geofence is added and no logo URL is sent.
     */
    public void issueWalkinRequest(LocationsCheckinRequest checkinRequest, String chainId, String locationId, int walkinSource) {
        this.issueWalkinRequestWithLocation(checkinRequest, chainId, locationId, walkinSource, null);
    }

    /**
     * Checks run in this order: account, walkin already recorded today, request already pending;
     * then logging, geofence, user notice and the request itself. Any failed check returns before
     * a geofence is added or a request is sent.
     */
    public void issueWalkinRequestWithLocation(LocationsCheckinRequest checkinRequest, String chainId, String locationId, int walkinSource, CheckinLocation locationToTrack) {
        LoggerManager.getInstance().getHelper().debug(Area.WALKIN.getValue() | Area.UI.getValue(),
                "MessagingManager.issueWalkinRequest() [chainId:%1$s locationId:%2$s]", chainId, locationId);

        // Make sure we have a user account
        if(!userAccount.accountExists()) {
            LoggerManager.getInstance().getHelper().debug(Area.WALKIN.getValue() | Area.UI.getValue(), "MessagingManager.issueWalkinRequest() No user account, exiting");

            // The user is told about these failures only when checkinStarter is 2; other starters
            // fail without a message.
            if (checkinRequest.checkinStarter.intValue() == 2) {
                this.notifyWalkinResult(false, "WalkinController: No user account", walkinSource);
            }

            return;
        }

        // Construct the walkin key to make sure we only check in if necessary
        String walkinKey = buildWalkinKey(userAccount.getUserId(), chainId, getDepartmentIdFromRequestOrDefault(checkinRequest));

        // Clear out any outdated walkins
        pruneOldWalkins();

        // Check that we haven't already tried a walk in today, if we have, quit
        Serializable walkinLookupResult = lastWalkins.get(walkinKey);
        // A stored key means a server stamp was recorded after the last daily reset, so no second
        // request is made.
        if(walkinLookupResult != null) {
            LoggerManager.getInstance().getHelper().debug(Area.WALKIN.getValue() | Area.UI.getValue(), "MessagingManager.issueWalkinRequest() Did walk-in already today, exiting");

            this.logDuplicateWalkin(chainId, getDepartmentIdFromRequestOrDefault(checkinRequest), walkinSource);

            if (checkinRequest.checkinStarter.intValue() == 2) {
                this.notifyWalkinResult(false, "WalkinController: Already attempted walk-in after 2am today", walkinSource);
            }

            return;
        }

        // Expired wrappers are cleared first so a stale pending request does not block a new one;
        // a wrapper that is still live with this key means a request is in progress.
        awardsManager.removeExpiredWrappers();

        if(awardsManager.hasWrapperWithIdentifier(walkinKey)) {
            LoggerManager.getInstance().getHelper().debug(Area.WALKIN.getValue() | Area.UI.getValue(), "MessagingManager.issueWalkinRequest() Request already made, exiting");

            // Unlike the already-walked-in case, no message is shown to the user here.
            this.logDuplicateWalkin(chainId, getDepartmentIdFromRequestOrDefault(checkinRequest), walkinSource);
            return;
        }

        //makes sure that the diagnostic logging level is info before logging.
        if (LoggerManager.getInstance().getHelper().shouldLog(Level.INFO, Area.WALKIN.getValue())) {
            Map<String, Object> params = new HashMap<String, Object>();
            params.put("source", Integer.toString(walkinSource));
            params.put("chainId", chainId);
            params.put("departmentId", getDepartmentIdFromRequestOrDefault(checkinRequest));
            LoggerManager.getInstance().getHelper().info(Area.WALKIN.getValue(), 115, params);
        }

        if (AppConfig.getInstance().enablePresenceDetectionLogging) {
            EventData logEvent = new EventData(115);
            logEvent.setSource(walkinSource);
            logEvent.setChainId(chainId);
            logEvent.setDepartmentId(getDepartmentIdFromRequestOrDefault(checkinRequest));
            logger.log(logEvent.values);
        }

        if (locationToTrack != null) {
            // The geofence is added before the request goes out and is dated with the request's
            // currTimestamp, which later decides when it expires.
            this.addGeofence(locationToTrack, checkinRequest.currTimestamp);
        }

        String logoUrl = (locationToTrack != null) ? locationToTrack.chainWhiteLogoImageUrl : null;
        // Success is reported to the display as soon as the request is sent, before any server
        // response arrives.
        this.notifyWalkinResult(true, null, walkinSource);
        awardsManager.makePresenceRequest(walkinKey, checkinRequest.presenceCode, locationId, logoUrl , checkinRequest, walkinSource );

        // Pruning goes on the executor so it runs off the caller's thread and after any saves
        // already queued.
        this.executor.execute(new Runnable() {
            @Override
            public void run() {
                WalkinController.this.pruneExpiredGeofences();
            }
        });
    }

    public void unregisterAwardsListener() {
        awardsManager.unregisterCallback(AwardsManager.RequestType.WALKIN_TYPE, this);
    }

    /**
     * Order matters: the sensor must be open before restoreGeofences registers fences with it, and
     * the map must be loaded before restoreGeofences goes through it. Without an SDK client
     * nothing happens.
     */
    public void startGeofenceSensor() {
        if(SdkHolder.getClient() != null) {
            this.geoFenceSensor = SdkHolder.getClient().getSensorManager().open(GeoFenceSensor.class, this.readingListener, this.statusListener);
            this.loadGeofencesFromDisk();
            this.restoreGeofences();
        }
    }

    /**
     * Only writes sensor errors and status changes to the debug log; tracking state is not changed
     * here.
     */
    private final StatusListener statusListener = new StatusListener() {
        @Override
        public void onErrorReceived(Sensor sensor, SensorStatusError error) {
            LoggerManager.getInstance().getHelper().debug(Area.PRESENCE.getValue() | Area.WALKIN.getValue(),
                    String.format(Locale.US, "WalkinController: GeoFenceSensor received error: %s", error));
        }

        @Override
        public void onStatusChanged(Sensor sensor, Status status) {
            LoggerManager.getInstance().getHelper().debug(Area.PRESENCE.getValue() | Area.WALKIN.getValue(),
                    String.format(Locale.US, "WalkinController: GeoFenceSensor status changed: %s", status));
        }
    };

    /**
     * Handles only EXIT readings. The fence is removed from tracking before the event is logged,
     * so a second exit for the same fence finds no entry and is only written to the debug log.
     */
    private final ReadingListener<GeoFenceReading> readingListener = new ReadingListener<GeoFenceReading>() {
        @Override
        public void onRead(Sensor sensor, GeoFenceReading geofenceReading) {
            if (geofenceReading.getTransitionType().equals(GeoFenceTransitionType.EXIT)) {
                GeoFence exitedGeoFence = geofenceReading.getGeoFence();
                GeofenceEntry geofenceEntry = geofenceMap.get(exitedGeoFence);
                if (geofenceEntry == null) {
                    LoggerManager.getInstance().getHelper().debug(Area.PRESENCE.getValue() | Area.WALKIN.getValue(),
                            String.format(Locale.US, "WalkinController: exit event for untracked geofence for latitude: %f, longitude: %f, radius: %d",
                                    exitedGeoFence.getLatitude(), exitedGeoFence.getLongitude(), exitedGeoFence.getRadius()));
                    return;
                }

                WalkinController.this.removeGeofence(exitedGeoFence);
                CheckinLocation locationBeingTracked = geofenceEntry.getLocation();

                EventData eventData = new EventData(470008);
                eventData.setIsAppBackgrounded(appActivityManager.isInBackground());
                eventData.setSource(2);
                eventData.setChainId(locationBeingTracked.chainId);
                eventData.setLocationId(locationBeingTracked.locationId);
                // Location fields are left unset when there is no client or no current fix.
                Location lastLocation = null;
                if (SdkHolder.getClient() != null) {
                    lastLocation = SdkHolder.getClient().getLocationManager().getCurrentLocation();
                }

                if (lastLocation != null) {
                    eventData.setLat(lastLocation.getLatitude());
                    eventData.setLng(lastLocation.getLongitude());
                    eventData.setAccuracy((double) lastLocation.getAccuracy());
                    // Age of the fix in ms: a fix taken 30 s ago gives 30000, cut to an int.
                    eventData.setCoordAge((int)(System.currentTimeMillis() - lastLocation.getTime()));
                }
                logger.log(eventData.values);
                LoggerManager.getInstance().getHelper().debug(Area.PRESENCE.getValue() | Area.WALKIN.getValue(),
                        String.format(Locale.US, "WalkinController: exited gps tracking radius for chainId: %s, locationId: %s, latitude: %f, longitude: %f, " +
                                        "accuracy: %f, coordAge: %d, isAppBackgrounded: %b",
                                eventData.getChainId(), eventData.getLocationId(), eventData.getLat(), eventData.getLng(), eventData.getAccuracy(),
                                eventData.getCoordAge(), eventData.getIsAppBackgrounded()));
            }
        }
    };

    /**
     * A null user id becomes an empty segment, giving "walkin:v1::c9:1"; the department is always
     * the default.
     */
    private String buildWalkinKeyFor( NearbyLocationInfo location) {
        String userId = userAccount.getUserId() != null ? userAccount.getUserId() : "";
        return buildWalkinKey(userId, location.chainId, DEFAULT_DEPARTMENT_ID);
    }

    /**
     * Splitting this key on ":" gives [walkin, v1, user, chain, department], which is why index 3
     * is the chain and index 4 the department elsewhere.
     */
    private String buildWalkinKey(String userId, String chainId, String departmentId ) {
        return "walkin:v1:" + userId + ":" + chainId + ":" + departmentId;
    }

    @Override
    public void onPopupDismissed(IAPIObject result) {
    }

    /**
     * Handles only results whose key starts with "walkin:" and casts each of them to
     * LocationsCheckinResponse. After every entry has been processed, the newest successful one
     * decides whether a success is reported.
     */
    @Override
    public void onAwardsResponseReceived(HashMap<String, IAPIObject> results) {
        if(results == null) {
            return;
        }

        //Since we could have walkins for multiple chains,
        //we need to store the values then logg the walkin
        //event at a later point.
        List<LocationsCheckinResponse> walkins = new ArrayList<>();

        for (Map.Entry<String, IAPIObject> entry : results.entrySet()) {
            String id = entry.getKey();
            if (isWalkinKey(id)) {
                LocationsCheckinResponse storedResult = (LocationsCheckinResponse) entry.getValue();
                walkins.add(storedResult);

                //makes sure that the diagnostic logging level is info before logging.
                if (LoggerManager.getInstance().getHelper().shouldLog(Level.INFO, Area.WALKIN.getValue())) {
                    Map<String, Object> params = new HashMap<String, Object>();

                    if (storedResult.statusCode != null) {
                        params.put("statusCode", Integer.toString(storedResult.statusCode));
                    }

                    if (storedResult.locationInfo != null) {
                        if (!TextUtils.isEmpty(storedResult.locationInfo.chainId)) {
                            params.put("chainId", storedResult.locationInfo.chainId);
                        }
                        if (!TextUtils.isEmpty(storedResult.locationInfo.departmentId)) {
                            params.put("departmentId", storedResult.locationInfo.departmentId);
                        }
                    }

                    LoggerManager.getInstance().getHelper().info(Area.WALKIN.getValue(), 116, params);
                }

                if (AppConfig.getInstance().enablePresenceDetectionLogging) {
                    // The chain and department are recovered from the key; a key with fewer than
                    // five segments leaves both null.
                    String[] splitId = id.split(":");
                    String chainId = null;
                    String departmentId = null;
                    if (splitId.length >= 5){// a walkin key is expected to have at least 5 fields, checked to be safe
                        chainId = splitId[3];
                        departmentId = splitId[4];
                    }

                    EventData logEvent = new EventData(116);
                    logEvent.setStatusCode(storedResult.statusCode);
                    logEvent.setChainId(chainId);
                    logEvent.setDepartmentId(departmentId);
                    logger.log(logEvent.values);
                }

                // The listener is called for every walkin response that carries location info,
                // whether it succeeded or not.
                if (storedResult.locationInfo != null && this.walkinListener != null) {
                    this.walkinListener.onCampaignEvent(storedResult.locationInfo.chainId, storedResult.locationInfo.locationId, storedResult.locationInfo.departmentId);
                }

                // Update lastWalkins if the response has checkin stamps
                List<CheckinStamp> stamps = storedResult.checkinStamps;
                // Only the first stamp's timestamp is stored, under every key variant. The
                // response for "walkin:v1:u1:c9:7" marks both that key and "walkin:v1:u1:c9:1" as
                // walked in.
                if(stamps != null && stamps.size() != 0) {
                    // Add a new lastWalkins entry for each identifier variant
                    CheckinStamp firstStamp = storedResult.checkinStamps.get(0);
                    for(String identifier : splitIdentifierVariants(id)) {
                        lastWalkins.put(identifier, firstStamp.timestamp);
                    }
                }
            }
        }

        // Sorts newest first by the first stamp's timestamp, counting only status 0. A success at
        // 2000 comes before one at 1000, and any failure or missing stamp counts as 0 and goes
        // last.
        Collections.sort(walkins, new Comparator<LocationsCheckinResponse>() {
            @Override
            public int compare(LocationsCheckinResponse o1, LocationsCheckinResponse o2) {
                long o1Timestamp = 0;
                if(o1.statusCode != null && o1.statusCode.intValue() == 0){
                    if(o1.checkinStamps != null && o1.checkinStamps.size() > 0){
                        o1Timestamp = (o1.checkinStamps.get(0).timestamp != null) ? o1.checkinStamps.get(0).timestamp : 0;
                    }
                }

                long o2Timestamp = 0;
                if(o2.statusCode != null && o2.statusCode.intValue() == 0){
                    if(o2.checkinStamps != null && o2.checkinStamps.size() > 0){
                        o2Timestamp = (o2.checkinStamps.get(0).timestamp != null) ? o2.checkinStamps.get(0).timestamp : 0;
                    }
                }

                return Long.compare(o2Timestamp, o1Timestamp);
            }
        });

        // Only the top response after sorting is considered, and it counts as a success only with
        // status 0; if none succeeded, nothing below runs.
        LocationsCheckinResponse walkinResult = walkins.size() > 0 ? walkins.get(0) : null;
        if (walkinResult != null && walkinResult.statusCode != null && walkinResult.statusCode.intValue() == 0) {
            SKInstallReferrerClient.INSTANCE.fetchReferrer(this::reportWalkinAcquisition);

            HashMap<String, Object> eventParams = new HashMap<String, Object>();
            if(walkinResult.isReceiptScanAvailable != null && walkinResult.isReceiptScanAvailable == true) {
                eventParams.put("receiptScanAvailable", true);

                if(walkinResult.locationInfo != null) {
                    eventParams.put("receiptScanAvailableLocationName", walkinResult.locationInfo.chainName);
                }

                if (walkinResult.isRetailerReceiptKicksAvailable != null) {
                    eventParams.put("retailerReceiptPresent", walkinResult.isRetailerReceiptKicksAvailable);
                }
                if(walkinResult.isKickbateReceiptKicksAvailable != null) {
                    eventParams.put("kickbateItemsPresent", walkinResult.isKickbateReceiptKicksAvailable);
                }
            }

            // The copy takes the receipt fields before the chain id is added, so PARAM_CHAIN_ID
            // goes only to the notification, and the store fields go only to the event log.
            HashMap<String, Object> melmetroParams = new HashMap<String, Object>(eventParams);
            if(walkinResult.locationInfo != null) {
                eventParams.put(PARAM_CHAIN_ID, walkinResult.locationInfo.chainId);
                melmetroParams.put("Store Name", walkinResult.locationInfo.chainName);
                melmetroParams.put("Chain ID", walkinResult.locationInfo.chainId);
                melmetroParams.put("Partner Store", walkinResult.locationInfo.isPartner);
            }
            melmetroParams.put("Walk In Kicks", walkinResult.common.pointsResponse.coinsDelta);

            LoggerManager.getInstance().getEventLogger().logEventTypeAsync(Area.WALKIN.getValue(), null, 600003, melmetroParams);

            // Observers of WALKIN_SUCCEEDED_EVENT get the receipt fields and chain id in
            // eventParams.
            this.notificationCenter.postNotificationWithParams(WALKIN_SUCCEEDED_EVENT, eventParams);

            if (walkinResult.locationInfo != null) {
                // locationId must be numeric text; it is parsed on the calling thread before the
                // coroutine starts.
                Long locationId = Long.parseLong(walkinResult.locationInfo.locationId);
                // Launched in GlobalScope on the IO dispatcher, so the database call is not tied
                // to this controller's lifetime. The lambda passes the coroutine's continuation on
                // to the suspending DAO call.
                BuildersKt.launch(GlobalScope.INSTANCE, Dispatchers.getIO(), CoroutineStart.DEFAULT,
                        (scope, continuation) -> queryWalkinRecord(locationId, scope, continuation));
            }
        }
    }

    /**
     * Calls the DAO's suspending resetWalkinKickAmount from Java by passing the continuation, and
     * returns whatever that call returns to the coroutine machinery.
     */
    private Object queryWalkinRecord(Long locationId, CoroutineScope scope, Continuation continuation) {
        return database.physicalStoreListingDao().resetWalkinKickAmount(locationId, continuation);
    }

    /**
     * ClockWrapper decides whether each stored timestamp falls before the daily reset for this
     * user; such entries are removed.
     */
    private void pruneOldWalkins() {
        ClockWrapper clockWrapper = new ClockWrapper(clock, userAccount);

        // Find keys that need to be pruned
        List<String> keysToPrune = new ArrayList<String>();
        for(Map.Entry<String, Serializable> walkin : lastWalkins.entrySet()) {
            Serializable serializedMillis = walkin.getValue();
            if(clockWrapper.isBeforeDailyReset((Long)serializedMillis)) {
                keysToPrune.add(walkin.getKey());
            }
        }

        // Actually prune things to avoid a ConcurrentModificationException
        for(String key : keysToPrune) {
            lastWalkins.remove(key);
        }
    }

    /**
     * Only the prefix is checked, so any award result whose key starts with "walkin:" is treated
     * and cast as a walkin response.
     */
    private boolean isWalkinKey(String id) {
        return id.startsWith("walkin:");
    }

    /**
     * A null department becomes "1", the same default that hasWalkedInToday always uses.
     */
    private static String getDepartmentIdFromRequestOrDefault(LocationsCheckinRequest checkinRequest){
        if(checkinRequest.departmentId != null){
            return checkinRequest.departmentId;
        }
        else{
            return DEFAULT_DEPARTMENT_ID;
        }
    }

    // Break identifier into multiple variants, each of which represents a walkin for a specific department
    private String[] splitIdentifierVariants(String id) {
        String[] splitId = id.split(":");
        List<String> variants = new ArrayList<String>();

        variants.add(id);

        // If it doesn't have a department, just return the single given id
        if(splitId.length < 5) {
            return variants.toArray(new String[0]);
        }

        // If the department id is already the default, return just the single given id
        if(splitId[4].equals(DEFAULT_DEPARTMENT_ID)) {
            return variants.toArray(new String[0]);
        }

        // Replace the department id in the given id with the default department
        splitId[4] = DEFAULT_DEPARTMENT_ID;
        id = TextUtils.join(":", splitId);

        // If we made it here, the original was not the default, so we need to return both the
        // original and the default
        variants.add(id);
        return variants.toArray(new String[0]);
    }
}
