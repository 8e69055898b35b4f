/*
 * Batches beacon events for upload. Each log method builds a BeaconEventInfo holding the type,
 * timestamp, beacon id and proximity, and for detailed events the foreground state and dwell time,
 * then hands it to logRequest, which adds it to an in-memory queue. Once the queue grows past the
 * server-supplied loggingQueueLimit, the whole queue is drained into one log request. That request
 * gets a number from an incrementing counter and is sent in the background, in the V2 or older
 * form chosen by ServerFlags. The logger is its own API callback, and failed uploads put their
 * events back on the queue to go out with a later batch.
 */
package com.melmetro.sdk.core;

import androidx.annotation.Nullable;

import com.melmetro.app.fetchers.api.IAPIObject;
import com.melmetro.fetchers.DataResponse;
import com.melmetro.fetchers.api.APIManager;
import com.melmetro.fetchers.api.IAPICallback;
import com.melmetro.logging.dev.Area;
import com.melmetro.logging.dev.Logger;
import com.melmetro.sdk.api.ShopBeaconSDKAPI;
import com.melmetro.sdk.scanner.ShopBeaconInfo;
import com.melmetro.sdk.zone.ble.Proximity;

import java.util.ArrayList;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.atomic.AtomicLong;

import net.toddm.cache.CachePriority;
import net.toddm.comm.CacheBehavior;
import net.toddm.comm.Priority;

public class EventLogger implements IAPICallback {
    // Singleton
    private static volatile EventLogger instance;
    private static final Object instanceLock = new Object();

    private static final String TAG = EventLogger.class.getSimpleName();
    /**
     * A failed batch of this many events or more is dropped instead of requeued, which keeps the
     * queue from refilling with huge batches while uploads keep failing.
     */
    private static final int MAX_QUEUE_SIZE_FOR_FAILURE_RETRY = 1000;

    private final APIManager apiManager;
    /**
     * Holds events not yet sent. The log methods and the API callback both write to it, and they
     * may run on different threads.
     */
    private final BlockingQueue<ShopBeaconSDKAPI.BeaconEventInfo> queue;
    /**
     * Source of logId values. getAndIncrement gives each sent batch a distinct number starting at
     * 0, and a retried event goes out under the id of whichever batch it rejoins.
     */
    private final AtomicLong logID;

    private ServerFlags serverFlags;

    /**
     * Get the event logger singleton
     *
     * @return The logger instance
     */
    public static EventLogger getInstance(APIManager apiManager, ServerFlags serverFlags) {
        // Double-checked locking on instanceLock with a volatile field. Only the first call's
        // apiManager and serverFlags are used, and the arguments of later calls are ignored.
        if (null == instance) {
            synchronized (instanceLock) {
                if (null == instance) {
                    instance = new EventLogger(serverFlags, apiManager);
                }
            }
        }
        return instance;
    }

    /**
     * Get the event logger singleton
     *
     * @return The logger instance
     */
    @Nullable
    public static EventLogger getInstance() {
        // Returns null until the two-argument overload has created the logger.
        return instance;
    }

    EventLogger(ServerFlags serverFlags, APIManager apiManager) {
        this.serverFlags = serverFlags;
        this.apiManager = apiManager;
        logID = new AtomicLong(0);
        queue = new LinkedBlockingQueue<ShopBeaconSDKAPI.BeaconEventInfo>();
    }

    /**
     * Fills in only the beacon id and proximity level. The foreground flag and dwell time are left
     * unset, unlike in logDetailedEvent.
     */
    public void logBasicEvent(int eventType,
                              ShopBeaconInfo beacon,
                              long timestamp) {
        Logger.getInstance().d(Area.PRESENCE.getValue(), "%1$s logBasicEvent: %2$d",
                TAG, eventType);

        // Create info object
        ShopBeaconSDKAPI.BeaconEventInfo eventInfo = new ShopBeaconSDKAPI.BeaconEventInfo();
        eventInfo.eventType = eventType;
        eventInfo.eventTimestamp = timestamp;

        eventInfo.discoveryInfo = new ShopBeaconSDKAPI.BeaconDiscoveryInfo();
        eventInfo.discoveryInfo.btleId = beacon.deviceId;
        eventInfo.discoveryInfo.proximityLevel = beacon.getProximity().getValue();

        // Log it to the server
        logRequest(eventInfo);
    }

    /**
     * Builds the same record as logBasicEvent, but takes the id and proximity directly, so no
     * ShopBeaconInfo is needed.
     */
    public void logEvent(int eventType,
                         int bleId,
                         Proximity proximity,
                         long timestamp) {
        Logger.getInstance().d(Area.PRESENCE.getValue(), "%1$s logBasicEvent: %2$d",
                TAG, eventType);

        // Create info object
        ShopBeaconSDKAPI.BeaconEventInfo eventInfo = new ShopBeaconSDKAPI.BeaconEventInfo();
        eventInfo.eventType = eventType;
        eventInfo.eventTimestamp = timestamp;

        eventInfo.discoveryInfo = new ShopBeaconSDKAPI.BeaconDiscoveryInfo();
        eventInfo.discoveryInfo.btleId = bleId;
        eventInfo.discoveryInfo.proximityLevel = proximity.getValue();

        // Log it to the server
        logRequest(eventInfo);
    }

    public void logDetailedEvent(int eventType,
                                 long timestamp,
                                 ShopBeaconInfo beacon) {
        Logger.getInstance().d(Area.PRESENCE.getValue(), "%1$s logDetailedEvent: %2$d",
                TAG, eventType);

        // Uses the beacon's current proximity. The private overload lets logExpiredEvent pass each
        // proximity in turn instead.
        final Proximity proximity = beacon.getProximity();
        logDetailedEvent(eventType, timestamp, beacon, proximity);
    }

    private void logDetailedEvent(int eventType, long timestamp, ShopBeaconInfo beacon, Proximity proximity) {
        // Create info object
        ShopBeaconSDKAPI.BeaconEventInfo eventInfo = new ShopBeaconSDKAPI.BeaconEventInfo();
        eventInfo.eventType = eventType;
        eventInfo.eventTimestamp = timestamp;

        ShopBeaconSDKAPI.BeaconDiscoveryInfo discoveryInfo = new ShopBeaconSDKAPI.BeaconDiscoveryInfo();
        discoveryInfo.btleId = beacon.getDeviceId();
        discoveryInfo.isForeground = !beacon.inBackground();
        discoveryInfo.proximityLevel = proximity.getValue();
        // Takes the dwell time for the chosen proximity, which need not be the beacon's current
        // one, and casts it from long to int for the request field.
        discoveryInfo.dwellTime = (int) beacon.getDwellTimeForProximity(proximity);

        eventInfo.discoveryInfo = discoveryInfo;

        // Log it to the server
        logRequest(eventInfo);
    }

    /**
     * Emits one detailed event of type 2 for each remaining proximity with a non-zero dwell time.
     * A beacon seen at two proximity levels therefore yields two events that share one timestamp.
     */
    public void logExpiredEvent(
            long timestamp,
            ShopBeaconInfo beacon) {
        // Iterate the detection data to log the last dwell time for each
        for (Proximity proximity : Proximity.values()) {
            if (proximity == Proximity.Expired || proximity == Proximity.Unknown) {
                // Skip expired and unknown proximities
                continue;
            }
            long dwellTime = beacon.getDwellTimeForProximity(proximity);
            if (dwellTime == 0) {
                // Don't log detections that were never seen
                continue;
            }

            logDetailedEvent(2, timestamp, beacon, proximity);
        }
    }

    private void logRequest(ShopBeaconSDKAPI.BeaconEventInfo info) {
        Logger.getInstance().d(Area.PRESENCE.getValue(), "%1$s Queuing %2$s",
                TAG, info);
        // Created without a capacity, a LinkedBlockingQueue holds up to Integer.MAX_VALUE items,
        // so offer fails only at that size.
        if (queue.offer(info)) {
            Logger.getInstance().d(Area.PRESENCE.getValue(), "%1$s Event queued",
                    TAG);
        } else {
            Logger.getInstance().d(Area.PRESENCE.getValue(), "%1$s Event queue failed",
                    TAG);
        }
        // The limit is read on every call, so a new value from ServerFlags applies from the next
        // event on. For example, with a limit of 10 the eleventh queued event brings the size to
        // 11, and all 11 are drained and sent together. With a limit of 0, every event is sent as
        // soon as it is queued.
        if (queue.size() > serverFlags.getServerFlags().loggingQueueLimit) {
            Logger.getInstance().d(Area.PRESENCE.getValue(), "%1$s queue full",
                    TAG);
            // Get the current queue
            ArrayList<ShopBeaconSDKAPI.BeaconEventInfo> infoToSend = new ArrayList<ShopBeaconSDKAPI.BeaconEventInfo>(queue.size());
            // drainTo removes the events it copies. Events queued by other threads after this
            // point stay behind for the next batch.
            queue.drainTo(infoToSend);
            // Send the report request
            sendEventRequest(infoToSend);

            // This summary is only for the debug log. It is built after the request has been
            // handed off, by joining the string form of every sent event.
            String msg = "Log full. Uploading events. ";
            for (int i = 0; i < infoToSend.size(); i++) {
                msg += String.valueOf(infoToSend.get(i)) + ", ";
            }
            Logger.getInstance().d(Area.PRESENCE.getValue(), "%1$s %2$s", TAG, msg);
        }
    }

    private void sendEventRequest(ArrayList<ShopBeaconSDKAPI.BeaconEventInfo> infoToSend) {
        // Both branches fill the same fields and differ only in the request class.
        // completedResponse relies on that class to get the event list back.
        if (serverFlags.shouldUseNewAuth()) {
            ShopBeaconSDKAPI.LogBeaconEventRequestV2 logBeaconEventRequest = new ShopBeaconSDKAPI.LogBeaconEventRequestV2();
            logBeaconEventRequest.logId = logID.getAndIncrement();
            logBeaconEventRequest.beaconEventInfoList = infoToSend;

            // Passing this logger as the callback means the upload's outcome arrives in
            // completedResponse.
            apiManager.fetchInBackground(logBeaconEventRequest, this, false, Priority.StartingPriority.MEDIUM, CachePriority.LOW, CacheBehavior.DO_NOT_CACHE);

        } else {
            ShopBeaconSDKAPI.LogBeaconEventRequest logBeaconEventRequest = new ShopBeaconSDKAPI.LogBeaconEventRequest();
            logBeaconEventRequest.logId = logID.getAndIncrement();
            logBeaconEventRequest.beaconEventInfoList = infoToSend;

            apiManager.fetchInBackground(logBeaconEventRequest, this, false, Priority.StartingPriority.MEDIUM, CachePriority.LOW, CacheBehavior.DO_NOT_CACHE);
        }
    }

    @Override
    public void receivedResponse(IAPIObject request, DataResponse response) {
        // ignored
    }

    @Override
    public void completedResponse(IAPIObject request, DataResponse response) {
        Logger.getInstance().d(Area.PRESENCE.getValue(), "%1$s Response code: %2$d",
                TAG, response.getStatusCode());
        // Successful uploads need nothing further, so only failures are handled here.
        if (!response.success) {
            // The request failed. Attempt to resend at a later time.
            if (request instanceof ShopBeaconSDKAPI.LogBeaconEventRequestV2) {
                ShopBeaconSDKAPI.LogBeaconEventRequestV2 logRequest = (ShopBeaconSDKAPI.LogBeaconEventRequestV2) request;
                Logger.getInstance().d(Area.PRESENCE.getValue(), "%1$s %2$s", TAG, response.responseData);
                // Requeued events land behind any newer ones and are sent only when a later
                // logRequest pushes the queue past the limit. For example, a failed batch of 999
                // is requeued, but one of 1000 is discarded.
                if (logRequest.beaconEventInfoList.size() < MAX_QUEUE_SIZE_FOR_FAILURE_RETRY) {
                    queue.addAll(logRequest.beaconEventInfoList);
                }
            } else if (request instanceof ShopBeaconSDKAPI.LogBeaconEventRequest) {
                ShopBeaconSDKAPI.LogBeaconEventRequest logRequest = (ShopBeaconSDKAPI.LogBeaconEventRequest) request;
                Logger.getInstance().d(Area.PRESENCE.getValue(), "%1$s %2$s", TAG, response.responseData);
                if (logRequest.beaconEventInfoList.size() < MAX_QUEUE_SIZE_FOR_FAILURE_RETRY) {
                    queue.addAll(logRequest.beaconEventInfoList);
                }
            }
        }
    }

}
