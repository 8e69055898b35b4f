/*
 * Tracks whether items are saved, updating the local state optimistically and syncing it to the
 * server with at most one request in flight per item. Subclasses choose the request types and
 * event names. toggleSaveState flips and stores the state, posts it through NotificationCenter,
 * and sends or queues a request. onResponse either sends the queued follow-up or rolls the state
 * back on failure, and an account change cancels in-flight calls and wipes both maps.
 */
package com.melmetro.app.application;

import com.melmetro.app.fetchers.api.IAPIObject;
import com.melmetro.app.fetchers.api.SKAPIRetrofit;
import com.melmetro.app.fetchers.api.skapi.SaveProductRequest;
import com.melmetro.app.fetchers.api.skapi.SaveStoryCardRequest;
import com.melmetro.app.fetchers.api.skapi.SaveStoryRequest;
import com.melmetro.app.fetchers.api.skapi.UnsaveProductRequest;
import com.melmetro.app.fetchers.api.skapi.UnsaveStoryCardRequest;
import com.melmetro.app.fetchers.api.skapi.UnsaveStoryRequest;
import com.melmetro.app.util.INotificationObserver;
import com.melmetro.app.util.NotificationCenter;
import com.melmetro.app.util.RetrofitUtils;

import java.util.HashMap;

import app.api.FetchResultListener;
import network.ApiResponse2;

public abstract class SaveStateManager implements FetchResultListener, INotificationObserver {
    public static final String ITEM_ID_KEY = "itemIdKey";
    public static final String ITEM_SAVE_STATE_FAILED_KEY = "itemSaveStateUpdatedDueToFailure";
    public static final String ITEM_SAVE_STATE_KEY = "itemSaveStateKey";
    public NotificationCenter notificationCenter;
    public HashMap<String, Boolean> saveStates;
    /**
     * An entry for an item id means a request for it has been sent and its response not yet
     * handled; toggles made meanwhile go into the entry rather than to the server.
     */
    public HashMap<String, PendingSaveRequest> pendingRequests = null;

    public abstract boolean appliesTo(IAPIObject iAPIObject);

    public abstract IAPIObject createRequest(String str, boolean z);

    public String getFailureEvent() {
        return null;
    }

    public abstract String getItemId(IAPIObject iAPIObject);

    public abstract String getSaveEventName();

    public abstract boolean isSaveRequest(IAPIObject iAPIObject);

    @Override // app.api.FetchResultListener
    public void onFailure(IAPIObject iAPIObject, ApiResponse2 apiResponse2) {
    }

    /**
     * saveRequest is the request in flight; pendingRequest is at most one queued follow-up, sent
     * only after saveRequest succeeds.
     */
    public static class PendingSaveRequest {
        public IAPIObject pendingRequest;
        public IAPIObject saveRequest;

        public PendingSaveRequest() {
        }
    }

    public SaveStateManager(NotificationCenter notificationCenter) {
        this.saveStates = null;
        this.notificationCenter = null;
        this.notificationCenter = notificationCenter;
        this.saveStates = new HashMap<>();
        this.pendingRequests = new HashMap<>();
        // Registered in the constructor, so every subclass instance clears itself when the account
        // id changes.
        this.notificationCenter.addSyncObserver(this, "UserAccountIdChangedEvent");
    }

    public boolean hasSaveState(String str) {
        return this.saveStates.containsKey(str);
    }

    public boolean getSaveState(String str, boolean z) {
        // Falls back to the caller's default when the item has no recorded state; the default is
        // not stored.
        if (this.saveStates.containsKey(str)) {
            return this.saveStates.get(str).booleanValue();
        }
        return z;
    }

    public void setSaveState(String str, boolean z) {
        this.saveStates.put(str, Boolean.valueOf(z));
    }

    public void setDefaultSaveState(String str, boolean z) {
        // Only fills a missing state, so an optimistic value set by toggleSaveState is not
        // overwritten by a later default.
        if (this.saveStates.containsKey(str)) {
            return;
        }
        this.saveStates.put(str, Boolean.valueOf(z));
    }

    public void toggleSaveState(String str, boolean z) {
        PendingSaveRequest pendingSaveRequest;
        // z is the assumed current state for an item with no recorded state. The new state is its
        // opposite and is stored and posted before any network call.
        boolean z2 = !getSaveState(str, z);
        this.saveStates.put(str, Boolean.valueOf(z2));
        postSaveStateChange(str, z2, false);
        IAPIObject createRequest = createRequest(str, z2);
        if (!this.pendingRequests.containsKey(str)) {
            PendingSaveRequest pendingSaveRequest2 = new PendingSaveRequest();
            pendingSaveRequest2.saveRequest = createRequest;
            this.pendingRequests.put(str, pendingSaveRequest2);
            if (createRequest instanceof SaveStoryRequest) {
                SKAPIRetrofit.saveStory((SaveStoryRequest) createRequest, this);
            } else if (createRequest instanceof UnsaveStoryRequest) {
                SKAPIRetrofit.unsaveStory((UnsaveStoryRequest) createRequest, this);
            } else if (createRequest instanceof SaveProductRequest) {
                SKAPIRetrofit.saveProduct((SaveProductRequest) createRequest, this);
            } else if (createRequest instanceof UnsaveProductRequest) {
                SKAPIRetrofit.unsaveProduct((UnsaveProductRequest) createRequest, this);
            } else if (createRequest instanceof SaveStoryCardRequest) {
                SKAPIRetrofit.saveStoryCard((SaveStoryCardRequest) createRequest, this);
            } else if (createRequest instanceof UnsaveStoryCardRequest) {
                SKAPIRetrofit.unsaveStoryCard((UnsaveStoryCardRequest) createRequest, this);
            }
        } else if (this.pendingRequests.containsKey(str) && (pendingSaveRequest = this.pendingRequests.get(str)) != null) {
            IAPIObject iAPIObject = pendingSaveRequest.pendingRequest;
            if (iAPIObject != null) {
                if (isSaveRequest(iAPIObject) != z2) {
                    pendingSaveRequest.pendingRequest = null;
                    return;
                }
                return;
            }
            pendingSaveRequest.pendingRequest = createRequest;
        }
    }

    public void clearAll() {
        this.saveStates.clear();
        this.pendingRequests.clear();
    }

    public final void postSaveStateChange(String str, boolean z, boolean z2) {
        HashMap<String, Object> hashMap = new HashMap<>();
        hashMap.put(ITEM_ID_KEY, str);
        hashMap.put(ITEM_SAVE_STATE_KEY, Boolean.valueOf(z));
        hashMap.put(ITEM_SAVE_STATE_FAILED_KEY, Boolean.valueOf(z2));
        this.notificationCenter.postNotificationWithParams(getSaveEventName(), hashMap);
    }

    public final void postSaveSuccessEvent(String str) {
        // Posts the event named by getFailureEvent with the item id; with the default null,
        // nothing is posted.
        String successEvent = getFailureEvent();
        if (successEvent != null) {
            HashMap<String, Object> hashMap = new HashMap<>();
            hashMap.put(ITEM_ID_KEY, str);
            this.notificationCenter.postNotificationWithParams(successEvent, hashMap);
        }
    }

    @Override // app.api.FetchResultListener
    public void onResponse(IAPIObject iAPIObject, ApiResponse2 apiResponse2) {
        if (!appliesTo(iAPIObject)) {
            return;
        }
        String itemId = getItemId(iAPIObject);
        PendingSaveRequest pendingSaveRequest = this.pendingRequests.get(itemId);
        boolean isSaveRequest = isSaveRequest(iAPIObject);
        if (!apiResponse2.success || apiResponse2.data == null || hasResponseError(apiResponse2)) {
            // On failure with nothing queued, the state is rolled back to the opposite of the
            // failed request and posted with the failure flag set. If a follow-up was queued, the
            // state already reflects that later toggle, which matches the unchanged server state,
            // and the follow-up is dropped along with the entry.
            if (pendingSaveRequest.pendingRequest == null) {
                boolean z = !isSaveRequest;
                this.saveStates.put(itemId, Boolean.valueOf(z));
                postSaveStateChange(itemId, z, true);
            }
            this.pendingRequests.remove(itemId);
            return;
        }
        postSaveSuccessEvent(itemId);
        // Only fills a missing state, so a newer local toggle is not overwritten by the confirmed
        // result.
        if (!this.saveStates.containsKey(itemId)) {
            this.saveStates.put(itemId, Boolean.valueOf(isSaveRequest));
        }
        IAPIObject iAPIObject2 = pendingSaveRequest.pendingRequest;
        // The queued follow-up becomes the in-flight request and is sent. With nothing queued, the
        // entry is removed so the next toggle sends directly.
        pendingSaveRequest.saveRequest = iAPIObject2;
        pendingSaveRequest.pendingRequest = null;
        if (iAPIObject2 != null) {
            SKAPIRetrofit.fetch(iAPIObject2, this);
        } else {
            this.pendingRequests.remove(itemId);
        }
    }

    public boolean hasResponseError(ApiResponse2 apiResponse2) {
        return false;
    }

    @Override // com.melmetro.app.util.INotificationObserver
    public void onNotification(String str, HashMap<String, Object> hashMap) {
        if (str.equals("UserAccountIdChangedEvent")) {
            // Only saveRequest calls were sent, so only they are cancelled; queued follow-ups are
            // discarded along with the map.
            for (String str2 : this.pendingRequests.keySet()) {
                IAPIObject iAPIObject = this.pendingRequests.get(str2).saveRequest;
                if (iAPIObject != null) {
                    RetrofitUtils.cancelCallsFor(iAPIObject);
                }
            }
            this.pendingRequests.clear();
            clearAll();
        }
    }
}
