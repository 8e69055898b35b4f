/*
 * Sends acquisition events to the server once the device's advertising info is available.
 * logAcquisitionEvent skips event types 1 and 2 once the install-referrer client has recorded
 * them. When advertising info is not ready, it queues the event in pendingEvents and subscribes to
 * "advertisingIdReady", and onNotification later drains that queue. Otherwise it calls
 * sendAcquisitionEvent directly. A successful response for type 1 or 2 sets the flag that stops
 * that type being logged again.
 */
package com.melmetro.app.logging;

import android.content.Context;
import android.webkit.WebSettings;
import android.webkit.WebView;

import app.api.FetchResultListener;
import com.melmetro.app.R;
import com.melmetro.app.application.DeviceInfo;
import com.melmetro.app.application.SKApp;
import com.melmetro.app.fetchers.api.IAPIObject;
import com.melmetro.app.fetchers.api.SKAPIRetrofit;
import com.melmetro.app.fetchers.api.skapi.UserLogAcquisitionEventRequest;
import network.ApiResponse2;
import com.melmetro.app.util.INotificationObserver;
import com.melmetro.app.util.NotificationCenter;
import com.melmetro.app.util.RetrofitUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.TimeZone;

/** Handle events related for acquisition logging
 */
public class AcquisitionEventLogger implements FetchResultListener, INotificationObserver {
    /**
     * Requests handed to SKAPIRetrofit and not yet answered; onResponse removes an entry and
     * release cancels whatever is left, while onFailure leaves its request in the list.
     */
    public ArrayList<IAPIObject> pendingRequests;

    public DeviceInfo deviceInfo;

    public NotificationCenter notificationCenter;

    public Locale locale;

    /**
     * Event captured while advertising info was not ready, carrying the UTC offset and zone name
     * taken when it was logged, not when it is finally sent.
     */
    public class PendingEvent {
        public PendingEvent(int eventType, int secsFromUtc, String timeZone) {
            this.eventType   = eventType;
            this.secsFromUtc = secsFromUtc;
            this.timeZone    = timeZone;
        }

        public int eventType;
        public int secsFromUtc;
        public String timeZone;
    }

    /**
     * Queue of postponed events: logAcquisitionEvent appends to it, onNotification drains it from
     * index 0, and release sets it to null.
     */
    public ArrayList<PendingEvent> pendingEvents;

    public AcquisitionEventLogger(Context context,
                                  DeviceInfo deviceInfo2,
                                  NotificationCenter notificationCenter2) {
        super();
        this.deviceInfo = deviceInfo2;
        this.pendingEvents = new ArrayList<>();
        this.notificationCenter = notificationCenter2;
        this.pendingRequests = new ArrayList<>();

        if (context != null) {
            this.locale = context.getResources().getConfiguration().locale;
        }
    }

    @Override
    public void onResponse(IAPIObject retrofitEntity, ApiResponse2 dataResponse) {
        pendingRequests.remove(retrofitEntity);

        // Only a successful send of type 1 or 2 sets the referrer-client flag that
        // logAcquisitionEvent checks, so after a failed send the same event can still be logged
        // again.
        if (dataResponse.success) {
            if (retrofitEntity instanceof UserLogAcquisitionEventRequest) {
                UserLogAcquisitionEventRequest theRequest =
                        (UserLogAcquisitionEventRequest)retrofitEntity;
                switch (theRequest.eventType) {
                    case 1:
                        SKInstallReferrerClient.INSTANCE.setInstalled(true);
                        break;
                    case 2:
                        SKInstallReferrerClient.INSTANCE.setPending(true);
                        break;
                }
            }
        }
    }

    @Override
    public void onFailure(IAPIObject retrofitEntity, ApiResponse2 retrofitError) {}

    /**
     * Cancels each outstanding request and drops both lists; onNotification checks pendingEvents
     * for null, so a notification arriving after this is ignored.
     */
    public void release() {
        for (IAPIObject pendingRequest : pendingRequests) {
            RetrofitUtils.cancelCallsFor(pendingRequest);
        }

        pendingRequests = null;
        pendingEvents = null;
    }


    public final void sendAcquisitionEvent(int eventType,
                                      int secsFromUtc,
                                      String timeZone)
    {
        UserLogAcquisitionEventRequest theRequest = new UserLogAcquisitionEventRequest();
        theRequest.eventType   = eventType;
        theRequest.secsFromUtc = secsFromUtc;
        theRequest.tz          = timeZone;
        theRequest.lang        = locale.getLanguage();
        theRequest.deviceModel = deviceInfo.getDeviceModel();
        DeviceInfo.AdvertisingIdInfo advertisingIdInfo = deviceInfo.getAdvertisingIdInfo();
        // With no advertising info the request is neither sent nor queued, so the event is lost
        // for this call.
        if (advertisingIdInfo == null) {
            return;
        }
        theRequest.advertisingId = advertisingIdInfo.id;
        // Inverse of limitAdTrackingEnabled: limited tracking gives advertisingIdEnabled false.
        theRequest.advertisingIdEnabled = !advertisingIdInfo.limitAdTrackingEnabled;
        theRequest.referrer    = SKInstallReferrerClient.INSTANCE.getReferrer();

        try {
            // A throwaway WebView is built only to read the default user agent; any exception
            // leaves ua unset and the request still goes out.
            WebView wv = new WebView(SKApp.instance.getApplicationContext());
            WebSettings ws = wv.getSettings();
            theRequest.ua    = ws.getUserAgentString();
        } catch (Exception e) {
            // Not the end of the world if this doesn't get populated
        }

        theRequest.kcid    = deviceInfo.getKcid(R.raw.melmetro_prefs);
        theRequest.phoneName = deviceInfo.getPhoneName();

        SKAPIRetrofit.userLogAcquisitionEvent(theRequest, this);
        // Recorded after dispatch so that release can cancel it and onResponse can remove it.
        pendingRequests.add(theRequest);
    }


    public void logAcquisitionEvent(int eventType) {
        boolean eventPostponed = false;

        // only log each install/reinstall event once
        if (eventType == 1 &&
                SKInstallReferrerClient.INSTANCE.isInstalled()) {
            return;
        }

        // Type 2 likewise stops once an earlier successful send has set the pending flag.
        if (eventType == 2 &&
                SKInstallReferrerClient.INSTANCE.isPending()) {
            return;
        }

        if (!this.deviceInfo.isAdvertisingInfoReady()) {
            notificationCenter.addSyncObserver(this, "advertisingIdReady");
            eventPostponed = true;
            // Seconds from UTC are the raw zone offset in milliseconds divided by 1000, e.g.
            // UTC+10 gives 36000000 / 1000 = 36000; the raw offset ignores daylight saving.
            pendingEvents.add(new PendingEvent(eventType,
                                               (TimeZone.getDefault().getRawOffset()/1000),
                                               TimeZone.getDefault().getDisplayName()));
        }

        // In effect an immediate send happens only when advertising info was ready at the check
        // above and getAdvertisingIdInfo is non-null; ready with null info sends nothing.
        if ((!this.deviceInfo.isAdvertisingInfoReady()) || (this.deviceInfo.getAdvertisingIdInfo() != null)) {
            if (!eventPostponed) {
                sendAcquisitionEvent(eventType,
                        (TimeZone.getDefault().getRawOffset() / 1000),
                        TimeZone.getDefault().getDisplayName());
            }
        }
    }

    @Override
    public void onNotification(String notificationName, HashMap<String, Object> userInfo) {
        if (notificationName == "advertisingIdReady" && pendingEvents != null) {
            while (!pendingEvents.isEmpty()) {
                // Taking from the front sends queued events in the order they were logged.
                PendingEvent pendingEvent = pendingEvents.remove(0);
                sendAcquisitionEvent(pendingEvent.eventType,
                        pendingEvent.secsFromUtc,
                        pendingEvent.timeZone);
            }
        }
    }
}
