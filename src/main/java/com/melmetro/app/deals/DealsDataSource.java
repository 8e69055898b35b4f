/*
 * Keeps an in-memory cache of deal tiles, deal chains and per-location deal lists, and builds the
 * deal save and unsave requests for its UserSavedStateDataSource superclass. Deals are stored once
 * by id in dealIdToDeal. dealDetailsMap holds only ordered id lists, keyed by two ids joined with
 * an underscore, so getDealDetails rebuilds each list from the shared deal map. lastUpdateTime
 * drives isDataStale with a 15 minute window. clearCache, also run when the user account id
 * changes, resets every cache and the timestamp.
 */
package com.melmetro.app.deals;

import com.melmetro.app.application.UserSavedStateDataSource;
import com.melmetro.app.fetchers.api.APIManager;
import com.melmetro.app.fetchers.api.IAPICallback;
import com.melmetro.app.fetchers.api.IAPIObject;
import com.melmetro.app.fetchers.api.SKAPI;
import com.melmetro.app.util.INotificationObserver;
import com.melmetro.app.util.NotificationCenter;

import java.util.ArrayList;
import java.util.HashMap;
import com.melmetro.app.fetchers.api.skapi.TileInfoV2;

public class DealsDataSource extends UserSavedStateDataSource implements INotificationObserver, IAPICallback {
	
	public static final String DEAL_SAVE_REQUEST_COMPLETED_EVENT = "dealSaveRequestCompleted";
	public static final String DEAL_SAVE_STATE_UPDATED = "DEAL_SAVE_STATE_UPDATED";
	
	// 15 minutes
	private static final int refreshIntervalMs = 15 * 60 * 1000;
	
	/**
	 * Zero means never updated, which makes isDataStale return true.
	 */
	private long lastUpdateTime = 0;
	private ArrayList<TileInfoV2> dealTiles;
	private ArrayList<SKAPI.DealChain> chains;
	private HashMap<String, ArrayList<String>> dealDetailsMap;
	private HashMap<String, SKAPI.Deal> dealIdToDeal;

	public DealsDataSource(NotificationCenter notificationCenter, APIManager apiManager) {
		super(apiManager, notificationCenter);
		
		dealTiles = new ArrayList<TileInfoV2>();
		chains = new ArrayList<SKAPI.DealChain>();
		dealDetailsMap = new HashMap<String, ArrayList<String>>();
		dealIdToDeal = new HashMap<String, SKAPI.Deal>();
	}

	// Data cache management methods
	public void clearCache() {
		super.clear();
		lastUpdateTime = 0;
		dealTiles.clear();
		chains.clear();
		dealDetailsMap.clear();
		dealIdToDeal.clear();
	}
	
	/**
	 * Records a failed load as an update, so isDataStale stays false for the next 15 minutes and a
	 * retry waits that long.
	 */
	public void setLastUpdateTimeDueToFailure() {
		lastUpdateTime = System.currentTimeMillis();
	}
	
	public void addDealTiles(ArrayList<TileInfoV2> tiles) {
		// Each added batch restarts the staleness window; tiles are appended, not replaced.
		lastUpdateTime = System.currentTimeMillis();
		dealTiles.addAll(tiles);
	}
	
	public void addDealChains(ArrayList<SKAPI.DealChain> theChains) {
		// A null list empties the current chains; otherwise the given list itself becomes the
		// stored one, with no copy.
		if(theChains == null) {
			chains.clear();
		} else {
			chains = theChains;
		}
	}

	public void addDealDetails(String dealId, String locationId, ArrayList<SKAPI.Deal> dealsAtLocation) {
		String key = getKey(dealId, locationId);
		
		// The first list stored for a key wins and later calls with the same pair are ignored; a
		// deal already stored under its id keeps the first object seen.
		if(!dealDetailsMap.containsKey(key)) {
			ArrayList<String> dealIds = new ArrayList<String>();
			for(SKAPI.Deal deal : dealsAtLocation) {
				dealIds.add(deal.dealId);
				if(!dealIdToDeal.containsKey(deal.dealId)) {
					dealIdToDeal.put(deal.dealId, deal);
				}
			}
			dealDetailsMap.put(key, dealIds);
		}
	}

	public boolean isDataStale() {
		long currentTime = System.currentTimeMillis();
		// For example, after an update at time T, a check at T + 899999 ms is fresh and one at T +
		// 900000 ms is stale.
		return (currentTime - lastUpdateTime) >= refreshIntervalMs;
	}

	// Data getter methods
	public ArrayList<TileInfoV2> getDealTiles() {
		// Returns the internal list, so callers see and can change the cached tiles.
		return dealTiles;
	}
	
	public ArrayList<SKAPI.DealChain> getChains() {
		return chains;
	}
	
	public ArrayList<SKAPI.Deal> getDealDetails(String chainId, String chainLocationId) {
		// Null means either id was null or no list was stored for that pair; a stored empty list
		// gives an empty result.
		ArrayList<SKAPI.Deal> retVal = null;
		if(chainId != null && chainLocationId != null) {
			String key = getKey(chainId, chainLocationId);
			ArrayList<String> dealIds = dealDetailsMap.get(key);
			if(dealIds != null) {
				retVal = new ArrayList<SKAPI.Deal>();
				for(String dealId : dealIds) {
					retVal.add(dealIdToDeal.get(dealId));
				}
			}
		}
		return retVal;
	}
	
	public SKAPI.Deal getDeal(String dealId) {
		return dealIdToDeal.get(dealId);
	}

	private String getKey(String dealId, String locationId) {
		// For example, "12" and "7" give "12_7".
		return dealId + "_" + locationId;
	}

	@Override
	protected IAPIObject createSaveOrUnsaveRequest(String itemId, boolean save) {
		SKAPI.UpdateDealSaveStateRequest saveDealRequest = new SKAPI.UpdateDealSaveStateRequest();
		saveDealRequest.dealId = itemId;
		saveDealRequest.isSaved = save;
		return saveDealRequest;
	}

	@Override
	protected boolean isSaveOrUnsaveRequest(IAPIObject request) {
		return request instanceof SKAPI.UpdateDealSaveStateRequest;
	}

	@Override
	protected String getRequestItemId(IAPIObject request) {
		return ((SKAPI.UpdateDealSaveStateRequest) request).dealId;
	}

	@Override
	protected boolean isRequestSaving(IAPIObject request) {
		return ((SKAPI.UpdateDealSaveStateRequest) request).isSaved;
	}

	@Override
	protected String getSaveUpdatedNotificationEvent() {
		return DEAL_SAVE_STATE_UPDATED;
	}

	@Override
	protected String getSaveRequestCompletedNotificationEvent() {
		return DEAL_SAVE_REQUEST_COMPLETED_EVENT;
	}

	@Override
	public void onNotification(String event, HashMap<String, Object> extras) {
		// Superclass handling runs first; an account change then drops all cached deal data and
		// the update time.
		super.onNotification(event, extras);
		
		if(event.equals("UserAccountIdChangedEvent")) {
			clearCache();
		}
	}

}
