/*
 * Fetches a user's saved-offer tiles one page at a time for a TilesAdapter and passes them back as
 * a TilesModel. Only one request is in flight at a time: fetchTilesModel does nothing while one is
 * pending, and completedResponse or cancelTilesModelFetch clears it. The adapter is held weakly
 * and receives either setTilesModel or tilesFetchFailed.
 */
package com.melmetro.app.offers;

import com.melmetro.app.application.ClientFlagsManager;
import com.melmetro.app.fetchers.DataResponse;
import com.melmetro.app.fetchers.api.APIManager;
import com.melmetro.app.fetchers.api.IAPICallback;
import com.melmetro.app.fetchers.api.IAPIObject;
import com.melmetro.app.fetchers.api.SKAPI;
import com.melmetro.app.tiles.ITilesDataSource;
import com.melmetro.app.tiles.TilesAdapter;
import com.melmetro.app.tiles.TilesModel;

import java.lang.ref.WeakReference;

public class SavedOffersDataSource implements ITilesDataSource, IAPICallback {
	
	private ClientFlagsManager clientFlagsManager;
	private APIManager apiManager;
	private SKAPI.GetSavedOffersRequestV2 getSavedOffersRequest;
	/**
	 * Points to the adapter of the most recent request.
	 */
	private WeakReference<TilesAdapter> tilesAdapterRef;
	
	
	public SavedOffersDataSource(ClientFlagsManager clientFlagsManager, APIManager apiManager) {
		this.clientFlagsManager = clientFlagsManager;
		this.apiManager = apiManager;
	}
	
	@Override
	public void fetchTilesModel(String lastSectionSeen, String lastCacheKey, String targetUserId, TilesAdapter tilesAdapter) {
		// While a request is pending, the call is ignored along with its arguments, including a
		// different adapter.
		if (getSavedOffersRequest == null) {
			tilesAdapterRef = new WeakReference<TilesAdapter>(tilesAdapter);
			getSavedOffersRequest = new SKAPI.GetSavedOffersRequestV2();
			getSavedOffersRequest.targetUserId = targetUserId;
			// The last cache key seen tells the server where the next page starts.
			getSavedOffersRequest.lastCacheKeySeen = lastCacheKey;
			// Page size is set only when the flags are loaded and define one; otherwise the
			// request keeps its default.
			if (clientFlagsManager.clientFlags != null && clientFlagsManager.clientFlags.savedOffersPageSize != null) {
				getSavedOffersRequest.pageSize = clientFlagsManager.clientFlags.savedOffersPageSize;
			}
			apiManager.fetch(getSavedOffersRequest, this);
		}
	}

	@Override
	public void cancelTilesModelFetch() {
		if (getSavedOffersRequest != null) {
			apiManager.cancel(getSavedOffersRequest, this);
			getSavedOffersRequest = null;
		}
	}

	@Override
	public void receivedResponse(IAPIObject requestObject,
			DataResponse dataResponse) {
	}

	@Override
	public void completedResponse(IAPIObject requestObject,
			DataResponse dataResponse) {
		// Responses to other requests, and responses that arrive after the adapter has been
		// collected, are dropped.
		if (requestObject == getSavedOffersRequest && tilesAdapterRef != null && tilesAdapterRef.get() != null) {
			if (!dataResponse.success || dataResponse.responseData == null) {
				tilesAdapterRef.get().tilesFetchFailed();
			} else {
				SKAPI.GetSavedOffersV2Response response = (SKAPI.GetSavedOffersV2Response) dataResponse.responseData;
				TilesModel tilesModel = new TilesModel();
				tilesModel.setTiles(response.savedOfferTiles);
				// A missing count becomes 0 and a missing privacy flag becomes false, so the model
				// never holds null for these values.
				tilesModel.setTotalCount(response.savedOfferCount != null ? response.savedOfferCount : 0);
				tilesModel.noTilesHeader = response.noSavesHeader;
				tilesModel.noTilesMessage = response.noSavesMessage;
				tilesModel.friendsProfilePrivate = response.friendProfilePrivate != null ? response.friendProfilePrivate : false;
				tilesAdapterRef.get().setTilesModel(tilesModel); 
			}
			// Cleared only after the adapter has been notified, so a fetch started from inside
			// those callbacks is ignored.
			getSavedOffersRequest = null;
		}
	}

}
