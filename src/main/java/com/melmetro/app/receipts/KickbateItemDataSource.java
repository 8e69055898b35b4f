/*
 * Pages through selectable receipt-scan items for one location and turns each response into an
 * ordered list of tiles, filtered by the caller's supported tile types. getPageRequest builds the
 * request for a page key and needs a location, set either in the constructor or through
 * setLocation. processResponse builds the tiles and hands them, with submission and chain extras,
 * to the page-completed callback instead of returning them in the page response. The supported set
 * is fixed at construction and also decides which product tile type is built and whether the
 * suffix is set.
 */
package com.melmetro.app.receipts;

import android.text.TextUtils;

import com.melmetro.app.feed.FeedRecyclerViewAdapter.IFeedRecyclerViewAdapterCallback;
import com.melmetro.app.feed.FeedRecyclerViewAdapter.PageResponse;
import com.melmetro.app.feed.FeedRecyclerViewAdapter.PageStatus;
import com.melmetro.app.fetchers.api.IAPIObject;
import com.melmetro.app.fetchers.api.skapi.GetSelectableReceiptScanItemsRequest;
import com.melmetro.app.fetchers.api.skapi.GetSelectableReceiptScanItemsResponse;
import com.melmetro.app.fetchers.api.skapi.ListItemWrapper;
import com.melmetro.app.fetchers.api.skapi.TileInfoV2;
import com.melmetro.app.util.StringUtils;
import com.melmetro.fetchers.DataResponse;
import com.melmetro.logging.dev.Area;
import com.melmetro.logging.dev.Logger;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;

public class KickbateItemDataSource implements IFeedRecyclerViewAdapterCallback {
	private final static String RECEIPT_TILE_SUFFIX = "_K4R";
	private static final int TILE_TYPE_HEADER = 1;
	private static final int TILE_TYPE_KICKBATE = 2;
	
	/**
	 * Copied from the constructor argument, so later changes to the caller's collection have no
	 * effect.
	 */
	private final HashSet<Integer> supportedTileTypes;
	private DataSourcePageCompletedCallback callback;

	private String location;
	/**
	 * Set only when a product tile is built with type 44 and never cleared, so it stays null until
	 * then.
	 */
	private String suffix;
	/**
	 * This constructor allows the caller to define what tile types are supported
	 * and allowed
	 */
	public KickbateItemDataSource(DataSourcePageCompletedCallback c,
			String locationId, Collection<Integer> supportedTiles) {
		callback = c;
		supportedTileTypes = new HashSet<Integer>(supportedTiles);

		// An empty or null id is ignored, which leaves location unset until setLocation is called.
		if (!TextUtils.isEmpty(locationId)) {
			location = locationId;
		}
	}

	/**
	 * Call this method to set location Id If using location Id set in
	 * constructor, need not call this method.
	 *
	 * @param locationId In case locationId was not set in constructor, using
	 *        this method, the locationId of the store where this is to be used
	 *        can be set.
	 */
	public void setLocation(String locationId) {
		location = locationId;
	}
	
	public String getLocation () {
		return location;
	}

	@Override
	public PageResponse processResponse(IAPIObject requestObject,
			DataResponse genericResonse) {
		GetSelectableReceiptScanItemsResponse responseData = null;
		HashMap<String, Object> extras = new HashMap<String, Object>();
		if (genericResonse.responseData != null
				&& genericResonse.responseData instanceof GetSelectableReceiptScanItemsResponse) {
			responseData = (GetSelectableReceiptScanItemsResponse) genericResonse.responseData;
		}

		PageResponse result = new PageResponse();
		if (genericResonse.success && responseData != null) {
			// Tiles are added in a fixed order: the -34 tile, then the -36 tile, then the response
			// items in their order, then the -37 tile.
			ArrayList<TileInfoV2> storeTiles = new ArrayList<TileInfoV2>();
			// header tile
			if (supportedTileTypes.contains(-34)) {
				TileInfoV2 headerTileInfo = new TileInfoV2();
				headerTileInfo.type = -34;
				headerTileInfo.chainName = responseData.chainName;
				storeTiles.add(headerTileInfo);
			}
			// "what you can earn" rules tile
			if(supportedTileTypes.contains(-36)) {
				TileInfoV2 whatYouCanEarnTileInfo = new TileInfoV2();
				whatYouCanEarnTileInfo.type = -36;
				whatYouCanEarnTileInfo.clientData().put("RULES", responseData.receiptRules);
				whatYouCanEarnTileInfo.chainImageUrl = responseData.chainLogoImageUrl;
				whatYouCanEarnTileInfo.footerText = responseData.restrictionsText;
				storeTiles.add(whatYouCanEarnTileInfo);
			}
			
			if (responseData.maxNumWeeklySubmissions != null) {
				extras.put("MAX_WEEKLY_SUBMISSIONS",
						responseData.maxNumWeeklySubmissions);
			}

			if (responseData.maxNumWeeklySubmissions != null) {
				extras.put("SUBMISSIONS_THIS_WEEK",
						responseData.numSubmissionsThisWeek);
			}
			extras.put("CHAIN_ID", responseData.chainId);
			result.status = PageStatus.SUCCESS;
			for (ListItemWrapper tile : responseData.receiptScanItems) {

				switch (tile.type) {
				case TILE_TYPE_HEADER:
					// Header items from the response keep their own tile and are added only if
					// that tile's type is supported.
					if (supportedTileTypes.contains(tile.tile.type)) {
						storeTiles.add(tile.tile);
					}
					break;
				case TILE_TYPE_KICKBATE:
					TileInfoV2 productScanTile = new TileInfoV2();
					// Type 50 wins when both are supported. If neither is supported, the type is
					// left as constructed, but the tile is still added.
					if (supportedTileTypes
							.contains(50)) {
						productScanTile.type = 50;
					} else if (supportedTileTypes
							.contains(44)) {
						productScanTile.type = 44;
						suffix = RECEIPT_TILE_SUFFIX;
					}
					productScanTile.title = tile.productScanInfo.title;
					productScanTile.subtitle = tile.productScanInfo.subtitle;
					productScanTile.mainImageUrl = tile.productScanInfo.smallImageUrl;
					productScanTile.receiptScanKicks = tile.productScanInfo.receiptScanKicks;
					productScanTile.productFamilyId = tile.productScanInfo.productFamilyId;
					productScanTile.receiptScanCompleted = tile.productScanInfo.receiptScanCompleted;
					if(tile.productScanInfo.expirationTimestamp != null) {
						// The timestamp is compared against milliseconds. An expirationTimestamp
						// equal to the current time already counts as expired, because the test is
						// >=.
						productScanTile.isExpired = System.currentTimeMillis() >= tile.productScanInfo.expirationTimestamp; 
					} else {
						Logger.getInstance().e(Area.COMM.getValue(), "No expiration info available for %s", tile.productScanInfo.productFamilyId);
						productScanTile.isExpired = false;
					}
					storeTiles.add(productScanTile);
					break;
				default:
					// An unknown item type aborts the whole page, so the callback gets no tiles
					// for it.
					throw new IndexOutOfBoundsException(String.format(
							"TileType  %d invalid.", tile.type));
				}

			}
			// terms and conditions tile
			if(supportedTileTypes.contains(-37)) {
				TileInfoV2 termsAndConditionTileInfo = new TileInfoV2();
				termsAndConditionTileInfo.type = -37;
				if (responseData.learnMoreWebview != null) {
					termsAndConditionTileInfo.clientData().put("LEARN_MORE", responseData.learnMoreWebview.url);
				}

				storeTiles.add(termsAndConditionTileInfo);
			}

			// Without a callback the built tiles are discarded, because result.tiles is left null.
			if (null != callback) {
				callback.pageLoaded(storeTiles, extras);
			}
			result.tiles = null;
			result.pageKey = responseData.pageKey;
		} else {
			// Reached when the request failed or the payload is not the expected response type.
			result.status = PageStatus.FAIL_RELOAD;
		}
		return result;
	}

	@Override
	public IAPIObject getPageRequest(String pageKey) {
		// A location set through setLocation can still be empty, and then this method throws.
		if (!StringUtils.isEmpty(location)) {
			GetSelectableReceiptScanItemsRequest pageRequest = new GetSelectableReceiptScanItemsRequest();
			pageRequest.locationId = location;
			pageRequest.previousPageKey = pageKey;
			return pageRequest;
		} else {
			throw new IllegalStateException(
					"locationId not set or is empty. KickbateItemDataSource requires a location_id.");
		}
	}
	
	public String getSuffix () {
		return suffix;
	}

}
