/*
 * Sends store notifications based on where the device is. On each location fix it asks
 * DynamicGeofencingManager for fences within a computed radius. If all of its gates pass (daily
 * limit, quiet time, quiet zone, time since backgrounding and a schedule-based probability), it
 * schedules an alarm message for the nearest store not yet used today. It also moves the
 * LocationNotifier between distant and nearby modes and update intervals, using the distance
 * moved, the count of GPS fetches and short runs of fast updates for poor fixes. Session start and
 * end, battery broadcasts and resets come in from outside, and battery broadcasts also drive
 * heartbeat logging and the periodic clearing of daily state. Counters, timestamps and today's
 * store ids are mirrored to GeofencingUserData so they outlive the process.
 */
package com.melmetro.app.geofencing;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.BatteryManager;
import android.os.Handler;
import android.util.Log;

import com.melmetro.app.application.AppActivityManager;
import com.melmetro.app.application.AppPreferences;
import com.melmetro.app.application.ClientFlagsManager;
import com.melmetro.app.application.SKLogger;
import com.melmetro.app.fetchers.api.APIManager;
import com.melmetro.app.fetchers.api.SKAPI;
import com.melmetro.app.location.ILocationCallback;
import com.melmetro.app.location.LocationNotifier;
import com.melmetro.app.location.LocationNotifier.LocationNotifierMode;
import com.melmetro.app.util.AlarmScheduler;
import com.melmetro.app.util.NotificationCenter;
import com.melmetro.app.util.SKHandler;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.ListIterator;
import java.util.Random;
import java.util.Set;
import java.util.TimeZone;
import java.util.Vector;
import java.util.concurrent.atomic.AtomicBoolean;
import com.melmetro.app.fetchers.api.skapi.GeofencingSchedule;
import com.melmetro.app.fetchers.api.skapi.GeofencingTimeBlock;
import com.melmetro.app.fetchers.api.skapi.NearbyLocationInfo;

public class NearbyStoresManager implements ILocationCallback {
    private final Context context;
    private final LocationNotifier locationNotifier;
    private final AppPreferences appPrefs;
    private final SKLogger logger;
    private final ClientFlagsManager clientFlagsManager;
    private final APIManager apiManager;
    private final AppActivityManager appActivityManager;
    /**
     * Location captured when the session ended. While it is non-null, notifications are blocked
     * inside the quiet zone around it; sessionStarted and resetAppState set it back to null.
     */
    private Location lastSessionLocation;

    /**
     * Suffix counter for notification alarm ids; how it advances depends on
     * geofencingMaxUniqueNotificationAlarmIds, see sendNearbyStoreGeofencingNotification.
     */
    private int notificationAlarmCount;
    private static final String NEARBY_STORE_AWARDS_ALARM_ID = "NEARBY_STORE_AWARDS_ALARM_ID";
    private AlarmScheduler alarmScheduler;

    /**
     * Position recorded when the notifier last switched to nearby mode. It is the origin for the
     * motion threshold that gates restarts while in distant mode, and it is cleared when leaving
     * that cycle.
     */
    private Location lastLocationWhenSwitchedToGPS;
    private GeofencingUserData geofencingUserData;
    private DynamicGeofencingManager dynamicGeofencingManager;

    /**
     * Geofencing state ids already picked today. Each change is also written to
     * GeofencingUserData, and the set is emptied by resetStateOnNewDay and resetAppState.
     */
    private final Set<String> geofencingStateIdsNearbyToday;
    /**
     * Wall-clock time of the last clear of daily state; resetStateOnNewDay compares against it.
     */
    private long nearbyStateClearedAt;

    /**
     * Notifications sent since the last daily clear. Once it reaches
     * geofenceNearbyStoresPnsDailyLimit, restarts are refused and updates are stopped.
     */
    private int dailyPNSCount;
    /**
     * Number of inaccurate or stale fixes seen in the current run of fast updates; 0 means no fast
     * run is in progress.
     */
    private int fastUpdateCount;

    private final ArrayList<String> localPnsChainIds;

    private final Vector<String> geofencingLog;
    private final int maxGeofencingLogLength;
    private long lastPnsSentAt;
    private long lastHeartBeatRecordedAt;
    /**
     * Counts nearby-mode fixes that arrived after the slow background interval. Going over
     * geofencingNumberConsecutiveGpsFetches pushes the notifier back to distant mode, and a
     * restart in distant mode sets it back to 0.
     */
    private long consecutiveGPSFetches;
    /**
     * Guards both store selection and the daily reset so that only one of them runs at a time; a
     * caller that fails compareAndSet skips its work.
     */
    private final AtomicBoolean processingGeofencing;
    /**
     * Per-reason failure counts held in memory only; resetAppState clears them.
     */
    private final HashMap<Integer, Integer> failureCountsByReason;
    /**
     * Interval passed to the last restart; 0 until the first restart. Together with the mode, it
     * lets a repeated request for the same setup be ignored.
     */
    private int currentLocationUpdateIntervalMilliseconds;
    private long lastLocationReceivedTime;

    private long geofencingBackgroundStartedAt;

    /**
     * Size of the last fence list, or 0 if the list was null. It stays null until the first list
     * arrives and is attached to each persisted failure record.
     */
    private Integer nearbyStoresCount;

    private long batteryRemainingPercentage;
    /**
     * Battery level at the first broadcast after the session started or state was reset; -1 means
     * no reading has been taken yet.
     */
    private long batteryRemainingPercentageUponBackgrounding;

    private Random randomNumGenerator;

    final SKHandler handler = new SKHandler(new Handler());

    public NearbyStoresManager(Context context, LocationNotifier locationNotifier,
            NotificationCenter notificationCenter, SKLogger logger,
            ClientFlagsManager clientFlagsManager, APIManager apiManager,
            AppPreferences appPrefs, AlarmScheduler alarmScheduler,
            AppActivityManager appActivityManager) {
        this.context = context;
        this.locationNotifier = locationNotifier;
        this.appPrefs = appPrefs;
        this.logger = logger;
        this.clientFlagsManager = clientFlagsManager;
        this.apiManager = apiManager;
        this.appActivityManager = appActivityManager;
        notificationAlarmCount = 0;
        this.alarmScheduler = alarmScheduler;
        // Registers itself for location callbacks, so onLocationReceived is driven by this
        // notifier from here on.
        this.locationNotifier.registerListener(this);
        this.lastLocationWhenSwitchedToGPS = null;
        this.geofencingUserData = new GeofencingUserData(context);
        this.dynamicGeofencingManager = new DynamicGeofencingManager(context, geofencingUserData, logger, clientFlagsManager, apiManager);

        // geofencing state per day containers

        this.geofencingStateIdsNearbyToday = new HashSet<String>();
        // Default only; the persisted clear time read a few lines below replaces it.
        this.nearbyStateClearedAt = time();
        this.dailyPNSCount = 0;
        this.fastUpdateCount = 0;

        this.localPnsChainIds = new ArrayList<String>();

        this.geofencingLog = new Vector<String>();
        this.maxGeofencingLogLength = 100;
        this.lastPnsSentAt = 0;
        this.lastHeartBeatRecordedAt = 0l;
        this.consecutiveGPSFetches = 0;
        this.processingGeofencing = new AtomicBoolean(false);
        this.failureCountsByReason = new HashMap<Integer, Integer>();
        this.currentLocationUpdateIntervalMilliseconds = 0;
        this.lastLocationReceivedTime = 0l;

        this.geofencingBackgroundStartedAt = 0l;

        this.batteryRemainingPercentage = 100l;
        this.batteryRemainingPercentageUponBackgrounding = -1;

        this.randomNumGenerator = new Random();

        // Values saved by GeofencingUserData replace the defaults set above, so daily limits,
        // quiet time and today's stores carry over across process restarts.
        this.lastPnsSentAt = this.geofencingUserData.getLastSentTimestamp();
        this.nearbyStateClearedAt = this.geofencingUserData.getLastClearedTimestamp();
        this.geofencingBackgroundStartedAt = this.geofencingUserData.getLastBackgroundedTimestamp();
        this.dailyPNSCount = this.geofencingUserData.getPNSCount();
        String[] storeList = this.geofencingUserData.getStorelist();
        // A null list means nothing was saved, and today's set then stays empty.
        if (storeList != null) {
            for (String storeId : storeList) {
                this.geofencingStateIdsNearbyToday.add(storeId);
            }
        }
    }

    /**
     * Moving to the foreground writes 0 as the background time. With that value,
     * locatedNearbyStores treats the time since backgrounding as 0, which blocks notifications
     * (reason 7) unless the configured minimum is 0 or less. The battery baseline is also cleared
     * so the next broadcast captures a fresh one.
     */
    public void sessionStarted() {
        lastSessionLocation = null;
        updateLastBackgroundedTime(0l);
        logger.cancelTimer();
        batteryRemainingPercentageUponBackgrounding = -1;
        dynamicGeofencingManager.maybeUpdateGeofences(locationNotifier.getLastLocation());
    }

    /**
     * When geofencing is on, this starts the log upload timer, converting the flag from minutes to
     * ms, and restarts in distant mode. In every case it clears the in-memory log, records the
     * backgrounding time and remembers the current location for the quiet-zone check.
     */
    public void sessionEnded() {
        if (isGeofencingOn()) {
            logger.startTimer(clientFlagsManager.clientFlags.geofenceUploadLogsPeriodMin * 60
                    * 1000);
            Log.d("Geofencing", "Restarting in distant mode when the app is backgrounded");
            maybeRestartLocationNotifier(LocationNotifierMode.BACKGROUND_STORES_DISTANT);
        }
        clearLogs();
        updateLastBackgroundedTime(System.currentTimeMillis());
        lastSessionLocation = locationNotifier.getLastLocation();
        // The motion origin is dropped, so the next distant-mode decision does not measure from a
        // position taken in a previous session.
        lastLocationWhenSwitchedToGPS = null;
    }

    /**
     * Handles a battery broadcast intent. It works out the charge percentage, logs a heartbeat and
     * runs the daily reset while geofencing is on, and then either stops or revives location
     * updates in the background depending on the battery threshold.
     */
    public void handleNotification(Context context, Intent intent) {
        int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
        int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
        // Level as a share of scale, rounded: level 45 with scale 50 gives 90. If the extras are
        // missing, the defaults 0 and 100 give 0, which falls below any positive minimum.
        batteryRemainingPercentage = Math.round(((double) level / (double) scale) * 100.0);
        if (batteryRemainingPercentageUponBackgrounding == -1) {
            batteryRemainingPercentageUponBackgrounding = batteryRemainingPercentage;
        }
        Log.d("Geofencing", "The battery remaining is " + batteryRemainingPercentage + "%");
        addToLog("The battery remaining is " + batteryRemainingPercentage + "%");
        if (isGeofencingOn()) {
            logGeofencingHeartBeat();
            resetStateOnNewDay();
        }
        // Both branches act only in the background. In the foreground, low battery neither stops
        // updates nor restarts them.
        if (batteryRemainingPercentage < clientFlagsManager.clientFlags.geofenceBackgroundMinBatteryPercentage) {
            if (appActivityManager.isInBackground()) {
                Log.d("Geofencing", "Stopping location updates because battery is low: "
                        + batteryRemainingPercentage);
                stopLocationUpdates();
                logGeofencingFailure(10, (int) batteryRemainingPercentage);
            }
        } else {
            if (appActivityManager.isInBackground()) {
                boolean didRestart = false;
                Log.d("Geofencing", "Location notifier mode is " + locationNotifier.getMode()
                        + " update interval: " + computeUpdateIntervalFromMode(locationNotifier.getMode()));
                // Only a stopped notifier is revived here, for example after a low-battery stop or
                // after the daily limit stop once the count has been reset. Any other mode is left
                // alone.
                if (locationNotifier.getMode() == LocationNotifierMode.STOPPED) {
                    didRestart = maybeRestartLocationNotifier(LocationNotifierMode.BACKGROUND_STORES_DISTANT);
                    if (didRestart) {
                        Log.d("Geofencing",
                                "Restarting in distant mode from battery listener when geofencing is enabled and notifier is stopped");
                    }
                }
                if (didRestart) {
                    // Reason 13 is excluded from persistent logging in logGeofencingFailure, so
                    // this only reaches the debug log and the in-memory count.
                    logGeofencingFailure(13, 0);
                }
            }
        }
    }

    /**
     * Accuracy is checked first, and only if it passes is freshness checked, so at most one
     * failure (16 with the accuracy, or 17 with the age in ms) is raised per call. A fix without
     * accuracy skips the accuracy test. Both failure reasons are logged only, with no change to
     * the notifier mode.
     */
    public boolean isLocationAccurateAndFresh(Location location) {
        boolean isLocationAccurateAndFresh = true;
        if (location.hasAccuracy()
                && location.getAccuracy() > clientFlagsManager.clientFlags.geofencingMinimumLocationAccuracy) {
            isLocationAccurateAndFresh = false;
            handleGeofencingFailure(16, (int) location.getAccuracy());
        } else {
            long timeSinceTime = System.currentTimeMillis() - location.getTime();
            if (timeSinceTime > clientFlagsManager.clientFlags.geofencingMinimumLocationFreshness) {
                isLocationAccurateAndFresh = false;
                handleGeofencingFailure(17, (int) timeSinceTime);
            }
        }
        return isLocationAccurateAndFresh;
    }

    @Override
    public void onLocationFailed(int statusCode) {

    }

    @Override
    public Integer getLocationFailedClientLogEventType(int statusCode) {
        return null;
    }

    @Override
    public Integer getLocationFailedErrorAlertMessageId(int statusCode) {
        return null;
    }

    public int computeUpdateIntervalFromMode(LocationNotifierMode inputMode) {
        int minimumUpdateIntervalMilliseconds;
        // The base interval is the flag in seconds, rounded and converted to ms; each mode then
        // multiplies it. For example, a 30 s base with a nearby factor of 2 and a background
        // factor of 3 gives 30000, then 60000, then 180000 ms for BACKGROUND_STORES_NEARBY. Modes
        // not listed keep the base.
        minimumUpdateIntervalMilliseconds = (int)Math.round(clientFlagsManager.clientFlags.minTimeToUpdateLocation)*1000;
        switch (inputMode) {
            case FOREGROUND_STORES_NEARBY:
                minimumUpdateIntervalMilliseconds *= clientFlagsManager.clientFlags.geofenceNearbyStoresUpdateLocationFactor;
                break;
            case FOREGROUND_STORES_DISTANT:
                minimumUpdateIntervalMilliseconds *= clientFlagsManager.clientFlags.geofenceDistantStoresUpdateLocationFactor;
                break;
            case BACKGROUND_STORES_NEARBY:
                minimumUpdateIntervalMilliseconds *= clientFlagsManager.clientFlags.geofenceNearbyStoresUpdateLocationFactor;
                minimumUpdateIntervalMilliseconds *= clientFlagsManager.clientFlags.geofenceBackgroundModeUpdateLocationFactor;
                break;
            case BACKGROUND_STORES_DISTANT:
                minimumUpdateIntervalMilliseconds *= clientFlagsManager.clientFlags.geofenceDistantStoresUpdateLocationFactor;
                minimumUpdateIntervalMilliseconds *= clientFlagsManager.clientFlags.geofenceBackgroundModeUpdateLocationFactor;
                break;
        }
        return minimumUpdateIntervalMilliseconds;
    }

    /**
     * The checks run in a fixed order: geofencing off stops updates (and still returns false); the
     * same mode and interval is a no-op; reaching the daily limit refuses. After that, while the
     * current mode is distant, the device must have moved at least the motion threshold from the
     * last nearby switch, whichever mode is requested.
     */
    public boolean maybeRestartLocationNotifier(LocationNotifierMode mode, int newUpdateIntervalMilliseconds) {
        boolean didRestart = false;

        if (!isGeofencingOn()) {
            Log.d("Geofencing", "Stopping location updates geofencing is off ");
            stopLocationUpdates();
        } else if (locationNotifier.getMode() == mode && newUpdateIntervalMilliseconds == currentLocationUpdateIntervalMilliseconds) {
            Log.d("Geofencing", "Mode and timing is same so returning, mode " + mode + " interval: " + newUpdateIntervalMilliseconds);
        } else if (dailyPNSCount >= clientFlagsManager.clientFlags.geofenceNearbyStoresPnsDailyLimit) {
            Log.d("Geofencing", "dailyPNSCount is more than limit so returning without starting it :" + dailyPNSCount + " limit: "
                    + clientFlagsManager.clientFlags.geofenceNearbyStoresPnsDailyLimit);
        } else {
            boolean filteringDistantDueToMotion = true;
            // The distance is truncated to whole meters before it is compared with the threshold.
            int distanceMoved = (int)locationNotifier.getDistanceInMetersFrom(lastLocationWhenSwitchedToGPS);
            Log.d("Geofencing", "DistanceMoved: " + distanceMoved + " consecutive fetches: " + consecutiveGPSFetches);
            // The motion gate applies only when the notifier is currently distant; from any other
            // mode a restart goes ahead without checking movement.
            if (distanceMoved >= clientFlagsManager.clientFlags.geofenceNearbyStoresMotionThreshold
                    || locationNotifier.getMode() != LocationNotifierMode.BACKGROUND_STORES_DISTANT) {
                filteringDistantDueToMotion = false;
            } else {
                Log.d("Geofencing", "Returning since DistanceMoved: " + distanceMoved + " less than: "
                        + clientFlagsManager.clientFlags.geofenceNearbyStoresMotionThreshold);
            }

            if (filteringDistantDueToMotion) {
                //do nothing
            } else {
                if(mode==LocationNotifierMode.BACKGROUND_STORES_DISTANT) {
                    Log.d("Geofencing", "Restarting location notifier with mode distant, update: " + newUpdateIntervalMilliseconds );
                }
                else if(mode ==LocationNotifierMode.BACKGROUND_STORES_NEARBY){
                    Log.d("Geofencing", "Restarting location notifier with mode nearby, update: " + newUpdateIntervalMilliseconds );
                }
                else{
                    Log.d("Geofencing", "Restarting location notifier with mode " + mode + " update: " + newUpdateIntervalMilliseconds );
                }
                // Returning to distant mode starts a new count of nearby GPS fetches.
                if (mode == LocationNotifierMode.BACKGROUND_STORES_DISTANT) {
                    consecutiveGPSFetches = 0;
                }
                // Stored before the restart so that the same-mode check above matches against this
                // interval on the next request.
                this.currentLocationUpdateIntervalMilliseconds = newUpdateIntervalMilliseconds;
                locationNotifier.restart(mode, newUpdateIntervalMilliseconds, 0);
                if (mode == LocationNotifierMode.BACKGROUND_STORES_NEARBY) {
                    // The notifier's last fix at the time of the nearby switch becomes the origin
                    // for later motion checks, and it stays null if no fix exists yet.
                    lastLocationWhenSwitchedToGPS = locationNotifier.getLastLocation();
                    if (lastLocationWhenSwitchedToGPS != null) {
                        Log.d("Geofencing", "Setting last location switched to GPS lat: "
                                + lastLocationWhenSwitchedToGPS.getLatitude() + "lng :"
                                + lastLocationWhenSwitchedToGPS.getLongitude());
                    }
                }
                didRestart = true;
            }
        }

        return didRestart;
    }

    /**
     * Maybe restart the notifier in the given mode. Restarts will only happen if:
     * 1) Geofencing is on AND
     * 2) The notifier is not the same mode or update interval currently AND
     * 3) The PNS count today is below the daily limit AND 4) Either:
     * A) The current notifier mode is not BACKGROUND_STORES_DISTANT OR
     * B) The distance between lastLocationWhenSwitchedToGPS and the current
     * location is greater than or equal to geofenceNearbyStoresMotionThreshold
     *
     * @param mode the mode to restart the notifier in
     * @return true if the restart was allowed
     */
    public boolean maybeRestartLocationNotifier(LocationNotifierMode mode) {
        // Uses the standard interval for the mode; the two-argument form is used directly only to
        // apply the fast-update interval.
        int newUpdateIntervalMilliseconds = computeUpdateIntervalFromMode(mode);
        return maybeRestartLocationNotifier(mode, newUpdateIntervalMilliseconds);
    }

    /**
     * Called after a run of fast updates or too many GPS fetches to go back to a normal interval.
     * In nearby mode it drops to distant if fetches exceed the limit and otherwise stays nearby.
     * In distant mode it stays distant. In any other mode it does nothing. The computed interval
     * differs from the fast one, so the same-mode check usually lets it through.
     */
    public boolean restartLocationNotifierAfterFastUpdates() {
        boolean didRestart = false;
        if (locationNotifier.getMode() == LocationNotifierMode.BACKGROUND_STORES_NEARBY) {
            if (consecutiveGPSFetches > clientFlagsManager.clientFlags.geofencingNumberConsecutiveGpsFetches) {
                didRestart = maybeRestartLocationNotifier(LocationNotifierMode.BACKGROUND_STORES_DISTANT);
                if (didRestart) {
                    logGeofencingFailure(13, (int) consecutiveGPSFetches);
                }
            } else {
                didRestart = maybeRestartLocationNotifier(LocationNotifierMode.BACKGROUND_STORES_NEARBY);
                if (didRestart) {
                    logGeofencingFailure(12, (int) consecutiveGPSFetches);
                }
            }
        } else if (locationNotifier.getMode() == LocationNotifierMode.BACKGROUND_STORES_DISTANT) {
            didRestart = maybeRestartLocationNotifier(LocationNotifierMode.BACKGROUND_STORES_DISTANT);
            if (didRestart) {
                logGeofencingFailure(13, (int) consecutiveGPSFetches);
            }
        }

        return didRestart;
    }

    @Override
    public void onLocationReceived(Location location) {
        //ALWAYS log ;)
        Log.d("Geofencing", "Location details, lat: " + location.getLatitude() + " lng: "
                + location.getLongitude() + " acc: " + location.getAccuracy() + " provider "
                + location.getProvider() + " time: " + location.getTime());
        if (isGeofencingOn()) {
            dynamicGeofencingManager.maybeUpdateGeofences(location);
            LocationNotifierMode currentLocationMode = locationNotifier.getMode();
            long timeSinceLastUpdate = time() - this.lastLocationReceivedTime;
            Log.d("Geofencing", "Got loc update, time since last update :" + timeSinceLastUpdate);
            // A nearby-mode fix counts as a GPS fetch only if it arrives later than the slow
            // background interval after the last counted one. For example, a factor of 3 with a 10
            // s minimum gives 30000 ms. The timestamp only moves when a fetch is counted.
            if (currentLocationMode == LocationNotifierMode.BACKGROUND_STORES_NEARBY) {
                if (timeSinceLastUpdate > (clientFlagsManager.clientFlags.geofenceBackgroundModeUpdateLocationFactor
                        * clientFlagsManager.clientFlags.minTimeToUpdateLocation * 1000)) {
                    this.consecutiveGPSFetches++;
                    Log.d("Geofencing", "Incremented GPS fetches :" + this.consecutiveGPSFetches
                            + "Update time was > " + (clientFlagsManager.clientFlags.geofenceBackgroundModeUpdateLocationFactor
                                    * clientFlagsManager.clientFlags.minTimeToUpdateLocation * 1000));
                    this.lastLocationReceivedTime = time();
                }
            }
            // Distant-mode fixes are never rejected for accuracy or age.
            boolean isLocationUseful = currentLocationMode != LocationNotifierMode.BACKGROUND_STORES_DISTANT ? isLocationAccurateAndFresh(location) : true;
            // The first unusable fix starts a fast-update run by restarting the same mode at
            // geofencingFastUpdateIntervalMs, and later unusable fixes only add to the count. With
            // a maximum of 3, unusable fixes take the count to 1, 2 and 3; the fourth falls
            // through to processing with the restart flagged and the count reset.
            if (!isLocationUseful
                    && ((this.fastUpdateCount < clientFlagsManager.clientFlags.geofencingMaxFastUpdates))) {
                if (this.fastUpdateCount == 0) {
                    this.fastUpdateCount++;
                    maybeRestartLocationNotifier(currentLocationMode,
                            clientFlagsManager.clientFlags.geofencingFastUpdateIntervalMs);
                } else {
                    this.fastUpdateCount++;
                }
            } else {
                // Any fast run or too many GPS fetches flags a return to the normal interval. The
                // restart happens later, only if locatedNearbyStores passes the flag back.
                boolean restartLocationNotifier = ((fastUpdateCount > 0) || (this.consecutiveGPSFetches > clientFlagsManager.clientFlags.geofencingNumberConsecutiveGpsFetches));

                if (restartLocationNotifier) {
                    Log.d("Geofencing",
                            "Flagging the notifier for restart when fastcount or gps fetch is over limit, fast count "
                                    + this.fastUpdateCount + " Gps fetch "
                                    + this.consecutiveGPSFetches);
                }
                if (isLocationUseful
                        || this.fastUpdateCount >= clientFlagsManager.clientFlags.geofencingMaxFastUpdates) {
                    this.fastUpdateCount = 0;
                }
                // When the flag is set, the search radius grows by the fix accuracy, capped at the
                // minimum-accuracy setting (accuracy 80 with a cap of 50 adds 50). Distant mode
                // then adds the large radius on top.
                int fencingRadius = clientFlagsManager.clientFlags.geofencingUseAccuracyAsRadiusExtender ? Math.min(
                        ((int) location.getAccuracy()),
                        clientFlagsManager.clientFlags.geofencingMinimumLocationAccuracy) : 0;
                if (currentLocationMode == LocationNotifierMode.BACKGROUND_STORES_DISTANT) {
                    fencingRadius += clientFlagsManager.clientFlags.geofencingRadiusLarge;
                }
                Log.d("Geofencing", "Calling DynamicGeofencingManager with fencing radius "
                        + fencingRadius + " my lat: " + location.getLatitude() + " my lng: "
                        + location.getLongitude() + " accuracy " + location.getAccuracy()
                        + " GPS fetches: " + this.consecutiveGPSFetches);
                List<NearbyLocationInfo> nearbyLocations = dynamicGeofencingManager.nearbyFences(location, fencingRadius);
                boolean actuallyRestartedLocNotifier = locatedNearbyStores(nearbyLocations, location,
                        appActivityManager.isInBackground(), currentLocationMode, restartLocationNotifier);
                if (actuallyRestartedLocNotifier) {
                    Log.d("Geofencing",
                            "Actually gonna restart notifier fastcount or gps fetch is over limit, fast count "
                                    + this.fastUpdateCount + " Gps fetch "
                                    + this.consecutiveGPSFetches);
                    // Runs after store handling, so any mode switch made during that handling is
                    // already in place when the normal interval is restored.
                    restartLocationNotifierAfterFastUpdates();
                }
            }
        }
    }

    /**
     * Requires the user setting to be on and the experimental algorithm to be off. It then uses
     * the background or foreground flag, depending on where the app is now.
     */
    public boolean isGeofencingOn() {
        return appPrefs.isGeofencingNotificationsEnabled()
                && ! clientFlagsManager.clientFlags.geofencingUseExperimentalGeofencingAlgorithm ?
                (appActivityManager.isInBackground() ? clientFlagsManager.clientFlags.geofenceInTheBackground : clientFlagsManager.clientFlags.geofenceInTheForeground)
                : false;
    }

    public String getLogs() {
        StringBuilder strBuilder = new StringBuilder();
        int currentLogLength = this.geofencingLog.size();
        // Reads at most maxGeofencingLogLength entries, even if the vector were somehow larger.
        for (int i = 0; i < currentLogLength && i < maxGeofencingLogLength; i++) {
            strBuilder.append(this.geofencingLog.get(i) + "\n");
        }
        return strBuilder.toString();
    }

    public void clearLogs() {
        this.geofencingLog.removeAllElements();
    }

    public void addToLog(String messageToAdd) {
        // Once the log holds 100 entries, new messages are dropped instead of replacing old ones,
        // until clearLogs runs on session end.
        if (this.geofencingLog.size() < this.maxGeofencingLogLength) {
            this.geofencingLog.add(messageToAdd);
        }
    }

    /**
     * Applies the notification gates in order and returns whether the caller should restore the
     * normal interval. A null list, an empty list, or stores found while distant all return false.
     * The early quiet-zone exit returns the flag unchanged, and every other blocked or completed
     * path passes shouldRestartLocationNotifier through.
     */
    public boolean locatedNearbyStores(List<NearbyLocationInfo> nearbyStores, Location userLocation,
            boolean userIsInBg, LocationNotifierMode currentMode, boolean shouldRestartLocationNotifier) {
        boolean actuallyRestartedLocNotifier = false;
        if (nearbyStores == null) {
            // A null list is recorded as zero nearby stores so that later failure records do not
            // carry a stale count.
            handleGeofencingFailure(24, 0);
            nearbyStoresCount = 0;
        } else {
            nearbyStoresCount = nearbyStores.size();
            Log.d("Geofencing", "Current mode is: " + currentMode + " The nearby locations are "
                    + nearbyStores);
            if (nearbyStores.isEmpty()) {
                // With no stores, reason 2 (nearby mode) may send the notifier back to distant
                // once fetches exceed the limit, and reason 1 restarts in distant mode.
                if (currentMode == LocationNotifierMode.BACKGROUND_STORES_NEARBY) {
                    handleGeofencingFailure(2, 0);
                } else {
                    handleGeofencingFailure(1, 0);
                }
            } else if (currentMode == LocationNotifierMode.BACKGROUND_STORES_DISTANT) {
                boolean didRestart = maybeRestartLocationNotifier(LocationNotifierMode.BACKGROUND_STORES_NEARBY);
                if (didRestart) {
                    Log.d("Geofencing",
                            "Restarting in nearby mode because stores length > 0 and mode is distant");
                    logGeofencingFailure(12, 0);
                }
            } else {
                if (dailyPNSCount >= clientFlagsManager.clientFlags.geofenceNearbyStoresPnsDailyLimit) {
                    // Reason 4 also stops location updates; the battery listener can start them
                    // again after the daily count is reset.
                    handleGeofencingFailure(4, dailyPNSCount);
                    actuallyRestartedLocNotifier = shouldRestartLocationNotifier;
                } else {
                    // lastPnsSentAt is 0 before any notification, so the elapsed time is the full
                    // epoch time and the quiet-time check passes.
                    long timeSinceLastPNS = timeSince(lastPnsSentAt);
                    if (timeSinceLastPNS < clientFlagsManager.clientFlags.geofencingNearbyStoresQuietTimeMs) {
                        handleGeofencingFailure(6, (int) timeSinceLastPNS);
                        actuallyRestartedLocNotifier = shouldRestartLocationNotifier;
                    } else {

                        if (lastSessionLocation != null) {
                            Location currentLocation = locationNotifier.getLastLocation();
                            // The distance is measured from the notifier's last fix, not the
                            // location passed in. If no fix exists, the check fails and the
                            // failure value is -1.
                            if (currentLocation == null
                                    || (currentLocation.distanceTo(lastSessionLocation) < clientFlagsManager.clientFlags.geofenceNearbyStoresQuietZoneMeters)) {
                                handleGeofencingFailure(8, currentLocation == null ? -1
                                        : (int) currentLocation.distanceTo(lastSessionLocation));
                                return shouldRestartLocationNotifier;

                            }
                        }
                        long timeSinceBackgrounding = 0l;
                        // A background start time of 0 (foreground, or after a reset) leaves the
                        // elapsed time at 0.
                        if (geofencingBackgroundStartedAt > 0) {
                            timeSinceBackgrounding = timeSince(geofencingBackgroundStartedAt);
                        }
                        if (timeSinceBackgrounding < clientFlagsManager.clientFlags.geofencingNearbyStoresMinimumBackgroundTimeBeforePnsMs) {
                            handleGeofencingFailure(7, (int) timeSinceBackgrounding);
                            actuallyRestartedLocNotifier = shouldRestartLocationNotifier;
                        } else {
                            if (currentMode == LocationNotifierMode.BACKGROUND_STORES_NEARBY) {
                                // Clears the motion origin, so after a notification attempt in
                                // nearby mode the next distant-mode restart measures from a null
                                // origin and not from the old switch point.
                                lastLocationWhenSwitchedToGPS = null;
                                Log.d("Geofencing", "current mode is nearby, lastLocationSwitched set to null");
                            }
                            addToLog("Found candidates " + nearbyStores.toString());
                            maybeSelectGeofencingMessage(nearbyStores, userLocation);
                            actuallyRestartedLocNotifier = shouldRestartLocationNotifier;
                        }
                    }
                }
            }
        }
        return actuallyRestartedLocNotifier;
    }

    /**
     * Picks the closest eligible store and tries to send it. The processing flag keeps this from
     * overlapping the daily reset, and a second caller is logged as reason 14. Distances are
     * measured from the notifier's last fix, and a null distance drops that store.
     */
    private void maybeSelectGeofencingMessage(List<NearbyLocationInfo> nearbyStores,
            Location userLocation) {

        NearbyLocationInfo result = null;
        float minDistance = Float.MAX_VALUE;
        if (!processingGeofencing.compareAndSet(false, true)) {
            handleGeofencingFailure(14, 0);
        } else {
            if (!apiManager.isBackgroundEnabled()) {
                // When the API manager's background mode is off, the flag is released and nothing
                // is sent or logged.
                processingGeofencing.set(false);
            } else {
                Location lastLocation = locationNotifier.getLastLocation();
                for (NearbyLocationInfo nearbyLoc : nearbyStores) {
                    // When the per-day rule is on, stores already picked today are skipped; when
                    // it is off, every store competes.
                    if (!clientFlagsManager.clientFlags.geofencingPreventSameStoreMessagesPerDay
                            || !geofencingStateIdsNearbyToday.contains(nearbyLoc.geofencingStateId)) {
                        Float distanceFrom = DynamicGeofencingManager.userDistanceTo(lastLocation,
                                nearbyLoc);
                        if (distanceFrom == null) {
                            // Don't attempt to dereference this
                        } else if (distanceFrom < minDistance) {
                            result = nearbyLoc;
                            minDistance = distanceFrom;
                        }
                    }
                }

                if (result != null) {
                    maybeSendMessage(result);
                } else {
                    // The failure value is the number of stores already used today.
                    handleGeofencingFailure(9, geofencingStateIdsNearbyToday.size());
                }

                processingGeofencing.set(false);
            }
        }
    }

    public void maybeSendMessage(NearbyLocationInfo nearbyLoc) {
        // The store is marked as used today before the send decision, so a suppressed or invalid
        // message also uses up that store for the day.
        this.geofencingStateIdsNearbyToday.add(nearbyLoc.geofencingStateId);
        geofencingUserData.putStorelist(geofencingStateIdsNearbyToday);

        final String message = nearbyLoc.message;
        final String summary = nearbyLoc.summary;
        final String title = nearbyLoc.title;
        final String skUrl = nearbyLoc.redirectSklink;

        double sendingProbability = computeGeofencingProbability(dynamicGeofencingManager.getSchedule());
        // nextInt(100)/100.0 is one of 0.00 to 0.99. With a probability of 0.3, values from 0.30
        // upward (70 of 100) suppress the message, so about 30% are sent. A probability of 1 never
        // suppresses, and 0 always does.
        boolean suppressMessage = (randomNumGenerator.nextInt(100) / 100.0) >= sendingProbability;
        // A message containing the text INVALID is never sent and gives reason 15, which restarts
        // in distant mode. Suppression by probability gives reason 23 with value 1.
        if ((message.indexOf("INVALID") == -1) && !suppressMessage) {
            sendNearbyStoreGeofencingNotification(message, summary, title, skUrl);
            // The count is incremented before it is saved, so the stored value matches the field.
            updateDailyPNSCount(++dailyPNSCount);
            updateLastPnsSentAt(time());
            handleGeofencingMessageDelivered(nearbyLoc);
        } else if ((message.indexOf("INVALID") == -1) && suppressMessage){
            handleGeofencingFailure(23, 1);
        } else {
            handleGeofencingFailure(15, -1);
        }
    }

    public void sendNearbyStoreGeofencingNotification(String message, String summary, String title,
            String skUrl) {
        String notificationAlarmId;
        // A negative limit makes each notification use a new id. A limit above 1 cycles the
        // suffix: with 3, the count goes 1, 2, 0, 1. A limit of 0 or 1 leaves the count alone, so
        // every notification reuses the same id.
        if(clientFlagsManager.clientFlags.geofencingMaxUniqueNotificationAlarmIds < 0) {
            notificationAlarmCount++;
        } else if(clientFlagsManager.clientFlags.geofencingMaxUniqueNotificationAlarmIds > 1) {
            notificationAlarmCount++;
            notificationAlarmCount %= clientFlagsManager.clientFlags.geofencingMaxUniqueNotificationAlarmIds;
        }
        notificationAlarmId = (NEARBY_STORE_AWARDS_ALARM_ID
                + Integer.toString(notificationAlarmCount));
        // The user setting is checked again here because this method is public and can be called
        // outside the gated path.
        if (appPrefs.isGeofencingNotificationsEnabled()) {
            alarmScheduler.scheduleAlarmWithUrl(notificationAlarmId, 0,
                    title, summary, skUrl,
                    message,
                    4);

            SKAPI.ClientLogRecord record = new SKAPI.ClientLogRecord();
            record.eventType = 4010;
            record.localPnsToast = message;
            record.localPnsStatus = summary;
            logger.logPersistentEvent(record);
        }
    }

    /**
     * Returns the sending probability for the current UTC hour and weekday from the schedule's
     * time blocks. It returns 1 when there is no schedule, no blocks, or no matching block.
     */
    private double computeGeofencingProbability(
            GeofencingSchedule geofencingSchedule) {
        double probability = 1d;

        if ((geofencingSchedule != null) && (geofencingSchedule.timeBlocks != null)) {

            Calendar rightNow = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
            rightNow.setTime(new Date());
            int currDayOfWeek = rightNow.get(Calendar.DAY_OF_WEEK);
            // Hours and weekdays are taken in UTC, so block hours must be given in UTC as well.
            int currHourAtUTC = rightNow.get(Calendar.HOUR_OF_DAY);

            // Maps calendar days to weekday indexes starting at Monday = 0
            HashMap<Integer,Integer> dayOfWeekMappings = new HashMap<Integer, Integer>();
            dayOfWeekMappings.put(Calendar.MONDAY, 0);
            dayOfWeekMappings.put(Calendar.TUESDAY, 1);
            dayOfWeekMappings.put(Calendar.WEDNESDAY, 2);
            dayOfWeekMappings.put(Calendar.THURSDAY, 3);
            dayOfWeekMappings.put(Calendar.FRIDAY, 4);
            dayOfWeekMappings.put(Calendar.SATURDAY, 5);
            dayOfWeekMappings.put(Calendar.SUNDAY, 6);

            ListIterator<GeofencingTimeBlock> iter = geofencingSchedule.timeBlocks.listIterator();
            while(iter.hasNext()){
                GeofencingTimeBlock tb = iter.next();

                if ((tb.probabilityOfGeofencing == null)
                        || (tb.startingHour == null)
                        || (tb.endingHour == null)) {
                    // Incomplete time blocks are skipped
                } else if (
                        (currHourAtUTC >= tb.startingHour) &&
                        (currHourAtUTC < tb.endingHour) &&
                        ((tb.weekday == null) || (tb.weekday == dayOfWeekMappings.get(currDayOfWeek)))) {
                    probability = tb.probabilityOfGeofencing;

                    // Overlapping time blocks are not handled; the _last_ matched block wins.
                }

            }
        }

        return probability;
    }

    /**
     * This helper and the three after it each keep a field and its GeofencingUserData copy in
     * step, so a restart of the process restores the same value.
     */
    private void updateDailyPNSCount(int newCount) {
        this.dailyPNSCount = newCount;
        this.geofencingUserData.setPNSCount(this.dailyPNSCount);
    }

    private void updateLastPnsSentAt(long newTime) {
        this.lastPnsSentAt = newTime;
        this.geofencingUserData.setLastSentTimestamp(lastPnsSentAt);

    }

    private void updateLastClearedAt(long newTime) {
        nearbyStateClearedAt = newTime;
        this.geofencingUserData.setLastClearedTimestamp(newTime);

    }

    private void updateLastBackgroundedTime(long newTime) {
        geofencingBackgroundStartedAt = newTime;
        this.geofencingUserData.setLastBackgroundedTimestamp(newTime);
    }

    /**
     * Clears the daily count and today's stores once geofencingRefreshStateIntervalMs has passed
     * since the last clear. The period is measured from the last clear, not by calendar day. It
     * runs only from battery broadcasts while geofencing is on, and it skips this turn if store
     * selection holds the flag.
     */
    private void resetStateOnNewDay() {
        if (processingGeofencing.compareAndSet(false, true)) {
            if (timeSince(nearbyStateClearedAt) > clientFlagsManager.clientFlags.geofencingRefreshStateIntervalMs) {
                updateDailyPNSCount(0);

                geofencingStateIdsNearbyToday.clear();
                geofencingUserData.putStorelist(geofencingStateIdsNearbyToday);

                updateLastClearedAt(time());
            }
            processingGeofencing.set(false);
        }
    }

    private void handleGeofencingMessageDelivered(
            NearbyLocationInfo nearbyLocInfo) {
        SKAPI.ClientLogRecord record = new SKAPI.ClientLogRecord();
        record.eventType = 4024;
        record.geofencingMessageTemplateId = nearbyLocInfo.messageTemplateId;
        logger.logPersistentEvent(record);
    }

    /**
     * Logs the failure, then reacts by reason: 1 and 15 clear the motion origin and restart in
     * distant mode, 2 may fall back to distant after too many GPS fetches, 4 stops updates, and
     * any other reason is only logged.
     */
    private void handleGeofencingFailure(int failureReason, int failureValue) {

        logGeofencingFailure(failureReason, failureValue);
        switch (failureReason) {
            case 1:
            case 15:
                lastLocationWhenSwitchedToGPS = null;
                Log.d("Geofencing",
                        "Restarting in distant mode because no nearby stores in distant mode");
                maybeRestartLocationNotifier(LocationNotifierMode.BACKGROUND_STORES_DISTANT);
                break;
            case 2:
                if (locationNotifier.getMode() == LocationNotifierMode.BACKGROUND_STORES_NEARBY) {
                    if (consecutiveGPSFetches > clientFlagsManager.clientFlags.geofencingNumberConsecutiveGpsFetches) {
                        Log.d("Geofencing",
                                "Restarting in distant mode consecutive GPS fetches are greater than 0 and no nearby stores are found");
                        maybeRestartLocationNotifier(LocationNotifierMode.BACKGROUND_STORES_DISTANT);
                    }
                }
                break;
            case 4:
                Log.d("Geofencing", "Stopping location updates as max PNS limit it passed");
                stopLocationUpdates();
                break;
            default:
                break;
        }
    }

    /**
     * Counts start at 1 for a new reason and grow by one per call for the life of the process, or
     * until resetAppState runs.
     */
    private int getIncrementedFailureCount(int failureReason) {
        int newCount;
        if (failureCountsByReason.containsKey(failureReason)) {
            newCount = failureCountsByReason.get(failureReason) + 1;
        } else {
            newCount = 1;
        }
        failureCountsByReason.put(failureReason, newCount);
        return newCount;
    }

    private void logGeofencingFailure(int failureReason, int failureValue) {
        int failureCount = getIncrementedFailureCount(failureReason);
        Log.d("Geofencing",
                "Thread id:" + android.os.Process.myTid() + " Geofencing failure reason: " + failureReason
                + " count: " + failureCount + " value: " + failureValue);
        // Reasons 1, 2, 12 and 13 occur in normal mode switching, so they go only to the debug
        // log. Every other reason is also saved as a persistent record and added to the in-memory
        // log.
        if (failureReason != 1
                && failureReason != 2
                && failureReason != 12
                && failureReason != 13) {

            SKAPI.ClientLogRecord record = new SKAPI.ClientLogRecord();
            record.eventType = 4018;
            record.geofencingFailureReason = failureReason;
            record.geofencingFailureCount = failureCount;
            record.geofencingFailureValue = failureValue;
            record.nearbyStoresCount = nearbyStoresCount;
            logger.logPersistentEvent(record);
            addToLog("Geofencing failure reason: " + failureReason + " count: " + failureCount
                    + " value: " + failureValue);

        }
    }

    private void logGeofencingHeartBeat() {
        // lastHeartBeatRecordedAt starts at 0, so the first check after launch or reset logs a
        // heartbeat unless the interval is longer than the current epoch time.
        long timeSinceLastHeartBeat = time() - lastHeartBeatRecordedAt;
        if (timeSinceLastHeartBeat > clientFlagsManager.clientFlags.geofencingHeartbeatIntervalMs) {
            SKAPI.ClientLogRecord record = new SKAPI.ClientLogRecord();
            record.eventType = 4023;
            logger.logPersistentEvent(record);
            lastHeartBeatRecordedAt = time();
        }
    }

    private void stopLocationUpdates() {
        Log.d("Geofencing", "Stopping Location updates");
        locationNotifier.stop();
    }

    /**
     * Uses wall-clock time, so changing the device clock shifts every interval measured with it,
     * including the saved ones.
     */
    private long time() {
        return System.currentTimeMillis();
    }

    private long timeSince(long timeMillis) {
        return time() - timeMillis;
    }

    /**
     * Resets all geofencing state, both in memory and in storage, to its starting values, then
     * tries a distant-mode restart. That restart still depends on geofencing being on and on the
     * daily count, which is 0 at this point.
     */
    public void resetAppState() {
        this.dynamicGeofencingManager.reset();
        this.geofencingStateIdsNearbyToday.clear();
        this.geofencingUserData.putStorelist(this.geofencingStateIdsNearbyToday);
        updateLastClearedAt(time());
        updateDailyPNSCount(0);
        updateLastPnsSentAt(0l);
        updateLastBackgroundedTime(0l);
        fastUpdateCount = 0;
        this.localPnsChainIds.clear();
        this.lastHeartBeatRecordedAt = 0l;
        this.consecutiveGPSFetches = 0;
        this.lastLocationWhenSwitchedToGPS = null;
        this.failureCountsByReason.clear();
        // Setting the interval to 0 means the next restart request cannot match the same-mode
        // check unless it also asks for 0 ms.
        this.currentLocationUpdateIntervalMilliseconds = 0;
        this.batteryRemainingPercentage = 100;
        this.batteryRemainingPercentageUponBackgrounding = -1;
        this.lastSessionLocation = null;
        Log.d("Geofencing", "Restarting in distant mode from resetAppState");
        maybeRestartLocationNotifier(LocationNotifierMode.BACKGROUND_STORES_DISTANT);
    }

}
