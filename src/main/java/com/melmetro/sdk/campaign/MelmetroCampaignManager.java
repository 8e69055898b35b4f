/*
 * Turns campaign data from the ShopBeacon SDK API into zone proximity listeners and then into
 * messages shown to the user. Campaign responses go through parseSuccessfulResponse. They come
 * first from the request cache read in the constructor, and later from background fetches that
 * start() and significant location changes trigger. That method diffs CampaignZoneListener
 * instances against those already registered with the zone detector. On a zone entry the inner
 * listener checks that the campaign and message are active and that the zone kind matches the
 * campaign type, then hands a MessageEventParcelable to every MessageListener; clients pass it to
 * handleCampaignMessage to show an overlay or deep link in the foreground, or a notification in
 * the background. Store entry times, kept in a small LRU map and stored through the cache map,
 * feed dwell analytics on exit, and a MessageTimestamp links a posted notification to the next
 * activity resume so taps get logged.
 */
package com.melmetro.sdk.campaign;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.NotificationCompat;
import android.util.LruCache;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResult;
import com.melmetro.app.application.AppStatusManager;
import com.melmetro.app.fetchers.DataResponse;
import com.melmetro.app.fetchers.api.IAPIObject;
import com.melmetro.app.fetchers.image.IImageCallback;
import com.melmetro.app.fetchers.image.ImageManager;
import com.melmetro.app.persistence.PersistentMap;
import com.melmetro.app.util.Consumer;
import com.melmetro.app.util.GoogleApiClientOneShotConnectionCallbacks;
import com.melmetro.app.util.StringUtils;
import com.melmetro.fetchers.RequestDetails;
import com.melmetro.fetchers.api.APIManager;
import com.melmetro.fetchers.api.IAPICallback;
import com.melmetro.logging.dev.Area;
import com.melmetro.logging.dev.Logger;
import com.melmetro.sdk.analytics.AnalyticsLogger;
import com.melmetro.sdk.api.ShopBeaconSDKAPI;
import com.melmetro.sdk.core.EventLogger;
import com.melmetro.sdk.core.ServerFlags;
import com.melmetro.sdk.zone.MelmetroZoneDetector;
import com.melmetro.sdk.zone.SignificantLocationChangeListener;
import com.melmetro.sdk.zone.Zone;
import com.melmetro.sdk.zone.ZoneError;
import com.melmetro.sdk.zone.ZoneParcelable;
import com.melmetro.sdk.zone.ZoneProximityListener;
import com.melmetro.sdk.zone.ZoneReading;
import com.melmetro.sdk.zone.ZoneStatusListener;
import com.melmetro.sdk.zone.ble.Proximity;
import com.melmetro.sdk.zone.query.ZoneQuery;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.toddm.cache.CachePriority;
import net.toddm.comm.CacheBehavior;
import net.toddm.comm.Priority;

/**
 * A full implementation of the CampaignManager interface that uses the ShopBeacon SDK API for all data, including campaigns.
 */
public class MelmetroCampaignManager implements CampaignManager, IAPICallback, ZoneStatusListener,
        Application.ActivityLifecycleCallbacks, SignificantLocationChangeListener {

    /**
     * Passed as the first format argument of every log line in this class.
     */
    private static final String TAG = MelmetroCampaignManager.class.getSimpleName();

    /**
     * File name, under the app files directory, of the PersistentMap that the public constructor
     * builds.
     */
    private static final String CACHE_FILE_PATH = MelmetroCampaignManager.class.getCanonicalName() + ".campaigns";
    private static final int NOTIFICATION_ID_ZONE_TRIGGER = 1001;

    /**
     * Capacity of the visitedStores LruCache that the public constructor builds; with 10 slots,
     * putting an 11th store evicts the least recently used one.
     */
    private static final int MAX_CACHED_VISITORS = 10;
    private final Context context;
    private final GoogleApiClient googleApiClient;
    private final MelmetroZoneDetector zoneDetector;
    private final APIManager apiManager;
    private final ImageManager imageManager;
    private final AppStatusManager appStatusManager;
    private final AnalyticsLogger geoAnalyticsLogger;
    /**
     * Null turns BLE analytics off, because logBleEvent checks it before logging.
     */
    private final @Nullable EventLogger bleAnalyticsLogger;
    /**
     * Receivers of onMessageTriggered; as a HashSet, adding the same listener twice keeps one
     * entry and the call order is unspecified.
     */
    private final Set<MessageListener> listeners;
    private final Set<CampaignStatusListener> statusListeners;
    /**
     * True after a start() that passed the Play Services check, until the next stop() or failed
     * fetch; onSignificantLocationChange only refetches while it is set.
     */
    private boolean isStarted;
    /**
     * Store id mapped to the time in millis of the latest zone entry carrying that store id; read
     * on zone exit to compute dwell time.
     */
    private final LruCache<String, Long> visitedStores;
    /**
     * Posts the delayed campaign fetches; the public constructor binds it to the main looper.
     */
    private final Handler handler;
    /**
     * Key-value store that holds the store timestamp map under KEY_STORE_TIMESTAMPS.
     */
    private final Map<String, Serializable> cache;
    private final ServerFlags serverFlags;

    private static final String KEY_STORE_TIMESTAMPS = "store-timestamps";

    /**
     * Listeners currently registered with zoneDetector; entries here and detector registrations
     * are added and removed together by updateZoneListeners and unregisterZoneListeners.
     */
    private @NonNull Collection<CampaignZoneListener> zoneListeners;
    /**
     * Campaigns from the latest parsed response that had at least one message; the whole list is
     * replaced on each parse.
     */
    private @Nullable List<CampaignParcelable> currentCampaigns;

    /**
     * Callback of the latest downloadImages batch while it is pending; cancelled when a new batch
     * starts and reset to null when the batch's last response arrives successfully.
     */
    @Nullable
    private IImageCallback imageDownloadCallback;

    /**
     * Remembers the last background notification so that a following activity resume can be logged
     * as a tap.
     */
    private final MessageTimestamp messageTimestamp;

    /**
     * Package scope constructor.
     * @param appContext the Android App context.
     * @param apiManager the api manager.
     * @param imageManager the ImageManager.
     * @param appStatusManager the AppStatusManager.
     * @param geoAnalyticsLogger the geo analytics logger.
     * @param bleAnalyticsLogger the ble analytics logger or null if not required.
     */
    MelmetroCampaignManager(Context appContext, GoogleApiClient googleApiClient, MelmetroZoneDetector zoneDetector,
                            APIManager apiManager, ImageManager imageManager, AppStatusManager appStatusManager, LruCache<String, Long> visitedStores,
                            AnalyticsLogger geoAnalyticsLogger, @Nullable EventLogger bleAnalyticsLogger, Handler handler,
                            Map<String, Serializable> cache, ServerFlags serverFlags) {
        // Only the application context is kept, so an Activity passed in is not held by this
        // object.
        this.context = appContext.getApplicationContext();
        this.googleApiClient = googleApiClient;
        this.zoneDetector = zoneDetector;
        this.apiManager = apiManager;
        this.imageManager = imageManager;
        this.appStatusManager = appStatusManager;
        this.geoAnalyticsLogger = geoAnalyticsLogger;
        this.bleAnalyticsLogger = bleAnalyticsLogger;
        this.listeners = new HashSet<>();
        this.statusListeners = new HashSet<>();
        this.visitedStores = visitedStores;
        this.handler = handler;
        this.cache = cache;
        this.serverFlags = serverFlags;
        this.messageTimestamp = new MessageTimestamp();
        zoneListeners = new ArrayList<>();
        // Starts non-null so getCampaignsForZone and getCampaignMessages return empty results
        // before any response is parsed.
        currentCampaigns = new ArrayList<>();

        // Reads a campaign response from the request cache; a hit is parsed here, which already
        // registers its zone listeners with the detector before start() is called, and no status
        // listener exists yet to be told.
        requestCampaignsCache();

        // Must run after visitedStores is assigned, because it fills that cache from the stored
        // map.
        loadStoreTimestampsFromDisk();
        // Registers with appStatusManager; onActivityResumed is where notification taps are
        // matched against messageTimestamp.
        registerForAppActivity();
    }

    /**
     * Constructs a CampaignManager with the given settings.
     *
     * @param appContext the Android App context.
     * @param googleApiClient the google api client, connected or not
     * @param zoneDetector a MelmetroZoneDetector instance.
     * @param apiManager the api manager.
     * @param imageManager the ImageManager.
     * @param appStatusManager the AppStatusManager.
     * @param geoAnalyticsLogger the geo analytics logger.
     * @param bleAnalyticsLogger the ble analytics logger or null if not required.
     */
    public MelmetroCampaignManager(Context appContext, GoogleApiClient googleApiClient, MelmetroZoneDetector zoneDetector,
                                   APIManager apiManager, ImageManager imageManager, AppStatusManager appStatusManager,
                                   AnalyticsLogger geoAnalyticsLogger, @Nullable EventLogger bleAnalyticsLogger, ServerFlags serverFlags) {
        // Delegates with a 10-entry LruCache, a Handler on the main looper and a PersistentMap at
        // a path built from the app files directory and CACHE_FILE_PATH.
        this(appContext, googleApiClient, zoneDetector, apiManager, imageManager, appStatusManager,
                // 10 is the maximum number of visits we will remember.
                new LruCache<String, Long>(MAX_CACHED_VISITORS), geoAnalyticsLogger, bleAnalyticsLogger,
                new Handler(Looper.getMainLooper()),
                new PersistentMap(appContext.getFilesDir() + File.pathSeparator + CACHE_FILE_PATH, true),
                serverFlags);
    }

    /**
     * Start the CampaignManager. Checks the location settings, fetches the campaign data and
     * registers for significant location changes.
     * The CampaignManager must be "started" in order to receive campaign messages.
     *
     * @return true if it was possible to start receiving campaign messages, false otherwise.
     */
    @Override
    public boolean start() {
        // Stays true when the manager is already started, so a repeated call reports success
        // without checking anything again.
        boolean started = true;
        if (!isStarted) {
            // isStarted is set before the Play Services check and cleared again below when this
            // attempt reports an error, so a later call retries.
            isStarted = true;
            // Runs whatever the Play Services result below is; a failing settings check reports
            // LOCATION_DISABLED to status listeners later, from the result callback.
            checkLocationSettings();

            // Maps the Play Services status to a campaign error; only SUCCESS fetches campaigns
            // and registers for location changes, while for example
            // SERVICE_VERSION_UPDATE_REQUIRED sends GOOGLE_PLAY_SERVICES_OUT_OF_DATE and makes
            // start() return false.
            int result = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context);
            switch (result) {
                case ConnectionResult.SUCCESS:
                    fetchCampaign();
                    // stop() does not remove this detector listener, so
                    // onSignificantLocationChange depends on isStarted to stay quiet after
                    // stopping.
                    registerForSignificantLocationChange();
                    break;
                case ConnectionResult.SERVICE_MISSING:
                    notifyListenersOfError(CampaignStatusError.GOOGLE_PLAY_SERVICES_UNAVAILABLE);
                    started = false;
                    break;
                case ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED:
                    notifyListenersOfError(CampaignStatusError.GOOGLE_PLAY_SERVICES_OUT_OF_DATE);
                    started = false;
                    break;
                case ConnectionResult.SERVICE_DISABLED:
                    notifyListenersOfError(CampaignStatusError.GOOGLE_PLAY_SERVICES_DISABLED);
                    started = false;
                    break;
                default:
                    notifyListenersOfError(CampaignStatusError.UNKNOWN_ERROR);
                    started = false;
                    break;

            }
            isStarted = started;
        }
        return started;
    }

    /**
     * Stop the CampaignManager. Stops listening to the MelmetroZoneDetector,
     * and sets isStarted status to false.
     *
     * The CampaignManager must be "started" again in order to receive campaign messages.
     */
    @Override
    public void stop() {
        // The finally clears isStarted even when removing a proximity listener throws, so the
        // manager is never left marked as started.
        try {
            unregisterZoneListeners();
        } finally {
            isStarted = false;
        }
    }

    /**
     * Adds a {@link MessageListener} that will be notified of campaign message triggers received
     * since the MelmetroCampaignManager was started.
     *
     * If the MelmetroCampaignManager was already started, listeners added with this method
     * will not receive notifications about any messages received prior to
     * MelmetroCampaignManager#start().
     *
     * All listeners added with this method will be notified of all messages received since the
     * MelmetroCampaignManager was started.
     *
     * @param listener listener to add.
     */
    @Override
    public void addCampaignListener(MessageListener listener) {
        listeners.add(listener);
    }

    /**
     * Removes a previously registered MessageListener.
     *
     * @param listener listener to remove.
     */
    @Override
    public void removeCampaignListener(MessageListener listener) {
        listeners.remove(listener);
    }

    /**
     * Adds a {@link CampaignStatusListener} that will be notified of campaign updates and errors.
     *
     * @param statusListener listener to add.
     */
    @Override
    public void addStatusListener(CampaignStatusListener statusListener) {
        statusListeners.add(statusListener);
    }

    /**
     * Removes a previously registered CampaignStatusListener.
     *
     * @param statusListener listener to remove.
     */
    @Override
    public void removeStatusListener(CampaignStatusListener statusListener) {
        statusListeners.remove(statusListener);
    }

    /**
     * Handles a campaign message and displays it either as an activity (if the app is in the foreground) or as a Notification (if the app is in the background).
     *
     * Note that this method may start an activity.
     *
     * @param messageEvent the message event object that was passed to the calling MessageListener
     * @param myListener the calling MessageListener instance. It is used by this method to determine which activity to display in the foreground and which notification to display in the background.
     */
    @Override
    public void handleCampaignMessage(MessageEvent messageEvent, MessageListener myListener) {
        // Event validation runs before the null-listener check, so a bad event is reported first;
        // both failures throw IllegalArgumentException.
        validateMessageEvent(messageEvent);

        if (myListener == null) throw new IllegalArgumentException("listener must not be null");

        // The branch follows the app state at the time of this call, not at the time the message
        // was triggered.
        if (appStatusManager.isAppInForeground()) {
            // Show foreground experience
            Activity topActivity = myListener.getTopActivity();
            if (topActivity == null) throw new IllegalArgumentException("activity must not be null");
            int requestCode = myListener.getRequestCode(messageEvent);
            // The listener's request code is later used for startActivityForResult when an overlay
            // is shown.
            showForegroundExperience(messageEvent, topActivity, requestCode, myListener);
        } else {
            // Show background experience
            int notificationId = myListener.getNotificationId(messageEvent);
            int resourceId = myListener.getIconResourceId();
            showBackgroundExperience(messageEvent, notificationId, resourceId);
        }
    }

    private void showForegroundExperience(MessageEvent messageEvent, Activity topActivity, int requestCode, MessageListener myListener) {
        // Validating again yields the MessageEventParcelable cast that the rest of the method
        // needs.
        MessageEventParcelable messageEventParcelable = validateMessageEvent(messageEvent);

        MessageParcelable message = (MessageParcelable) messageEventParcelable.getCampaignMessage();
        // Figure out option we will be using
        String url = null;
        String overlayText = null;
        String overlayImageUrl = null;
        String logoImageUrl = null;
        String  overlayLinkUrl = null;
        // Each foreground type picks either a URL to deep link to or the overlay fields;
        // COPY_BACKGROUND_DEEP_LINK reuses the notification deep link, COPY_BACKGROUND_OVERLAY
        // reuses the notification overlay text, images and link, and any other type shows nothing.
        switch (message.getForegroundType()) {
            case COPY_BACKGROUND_DEEP_LINK:
                url = message.getNotificationDeepLink();
                break;
            case LAUNCH_DEEP_LINK:
                url = message.getForegroundDeepLink();
                break;
            case SHOW_OVERLAY:
                url = null;
                overlayText = message.getOverlayText();
                overlayImageUrl = message.getOverlayImageUrl();
                logoImageUrl = message.getOverlayLogoUrl();
                overlayLinkUrl = message.getForegroundDeepLink();
                break;
            case COPY_BACKGROUND_OVERLAY:
                url = null; // Explicitly null
                overlayText = message.getNotificationOverlayText();
                overlayImageUrl = message.getNotificationOverlayImageUrl();
                logoImageUrl = message.getNotificationLogoImageUrl();
                overlayLinkUrl = message.getNotificationDeepLink();
                break;
            default:
                // Return immediately, we do nothing.
                return;
        }

        // A non-null url means a deep link, otherwise the overlay is shown; the false argument
        // marks a foreground launch, whereas processLocalNotification passes true for notification
        // taps.
        if (url != null) {
            myListener.launchDeepLink(url, messageEventParcelable, false);
        } else {
            showOverlay(topActivity, requestCode, messageEventParcelable, overlayImageUrl, logoImageUrl, overlayText, overlayLinkUrl);
        }
    }

    /**
     * Downloads the overlay image and the logo and starts the overlay activity only when both
     * arrive; if either download fails, nothing is shown.
     */
    private void showOverlay(final Activity activity, final int requestCode, final MessageEventParcelable messageEventParcelable, String overlayImageUrl, String logoImageUrl, final String overlayText, final String linkUrl) {
        downloadImages(new Consumer<Bitmap[]>() {
            @Override
            public void accept(@NonNull Bitmap[] bitmaps) {
                // The array follows the URL order given to downloadImages: index 0 is the overlay
                // image and index 1 the logo.
                startOverlayActivity(activity, requestCode, messageEventParcelable, bitmaps[0], bitmaps[1], overlayText, linkUrl);
            }
        }, overlayImageUrl, logoImageUrl);
    }

    /**
     * Downloads the given images and passes them, in the given order, to onImages once all of
     * them have been downloaded. A previous download that is still pending is cancelled.
     *
     * @param onImages receives the downloaded images
     * @param imageUrls the urls of the images to download
     */
    public void downloadImages(final Consumer<Bitmap[]> onImages, final String... imageUrls) {
        // One slot per URL; each response is stored at its URL's position, so the result order
        // matches the arguments whatever order the responses arrive in.
        final Bitmap[] images = new Bitmap[imageUrls.length];
        // indexOf returns the first match, so for a repeated URL the responses fill only its first
        // slot, the later slot stays null and onImages is not called.
        final List<String> urls = Arrays.asList(imageUrls);
        // Only one batch is live at a time: cancelling the earlier callback keeps an older overlay
        // download from completing after a newer one.
        if (imageDownloadCallback != null) {
            imageManager.cancel(imageDownloadCallback);
        }

        imageDownloadCallback = new IImageCallback() {
            // Counts every response, failed or not; the completion check runs only on a successful
            // response, so if the last response to arrive failed, the batch ends without calling
            // onImages and the field keeps this callback.
            private int imagesDownloaded = 0;
            @Override
            public void receivedResponse(String uri, DataResponse response) {
                imagesDownloaded++;
                if (response.success) {
                    Bitmap bitmap = (Bitmap)response.responseData;
                    images[urls.indexOf(uri)] = bitmap;
                    // With two URLs, the first success makes the count 1 and the second makes it
                    // 2, which equals the length, so the array is checked and passed on.
                    if (imagesDownloaded == imageUrls.length) {
                        imageDownloadCallback = null;
                        for (Bitmap image : images) {
                            // A null slot means an earlier response failed, and the batch ends
                            // without a callback.
                            if(image == null) {
                                return;
                            }
                        }

                        // All the images were downloaded.
                        onImages.accept(images);
                    }
                }
            }
        };
        // All URLs share the one callback, which tells the responses apart by their uri argument.
        for (String imageUrl : imageUrls) {
            imageManager.fetch(imageUrl, imageDownloadCallback);
        }
    }

    private void startOverlayActivity(Activity activity, int requestCode, @NonNull MessageEventParcelable messageEvent,
                                      Bitmap overlayBitmap, Bitmap logoBitmap, String overlayText, String linkUrl) {
        // FLAG_ACTIVITY_SINGLE_TOP reuses an overlay activity already at the top of the task
        // instead of stacking another one.
        Intent intent = new Intent(context, CampaignOverlayActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

        ZoneParcelable zone = (ZoneParcelable) messageEvent.getZoneTriggered();
        ZoneReading zoneReading = messageEvent.getZoneReading();
        MessageParcelable message = (MessageParcelable) messageEvent.getCampaignMessage();
        // BLE zones also pass the device's BLE id and, when a reading exists, the proximity parsed
        // from the reading's ble-proximity sensor value.
        if(isBleCampaign(zone)) {
            intent.putExtra("com.melmetro.skd.IS_BLE", true);
            intent.putExtra("com.melmetro.sdk.BLE_ID", zone.getBleDetectionDevice().getBtleId().intValue());
            if(zoneReading != null) {
                intent.putExtra("com.melmetro.sdk.BLE_PROXIMITY",
                        Proximity.valueOf(zoneReading.getSensorData().get("ble-proximity")));
            }
        }

        intent.putExtra("com.melmetro.sdk.OVERLAY_TEXT", overlayText);
        // Both bitmaps travel inside the intent as Parcelable extras.
        intent.putExtra("com.melmetro.sdk.LOGO_BITMAP", logoBitmap);
        intent.putExtra("com.melmetro.sdk.OVERLAY_BITMAP", overlayBitmap);
        intent.putExtra("com.melmetro.sdk.OVERLAY_URL", linkUrl);
        intent.putExtra("com.melmetro.sdk.CAMPAIGN_ID", message.getCampaignId());
        intent.putExtra("com.melmetro.sdk.MESSAGE_ID", message.getMessageId());
        intent.putExtra("com.melmetro.sdk.LOGGING_ENABLED", true);
        // Started for a result with the listener's request code, so the result returns to the
        // activity that the listener supplied.
        activity.startActivityForResult(intent, requestCode);
    }


    /**
     * Extra key under which a notification's content intent carries the MessageEventParcelable;
     * processLocalNotification reads it and then removes it.
     */
    private static final String NOTIFICATION_MESSAGE_EVENT = "PresenceSDKNotificationMessageEvent";

    private void showBackgroundExperience(MessageEvent messageEvent, int notificationId, int iconResId) {
        if(appStatusManager.isAppInForeground()){
            // notifications are only shown while the app is in the background
            Logger.getInstance().e(Area.PRESENCE.getValue(), "%1$s Notification cannot be shown while app is " +
                                                "in the foreground.",
                                                TAG);
            return;
        }
        MessageEventParcelable messageEventParcelable = validateMessageEvent(messageEvent);

        MessageParcelable message = (MessageParcelable) messageEvent.getCampaignMessage();
        ZoneParcelable zone = (ZoneParcelable) messageEvent.getZoneTriggered();
        // The reading may be null, in which case logBleEvent skips the BLE event.
        ZoneReading zoneReading = messageEventParcelable.getZoneReading();

        NotificationManager notificationManager
                = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        // Posting under the listener's notification id replaces any notification already shown
        // with the same id.
        notificationManager.notify(
                notificationId,
                createNotification(notificationId, message.getNotificationTitle(), message.getNotificationText(), iconResId, messageEventParcelable));
        // event type 3: notification displayed
        if(isBleCampaign(zone)) {
            // BLE zones log to the BLE event logger; other zones go to geo analytics, which also
            // needs chain and store attributes on the zone.
            logBleEvent(3, zone, zoneReading);
        } else {
            logGeoEvent(3, messageEvent.getZoneTriggered(), message.getCampaignId(), message.getMessageId());
        }
        // Recorded after posting, so a resume within the next five minutes is treated as the user
        // opening this notification.
        messageTimestamp.newNotificationSent(zone, zoneReading, message);
    }

    /**
     * Builds an auto-cancelling notification that opens the app with the message event attached.
     *
     * @param notificationId the notification id, also used as the request code of the content intent
     * @param notificationTitle the notification title
     * @param notificationText the notification text
     * @param iconResId the small icon resource id
     * @param messageEvent the message event passed to the launched app
     * @return the notification
     */
    public Notification createNotification(int notificationId, String notificationTitle, String notificationText, int iconResId, MessageEventParcelable messageEvent) {
        // The notification id doubles as the PendingIntent request code, so notifications with
        // different ids keep separate intents, while FLAG_UPDATE_CURRENT replaces the extras of an
        // intent already created for the same id; setAutoCancel removes the notification when it
        // is tapped.
        return new NotificationCompat.Builder(context)
                .setAutoCancel(true)
                .setSmallIcon(iconResId)
                .setContentTitle(notificationTitle)
                .setContentText(notificationText)
                .setContentIntent(
                        PendingIntent.getActivity(context,
                                notificationId,
                                appIntent(messageEvent, notificationId),
                                PendingIntent.FLAG_UPDATE_CURRENT)
                ).build();
    }

    /**
     * Processes a Local notification activity launch and notifies the MessageListener of foreground launch.
     * @param launchIntent the activity launch Intent that was passed to the client activity
     * @param listener the MessageListener that should handle the notification launch intent
     */
    @Override
    public void processLocalNotification(Intent launchIntent, MessageListener listener) {
        if(launchIntent == null ||listener == null) {
            throw new IllegalArgumentException("both launchIntent and listener must not be null");
        }
        // Intents that did not come from one of these notifications carry no such extra and are
        // ignored.
        MessageEventParcelable messageEvent = (MessageEventParcelable) launchIntent.getParcelableExtra(NOTIFICATION_MESSAGE_EVENT);
        if (messageEvent != null) {
            // Removing the extra makes the intent single use: calling this again with the same
            // Intent finds nothing and does nothing.
            launchIntent.removeExtra(NOTIFICATION_MESSAGE_EVENT);
            MessageParcelable message = (MessageParcelable) messageEvent.getCampaignMessage();
            // The background type decides the launch: a deep link opens with the true flag marking
            // a notification launch, an overlay is downloaded and shown over the listener's top
            // activity, and any other type is only logged.
            if(message.getBackgroundType() == Message.MessageBackgroundType.LAUNCH_DEEP_LINK) {
                String deepLinkUrl = message.getNotificationDeepLink();
                listener.launchDeepLink(deepLinkUrl, messageEvent, true);
            } else if (message.getBackgroundType() == Message.MessageBackgroundType.SHOW_OVERLAY) {
                Activity activity = listener.getTopActivity();
                int requestCode = listener.getRequestCode(messageEvent);
                showOverlay(activity, requestCode, messageEvent,
                        message.getNotificationOverlayImageUrl(), message.getNotificationLogoImageUrl(),
                        message.getNotificationOverlayText(), message.getNotificationDeepLink());
            }
            // Called with isNotification true, so it logs nothing while messageTimestamp still
            // holds a notification from the last five minutes; in that case onActivityResumed logs
            // the tap instead.
            logBackgroundMessageTapped(true, (ZoneParcelable) messageEvent.getZoneTriggered(), (MessageParcelable) messageEvent.getCampaignMessage(), messageEvent.getZoneReading());
        }
    }

    /**
     * Returns all currently held campaigns that are valid
     * within the provided zone, based on campaign geo-targeting
     * rules.
     *
     * @param zone The geo-location zone for which to determine if a campaign is active
     * @return A list of campaigns for this zone
     */
    @Override
    public List<Campaign> getCampaignsForZone(Zone zone) {
        if (zone == null) throw new IllegalArgumentException("zone must not be null");
        List<Campaign> validCampaigns = new ArrayList<>();
        if (currentCampaigns != null) {
            // A campaign is added once, at its first message whose zone query parses and accepts
            // the zone; a message whose query does not parse is skipped.
            for (CampaignParcelable campaign : currentCampaigns) {
                for (Message message : campaign.getMessages()) {
                    ZoneQuery zoneQuery = ZoneQuery.parse(message.getZoneQuery());
                    if (zoneQuery != null && zoneQuery.isValid(zone)) {
                        validCampaigns.add(campaign);
                        break;
                    }
                }
            }
        }
        return validCampaigns;
    }

    /**
     * Returns the messages of all currently held campaigns.
     *
     * @return An unmodifiable collection of all campaign messages
     */
    public Collection<Message> getCampaignMessages() {
        Collection<Message> messages;
        if (currentCampaigns == null) {
            messages = Collections.emptyList();
        } else {
        // Messages are copied into a new list, so the returned view does not follow later campaign
        // updates.
        List<Message> ret = new ArrayList<>();
        for (CampaignParcelable campaign : currentCampaigns) {
            ret.addAll(campaign.getMessages());
        }
        messages = Collections.unmodifiableList(ret);
        }
        return messages;
    }

    /**
     * Uses the app's own launch intent, so tapping a notification opens its launcher activity with
     * the message event attached.
     */
    private Intent appIntent(MessageEventParcelable messageEvent, int notificationId) {
        String myPackage = context.getPackageName();
        PackageManager packageManager = context.getPackageManager();
        Intent appIntent = packageManager.getLaunchIntentForPackage(myPackage);
        appIntent.putExtra(NOTIFICATION_MESSAGE_EVENT, messageEvent);
        return appIntent;
    }

    /**
     * Checks run in order: null event, null message, message type, null zone, zone type, event
     * type; the first failure throws IllegalArgumentException, and on success the same object is
     * returned cast to MessageEventParcelable.
     */
    private MessageEventParcelable validateMessageEvent(MessageEvent messageEvent) {
        if(messageEvent == null){
            throw new IllegalArgumentException("Message event object cannot be null");
        }

        if(messageEvent.getCampaignMessage() == null) {
            throw new IllegalArgumentException("Campaign message cannot be null");
        }
        if(!(messageEvent.getCampaignMessage() instanceof MessageParcelable)) {
            throw new IllegalArgumentException("Bad campaign message object");
        }

        if(messageEvent.getZoneTriggered() == null){
            throw new IllegalArgumentException("Event zone cannot be null");
        }
        if(!(messageEvent.getZoneTriggered() instanceof ZoneParcelable)){
            throw new IllegalArgumentException("Bad zone in message object");
        }

        if(!(messageEvent instanceof MessageEventParcelable)) {
            throw new IllegalArgumentException("Message event not the right type");
        }
        return (MessageEventParcelable)messageEvent;
    }

    /**
     * Only zones that carry both retail.chain_id and retail.store_id are logged; anything else is
     * dropped without a warning.
     */
    private void logGeoEvent(int eventType, @Nullable Zone zone, @NonNull String campaignId, @NonNull String messageId) {
        if(zone != null) {
            String  chainId = (String) zone.getAttribute("retail.chain_id");
            String storeId = (String) zone.getAttribute("retail.store_id");
            if(chainId != null && storeId != null) {
                // The foreground flag is read at logging time, not taken from when the event
                // happened.
                geoAnalyticsLogger.logBasicEvent(eventType, System.currentTimeMillis(), appStatusManager.isAppInForeground(), chainId, storeId, campaignId, messageId);
            }
        }
    }

    /**
     * Each missing piece logs a warning and ends the method, while a null bleAnalyticsLogger or
     * reading skips the event silently.
     */
    private void logBleEvent(int eventType, @Nullable ZoneParcelable zone, @NonNull ZoneReading zoneReading) {
        if(zone == null) {
            Logger.getInstance().w(Area.PRESENCE.getValue(), "%1$s Cannot log BLE event. Zone null", TAG);
        } else if(zone.getBleDetectionDevice() == null) {
            Logger.getInstance().w(Area.PRESENCE.getValue(), "%1$s Cannot log BLE event. BleDetectionDevice null", TAG);
        } else if(zone.getBleDetectionDevice().getBtleId() == null) {
            Logger.getInstance().w(Area.PRESENCE.getValue(), "%1$s Cannot log BLE event. BLE ID null", TAG);
        }else if(bleAnalyticsLogger != null && zoneReading != null) {
            bleAnalyticsLogger.logEvent(eventType, zone.getBleDetectionDevice().getBtleId().intValue(),
                    Proximity.valueOf(zoneReading.getSensorData().get("ble-proximity")),
                    System.currentTimeMillis());
        }
    }

    /**
     * Logged only for an active message on a zone with both retail ids; timestamp is the exit time
     * and millis the dwell length.
     */
    private void logGeoDwellEvent(int eventType, long timestamp, long millis, @Nullable Zone zone, @NonNull MessageParcelable message) {
        if(message.isCampaignActive() && zone != null) {
            String  chainId = (String) zone.getAttribute("retail.chain_id");
            String storeId = (String) zone.getAttribute("retail.store_id");
            if(chainId != null && storeId != null) {
                geoAnalyticsLogger.logDwelledEvent(eventType,timestamp, appStatusManager.isAppInForeground(), chainId, storeId, message.getCampaignId(), message.getMessageId(), millis);
            }
        }
    }

    private void registerForSignificantLocationChange() {
       zoneDetector.addSignificantLocationChangeListener(this);
    }

    private void registerForAppActivity() {
        appStatusManager.addStatusListener(this);
    }

    private void requestCampaignsCache() {
        // The server flag picks the V4 or V3 campaigns request; the two branches otherwise do the
        // same thing.
        if(serverFlags.shouldUseNewAuth()) {
            ShopBeaconSDKAPI.CampaignsRequestV4 campaignsRequestV4 = new ShopBeaconSDKAPI.CampaignsRequestV4();
            RequestDetails requestDetails= apiManager.fetchSynchronous(campaignsRequestV4, true,
                    Priority.StartingPriority.MEDIUM, CachePriority.NORMAL, CacheBehavior.GET_ONLY_FROM_CACHE);

            // A missing request details object, data response or response data leaves the
            // campaigns as they were.
            if(requestDetails != null && requestDetails.getDataResponse() != null
                    && requestDetails.getDataResponse().responseData != null) {
                parseSuccessfulResponse((ShopBeaconSDKAPI.CampaignsResponse) requestDetails.getDataResponse().responseData);
            }
        } else {
            ShopBeaconSDKAPI.CampaignsRequestV3 campaignsRequestV3 = new ShopBeaconSDKAPI.CampaignsRequestV3();
            RequestDetails requestDetails= apiManager.fetchSynchronous(campaignsRequestV3, true,
                    Priority.StartingPriority.MEDIUM, CachePriority.NORMAL, CacheBehavior.GET_ONLY_FROM_CACHE);

            if(requestDetails != null && requestDetails.getDataResponse() != null
                    && requestDetails.getDataResponse().responseData != null) {
                parseSuccessfulResponse((ShopBeaconSDKAPI.CampaignsResponse) requestDetails.getDataResponse().responseData);
            }
        }


    }

    private void loadStoreTimestampsFromDisk() {
        //Restore our cached store timestamp map to the LRU map
        Map<String, Long> storeTimestamps = (Map<String, Long>) cache.get(KEY_STORE_TIMESTAMPS);
        if (storeTimestamps != null) {
            // Putting more entries than the cache capacity evicts the least recently put ones; a
            // 12-entry map keeps 10, chosen by HashMap iteration order.
            for (String storeId : storeTimestamps.keySet()) {
                visitedStores.put(storeId, storeTimestamps.get(storeId));
            }
        }
    }

    /**
     * Wraps the settings check in a Runnable handed to the client's connection callbacks, because
     * SettingsApi needs a connected GoogleApiClient.
     */
    private void checkLocationSettings() {
        Runnable statusCheckRunnable = new Runnable() {
            @Override
            public void run() {
                Logger.getInstance().d(Area.PRESENCE.getValue(), "%1$s Checking location settings", TAG);
                LocationRequest locationRequest = new LocationRequest();
                // Asks only whether balanced-power location would be satisfied by the current
                // settings.
                locationRequest.setPriority(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY);

                LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder()
                        .addLocationRequest(locationRequest);

                PendingResult<LocationSettingsResult> pendingResult = LocationServices.SettingsApi
                        .checkLocationSettings(googleApiClient, builder.build());

                pendingResult.setResultCallback(new ResultCallback<LocationSettingsResult>() {
                    @Override
                    public void onResult(LocationSettingsResult result) {
                        Status status = result.getStatus();
                        Logger.getInstance().d(Area.PRESENCE.getValue(), "%1$s Location Status listener: %2$s", TAG, status);
                        // Any status other than SUCCESS, including one the user could resolve, is
                        // reported as LOCATION_DISABLED.
                        if (status.getStatusCode() != CommonStatusCodes.SUCCESS) {
                            notifyListenersOfError(CampaignStatusError.LOCATION_DISABLED);
                        }
                    }
                });
            }
        };

        // The callbacks are registered before connect(), so they are in place when the connection
        // completes.
        GoogleApiClientOneShotConnectionCallbacks callbacks = new GoogleApiClientOneShotConnectionCallbacks(googleApiClient, statusCheckRunnable);
        googleApiClient.registerConnectionCallbacks(callbacks);
        googleApiClient.connect();
    }


    /**
     * Copies a snapshot into a HashMap, which is Serializable, and stores it under
     * KEY_STORE_TIMESTAMPS; it runs after every recorded store entry.
     */
    private void cacheStoreTimestampsToDisk() {
        HashMap<String, Long> map = new HashMap<>(visitedStores.snapshot());
        cache.put(KEY_STORE_TIMESTAMPS, map);
    }

    private void fetchCampaign() {
        if(serverFlags.shouldUseNewAuth()) {
            final ShopBeaconSDKAPI.CampaignsRequestV4 campaignsRequestV4 = new ShopBeaconSDKAPI.CampaignsRequestV4();
            Logger.getInstance().d(Area.PRESENCE.getValue(), "%1$s fetchCampaign", TAG);


            // Posted one second later on the handler, and the response comes back through
            // completedResponse; several calls within that second each post their own fetch.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Uses HIGH cache priority and server-directed caching, unlike the cache-only
                    // read done at construction.
                    apiManager.fetchInBackground(campaignsRequestV4, MelmetroCampaignManager.this, true,
                            Priority.StartingPriority.MEDIUM, CachePriority.HIGH, CacheBehavior.SERVER_DIRECTED_CACHE);
                }
            }, 1000L);
        } else {
            final ShopBeaconSDKAPI.CampaignsRequestV3 campaignsRequestV3 = new ShopBeaconSDKAPI.CampaignsRequestV3();
            Logger.getInstance().d(Area.PRESENCE.getValue(), "%1$s fetchCampaign", TAG);


            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    apiManager.fetchInBackground(campaignsRequestV3, MelmetroCampaignManager.this, true,
                            Priority.StartingPriority.MEDIUM, CachePriority.HIGH, CacheBehavior.SERVER_DIRECTED_CACHE);
                }
            }, 1000L);

        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        //NO-OP
    }

    @Override
    public void onActivityStarted(Activity activity) {
        //NO-OP
    }

    @Override
    public void onActivityResumed(Activity activity) {
        // Any activity resume within five minutes of a background notification counts as opening
        // it and logs event type 4; the record is cleared on every resume, so only the first
        // resume can log.
        if(messageTimestamp.isInTimeRange() && messageTimestamp.getZone() != null) {
            logBackgroundMessageTapped(false,  messageTimestamp.getZone(), messageTimestamp.getMessage(), messageTimestamp.getZoneReading());
        }
        messageTimestamp.clear();
    }

    /**
     * isNotification is true only from processLocalNotification, and those calls return early
     * while a recorded notification is still inside its five-minute window.
     */
    private void logBackgroundMessageTapped(boolean isNotification, ZoneParcelable zone, MessageParcelable message, ZoneReading zoneReading) {
        if(isNotification && messageTimestamp.isInTimeRange() && messageTimestamp.getZone() != null) {
            return;
        }

        // event type 4: message launched
        if(isBleCampaign(zone)) {
            logBleEvent(4, zone, zoneReading);
        } else {
            logGeoEvent(4, zone, message.getCampaignId(), message.getMessageId());
        }
    }

    @Override
    public void onActivityPaused(Activity activity) {
        //NO-OP
    }

    @Override
    public void onActivityStopped(Activity activity) {
        //NO-OP
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        //NO-OP
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        //NO-OP
    }

    @Override
    public void completedResponse(IAPIObject requestedDescription, com.melmetro.fetchers.DataResponse dataResponse) {
        // responseData is cast without a check, so a successful response must carry a
        // CampaignsResponse.
        if(dataResponse.success) {
            final ShopBeaconSDKAPI.CampaignsResponse campaignsResponse = (ShopBeaconSDKAPI.CampaignsResponse) dataResponse.responseData;
            parseSuccessfulResponse(campaignsResponse);

            // Notify campaign status listeners of new messages
            notifyStatusListeners(new Consumer<CampaignStatusListener>() {
                @Override
                public void accept(@NonNull CampaignStatusListener campaignStatusListener) {
                    // Each listener gets its own try, so one failing listener does not stop the
                    // rest, and each call builds a fresh message list.
                    try {
                        campaignStatusListener.onCampaignsUpdated(getCampaignMessages());
                    } catch (Exception e) {
                        Logger.getInstance().e(Area.PRESENCE.getValue(), e,
                                "%1$s Error calling CampaignStatusListener#onCampaignsUpdated", TAG);
                    }
                }
            });
        } else {
            // A failed fetch stops the manager, removing every zone listener and clearing
            // isStarted, before NETWORK_ERROR is reported; start() must be called again to resume.
            stop();
            notifyListenersOfError(CampaignStatusError.NETWORK_ERROR);
        }
    }

    @Override
    public void receivedResponse(IAPIObject requestedDescription, com.melmetro.fetchers.DataResponse dataResponse) {
        // NO-OP
    }

    @Override
    public void onSignificantLocationChange(@NonNull Location location) {
        // While started, every significant location change refetches campaigns, which also
        // re-diffs the zone listeners.
        if (isStarted) {
            fetchCampaign();
        }
    }

    @Override
    public void onStarted(@NonNull MelmetroZoneDetector detector) {
        //NO-OP
    }

    @Override
    public void onStopped(@NonNull MelmetroZoneDetector detector) {
        //NO-OP
    }

    @Override
    public void onZonesUpdated(@NonNull MelmetroZoneDetector detector, Collection<Zone> zones) {
        //NO-OP
    }

    @Override
    public void onErrorReceived(@NonNull MelmetroZoneDetector melmetroZoneDetector, @NonNull ZoneError error) {
        Logger.getInstance().e(Area.PRESENCE.getValue(), "%1$s onErrorReceived: %2$s", TAG, error);

        final CampaignStatusError statusError;
        // Detector errors map one to one where a matching campaign error exists, and any other
        // value becomes UNKNOWN_ERROR.
        switch (error) {
            case LOCATION_DISABLED:
                statusError = CampaignStatusError.LOCATION_DISABLED;
                break;
            case NETWORK_ERROR:
                statusError = CampaignStatusError.NETWORK_ERROR;
                break;
            case GOOGLE_PLAY_SERVICES_UNAVAILABLE:
                statusError = CampaignStatusError.GOOGLE_PLAY_SERVICES_UNAVAILABLE;
                break;
            case GOOGLE_PLAY_SERVICES_OUT_OF_DATE:
                statusError = CampaignStatusError.GOOGLE_PLAY_SERVICES_OUT_OF_DATE;
                break;
            default:
                statusError = CampaignStatusError.UNKNOWN_ERROR;
                break;
        }

        // Unlike completedResponse, a listener that throws here ends the loop for the listeners
        // after it.
        notifyStatusListeners(new Consumer<CampaignStatusListener>() {
            @Override
            public void accept(@NonNull CampaignStatusListener statusListener) {
                statusListener.onErrorReceived(statusError);
            }
        });
    }

    /**
     * Zones of type department are treated as BLE, while null zones and every other type are
     * treated as geo.
     */
    private boolean isBleCampaign(ZoneParcelable zone) {
        if(zone == null) return false;
        return "department".equals(zone.getZoneType());
    }

    private void parseSuccessfulResponse(@NonNull ShopBeaconSDKAPI.CampaignsResponse campaignsResponse) {
        // Campaigns with null or empty message lists are dropped and add no listeners.
        List<CampaignParcelable> campaigns = new ArrayList<>();
        // A set, so equal message and campaign pairs are registered only once.
        Set<CampaignZoneListener> listeners = new HashSet<>();
        for (ShopBeaconSDKAPI.Campaign campaign : campaignsResponse.campaigns) {

            if (campaign.messages != null && !campaign.messages.isEmpty()) {
                List<MessageParcelable> list = new ArrayList<>();
                // The list is handed to the campaign before it is filled, and the messages added
                // below go into that same list object.
                CampaignParcelable campaignParcelable = new CampaignParcelable(campaign, list);
                for (ShopBeaconSDKAPI.Message message : campaign.messages) {
                    MessageParcelable messageParcelable = new MessageParcelable(message);
                    list.add(messageParcelable);
                    listeners.add(new CampaignZoneListener(messageParcelable, campaignParcelable));
                }
                campaigns.add(campaignParcelable);
            }
        }
        // Listeners are swapped before currentCampaigns is replaced, so between the two steps the
        // detector already uses the new set.
        updateZoneListeners(listeners);

        Logger.getInstance().d(Area.PRESENCE.getValue(), "%1$s Listening for %2$d messages", TAG, listeners.size());
        this.currentCampaigns = campaigns;
    }

    /**
     * Diffs by equality of message and campaign: with old {A, B} and new {B, C}, A is removed from
     * the detector, C is added and B keeps its registration.
     */
    private void updateZoneListeners(Set<CampaignZoneListener> newListeners) {

        // unregister listeners that are no longer listed
        for (CampaignZoneListener existingListener : new HashSet<>(zoneListeners)) {
            // Iterates a copy so that entries can be removed from zoneListeners during the loop.
            if (!newListeners.contains(existingListener)) {
                zoneListeners.remove(existingListener);
                // Removal passes the same proximity and zone query that were used when the
                // listener was added.
                zoneDetector.removeProximityListener(existingListener, existingListener.getProximity(), existingListener.getZoneQuery());
            }
        }

        // register listeners
        for (CampaignZoneListener newListener : newListeners) {
            // Add if doesn't already exist
            if (!zoneListeners.contains(newListener)) {
                zoneListeners.add(newListener);
                zoneDetector.addProximityListener(newListener, newListener.getProximity(), newListener.getMessage().getZoneQuery());
            }
        }
    }

    private void notifyListenersOfError(@NonNull final CampaignStatusError error) {
        notifyStatusListeners(new Consumer<CampaignStatusListener>() {
            @Override
            public void accept(@NonNull CampaignStatusListener messageListener) {
                messageListener.onErrorReceived(error);
            }
        });
    }

    /**
     * A single try wraps the whole loop, so an exception from one listener skips the listeners
     * after it in that pass; the error is logged, not rethrown.
     */
    private void notifyListeners(@NonNull final Consumer<MessageListener> callable) {
        try {
            for (MessageListener messageListener : listeners) {
                callable.accept(messageListener);
            }
        } catch (Throwable t) {
            Logger.getInstance().e(Area.PRESENCE.getValue(), t, "%1$s Error in MessageListener callback", TAG);
        }
    }

    /**
     * Same rule as notifyListeners: the first listener that throws ends the pass, and the error is
     * only logged.
     */
    private void notifyStatusListeners(@NonNull final Consumer<CampaignStatusListener> callable) {
        try {
            for (CampaignStatusListener statusListener : statusListeners) {
                callable.accept(statusListener);
            }
        } catch (Throwable t) {
            Logger.getInstance().e(Area.PRESENCE.getValue(), t, "%1$s Error in CampaignStatusListener callback", TAG);
        }
    }

    /**
     * Removes every listener from the detector and then empties the list, so the next diff has
     * nothing left to remove.
     */
    private void unregisterZoneListeners() {
        for (CampaignZoneListener existingListener : zoneListeners) {
            zoneDetector.removeProximityListener(existingListener, existingListener.getProximity(), existingListener.getZoneQuery());
        }
        zoneListeners.clear();
    }

    /**
     * Returns the live set, not a copy.
     */
    Set<MessageListener> getListeners() {
        return listeners;
    }

    /**
     * Pairs one message with its campaign and is registered with the detector under the message's
     * proximity and zone query; equality by message and campaign lets updateZoneListeners match
     * instances across responses.
     */
    private class CampaignZoneListener implements ZoneProximityListener {
        private final MessageParcelable message;
        private final CampaignParcelable campaign;

        public CampaignZoneListener(MessageParcelable message, CampaignParcelable campaign) {
            this.message        = message;
            this.campaign       = campaign;
        }

        public MessageParcelable getMessage() {
            return message;
        }

        public int getProximity() {
            // The cast to int drops any fractional part, so 45.9 would become 45.
            return (int) message.getMaxProximityInMeters();
        }

        public String getZoneQuery() {
            return message.getZoneQuery();
        }

        @Override
        public void onEntered(@NonNull MelmetroZoneDetector detector, int proximity, @NonNull ZoneReading reading) {
            final ZoneParcelable zone;
            final MelmetroZoneDetector.MelmetroZoneReading zoneReading;
            // Readings or zones that are not the SDK's own types are ignored.
            try {
                zone = (ZoneParcelable) reading.getZone();
                zoneReading = (MelmetroZoneDetector.MelmetroZoneReading) reading;
            } catch (ClassCastException e) {
                return;
            }

            // Both the campaign and the message must be active before anything is sent or logged.
            if(!campaign.isCampaignActive()) {
                Logger.getInstance().d(Area.PRESENCE.getValue(), "%1$s Campaign not active for %2$s", TAG, message.getMessageId());
                return;
            }

            if(!message.isCampaignActive()) {
                Logger.getInstance().d(Area.PRESENCE.getValue(), "%1$s Message not active for %2$s", TAG, message.getMessageId());
                return;
            }

            boolean isViewMatcher = isBleCampaign(zone);

            // campaign type 1 belongs to BLE zones, type 2 to geo zones
            if((isViewMatcher && campaign.getType() != 1) ||
               (!isViewMatcher && campaign.getType() != 2)) {
                return;
            }

            StringBuilder message = new StringBuilder();
            message.append("Alerting on messages: \n");

            message.append(this.message.getMessageId())
                    .append(" : ")
                    .append(this.message.getNotificationTitle())
                    .append("\n");

            // Each MessageListener receives its own MessageEventParcelable carrying this message,
            // the zone and the reading.
            notifyListeners(new Consumer<MessageListener>() {
                @Override
                public void accept(@NonNull MessageListener messageListener) {
                    Logger.getInstance().d(Area.PRESENCE.getValue(), "%1$s Notifying on message: %2$s", TAG, CampaignZoneListener.this.message);
                    messageListener.onMessageTriggered(new MessageEventParcelable(CampaignZoneListener.this.message, zone, zoneReading));
                }

            });

            // don't do geo analytics for ble zones
            if(!isBleCampaign(zone)) {
                // Event type 1 marks the zone entry for geo analytics.
                logGeoEvent(1, reading.getZone(),
                        this.message.getCampaignId(), this.message.getMessageId());
            }

            reading.getZone();
            // The store visit is recorded for BLE and geo zones alike and stored at once; the
            // timestamp is shared by every message that listens on that store.
            String storeId = (String) zone.getAttribute("retail.store_id");
             if(!StringUtils.isEmpty(storeId)) {
                 // Overwrites any earlier entry time, so dwell is measured from the latest entry.
                 MelmetroCampaignManager.this.visitedStores.put(storeId, System.currentTimeMillis());
                 cacheStoreTimestampsToDisk();
             }
        }

        @Override
        public void onExited(@NonNull MelmetroZoneDetector detector, int proximity, @NonNull ZoneReading reading) {
            final ZoneParcelable zone;
            try {
                zone = (ZoneParcelable) reading.getZone();
            } catch (ClassCastException e) {
                return;
            }
            Logger.getInstance().d(Area.PRESENCE.getValue(), "%1$s Zone exited: %2$s", TAG, zone);
            StringBuilder message = new StringBuilder();

            message.append("Zone ").append(zone.getZoneId()).append(" Exited");

            String storeId = (String) zone.getAttribute("retail.store_id");
            // LruCache does not accept null keys
            Long timestamp = storeId != null ? MelmetroCampaignManager.this.visitedStores.get(storeId) : null;
            // With no recorded entry for the store, no dwell is logged.
            if(timestamp != null) {
                boolean isBleCampaign = MelmetroCampaignManager.this.isBleCampaign(zone);
                // Dwell is logged only for geo zones with an active campaign and message;
                // logGeoDwellEvent checks the message again.
                if(!isBleCampaign && campaign.isCampaignActive() && this.message.isCampaignActive()) {
                    long currentTimestamp = System.currentTimeMillis();
                    // Dwell length in millis since the store's latest entry; an entry at 1,000,000
                    // and an exit at 1,720,000 give 720,000, which is twelve minutes.
                    long diff  = currentTimestamp - timestamp;
                    // event type 2: dwell
                    logGeoDwellEvent(2, currentTimestamp, diff, reading.getZone(), this.message);
                }

            }
        }

        @Override
        public void onDwelled(@NonNull MelmetroZoneDetector detector, int proximity, @NonNull ZoneReading reading) {
            // Dwelling is only logged here; dwell time is computed on exit instead.
            Logger.getInstance().d(Area.PRESENCE.getValue(), "%1$s Zone dwelled: %2$s", TAG, reading.getZone());
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            CampaignZoneListener that = (CampaignZoneListener) o;

            // Relies on MessageParcelable and CampaignParcelable equality, and hashCode combines
            // the same two fields so HashSet lookups and contains checks agree.
            return message.equals(that.message) && campaign.equals(that.campaign);
        }

        @Override
        public int hashCode() {
            int result = message.hashCode();
            result = 31 * result + campaign.hashCode();
            return result;
        }
    }

    /**
     * Holds only the most recent background notification, and a new notification overwrites it.
     */
    private static class MessageTimestamp {

        /**
         * Five minutes, 5 × 60 × 1000 = 300,000 ms, the window in which a resume counts as opening
         * the notification.
         */
        private static final int TIME_RANGE_MILLISEC = 5 * 60 * 1000;
        private ZoneParcelable zone;
        private ZoneReading zoneReading;
        private MessageParcelable message;
        private long timestamp;

        private void newNotificationSent(ZoneParcelable zone,
                                         ZoneReading zoneReading,
                                         MessageParcelable message) {
            this.zone = zone;
            this.zoneReading = zoneReading;
            this.message = message;
            this.timestamp = System.currentTimeMillis();
        }

        /**
         * Needs a recorded zone and message and fewer than 300,000 ms since the notification;
         * after clear() the null fields make it false.
         */
        private boolean isInTimeRange() {
            return zone != null
                    && message != null
                    && System.currentTimeMillis() - timestamp < TIME_RANGE_MILLISEC;
        }

        /**
         * zoneReading is left as it is, since isInTimeRange does not look at it.
         */
        private void clear() {
            zone = null;
            message = null;
            timestamp = 0;
        }

        private ZoneParcelable getZone() {
            return zone;
        }

        private ZoneReading getZoneReading() {
            return zoneReading;
        }

        private MessageParcelable getMessage() {
            return message;
        }

    }
}
