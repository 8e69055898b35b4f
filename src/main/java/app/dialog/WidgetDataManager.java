/*
 * Caches API responses for widgets and tiles under a string key built from each request, and
 * tracks which widget types depend on which request. Readers call getWidgetData or getTileData: a
 * cache miss starts a Retrofit fetch, and onResponse later stores feed tiles, caches the response
 * and posts a success or failure notification naming the linked widget types. Widget types with a
 * registered WidgetDataSource are handed to it for update and state calls. The two link maps are
 * kept in step, and a request's cached response and pending call are dropped only when its last
 * linked widget type is unlinked.
 */
package app.dialog;

import android.util.Log;

import app.api.FetchResultListener;
import offer.OfferDetails;
import com.melmetro.app.application.SKApp;
import com.melmetro.app.fetchers.api.IAPIObject;
import com.melmetro.app.fetchers.api.SKAPIRetrofit;
import com.melmetro.app.fetchers.api.skapi.GetCPGCategoryFeedRequest;
import com.melmetro.app.fetchers.api.skapi.GetCPGCategoryFeedResponse;
import com.melmetro.app.fetchers.api.skapi.GetCPGLocationFeedRequest;
import com.melmetro.app.fetchers.api.skapi.GetCPGLocationFeedResponse;
import com.melmetro.app.fetchers.api.skapi.GetOnlineOffersRequest;
import com.melmetro.app.fetchers.api.skapi.TileInfoV2;
import com.melmetro.app.store.OfferDetailsTileExtensionsKt;
import com.melmetro.app.util.INotificationObserver;
import com.melmetro.app.util.NotificationCenter;
import com.melmetro.app.util.RetrofitUtils;
import com.melmetro.app.util.TileUtils;
import com.melmetro.utilities.GeoUtilities;
import network.ApiResponse2;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

public class WidgetDataManager implements FetchResultListener, INotificationObserver {

	/**
	 * Posted by finishRequest; the params map holds the HashSet of widget types linked to the
	 * finished request under PARAM_MODULE_REQUEST_WIDGET_TYPES.
	 */
	public static final String EVENT_MODULE_REQUEST_SUCCESS = "EventModuleRequestSuccess";
	public static final String EVENT_MODULE_REQUEST_FAILED = "EventModuleRequestFailed";
	public static final String PARAM_MODULE_REQUEST_WIDGET_TYPES = "ParamModuleRequestWidgetTypes";

	// This extra flag is passed in the TileInfo's client data to enable the header sklink parameter in location feed requests
	public static final String ENABLE_SEE_ALL_LINK_CPGLOCATIONFEED_REQUEST = "ENABLE_SEE_ALL_LINK_CPGLOCATIONFEED_REQUEST";

    public NotificationCenter notificationCenter;
    // Request states: no response yet, successful response, failed response
    public static final int STATE_IDLE = 0;
    public static final int STATE_SUCCESS = 1;
    public static final int STATE_FAILED = 2;

	// This is a data source used to pull data while caching responses and dealing with widget/response dependencies
	public interface WidgetDataSource {
		public IAPIObject createRequest(int widgetType, Object... extras);
		public IAPIObject createRequestForTile(TileInfoV2 tileInfo);
		public int getTileState(TileInfoV2 tileInfo);
		public int getState(int widgetType, Object... extras);
		public Object getWidgetData(int widgetType, Object... extras);
		public Object getTileData(TileInfoV2 tileInfo);
		public void updateTile(TileInfoV2 tileInfo);
		public void updateWidget(int widgetType, Object... extras);
		/**
		 * Called by unregisterWidgetType after the manager's own links for the type are removed.
		 */
		public void flush();
		/**
		 * Called for every registered source by clearAll.
		 */
		public void reset();
	}
	
	/**
	 * An entry lives from sendRequest until finishRequest or a cancel, and its presence stops a
	 * second fetch of the same key.
	 */
	public HashMap<String, IAPIObject> pendingRequests = new HashMap<String, IAPIObject>();
	/**
	 * Failed responses are cached too, so getRequestState can report STATE_FAILED and
	 * getResponseForRequest returns the failure instead of fetching again.
	 */
	public HashMap<String, ApiResponse2> responses = new HashMap<String, ApiResponse2>();
	/**
	 * Request key to widget types and widget type to request keys; linkWidgetToRequest adds to
	 * both, and removeRequestForWidget and unregisterWidgetType remove from both.
	 */
	public HashMap<String, HashSet<Integer>> requestWidgetTypes = new HashMap<String, HashSet<Integer>>();
	public HashMap<Integer, HashSet<String>> widgetRequests = new HashMap<Integer, HashSet<String>>();
	public HashMap<Integer, WidgetDataSource> dataSources = new HashMap<Integer, WidgetDataSource>();
	
	/**
	 * Four events are observed, but onNotification acts only on two of them; the other two reach a
	 * switch with no matching case.
	 */
	public WidgetDataManager(NotificationCenter notificationCenter) {
        this.notificationCenter = notificationCenter;

        notificationCenter.addSyncObserver(this, "ScanBCSucceeded");
        this.notificationCenter.addSyncObserver(this, "EventReceiptScanUploaded");
		this.notificationCenter.addSyncObserver(this, "eventOnlineStoreClickSucceeded");
		this.notificationCenter.addSyncObserver(this, "eventOnlineOfferClickSucceeded");
    }
	
	public void registerDataSource(int widgetType, WidgetDataSource dataSource) {
		dataSources.put(widgetType, dataSource);
	}
	
	/**
	 * Sets are created on first use, and because they are HashSets, linking the same pair twice
	 * changes nothing.
	 */
	public final void linkWidgetToRequest(int widgetType, String requestString) {
		HashSet<Integer> widgetTypes = requestWidgetTypes.get(requestString);
		if(widgetTypes == null) {
			widgetTypes = new HashSet<Integer>();
			requestWidgetTypes.put(requestString, widgetTypes);
		}
		widgetTypes.add(widgetType);
		HashSet<String> reqStrings = widgetRequests.get(widgetType);
		if(reqStrings == null) {
			reqStrings = new HashSet<String>();
			widgetRequests.put(widgetType, reqStrings);
		}
		reqStrings.add(requestString);
	}

	/**
	 * Only location feed responses are converted to OfferDetails and saved; any other response
	 * type is ignored.
	 */
	public final void storeLocationFeedTiles(ApiResponse2 dataResponse) {
		if(dataResponse.data instanceof GetCPGLocationFeedResponse) {
			List<TileInfoV2> tiles = ((GetCPGLocationFeedResponse)dataResponse.data).tiles;
			List<OfferDetails> offerDetails = OfferDetailsTileExtensionsKt.toOfferDetails(tiles);
			SKApp.instance.screenGlobals.offerDetailsRepository.saveOffersToDatabaseInterop(offerDetails);
		}
	}

	/**
	 * Both feed types get category assignment and pruning of expired tiles for the response's
	 * source; other response types leave feedTiles null and nothing happens.
	 */
	public final void storeFeedTiles(ApiResponse2 dataResponse) {
		List<TileInfoV2> feedTiles = null;
		 if(dataResponse.data instanceof GetCPGLocationFeedResponse) {
			feedTiles = ((GetCPGLocationFeedResponse)dataResponse.data).tiles;
		}
		else if(dataResponse.data instanceof GetCPGCategoryFeedResponse) {
			feedTiles = ((GetCPGCategoryFeedResponse)dataResponse.data).tiles;
		}
		if(feedTiles != null) {
			SKApp.instance.screenGlobals.productCategoryMap.assignCategories(feedTiles);
			TileUtils.pruneExpiredForSource(dataResponse.source, feedTiles);
		}
	}
	
	/**
	 * Tiles are stored only for a successful response, but every response reaches handleResponse
	 * so the pending entry is cleared and the result cached.
	 */
	@Override
	public void onResponse(IAPIObject request, ApiResponse2 dataResponse) {
		if(dataResponse != null && dataResponse.success) {
			storeFeedTiles(dataResponse);
			storeLocationFeedTiles(dataResponse);
		}
		handleResponse(request, dataResponse);
	}

	@Override
	public void onFailure(IAPIObject request, ApiResponse2 dataResponse) {
	}

	public void handleResponse(IAPIObject request, ApiResponse2 dataResponse) {
		finishRequest(request, dataResponse, true);
	}

	/**
	 * The pending entry is removed before caching so a later sendRequest for the same key can
	 * fetch again. Listeners are notified only when notify is true and at least one widget type is
	 * linked to the key.
	 */
	public void finishRequest(IAPIObject request, ApiResponse2 dataResponse, boolean notify) {
		String requestString = requestKey(request);
		IAPIObject pendingRequest = pendingRequests.remove(requestString);
		// Cancel any pending Retrofit calls for this request
		if (pendingRequest != null) {
			RetrofitUtils.cancelCallsFor(pendingRequest);
		}
		responses.put(requestString, dataResponse);
		HashMap<String, Object> notificationParams = new HashMap<String, Object>();
		if(notify && requestWidgetTypes.get(requestString) != null) {
			notificationParams.put(PARAM_MODULE_REQUEST_WIDGET_TYPES, requestWidgetTypes.get(requestString));
			if(!dataResponse.success) {
				notificationCenter.postNotificationWithParams(EVENT_MODULE_REQUEST_FAILED, notificationParams);
			}
			else {
				notificationCenter.postNotificationWithParams(EVENT_MODULE_REQUEST_SUCCESS, notificationParams);
			}
		}
	}
	
	public void onTileResponse(TileInfoV2 ti, ApiResponse2 response) {
		handleTileResponse(ti, response, true);
	}
	
	/**
	 * Puts a tile response obtained elsewhere into the cache by rebuilding the request the tile
	 * would make, linking the tile's type to it and finishing it; with notify false the response
	 * is stored silently. A tile whose type yields no request is ignored.
	 */
	public void handleTileResponse(TileInfoV2 ti, ApiResponse2 response, boolean notify) {
		IAPIObject request = createRequestForTile(ti);
		if(request != null) {
			String requestString = requestKey(request);
			linkWidgetToRequest(ti.type, requestString);
			finishRequest(request, response, notify);
		}
	}


	public void reset() {
		clearAll();
	}

	public final void clearPendingRequests() {
		for(String request : pendingRequests.keySet()) {
			IAPIObject pendingRequest = pendingRequests.get(request);
			RetrofitUtils.cancelCallsFor(pendingRequest);
		}
		pendingRequests.clear();
	}

	/**
	 * Only a pending request is cancelled; any cached response for the key stays.
	 */
	public final void cancelRequest(IAPIObject request) {
		if(request == null)
			return;
		String requestString = requestKey(request);
		if (pendingRequests.containsKey(requestString)) {
			IAPIObject pendingRequest = pendingRequests.get(requestString);
			RetrofitUtils.cancelCallsFor(pendingRequest);
			pendingRequests.remove(requestString);
		}
	}

	public final IAPIObject createCategoryFeedRequest(String hierarchyid) {
		GetCPGCategoryFeedRequest request = new GetCPGCategoryFeedRequest();
		request.productHierarchyId = hierarchyid;
		return request;
	}
	
	/**
	 * A null chain or coordinates of exactly 0,0 are rejected with a log and a null result.
	 * Coordinates are replaced by the centre of their bucket, so nearby positions give the same
	 * values and can share one request key.
	 */
	public final IAPIObject createLocationRequest(String chainId, double longitude , double latitude) {
		if(chainId == null || (latitude == 0.0 && longitude == 0.0)) {
			Log.e(getClass().getSimpleName(), "Can't createCPGLocationRequest(" + chainId + "," + longitude + "," + latitude + ")");
			return null;			
		}

		GetCPGLocationFeedRequest request = new GetCPGLocationFeedRequest();
		request.locationId = null;
		request.chainId = chainId;
		double[] roundedCoords = GeoUtilities.getBucketCenter(latitude, longitude, 402.336);
		request.latitude = roundedCoords[0];
		request.longitude = roundedCoords[1];
		return request;
	}

	/**
	 * Same checks and bucketing as createLocationRequest, plus the header flag, which is part of
	 * the request and so can give a different key.
	 */
	public final IAPIObject createLocationRequestWithHeader(String chainId, double longitude, double latitude, boolean enableHeaderSklink) {
		if(chainId == null || (latitude == 0.0 && longitude == 0.0)) {
			Log.e(getClass().getSimpleName(), "Can't createCPGLocationRequest(" + chainId + "," + longitude + "," + latitude + "," + enableHeaderSklink + ")");
			return null;
		}

		GetCPGLocationFeedRequest request = new GetCPGLocationFeedRequest();
		request.locationId = null;
		request.chainId = chainId;
		double[] roundedCoords = GeoUtilities.getBucketCenter(latitude, longitude, 402.336);
		request.latitude = roundedCoords[0];
		request.longitude = roundedCoords[1];
		request.enableHeaderSklink = enableHeaderSklink;
		return request;
	}

	/**
	 * Only locationId is required; chainId may be null, and no coordinates are set.
	 */
	public final IAPIObject createLocationRequestById(String locationId, String chainId) {
		if(locationId == null) {
			Log.e(getClass().getSimpleName(), "Can't createCPGLocationRequest(" + locationId + "," + chainId + ")");
			return null;
		}

		GetCPGLocationFeedRequest request = new GetCPGLocationFeedRequest();
		request.locationId = locationId;
		request.chainId = chainId;
		return request;
	}

	public final IAPIObject createLocationRequestByIdWithHeader(String locationId, String chainId, boolean enableHeaderSklink) {
		if(locationId == null) {
			Log.e(getClass().getSimpleName(), "Can't createCPGLocationRequest(" + locationId + "," + chainId + "," + enableHeaderSklink + ")");
			return null;
		}

		GetCPGLocationFeedRequest request = new GetCPGLocationFeedRequest();
		request.locationId = locationId;
		request.chainId = chainId;
		request.enableHeaderSklink = enableHeaderSklink;
		return request;
	}

	/**
	 * Unlinking these widget types drops their cached responses when no other type shares them, so
	 * the next read fetches again.
	 */
	@Override
	public void onNotification(String name, HashMap<String, Object> notificationInfo) {
		switch(name) {
			case "EventReceiptScanUploaded":
				unregisterWidgetType(4001);
				break;
			case "eventOnlineOfferClickSucceeded":
				unregisterWidgetType(4005);
				unregisterWidgetType(4014);
				break;
		}
	}

	public final IAPIObject createOnlineOffersRequest(String chainId) {
		GetOnlineOffersRequest request = new GetOnlineOffersRequest();
		request.chainId = chainId;
		return request;
	}

	/**
	 * Extras are read by position. For 4001 their count and types choose the builder: two are
	 * locationId and chainId; three with a Boolean last add the header flag to those; three with a
	 * Double last are chainId, longitude, latitude; four add the header flag to the coordinates.
	 * Example: createRequest(4001, "c1", 144.9, -37.8) builds a coordinate request with longitude
	 * 144.9 and latitude -37.8. Other counts return null.
	 */
	public IAPIObject createRequest(int widgetType, Object... extras) {
		switch(widgetType) {
			case 4014:
			case 4005:
				return createOnlineOffersRequest((String) extras[0]);
			case 4006:
				return createCategoryFeedRequest((String)extras[0]);
			case 4001: {
				switch(extras.length) {
					case 2:
						return createLocationRequestById((String)extras[0], (String)extras[1]);
					case 3:
						if(extras[2] instanceof Boolean)
							return createLocationRequestByIdWithHeader((String)extras[0], (String)extras[1], (Boolean)extras[2]);
						else if (extras[2] instanceof Double)
							return createLocationRequest((String) extras[0], (Double) extras[1], (Double) extras[2]);
						break;
					case 4:
						return createLocationRequestWithHeader((String)extras[0], (Double)extras[1], (Double)extras[2], (Boolean)extras[3]);
				}
			}
			default:
				break;
		}
		return null;
	}

	/**
	 * A 4006 tile breaks out to the category feed request at the end. A 4001 tile prefers
	 * coordinates over a location id, reads the header flag from client data with false when
	 * absent, and reaches the same category feed request if neither pair is set.
	 */
	public IAPIObject createRequestForTile(TileInfoV2 tileInfo) {
		switch(tileInfo.type) {
			case 4014:
			case 4005:
				return createOnlineOffersRequest(tileInfo.chainId);
			case 4006:
				break;
			case 4001:
				boolean enableHeaderSklinks = tileInfo.clientData().get(ENABLE_SEE_ALL_LINK_CPGLOCATIONFEED_REQUEST) != null ?
						(Boolean) tileInfo.clientData().get(ENABLE_SEE_ALL_LINK_CPGLOCATIONFEED_REQUEST) : false;
				if(tileInfo.latitude != null && tileInfo.longitude != null)
					return createLocationRequestWithHeader(tileInfo.chainId, tileInfo.longitude, tileInfo.latitude, enableHeaderSklinks);
				if(tileInfo.locationId != null && tileInfo.chainId != null)
					return createLocationRequestByIdWithHeader(tileInfo.locationId, tileInfo.chainId, enableHeaderSklinks);
				break;
			default:
				return null;
		}
		return createCategoryFeedRequest(tileInfo.productHierarchyId);
	}
	
	/**
	 * Duplicate sends of an in-flight key are dropped; the result arrives through onResponse.
	 */
	public final void sendRequest(IAPIObject request) {
		String requestString = requestKey(request);
		if(pendingRequests.containsKey(requestString))
			return;

		pendingRequests.put(requestString, request);
		SKAPIRetrofit.fetch(request, this);
	}

	/**
	 * For each request linked to the type, a request used only by this type is cancelled and its
	 * cached response and link entry removed; a shared request just loses this type. Example:
	 * request R linked to {4005, 4014}; unregistering 4005 keeps R cached for 4014, and
	 * unregistering 4014 afterwards drops R.
	 */
	public void unregisterWidgetType(int widgetType) {
		HashSet<String> reqStrings = widgetRequests.remove(widgetType);
		if(reqStrings != null) {
			for (String reqString : reqStrings) {
				HashSet<Integer> widgetTypes = requestWidgetTypes.get(reqString);
				if (widgetTypes != null && widgetTypes.contains(widgetType)) {
					if (widgetTypes.size() == 1) {
						cancelRequest(pendingRequests.get(reqString));
						responses.remove(reqString);
						requestWidgetTypes.remove(reqString);
					}
					widgetTypes.remove(widgetType);
				}
			}
		}
		if(dataSources.containsKey(widgetType))
			dataSources.get(widgetType).flush();
	}

	/**
	 * Without a data source, a linked widget has the request rebuilt from the same extras and
	 * unlinked, which drops its cached response when no other type needs it, so the next
	 * getWidgetData fetches fresh data.
	 */
	public void updateWidget(int widgetType, Object... extras) {
		if(dataSources.containsKey(widgetType)) {
			dataSources.get(widgetType).updateWidget(widgetType, extras);
			return;
		}
		if(!widgetRequests.containsKey(widgetType))
			return;

		IAPIObject request = createRequest(widgetType, extras);
		removeRequestForWidget(widgetType, request);
	}

	/**
	 * Tile counterpart of updateWidget, rebuilding the request with createRequestForTile.
	 */
	public void updateTile(TileInfoV2 ti) {
		if(dataSources.containsKey(ti.widgetType)) {
			dataSources.get(ti.widgetType).updateTile(ti);
			return;
		}
		if(!widgetRequests.containsKey(ti.type))
			return;

		IAPIObject request = createRequestForTile(ti);
		removeRequestForWidget(ti.type, request);
	}

	/**
	 * Registered data sources stay in dataSources; each one is only reset.
	 */
	public void clearAll() {
		clearPendingRequests();
		responses.clear();
		requestWidgetTypes.clear();
		widgetRequests.clear();
		for(WidgetDataSource db : dataSources.values())
			db.reset();
	}
	
	/**
	 * Expects widgetRequests to hold an entry for widgetType, which updateWidget and updateTile
	 * check before calling. An emptied set is removed so containsKey reflects whether the widget
	 * still has links.
	 */
	public final void removeRequestForWidget(int widgetType, IAPIObject request) {
		if(request == null)
			return;
		
		String requestString = requestKey(request);
		HashSet<String> reqStrings = widgetRequests.get(widgetType);
		reqStrings.remove(requestString);
		if(reqStrings.isEmpty())
			widgetRequests.remove(widgetType);
		HashSet<Integer> widgetTypes = requestWidgetTypes.get(requestString);
		if(widgetTypes != null && widgetTypes.contains(widgetType)) {
			if(widgetTypes.size() == 1) {
				cancelRequest(pendingRequests.get(requestString));
				responses.remove(requestString);
				requestWidgetTypes.remove(requestString);
			}
			widgetTypes.remove(widgetType);
		}
	}
	
	/**
	 * Extras must not be empty; a TileInfoV2 first extra selects the tile request builder. Returns
	 * the cached ApiResponse2, or null while the first call's fetch is still pending.
	 */
	public Object getWidgetData(int widgetType, Object... extras) {
		IAPIObject request = null;
		if(extras[0] instanceof TileInfoV2)
			request = createRequestForTile((TileInfoV2)extras[0]);
		else
			request = createRequest(widgetType, extras);
		ApiResponse2 result = getResponseForRequest(widgetType, request);
		return result;
	}

	public Object getTileData(TileInfoV2 tileInfo) {
		return getWidgetData(tileInfo.type, tileInfo);
	}

	public WidgetDataSource getDataSource(int widgetType) {
		return dataSources.get(widgetType);
	}

	/**
	 * Unlike getWidgetData this neither links nor fetches.
	 */
	public int getWidgetState(int widgetType, Object... extras) {
		if(dataSources.containsKey(widgetType))
			return dataSources.get(widgetType).getState(widgetType, extras);

		IAPIObject request = createRequest(widgetType, extras);
		return getRequestState(request);
	}

	/**
	 * A null request, an unknown key and a key still pending all give STATE_IDLE.
	 */
	public final int getRequestState(IAPIObject request) {
		if(request != null) {
			String requestString = requestKey(request);
			if (responses.containsKey(requestString))
				return (responses.get(requestString).success ? STATE_SUCCESS : STATE_FAILED);
		}
		return STATE_IDLE;
	}

	public int getTileState(TileInfoV2 tileInfo) {
		if(dataSources.containsKey(tileInfo.type))
			return dataSources.get(tileInfo.type).getTileState(tileInfo);
		IAPIObject request = createRequestForTile(tileInfo);
		return getRequestState(request);
	}
	
	/**
	 * Two requests match when they have the same class and the same toString text, so cache
	 * sharing depends on what toString includes.
	 */
	public final String requestKey(IAPIObject request) {
		return request.getClass().getSimpleName() + "_" + request.toString();
	}
	
	/**
	 * The link is made even on a cache hit, so a later unregister of this widget type can release
	 * the response.
	 */
	public final ApiResponse2 getResponseForRequest(int widgetType, IAPIObject request) {
		if(request == null) {
			return null;
		}
		String requestString = requestKey(request);
		linkWidgetToRequest(widgetType, requestString);
		
		if(responses.containsKey(requestString)) {
			return responses.get(requestString);
		}
		else if(!pendingRequests.containsKey(requestString)) {
			sendRequest(request);
		}
		return null;
	}


}
