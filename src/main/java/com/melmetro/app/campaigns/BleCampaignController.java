/*
 * Listens for beacon proximity and Wi-Fi events from the presence SDKs and turns zone entries into
 * walk-in check-ins or campaign messages. Each location update becomes a nearby-campaigns request,
 * and each response is filtered to active campaigns, cached by arrival time in recentCampaigns,
 * and registered as a CampaignProximityListener with both zone managers. A listener's onEntered
 * either submits a walk-in, queues it while the app is backgrounded, or shows a notification or
 * overlay for message campaigns. zonesEntered blocks on a shared lock until a response arrives or
 * three seconds pass, then walks in at the closest qualifying zone. Foreground events replay
 * walk-ins queued in the last ten minutes and request a fresh location.
 */
package com.melmetro.app.campaigns;

import android.content.Context;
import android.location.Location;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import analytics.EventData;
import app.api.FetchResultListener;
import com.melmetro.app.R;
import com.melmetro.app.account.UserAccount;
import com.melmetro.app.application.AppActivityManager;
import com.melmetro.app.application.AppConfig;
import com.melmetro.app.application.AppPreferences;
import com.melmetro.app.application.EventLogger;
import com.melmetro.app.fetchers.api.IAPIObject;
import com.melmetro.app.fetchers.api.SKAPIRetrofit;
import com.melmetro.app.fetchers.api.skapi.Campaign;
import com.melmetro.app.fetchers.api.skapi.NearbyCampaignsRequest;
import com.melmetro.app.fetchers.api.skapi.NearbyCampaignsResponse;
import com.melmetro.app.launch.FirstUseControllerV2;
import com.melmetro.app.util.Clock;
import com.melmetro.app.util.FeatureFlagHelper;
import com.melmetro.app.util.INotificationObserver;
import com.melmetro.app.util.NotificationCenter;
import com.melmetro.app.util.MelmetroAppStateProvider;
import com.melmetro.logging.Area;
import com.melmetro.logging.LoggerManager;
import com.melmetro.sdk.SDKClient;
import com.melmetro.sdk.presence.LocationUpdateListener;
import com.melmetro.sdk.presence.MelmetroPresenceSDKClient;
import com.melmetro.sdk.sensor.WiFiScanResult;
import com.melmetro.sdk.zone.Zone;
import com.melmetro.sdk.zone.ZoneEventsListener;
import com.melmetro.sdk.zone.ZoneProximityListener;
import com.melmetro.sdk.zone.ZoneReading;
import com.melmetro.sdk.zone.query.ZoneQuery;
import com.melmetro.utilities.GeoUtilities;

import network.ApiResponse2;
import app.presence.WalkinController;
import app.sdk.SdkHolder;

import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentSkipListMap;
import java.util.concurrent.ConcurrentSkipListSet;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * Must be constructed after SdkHolder has its client for the zone and location listeners to be
 * attached, since the constructor registers them only when a client exists at that moment.
 */
public class BleCampaignController implements INotificationObserver {

    /**
     * Shared main-thread handler; onEntered uses it to post message overlays half a second after
     * entry.
     */
    public static final Handler MAIN_HANDLER = new Handler(Looper.getMainLooper());
    public static final Long CACHE_TTL_MS = 5 * 60 * 1000L; // 5 minutes
    /**
     * Longest time zonesEntered blocks on lock waiting for handleCampaignsResponse to call
     * notifyAll.
     */
    public static final Integer WAIT_TIMEOUT_MS = 3000; // 3 seconds
    /**
     * Age after which purgeExpiredCampaigns drops a cached campaign, measured from the key it was
     * cached under.
     */
    public static final Long CAMPAIGN_EXPIRY_MS = 30 * 60 * 1000L; // 30 minutes
    /**
     * A queued walk-in is replayed on foreground only if its zone was entered within this many
     * milliseconds, so ten minutes.
     */
    public static final long QUEUED_WALKIN_WINDOW_MS = 10 * 60 * 1000L;

    /**
     * Walkins are queued here when the app is in background.
     * When the app is back in the foreground, we will attempt to submit those cached walkins
     */
    public final ConcurrentHashMap<String, ZoneReading> queuedWalkinsByZone = new ConcurrentHashMap<>();
    /**
     * One entry per distinct campaign description; handleCampaignsResponse checks it with
     * contains, which uses CampaignProximityListener.equals, so the same campaign seen in later
     * responses is not registered with the zone managers again.
     */
    public final LinkedList<CampaignProximityListener> proximityListeners = new LinkedList<>();
    /**
     * Zones currently entered through any campaign listener; shared by all of them, so an entry
     * made for one campaign keeps onDwelled from triggering onEntered for another in the same zone
     * until onExited removes it.
     */
    public final ConcurrentSkipListSet<Zone> enteredZones = new ConcurrentSkipListSet<>();
    /**
     * Set before a nearby-campaigns request and cleared only in onResponse, so at most one request
     * is outstanding and location updates during that time send nothing.
     */
    public boolean fetchInProgress = false;
    /**
     * Replaced by a new listener on every request that is actually sent.
     */
    public FetchResultListener campaignsListener;


    /**
     * Applies a five mile radius to the location
     */
    public static Location applyFiveMileRadius(Location location) {
        // Five miles in metres, 5 × 1609.344 = 8046.72, used as the bucket size for snapping.
        double radiusMeters = 8046.72;
        if (location != null) {
            GeoUtilities.snapLocationToBucket(location, radiusMeters);
        }
        // Returns the same instance it was given; a null location is passed through untouched.
        return location;
    }


    /**
     * A single worker, so responses handed off from the main thread are processed one at a time in
     * arrival order.
     */
    public final Executor backgroundExecutor = Executors.newSingleThreadExecutor();
    public final Context context;
    public final AppActivityManager appActivityManager;
    public final NotificationCenter notificationCenter;
    public final FirstUseControllerV2 firstUseController;
    public final EventLogger logger;
    /**
     * Every SDK location update goes through onLocationUpdated, which may start a campaigns fetch.
     */
    public final LocationUpdateListener locationListener = (loc) -> BleCampaignController.this.onLocationUpdated(loc);
    public final WalkinController walkinController;
    public final MessagingManager walkinManager;

    /**
     * Logs each Wi-Fi scan seen inside a zone as a presence event, adding the current SDK location
     * when a client exists; the event goes to the event logger only when presence detection
     * logging is enabled.
     */
    public final ZoneEventsListener zoneEventsListener = new ZoneEventsListener() {
        @Override
        public void onWiFiObservedInZone(WiFiScanResult wiFiScanResult) {
            EventData eventData = new EventData(470007);
            eventData.setSource(4);
            eventData.setWifiScanData(wiFiScanResult.toString());
            eventData.setIsAppBackgrounded(appActivityManager.isInBackground());


            if (SdkHolder.getClient() != null) {
                Location location = SdkHolder.getClient().getLocationManager().getCurrentLocation();
                CampaignLogRecords.applyLocation(eventData, location);
            }

            CampaignLogRecords.logPresence(eventData);
            if (AppConfig.getInstance().enablePresenceDetectionLogging) {
                logger.log(eventData.values);
            }
        }
    };

    /**
     * Resolved once in the constructor and used for the notification shown when a walk-in is
     * queued in the background.
     */
    public final String backgroundNotificationTitle;
    public final String backgroundNotificationMessage;

    /**
     * Keys are cache times in milliseconds and the map keeps them in ascending order, which lets
     * purgeExpiredCampaigns stop at the first key that is not expired. A campaign present in
     * several responses is cached once per response, under a different key each time.
     */
    public final ConcurrentSkipListMap<Long, Campaign> recentCampaigns = new ConcurrentSkipListMap<>();
    /**
     * Monitor shared by zonesEntered, which waits on it, and handleCampaignsResponse, which calls
     * notifyAll on it after a response has been cached.
     */
    public final Object lock = new Object();
    /**
     * Set only after a response has been fully processed, just before waiters are woken.
     */
    public volatile Long lastResponseTime = null;
    /**
     * Picks at most one entered zone to walk in at, using the campaigns cached at the time it
     * wakes up.
     */
    public SDKClient.ZonesCheckResults zonesCheckResults = new SDKClient.ZonesCheckResults() {
        @Override
        public void zonesEntered(Set<ZoneReading> currentZones) {
            // wait for nearby campaigns response up until timeout
            synchronized (lock) {
                try {
                    // Returns when a response is handled, after three seconds, or on interrupt,
                    // which is ignored. Responses that return early in handleCampaignsResponse
                    // never notify, so in that case the full timeout is spent.
                    lock.wait(WAIT_TIMEOUT_MS);
                } catch (InterruptedException e) {
                }
            }

            LoggerManager.getInstance().getHelper().debug(
                    Area.PRESENCE.getValue() | Area.WALKIN.getValue(),
                    "CHECKIN: BLECampaignController: nearby campaigns response received or timed out");

            ZoneQuery query = null;
            ZoneReading closestMatch = null;
            // Starts at the largest int so the first qualifying reading always becomes the closest
            // match.
            int distanceFromClosest = Integer.MAX_VALUE;
            Map<Long, Campaign> currentCampaigns = getRecentCampaigns();

            if (currentCampaigns != null && currentCampaigns.size() == 0) {
                LoggerManager.getInstance().getHelper().debug(
                        Area.PRESENCE.getValue() | Area.WALKIN.getValue(),
                        "CHECKIN: BLECampaignController: no nearby campaigns");
            }

            if (currentZones != null && currentZones.size() == 0) {
                LoggerManager.getInstance().getHelper().debug(
                        Area.PRESENCE.getValue() | Area.WALKIN.getValue(),
                        "CHECKIN: BLECampaignController: no entered zones");
            }


            // Every campaign is tested against every entered zone. A matching zone without a chain
            // or store id throws IllegalStateException, which is not caught here and ends the
            // whole selection.
            for (Campaign campaign : currentCampaigns.values()) { // for each campaign
                for (ZoneReading reading : currentZones) { // for each entered zone
                    Zone zone = reading.getZone();
                    query = ZoneQuery.parse(campaign.zoneQuery);
                    if (query.isValid(zone)) {
                        String chainId = (String) zone.getAttribute("retail.chain_id");
                        String locationId = (String) zone.getAttribute("retail.store_id");
                        String department = (String) zone.getAttribute("retail.department_id");

                        if (TextUtils.isEmpty(chainId)) {
                            throw new IllegalStateException("'chainId' cannot be null");
                        }
                        if (TextUtils.isEmpty(locationId)) {
                            throw new IllegalStateException("'locationId' cannot be null");
                        }

                        // make sure this campaign is within date range
                        if (isCampaignActive(campaign)) {
                            // check the proximity against the campaign's detection threshold
                            if (campaign.type == 1) {
                                int currentProximity = reading.getProximity();

                                // The limit is the campaign threshold scaled by the configured
                                // multiplier; with threshold 5 and multiplier 2, readings at 8 and
                                // 6 both qualify and 6 wins. Because the test is <=, a later pair
                                // at the same distance replaces the earlier one.
                                if (currentProximity <= campaign.detectionThreshold * AppConfig.getInstance().walkinButtonDistanceMultiplier
                                        && currentProximity <= distanceFromClosest) {
                                    closestMatch = reading;
                                    distanceFromClosest = currentProximity;
                                }
                            }
                        }
                    }
                }
            }

            // No active type-1 campaign matched within range, so a failed walk-in is reported to
            // the walk-in controller instead.
            if (closestMatch == null) {
                LoggerManager.getInstance().getHelper().debug(
                        Area.PRESENCE.getValue() | Area.WALKIN.getValue(),
                        "CHECKIN: BLECampaignController: No match to do walkins");
                // if no match then report failure
                reportWalkin(false, "BLE: BLECampaignController: No match", 3);
            } else {
                walkinManager.doWalkin2(closestMatch, 2);
            }
        }

    };

    public BleCampaignController(@NonNull Context context,
                                 @NonNull Clock clock,
                                 @NonNull UserAccount userAccount,
                                 @NonNull AppPreferences appPrefs,
                                 @NonNull WalkinController walkinController,
                                 @NonNull AppActivityManager appActivityManager,
                                 @NonNull NotificationCenter notificationCenter,
                                 @NonNull FirstUseControllerV2 firstUseController,
                                 @NonNull EventLogger logger) {
        // @NonNull is not enforced at runtime, so each argument is checked here and a null fails
        // fast with IllegalArgumentException.
        if (context == null) {
            throw new IllegalArgumentException("'context' cannot be null");
        }
        if (clock == null) {
            throw new IllegalArgumentException("'clock' cannot be null");
        }
        if (userAccount == null) {
            throw new IllegalArgumentException("'userAccount' cannot be null");
        }
        if (appPrefs == null) {
            throw new IllegalArgumentException("'appPrefs' cannot be null");
        }
        if (walkinController == null) {
            throw new IllegalArgumentException("'walkinController' cannot be null");
        }
        if (appActivityManager == null) {
            throw new IllegalArgumentException("'appActivityManager' cannot be null");
        }
        if (notificationCenter == null) {
            throw new IllegalArgumentException("'notificationCenter' cannot be null");
        }
        if (firstUseController == null) {
            throw new IllegalArgumentException("'firstUseController' cannot be null");
        }
        if (logger == null) {
            throw new IllegalArgumentException("'logger' cannot be null");
        }

        // Keeps the application context so the controller does not hold on to an activity.
        this.context = context.getApplicationContext();
        this.appActivityManager = appActivityManager;
        this.notificationCenter = notificationCenter;
        this.firstUseController = firstUseController;
        this.logger = logger;
        this.walkinController = walkinController;

        // Must run before the observers are added below; it is given the same activity manager and
        // notification center.
        MelmetroAppStateProvider.initialize(appActivityManager, notificationCenter);

        // add zone and location listeners
        if (SdkHolder.getClient() != null) {
            SdkHolder.getClient().getZoneManager().addZoneEventsListener(zoneEventsListener);
            SdkHolder.getClient().getLocationManager().addLocationUpdateListener(locationListener);
        }

        // clock, userAccount and appPrefs are used only to build this manager, which performs the
        // actual walk-ins, notifications and overlays.
        walkinManager = new MessagingManager(this.context, clock, userAccount, appPrefs, walkinController, logger);

        // register for app fore/background events
        notificationCenter.addObserver(this, "AppActivityManagerAppForegroundedEvent", true);
        // Of the three registered events, onNotification acts only on the foregrounded one.
        notificationCenter.addObserver(this, "AppActivityManagerAppBackgroundedEvent", true);
        notificationCenter.addObserver(this, "UserAccountIdChangedEvent", true);
        this.backgroundNotificationTitle = this.context.getString(R.string.walkin_background_notification_title);
        this.backgroundNotificationMessage = this.context.getString(R.string.walkin_background_notification_message);
    }

    /**
     * Location has been updated.
     */
    public void onLocationUpdated(Location location) {
        LoggerManager.getInstance().getHelper().debug(
                Area.WALKIN.getValue() | Area.PRESENCE.getValue(),
                "BLECampaignController.updatedLocation(Location)");
        // The return value is not used; the same location object is passed on to the fetch.
        applyFiveMileRadius(location);
        if (location != null) {
            fetchLocationBasedCampaigns(location);
        }
    }

    @Override
    public void onNotification(String notification, HashMap<String, Object> data) {
        // While first use is in progress the event is ignored entirely, so queued walk-ins stay
        // queued and no location refresh is requested.
        if ("AppActivityManagerAppForegroundedEvent" == notification) {
            // ignore if first use is in progress
            if (!firstUseController.getFirstUseInProgress()) {
                // clear background notification
                clearBackgroundNotification();

                // submit queued walkins
                Iterator<String> iter = queuedWalkinsByZone.keySet().iterator();
                // The ConcurrentHashMap iterator tolerates removal during iteration. Each entry is
                // removed before it is checked, so a queued walk-in is submitted at most once, and
                // one outside the window is discarded rather than kept.
                while (iter.hasNext()) {
                    String zoneId = iter.next();

                    ZoneReading reading = queuedWalkinsByZone.get(zoneId);
                    if (reading != null) {
                        queuedWalkinsByZone.remove(zoneId);

                        // make sure we are within the queued time window
                        if (reading.getEnteredTimestamp() >= (System.currentTimeMillis() - QUEUED_WALKIN_WINDOW_MS)) {

                            // Example: a zone entered 9 minutes ago is within the 10-minute window
                            // and is submitted; one entered 11 minutes ago was already removed
                            // above and is dropped.
                            LoggerManager.getInstance().getHelper().debug(
                                    Area.WALKIN.getValue() | Area.PRESENCE.getValue(),
                                    "BLECampaignController: App is now foreground, submitting queued walkin [zoneId:%1$s]",
                                    reading.getZone().getZoneId());

                            walkinManager.doWalkin2(reading, 1);
                        }
                    }
                }

                // force a fresh request for campaigns
                refreshLocation();
            }
        }
    }

    /**
     * Null campaigns are ignored. Two campaigns cached in the same millisecond 1000 end up under
     * keys 1000 and 1001.
     */
    public final void cacheCampaign(Campaign c) {
        if (c == null) {
            return;
        }

        long timestamp = System.currentTimeMillis();
        // Entries are keyed by the current millisecond. A second campaign cached in the same
        // millisecond takes the next free key.
        while (recentCampaigns.putIfAbsent(timestamp, c) != null) {
            timestamp++;
        }
    }

    public void clearBackgroundNotification() {
        // Cancels by the same message text that onEntered uses for the background walk-in
        // notification.
        walkinManager.cancelNotification(context.getString(R.string.walkin_background_notification_message));
    }

    /**
     * The location must not be null, since it is read before any check; onLocationUpdated and
     * refreshLocation call this only with a non-null location.
     */
    public final void fetchLocationBasedCampaigns(Location location) {
        LoggerManager.getInstance().getHelper().debug(
                Area.WALKIN.getValue() | Area.PRESENCE.getValue(),
                "BLECampaignController.fetchLocationBasedCampaigns(lat:%1$f lon:%2$f)",
                location.getLatitude(), location.getLongitude());

        NearbyCampaignsRequest request = new NearbyCampaignsRequest();
        request.latitude = location.getLatitude();
        request.longitude = location.getLongitude();

        // The request is built every time, but it is sent only when no other fetch is pending.
        if (!fetchInProgress) {
            fetchInProgress = true;
            // Held here: RetrofitUtils keeps its listeners weakly.
            SKAPIRetrofit.nearbyCampaigns(request, campaignsListener = new FetchResultListener() {
                @Override
                public void onResponse(IAPIObject request, final ApiResponse2 response) {
                    fetchInProgress = false;
                    LoggerManager.getInstance().getHelper().debug(
                            Area.WALKIN.getValue() | Area.PRESENCE.getValue(),
                            "BLECampaignController: NearbyCampaignsRequest response received");

                    // Off the main thread the response is handled inline; on the main thread it is
                    // passed to the single background executor so caching, listener registration
                    // and the lock notify do not run there.
                    if (Looper.getMainLooper().getThread() != Thread.currentThread()) {
                        handleCampaignsResponse(response);
                    } else {
                        backgroundExecutor.execute(new Runnable() {
                            @Override
                            public void run() {
                                handleCampaignsResponse(response);
                            }
                        });
                    }
                }

                // A failed request leaves fetchInProgress set, so no later fetch is sent from this
                // controller.
                @Override
                public void onFailure(IAPIObject request, ApiResponse2 response) {
                }
            });
        }
    }

    /**
     * A read-only live view; later caching and purging show through it, and iterating it is safe
     * while other threads change the map.
     */
    public Map<Long, Campaign> getRecentCampaigns() {
        return Collections.unmodifiableMap(recentCampaigns);
    }

    public final void handleCampaignsResponse(ApiResponse2 response) {
        try {
            // Null responses, wrong payload types and empty campaign lists return without purging
            // or notifying waiters.
            if (response == null || !(response.data instanceof NearbyCampaignsResponse)) {
                return;
            }


            LoggerManager.getInstance().getHelper().debug(
                    Area.PRESENCE.getValue() | Area.WALKIN.getValue(),
                    "CHECKIN: BLECampaignController: nearby campaigns response received");

            NearbyCampaignsResponse nearbyResponse = (NearbyCampaignsResponse) response.data;
            if (nearbyResponse.campaigns == null || nearbyResponse.campaigns.size() <= 0) {
                return;
            }

            for (Campaign camp : nearbyResponse.campaigns) {

                // Only active campaigns are cached or registered; inactive ones are skipped
                // without a log entry.
                if (isCampaignActive(camp)) {

                    cacheCampaign(camp);

                    // register a proximity listener for the campaign
                    CampaignProximityListener cListener = new CampaignProximityListener(camp);
                    // Registration is attempted with both the SDK zone manager and the presence
                    // SDK zone detector, whichever exist at this moment, and the listener is
                    // recorded even if neither did.
                    if (!proximityListeners.contains(cListener)) {
                        if (SdkHolder.getClient() != null) {
                            SdkHolder.getClient().getZoneManager().addProximityListener(cListener, camp.detectionThreshold, camp.zoneQuery);
                        }
                        // The beacon readings (their "ble-data" makes the walk-in) come from the presence SDK's zone detector.
                        if (MelmetroPresenceSDKClient.getInstance() != null) {
                            MelmetroPresenceSDKClient.getInstance().getZoneDetector().addProximityListener(cListener, camp.detectionThreshold, camp.zoneQuery);
                        }
                        proximityListeners.add(cListener);
                    }

                    LoggerManager.getInstance().getHelper().debug(
                            Area.WALKIN.getValue() | Area.PRESENCE.getValue(),
                            "BLECampaignController: ProximityListener added [start:%1$d end:%2$d threshold:%3$d zoneQuery:%4$s]",
                            camp.start, camp.end, camp.detectionThreshold, camp.zoneQuery);
                }
            }

            // purge expired campaigns
            purgeExpiredCampaigns();

            // notify zonesEntered() waiting for the response
            lastResponseTime = System.currentTimeMillis();
            // notifyAll wakes every zonesEntered call blocked on the lock, and the waiters then
            // read the campaigns just cached.
            synchronized (lock) {
                lock.notifyAll();
            }

        } catch (Exception e) {
            // Any exception here is logged, and waiters are not notified, so they run to their
            // timeout.
            LoggerManager.getInstance().getHelper().error(
                    Area.WALKIN.getValue() | Area.PRESENCE.getValue(), e,
                    "BLECampaignController.handleCampaignsResponse() failed");
        }
    }

    /**
     * Both bounds are strict. With start 1000 and end 2000, now at 1000 or 2000 is inactive and
     * 1500 is active; a null end means no end, and a null start makes the campaign inactive.
     */
    public final boolean isCampaignActive(Campaign campaign) {
        long now = System.currentTimeMillis();
        boolean isActive = true;

        // invalidate if badly formed campaign
        if (campaign.start == null) {
            LoggerManager.getInstance().getHelper().warn(
                    Area.PRESENCE.getValue(),
                    "Campaign has no start date: %s", campaign);
            isActive = false;
        } else {
            isActive = isActive && (now > campaign.start);  // make sure we are after start
        }

        isActive = isActive && (campaign.end == null || now < campaign.end); // make sure we are before end
        return isActive;
    }

    /**
     * Reports the walkin result to the walkin controller
     */
    public final void reportWalkin(boolean isWalkinRecognized, String errorMsg, int source) {
        // Passes the result, message and source code through to the walk-in controller unchanged.
        walkinController.notifyWalkinResult(isWalkinRecognized, errorMsg, source);
    }

    /**
     * Walks keys from oldest. With now at 2,000,000 ms, the cutoff is 200,000: a key of 150,000 is
     * removed, and a key of 300,000 stops the loop along with every later key.
     */
    public final void purgeExpiredCampaigns() {
        for (Long timestamp : recentCampaigns.keySet()) {
            if (timestamp <= System.currentTimeMillis() - CAMPAIGN_EXPIRY_MS) {
                recentCampaigns.remove(timestamp);
            } else {
                // not expired, lets assume the rest are still valid
                break;
            }
        }
    }

    /**
     * Wraps one campaign and reacts to its zone enter, dwell and exit callbacks. Identity comes
     * from campaign.toString(), so two campaign objects with the same description count as one
     * listener.
     */
    public class CampaignProximityListener implements ZoneProximityListener,
                                                       Comparable<CampaignProximityListener> {
        public final Campaign campaign;
        public final String campaignDescription;
        public final int campaignHash;

        public CampaignProximityListener(Campaign campaign) {
            this.campaign = campaign;
            this.campaignDescription = campaign.toString();
            // The hash is computed once from the campaign's description at construction. Ordering
            // relies on this value alone; equality on the description.
            this.campaignHash = this.campaignDescription.hashCode();
        }

        @Override
        public int compareTo(CampaignProximityListener other) {
            // Orders by the description hash, so two listeners whose different descriptions share
            // a hash compare as 0 even though equals says they differ.
            return Integer.compare(hashCode(), other.hashCode());
        }

        /**
         * Logs a zone event for this campaign
         */
        public final void logZoneEvent(final String prefix, final ZoneReading reading) {
            // Locale.US keeps the number formatting in the log line the same whatever the device
            // locale is.
            String message = String.format(Locale.US, "BLECampaignController: %1$s [background:%2$s] [campaign:%3$s] [zone:%4$s]",
                    prefix,
                    appActivityManager.isInBackground(),
                    this.campaignDescription,
                    describeZone(reading));

            LoggerManager.getInstance().getHelper().debug(
                    Area.WALKIN.getValue() | Area.PRESENCE.getValue(),
                    message);
        }

        @Override
        public boolean equals(Object o) {
            if (o == null) {
                return false;
            } else if (!(o instanceof CampaignProximityListener)) {
                return false;
            } else {
                // Two listeners are equal when their descriptions match, even if they wrap
                // different campaign objects.
                return this.campaignDescription.equals(((CampaignProximityListener) o).campaignDescription);
            }
        }

        /**
         * Returns a string description of the zone reading
         */
        public final String describeZone(ZoneReading reading) {
            return String.format(Locale.US, "Zone [id:%1$s proximity:%2$d confidence:%3$d]",
                    reading.getZone().getZoneId(),
                    reading.getProximity(),
                    reading.getConfidence());
        }

        /**
         * Records a presence event for every entry, adding zone attributes and, when an SDK client
         * exists, the current location; it reaches the event logger only when presence detection
         * logging is enabled.
         */
        public final void reportZoneEntered(Zone zone) {

            EventData data = new EventData(470006);
            data.setSource(3);
            data.setCampaignType(campaign.type);
            data.setIsAppBackgrounded(appActivityManager.isInBackground());

            CampaignLogRecords.applyZone(data, zone);

            if (SdkHolder.getClient() != null) {
                Location location = SdkHolder.getClient().getLocationManager().getCurrentLocation();
                CampaignLogRecords.applyLocation(data, location);
            }
            CampaignLogRecords.logPresence(data);

            if (AppConfig.getInstance().enablePresenceDetectionLogging) {
                logger.log(data.values);
            }
        }

        @Override
        public int hashCode() {
            return this.campaignHash;
        }

        @Override
        public void onDwelled(int distanceFromBeacon, @NonNull ZoneReading zoneReading) {
            // A dwell counts as an entry only when the zone is not already marked as entered,
            // which covers dwells reported without an earlier entry callback.
            logZoneEvent("onDwelled()", zoneReading);
            if (!enteredZones.contains(zoneReading.getZone())) {
                onEntered(distanceFromBeacon, zoneReading);
            }
        }

        @Override
        public void onEntered(int distanceFromBeacon, @NonNull final ZoneReading zoneReading) {

            logZoneEvent("onEntered()", zoneReading);
            Zone zone = zoneReading.getZone();
            // The zone is marked as entered before any checks, so it stays marked even if the
            // campaign is inactive or the attributes are missing.
            enteredZones.add(zone);

            reportZoneEntered(zone);

            boolean campaignWalkinCompleted = false;

            EventData handleMessageLambda = null;

            // Missing chain or store ids throw here and are caught below, where they are logged as
            // failure reason 13.
            try {
                String chainId = (String) zone.getAttribute("retail.chain_id");
                final String locationId = (String) zone.getAttribute("retail.store_id");
                String department = (String) zone.getAttribute("retail.department_id");


                if (TextUtils.isEmpty(chainId)) {
                    throw new IllegalStateException("'chainId' cannot be null");
                }
                if (TextUtils.isEmpty(locationId)) {
                    throw new IllegalStateException("'locationId' cannot be null");
                }

                // make sure we are in date range
                if (isCampaignActive(campaign)) {

                    // handle campaign based on its type
                    if (campaign.type == 1) {
                        // if in background
                        if (appActivityManager.isInBackground()) {
                            // queue the walkin
                            LoggerManager.getInstance().getHelper().debug(
                                    Area.PRESENCE.getValue() | Area.UI.getValue() | Area.WALKIN.getValue(),
                                    "BLECampaignController: onEntered() App in background, queueing walkin [zoneId:%1$s]",
                                    zone.getZoneId()
                            );

                            // Only the latest reading per zone id is kept; it is replayed on
                            // foreground or dropped on exit. The completion flag stays false, so a
                            // failure event with reason 1 is still logged for a queued walk-in.
                            queuedWalkinsByZone.put(zone.getZoneId(), zoneReading);

                            // if walkin button is not enabled, also notify
                            if (!FeatureFlagHelper.isWalkinButtonEnabled()) {
                                // check if it's eligible for showing
                                if (walkinManager.shouldDoWalkin(zoneReading)) {
                                    // With the walk-in button flag off, a background notification
                                    // is also shown when the manager says the reading is eligible.
                                    walkinManager.notifyFromReading(zoneReading, backgroundNotificationTitle, backgroundNotificationMessage);
                                }
                            }
                        }
                        // if in foreground
                        else {
                            LoggerManager.getInstance().getHelper().debug(
                                    Area.PRESENCE.getValue() | Area.UI.getValue() | Area.WALKIN.getValue(),
                                    "BLECampaignController: onEntered() App in foreground, attempting walkin [zoneId:%1$s]",
                                    zone.getZoneId()
                            );

                            // In the foreground the walk-in is attempted at once, and its result
                            // decides whether a failure event is logged.
                            campaignWalkinCompleted = walkinManager.doWalkin2(zoneReading, 1);
                        }
                    } else if (campaign.type == 2) {

                        // Type 2 is a message campaign: a null message is only warned about, and
                        // nothing is shown when BLE messaging is turned off.
                        if (campaign.message == null) {
                            LoggerManager.getInstance().getHelper().warn(
                                    Area.PRESENCE.getValue() | Area.UI.getValue(),
                                    "BLECampaignController: onEntered() BLE message campaign received with NULL message"
                            );

                        } else if (FeatureFlagHelper.isBleMessagingEnabled()) { // if the user has ble messaging disabled, don't show anything

                            if (appActivityManager.isInBackground()) {
                                // check if we should show the overlay
                                if (walkinManager.shouldShowOverlay(campaign, chainId, department)) {
                                    LoggerManager.getInstance().getHelper().debug(
                                            Area.PRESENCE.getValue() | Area.UI.getValue(),
                                            "BLECampaignController: onEntered() App in background, showing system notification [zoneId:%1$s]",
                                            zone.getZoneId()
                                    );

                                    campaignWalkinCompleted = walkinManager.notifyCampaign(campaign, chainId, department, locationId);
                                }
                            } else {
                                if (campaign.message.overlay == null) {
                                    LoggerManager.getInstance().getHelper().warn(
                                            Area.PRESENCE.getValue() | Area.UI.getValue(),
                                            "BLECampaignController: onEntered() BLE message campaign received that we are unable to handle"
                                    );
                                } else if (walkinManager.shouldShowOverlay(campaign, chainId, department)) {
                                    // The entry is marked completed as soon as the overlay is
                                    // scheduled, before it has been shown.
                                    logZoneEvent("[BLE_MESSAGING] App in foreground, should show overlay, posting runnable", zoneReading);
                                    campaignWalkinCompleted = true;

                                    final String localChain = chainId;
                                    final String localDept = department;
                                    final String localLocationId = locationId;
                                    // Runs on the main thread 500 ms later, using copies of the
                                    // ids read from the zone.
                                    MAIN_HANDLER.postDelayed(new Runnable() {

                                        @Override
                                        public void run() {
                                            logZoneEvent("[BLE_MESSAGING] Runnable to show overlay", zoneReading);
                                            walkinManager.doOverlay2(campaign, localChain, localDept, localLocationId);
                                        }
                                    }, 500);
                                }
                            }
                        }

                    } else {
                        LoggerManager.getInstance().getHelper().warn(
                                Area.PRESENCE.getValue() | Area.UI.getValue(),
                                "BLECampaignController: onEntered() BLE campaign received with unknown campaign type [%1$d]",
                                campaign.type
                        );
                    }
                }
            } catch (Exception e) {
                // Reason 13 marks an entry that threw; reason 1 below marks one that finished
                // without completing, including inactive campaigns and unknown types.
                handleMessageLambda = new EventData();
                handleMessageLambda.setCheckinFailureReason(13);
            } finally {
                // The failure event is built only when no event exists yet, so an exception's
                // reason 13 is not replaced by reason 1.
                if (handleMessageLambda == null && !campaignWalkinCompleted) {
                    handleMessageLambda = new EventData();
                    handleMessageLambda.setCheckinFailureReason(1);
                }

                // Runs for every failed entry; successful ones log nothing here.
                if (handleMessageLambda != null) {
                    handleMessageLambda.setSource(3);
                    handleMessageLambda.setEventType(952);
                    handleMessageLambda.setCampaignType(campaign.type);

                    CampaignLogRecords.applyZone(handleMessageLambda, zoneReading.getZone());
                    if (SdkHolder.getClient() != null) {
                        Location location = SdkHolder.getClient().getLocationManager().getCurrentLocation();
                        CampaignLogRecords.applyLocation(handleMessageLambda, location);
                    }
                    CampaignLogRecords.logPresence(handleMessageLambda);
                    if (AppConfig.getInstance().enablePresenceDetectionLogging) {
                        logger.log(handleMessageLambda.values);
                    }
                }
            }
        }

        @Override
        public void onExited(int distanceFromBeacon, @NonNull ZoneReading zoneReading) {
            logZoneEvent("onExited()", zoneReading);
            Zone zone = zoneReading.getZone();

            // Leaving a zone both allows the next dwell to count as an entry and discards any
            // walk-in queued for it, so a walk-in is not replayed if the user left before the app
            // came to the foreground.
            enteredZones.remove(zone); // mark zone as no longer entered
            ZoneReading reading = queuedWalkinsByZone.remove(zone.getZoneId()); // remove queued walkin, if present
            if (reading != null) {
                LoggerManager.getInstance().getHelper().debug(
                        Area.PRESENCE.getValue(),
                        "BLECampaignController: Zone exited, removed cached walkin [zoneId:%1$s]",
                        reading.getZone().getZoneId());
            }
        }


        @Override
        public String toString() {
            return this.campaignDescription;
        }
    }

    /**
     * Feeds the SDK's current location through the normal update path at once, and then asks the
     * SDK for a fresh fix delivered to locationListener; if a fetch from the first call is still
     * pending, the second one sends nothing.
     */
    public void refreshLocation() {
        LoggerManager.getInstance().getHelper().debug(
                Area.WALKIN.getValue() | Area.PRESENCE.getValue(),
                "BLECampaignController.updatedLocation()");

        if (SdkHolder.getClient() != null) {
            // A null current location is filtered out in onLocationUpdated, so no fetch starts in
            // that case.
            Location location = SdkHolder.getClient().getLocationManager().getCurrentLocation();
            onLocationUpdated(location);
            SdkHolder.getClient().getLocationManager().initiateLocationUpdate(locationListener);
        }
    }
}
