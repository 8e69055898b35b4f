/*
 * Batches geofence analytics events in memory and uploads them through APIManager once the queue
 * grows past a server-configured limit. logBasicEvent and logDwelledEvent each build a
 * GeofenceEventInfo and pass it to logRequest, which queues it and, when the queue exceeds
 * loggingQueueLimit, drains the whole queue into one request. The request class depends on
 * serverFlags.shouldUseNewAuth, and each request takes the next value of a per-instance log ID
 * counter. Failed uploads come back through completedResponse, which puts their events back on the
 * queue to ride along with a later batch.
 */
package com.melmetro.sdk.analytics;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import android.util.Log;

import com.melmetro.app.fetchers.api.IAPIObject;
import com.melmetro.fetchers.DataResponse;
import com.melmetro.fetchers.api.APIManager;
import com.melmetro.fetchers.api.IAPICallback;
import com.melmetro.sdk.api.ShopBeaconSDKAPI;
import com.melmetro.sdk.core.ServerFlags;

import java.util.ArrayList;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.atomic.AtomicLong;

import net.toddm.cache.CachePriority;
import net.toddm.comm.CacheBehavior;
import net.toddm.comm.Priority;

public class AnalyticsLogger implements IAPICallback {

    /**
     * Lazily created singleton; volatile for the double-checked locking in getInstance.
     */
    private static volatile AnalyticsLogger instance = null;
    private static final Object instanceLock = new Object();

    private static final String TAG = AnalyticsLogger.class.getSimpleName();
    private final ServerFlags serverFlags;
    private final APIManager apiManager;
    private final AtomicLong logID;
    /**
     * Failed batches with this many events or more are dropped instead of re-queued.
     */
    private static final int MAX_QUEUE_SIZE_FOR_FAILURE_RETRY = 1000;

    private final BlockingQueue<ShopBeaconSDKAPI.GeofenceEventInfo> queue;

    /**
     * The arguments are used only by the call that creates the instance; later calls return the
     * existing logger and ignore them.
     */
    @NonNull
    public static AnalyticsLogger getInstance(ServerFlags settings, APIManager apiManager) {

        if (instance == null) {
            synchronized (instanceLock) {
                if (instance == null) {
                    instance = new AnalyticsLogger(settings, apiManager);
                }
            }
        }
        return instance;
    }

    /**
     * Returns null until the two-argument getInstance has run once.
     */
    @Nullable
    public static AnalyticsLogger getInstance() {
        return instance;
    }

    AnalyticsLogger(ServerFlags serverFlags, APIManager apiManager) {
        this.apiManager = apiManager;
        logID = new AtomicLong(0);
        this.serverFlags = serverFlags;
        // A LinkedBlockingQueue built without a capacity holds up to Integer.MAX_VALUE items, so
        // offer in logRequest fails only at that size.
        this.queue = new LinkedBlockingQueue<>();
    }

    public void logBasicEvent(final int eventType,
                              final long timestamp,
                              final boolean isInForeground,
                              @NonNull final String chainId,
                              @NonNull final String storeId,
                              @NonNull final String campaignId,
                              @NonNull final String messageId) {

        ShopBeaconSDKAPI.GeofenceEventInfo eventInfo = new ShopBeaconSDKAPI.GeofenceEventInfo();
        eventInfo.eventType = eventType;
        eventInfo.eventTimestamp = timestamp;
        eventInfo.isForeground = isInForeground;
        eventInfo.chainId = chainId;
        eventInfo.storeId = storeId;
        eventInfo.campaignId = campaignId;
        eventInfo.messageId = messageId;
        logRequest(eventInfo);
    }

    public void logDwelledEvent(final int eventType,
                                final long timestamp,
                                final boolean isInForeground,
                                @NonNull final String chainId,
                                @NonNull final String storeId,
                                @NonNull final String campaignId,
                                @NonNull final String messageId,
                                final long dwellTimeMs) {

        ShopBeaconSDKAPI.GeofenceEventInfo eventInfo = new ShopBeaconSDKAPI.GeofenceEventInfo();
        eventInfo.eventType = eventType;
        eventInfo.eventTimestamp = timestamp;
        eventInfo.isForeground = isInForeground;
        eventInfo.chainId = chainId;
        eventInfo.storeId = storeId;
        eventInfo.campaignId = campaignId;
        eventInfo.messageId = messageId;
        // Integer division truncates: 2999 ms becomes 2 seconds.
        eventInfo.dwellTimeSeconds = dwellTimeMs / 1000;
        logRequest(eventInfo);
    }

    private void logRequest(final ShopBeaconSDKAPI.GeofenceEventInfo info) {

        boolean isAdded = queue.offer(info);
        if (isAdded) {
            Log.d(TAG, "Event queued");
        } else {
            Log.d(TAG, "Event queue failed");
        }

        // The limit is re-read on every call and compared with strictly greater than: with a limit
        // of 10, the eleventh queued event triggers an upload of all eleven.
        if (queue.size() > serverFlags.getServerFlags().loggingQueueLimit) {

            Log.d(TAG, "queue full");

            ArrayList<ShopBeaconSDKAPI.GeofenceEventInfo> infoToSend =
                    new ArrayList<>(queue.size());

            // drainTo moves everything queued, including events put back after a failed upload,
            // and leaves the queue empty for the next batch.
            queue.drainTo(infoToSend);

            sendEventRequest(infoToSend);

            String msg = "Log full. Uploading events. ";
            for (int i = 0; i < infoToSend.size(); i++) {
                msg += infoToSend.get(i).eventType + ", ";
            }
            Log.d(TAG, msg);
        }
    }

    private void sendEventRequest(ArrayList<ShopBeaconSDKAPI.GeofenceEventInfo> infoToSend) {

        // Both branches differ only in request class, which completedResponse uses to recover the
        // event list on failure.
        if (serverFlags.shouldUseNewAuth()) {
            ShopBeaconSDKAPI.LogGeofenceEventRequestV2 request = new ShopBeaconSDKAPI.LogGeofenceEventRequestV2();
            request.logId = logID.getAndIncrement();
            request.geofenceEventInfoList = infoToSend;
            // This logger is registered as the callback, so the outcome arrives in
            // completedResponse.
            apiManager.fetchInBackground(request,
                    this,
                    false,
                    Priority.StartingPriority.MEDIUM,
                    CachePriority.LOW,
                    CacheBehavior.DO_NOT_CACHE);
        } else {
            ShopBeaconSDKAPI.LogGeofenceEventRequest request = new ShopBeaconSDKAPI.LogGeofenceEventRequest();
            request.logId = logID.getAndIncrement();
            request.geofenceEventInfoList = infoToSend;
            apiManager.fetchInBackground(request,
                    this,
                    false,
                    Priority.StartingPriority.MEDIUM,
                    CachePriority.LOW,
                    CacheBehavior.DO_NOT_CACHE);
        }

    }

    /**
     * Nothing happens here; failure handling lives in completedResponse.
     */
    @Override
    public void receivedResponse(IAPIObject request, DataResponse response) {

    }

    @Override
    public void completedResponse(IAPIObject request, DataResponse response) {
        Log.d(TAG, "Response code: " + response.getStatusCode());

        // Successful uploads need no action, since the events left the queue when it was drained.
        if (!response.success) {
            if (request instanceof ShopBeaconSDKAPI.LogGeofenceEventRequestV2) {
                ShopBeaconSDKAPI.LogGeofenceEventRequestV2 logRequest =
                        (ShopBeaconSDKAPI.LogGeofenceEventRequestV2) request;
                Log.w(TAG, "" + response.responseData);

                // Failed events are re-queued only when the batch is below the retry limit
                if (logRequest.geofenceEventInfoList.size() < MAX_QUEUE_SIZE_FOR_FAILURE_RETRY) {
                    // Re-queued events are not sent at once; they wait for a logRequest call that
                    // pushes the queue over the limit. With a limit of 10, a failed batch of 11
                    // goes back and the next event sends all 12.
                    queue.addAll(logRequest.geofenceEventInfoList);
                }
            } else if (request instanceof ShopBeaconSDKAPI.LogGeofenceEventRequest) {
                // The same re-queue rule applies to requests built on the other path.
                ShopBeaconSDKAPI.LogGeofenceEventRequest logRequest =
                        (ShopBeaconSDKAPI.LogGeofenceEventRequest) request;
                Log.w(TAG, "" + response.responseData);

                // Failed events are re-queued only when the batch is below the retry limit
                if (logRequest.geofenceEventInfoList.size() < MAX_QUEUE_SIZE_FOR_FAILURE_RETRY) {
                    queue.addAll(logRequest.geofenceEventInfoList);
                }
            }
        }
    }
}
