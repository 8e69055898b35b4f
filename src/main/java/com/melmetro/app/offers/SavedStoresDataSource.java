/*
 * Fetches, for a user and a location, how many saved offers each store chain has, and hands the
 * result to one caller callback. On success it also posts SAVED_STORES_UPDATED through the
 * notification center, with the chain count under SAVED_STORES_COUNT. Only one request can be
 * pending: the stored request acts as a busy flag. fetchSavedStores sets it, and completedResponse
 * or cancelSavedStoresFetch clears it so a later fetch can start.
 */
package com.melmetro.app.offers;

import android.location.Location;

import com.melmetro.app.fetchers.DataResponse;
import com.melmetro.app.fetchers.api.APIManager;
import com.melmetro.app.fetchers.api.IAPICallback;
import com.melmetro.app.fetchers.api.IAPIObject;
import com.melmetro.app.fetchers.api.SKAPI;
import com.melmetro.app.util.NotificationCenter;

import java.util.ArrayList;
import java.util.HashMap;

public class SavedStoresDataSource implements IAPICallback {
    private APIManager apiManager;
    private SKAPI.GetSavedOfferCountPerChainRequest getSavedOfferCountPerChainRequest;
    private ISavedOfferStoresFetchCallback storesCallback;
    private NotificationCenter notificationCenter;

    public static final String SAVED_STORES_UPDATED = "SAVED_STORES_UPDATED";
    public static final String SAVED_STORES_COUNT = "SAVED_STORES_COUNT";

    public SavedStoresDataSource(APIManager apiManager, NotificationCenter notificationCenter) {
        this.apiManager = apiManager;
        this.notificationCenter = notificationCenter;
    }

    public void cancelSavedStoresFetch() {
        // The API manager cancels the pending request, and the field is cleared so the next
        // fetchSavedStores call builds a new one.
        if (getSavedOfferCountPerChainRequest != null) {
            this.apiManager.cancel(getSavedOfferCountPerChainRequest, this);
            getSavedOfferCountPerChainRequest = null;
        }
        storesCallback = null;
    }

    public void fetchSavedStores(ISavedOfferStoresFetchCallback callback, Location currentLocation, String targetUserId) {
        // While a request is pending, further calls are dropped and their callbacks are never
        // called; only the first caller hears the result.
        if (getSavedOfferCountPerChainRequest == null) {
            // Without a location no request is made, and the caller is told of the failure at
            // once, within this call.
            if (currentLocation == null) {
                callback.savedOfferStoresFailed();
                return;
            }

            getSavedOfferCountPerChainRequest = new SKAPI.GetSavedOfferCountPerChainRequest();
            getSavedOfferCountPerChainRequest.targetUserId = targetUserId;
            getSavedOfferCountPerChainRequest.latitude = currentLocation.getLatitude();
            getSavedOfferCountPerChainRequest.longitude = currentLocation.getLongitude();
            // The callback is stored before the fetch starts, so it is in place when
            // completedResponse runs.
            storesCallback = callback;
            apiManager.fetch(getSavedOfferCountPerChainRequest, this);
        }
    }

    public interface ISavedOfferStoresFetchCallback {
        public void savedOfferStoresReturned(ArrayList<SKAPI.ChainWithSavesDetails> chainsData, int numchains, String noSavesHeader,
                                             String noSavesMessage, boolean isFriendProfilePrivate);
        public void savedOfferStoresFailed();
    }

    /**
     * Partial responses are ignored; all handling happens in completedResponse.
     */
    @Override
    public void receivedResponse(IAPIObject request, DataResponse response) {

    }

    @Override
    public void completedResponse(IAPIObject request, DataResponse response) {
        // Compared by identity, so results for any other request, or for one already cancelled and
        // cleared, are ignored.
        if (request == getSavedOfferCountPerChainRequest) {
            if (response.success && response.responseData != null) {
                SKAPI.GetSavedOfferCountPerChainResponse r = (SKAPI.GetSavedOfferCountPerChainResponse)response.responseData;
                // The reported count is 0 when the chain list is null; otherwise it is the unboxed
                // numChainsWithSaves.
                storesCallback.savedOfferStoresReturned(r.chainsWithSaves, r.chainsWithSaves != null ? r.numChainsWithSaves.intValue() : 0,
                        r.noSavesHeader, r.noSavesMessage, r.friendProfilePrivate);
                HashMap<String, Object> eventData = new HashMap<String, Object>();
                // The event carries the boxed numChainsWithSaves as received, without the
                // null-list check used for the callback.
                eventData.put(SAVED_STORES_COUNT, r.numChainsWithSaves);
                notificationCenter.notifyEvent(SAVED_STORES_UPDATED, eventData);
            } else {
                storesCallback.savedOfferStoresFailed();
            }
            // Both fields are cleared after success or failure, which makes the data source free
            // for the next fetch.
            storesCallback = null;
            getSavedOfferCountPerChainRequest = null;
        }
    }
}
