package com.melmetro.app.awards;

import android.content.Context;

import com.melmetro.app.fetchers.api.IAPIObject;
import com.melmetro.app.fetchers.api.skapi.LocationsCheckinRequest;
import com.melmetro.app.fetchers.api.skapi.ProductsScanRequestV3;
import com.melmetro.app.queue.ApiObjectWrapper;
import com.melmetro.app.queue.LocationApiRequestWrapper;
import com.melmetro.app.queue.SKPersistentQueue;
import com.melmetro.app.queue.ScanApiRequestWrapper;
import com.melmetro.app.util.NotificationCenter;
import com.melmetro.fetchers.api.RequestDomainId;

import app.api.APIManager;
import app.api.FetchResultListener;
import network.ApiResponse2;
import network.NetworkRequest2;

import net.toddm.cache.CachePriority;
import net.toddm.comm.CacheBehavior;
import net.toddm.comm.Priority;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Keeps the award requests (walk-ins and scans) that could not be confirmed yet. Each request is
 * wrapped and mirrored to a persistent queue, sent to the API, and dropped when the API answers or
 * when it expires. Callbacks registered per request type receive the awards the API answers with;
 * every change to the pending set is posted as "pending_requests_changed".
 */
public class AwardsManager {

    public enum RequestType {
        WALKIN_TYPE,
        SCAN_TYPE
    }

    public static final String PENDING_REQUESTS_CHANGED = "pending_requests_changed";
    public static final String QUEUE_FILE_NAME = "awards_queue";
    /** A pending award is kept for a day. */
    public static final long EXPIRATION_DURATION_MS = 24L * 60 * 60 * 1000;
    /** A walk-in is shown as pending only once it has waited this long for its answer. */
    public static final long GRACE_PERIOD_MS = 60L * 1000;

    public final SKPersistentQueue queue;
    public final NotificationCenter notificationCenter;
    public final HashMap<RequestType, ArrayList<IAwardsManagerCallback>> callbacks = new HashMap<>();

    public AwardsManager(Context context, NotificationCenter notificationCenter) {
        this.notificationCenter = notificationCenter;
        this.queue = new SKPersistentQueue(context, QUEUE_FILE_NAME, SKPersistentQueue.PersistentQueueType.QUEUE_TYPE_API_WRAPPER_OBJECT);
    }

    public void registerCallback(RequestType type, IAwardsManagerCallback callback) {
        ArrayList<IAwardsManagerCallback> list = callbacks.get(type);
        if (list == null) {
            list = new ArrayList<>();
            callbacks.put(type, list);
        }
        if (!list.contains(callback)) {
            list.add(callback);
        }
    }

    public void unregisterCallback(RequestType type, IAwardsManagerCallback callback) {
        ArrayList<IAwardsManagerCallback> list = callbacks.get(type);
        if (list != null) {
            list.remove(callback);
        }
    }

    @SuppressWarnings("unchecked")
    public ArrayList<ApiObjectWrapper> getWrappers() {
        return (ArrayList<ApiObjectWrapper>) queue.getItems();
    }

    /** The requests that have not expired. */
    public List<ApiObjectWrapper> getValidRequests() {
        long now = System.currentTimeMillis();
        List<ApiObjectWrapper> valid = new ArrayList<>();
        for (ApiObjectWrapper wrapper : getWrappers()) {
            if (wrapper.expirationTimestamp == null || wrapper.expirationTimestamp > now) {
                valid.add(wrapper);
            }
        }
        return valid;
    }

    public List<ApiObjectWrapper> getActiveAwards() {
        return getValidRequests();
    }

    public List<LocationApiRequestWrapper> getLocationWrappers() {
        List<LocationApiRequestWrapper> locations = new ArrayList<>();
        for (ApiObjectWrapper wrapper : getValidRequests()) {
            if (wrapper instanceof LocationApiRequestWrapper) {
                locations.add((LocationApiRequestWrapper) wrapper);
            }
        }
        return locations;
    }

    public List<LocationApiRequestWrapper> getPendingRequests() {
        return getLocationWrappers();
    }

    /** The walk-ins that have waited past their grace period without an answer. */
    public List<LocationApiRequestWrapper> getVisibleLocationRequests() {
        long now = System.currentTimeMillis();
        List<LocationApiRequestWrapper> visible = new ArrayList<>();
        for (LocationApiRequestWrapper wrapper : getLocationWrappers()) {
            long grace = wrapper.gracePeriodDuration != null ? wrapper.gracePeriodDuration : 0L;
            if (wrapper.createdTimestamp == null || wrapper.createdTimestamp + grace <= now) {
                visible.add(wrapper);
            }
        }
        return visible;
    }

    public boolean containsRequestWithIdentifier(String identifier) {
        for (ApiObjectWrapper wrapper : getWrappers()) {
            if (identifier != null && identifier.equals(wrapper.identifier)) {
                return true;
            }
        }
        return false;
    }

    public boolean hasWrapperWithIdentifier(String identifier) {
        return containsRequestWithIdentifier(identifier);
    }

    public boolean hasPendingForProduct(String productFamilyId) {
        for (ApiObjectWrapper wrapper : getValidRequests()) {
            if (wrapper instanceof ScanApiRequestWrapper && productFamilyId != null
                    && productFamilyId.equals(((ScanApiRequestWrapper) wrapper).productFamilyId)) {
                return true;
            }
        }
        return false;
    }

    public void clearExpiredRequests() {
        long now = System.currentTimeMillis();
        ArrayList<ApiObjectWrapper> expired = new ArrayList<>();
        for (ApiObjectWrapper wrapper : getWrappers()) {
            if (wrapper.expirationTimestamp != null && wrapper.expirationTimestamp <= now) {
                expired.add(wrapper);
            }
        }
        if (!expired.isEmpty()) {
            queue.removeAll(expired);
            notificationCenter.notifyEvent(PENDING_REQUESTS_CHANGED);
        }
    }

    public void removeExpiredWrappers() {
        clearExpiredRequests();
    }

    public void makePresenceRequest(String identifier, String presenceCode, String locationId, String logoUrl,
                                    LocationsCheckinRequest request, int source) {
        long now = System.currentTimeMillis();
        LocationApiRequestWrapper wrapper = new LocationApiRequestWrapper(identifier, presenceCode, source,
                buildRequest(request), RequestType.WALKIN_TYPE, now, now + EXPIRATION_DURATION_MS, GRACE_PERIOD_MS);
        send(wrapper, request);
    }

    public void makeScanRequest(String identifier, String barcode, ProductsScanRequestV3 request) {
        long now = System.currentTimeMillis();
        ScanApiRequestWrapper wrapper = new ScanApiRequestWrapper(identifier, barcode, request.productFamilyId,
                request.lat, request.lng, buildRequest(request), RequestType.SCAN_TYPE, now,
                now + EXPIRATION_DURATION_MS, 0L);
        send(wrapper, request);
    }

    public void makeScanRequest(ProductsScanRequestV3 request) {
        makeScanRequest(request.productFamilyId, request.barcode, request);
    }

    public NetworkRequest2 buildRequest(IAPIObject request) {
        return APIManager.getInstance().buildRequest(RequestDomainId.MELMETRO_APP, request, false,
                Priority.StartingPriority.MEDIUM, CachePriority.NORMAL, CacheBehavior.DO_NOT_CACHE);
    }

    /** Queues the wrapper and sends its request; an answer removes it and goes to the callbacks. */
    public void send(final ApiObjectWrapper wrapper, IAPIObject request) {
        queue.enqueue(wrapper);
        notificationCenter.notifyEvent(PENDING_REQUESTS_CHANGED);
        APIManager.getInstance().fetchApp(request, new FetchResultListener() {
            @Override
            public void onFailure(IAPIObject failedRequest, ApiResponse2 response) {
                // Stays queued until it expires; a later request for the same identifier is refused.
            }

            @Override
            public void onResponse(IAPIObject answeredRequest, ApiResponse2 response) {
                ArrayList<ApiObjectWrapper> done = new ArrayList<>();
                done.add(wrapper);
                queue.removeAll(done);
                notificationCenter.notifyEvent(PENDING_REQUESTS_CHANGED);
                HashMap<String, IAPIObject> awarded = new HashMap<>();
                if (response != null && response.data instanceof IAPIObject) {
                    awarded.put(wrapper.identifier, (IAPIObject) response.data);
                }
                ArrayList<IAwardsManagerCallback> list = callbacks.get(wrapper.requestType);
                if (list != null) {
                    for (IAwardsManagerCallback callback : new ArrayList<>(list)) {
                        callback.onAwardsResponseReceived(awarded);
                    }
                }
            }
        });
    }
}
