/*
 * Lists the deals and sale offers for one location in a two-column vertical staggered grid, using
 * the "location_id" and "chain_name" params. The screen acts as the feed adapter's callback. The
 * adapter asks getPageRequest for each page, passing the previous page key, and hands each result
 * to processResponse. processResponse turns the result into a PageResponse and may retitle the
 * screen with the chain name from the response. createScreen builds the adapter, so it must run
 * before onScreenDidShow and onDestroy, which both use it.
 */
package com.melmetro.app.deals;

import android.os.Bundle;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.melmetro.app.R;
import com.melmetro.app.application.ScreenGlobals;
import com.melmetro.app.feed.FeedRecyclerViewAdapter;
import com.melmetro.app.fetchers.api.IAPIObject;
import com.melmetro.app.fetchers.api.SKAPI;
import com.melmetro.app.screens.AppScreen;
import com.melmetro.app.tileViewHolderConfigurators.DealTileViewHolderConfigurator;
import com.melmetro.app.view.recyclerView.SKRecyclerView;
import com.melmetro.fetchers.DataResponse;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Map;
import com.melmetro.app.fetchers.api.skapi.EntityToken;
import com.melmetro.app.fetchers.api.skapi.TileInfoV2;

/**
 * Shows the deals and sale offers at a given location in a two-column grid.
 */
public class DealsAndSaleOffersForLocationScreen extends AppScreen implements FeedRecyclerViewAdapter.IFeedRecyclerViewAdapterCallback {
	
	/**
	 * Vertical padding given to type 20 tiles when processResponse turns them into type 16 tiles.
	 */
	private static final int HEADER_TILE_TOP_PADDING = 5;
	
	private static final int COLUMN_COUNT = 2;
	
	private String chainName;
	private String locationId;
	private ProgressBar screenLoadingSpinner;
	private SKRecyclerView recyclerView;
	private FeedRecyclerViewAdapter adapter;
	/**
	 * True from createScreen until the first successful page arrives; while it is true, each
	 * onScreenDidShow asks the adapter for another page.
	 */
	private boolean shouldRefresh;
	private TileInfoV2 initialTile;
	
	public void init(ScreenGlobals screenGlobals, Map<String, String> params) {
		locationId = params.get("location_id");
		chainName = params.get("chain_name");
		
		// The offer fields are read only when a non-empty cache key is given; otherwise
		// initialTile stays null.
		String cacheKey = params.get("offer_cache_key");
		if(cacheKey != null && cacheKey.length() > 0) {
			initialTile = new TileInfoV2();
			initialTile.token = new EntityToken();
			initialTile.token.cacheKey = cacheKey;
			initialTile.token.cacheVersion = params.get("offer_cache_version");
			initialTile.token.entityId = params.get("offer_id");
			initialTile.mainImageUrl = params.get("offer_preview_image_url");
		}
	}

	public View createScreen(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View mainView = inflater.inflate(R.layout.deal_and_sales_offers_for_location_screen, container, false);
		screenLoadingSpinner = (ProgressBar) mainView.findViewById(R.id.screen_loading_spinner);
		recyclerView = (SKRecyclerView) mainView.findViewById(R.id.recycler_view);
		
		setupForRecyclerView();
		
		setScreenTitle(chainName);
		
		shouldRefresh = true;
		return mainView;
	}
	
	@Override
	public void onScreenDidShow() {
		if(shouldRefresh) {
			adapter.fetchNextPage();
		}
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		adapter.destroy();
	}

	private void setupForRecyclerView() {
		recyclerView.setLayoutManager(new StaggeredGridLayoutManager(COLUMN_COUNT, StaggeredGridLayoutManager.VERTICAL));
		
		// Tile types this screen can render
		HashSet<Integer> supportedTileTypes = new HashSet<Integer>(Arrays.asList(27,
																				 31,
																				 13,
																				 16,
																				 1005,
																				 -1,
																				 -2));
		
		adapter = new FeedRecyclerViewAdapter(screenGlobals, this, this, recyclerView, supportedTileTypes, null);
		
		recyclerView.setAdapter(adapter);
		
		// The cast expects the adapter to hold a DealTileViewHolderConfigurator for type 13, which
		// is in the supported set above.
		DealTileViewHolderConfigurator dealTileViewHolderConfigurator = (DealTileViewHolderConfigurator) adapter.getViewHolderConfigurator(13);
		dealTileViewHolderConfigurator.setDisplayType(DealTileViewHolderConfigurator.DealTileDisplayType.NoChainLogo);
	}
	
	private void setScreenTitle(String chainName) {
		this.chainName = chainName;
		// A null chain name is passed to the title format as an empty string.
		setAppScreenTitle(getString(R.string.deals_and_sale_offers_for_location_screen_title, chainName == null ? "" : chainName));
	}

	/**
	 * Returns null when no location_id was given; otherwise the request carries the previous page
	 * key, and processResponse treats a null key as the first page.
	 */
	public IAPIObject getPageRequest(String pageKey) {
		SKAPI.GetDealsAndSaleOffersForLocationRequest request = null;
		
		if(locationId != null) {
			request = new SKAPI.GetDealsAndSaleOffersForLocationRequest();
			request.locationId = locationId;
			request.previousPageKey = pageKey;
		}
		
		return request;
	}

	public FeedRecyclerViewAdapter.PageResponse processResponse(IAPIObject requestRef, DataResponse dataResponse) {
		// The spinner is hidden on every outcome, success or failure.
		screenLoadingSpinner.setVisibility(View.GONE);
		
		FeedRecyclerViewAdapter.PageResponse pageResponse;
		
		pageResponse = new FeedRecyclerViewAdapter.PageResponse();
		
		if(dataResponse.success && dataResponse.responseData != null) {
			// Only a successful response stops refreshes on show; a failure leaves shouldRefresh
			// true so the next onScreenDidShow retries.
			shouldRefresh = false;
			
			SKAPI.GetDealsAndSaleOffersForLocationResponse response = (SKAPI.GetDealsAndSaleOffersForLocationResponse) dataResponse.responseData;
			pageResponse.status = FeedRecyclerViewAdapter.PageStatus.SUCCESS;
			pageResponse.pageKey = response.pageKey;
			
			// Set the chain name, if we get one
			if(response.chainName != null) {
				// The empty-page check sits inside this branch, so an empty first page gets the
				// NO_CONTENT status and message only when the response names a chain.
				setScreenTitle(response.chainName);
				
				// The cast relies on the request being the one built by getPageRequest.
				SKAPI.GetDealsAndSaleOffersForLocationRequest request = (SKAPI.GetDealsAndSaleOffersForLocationRequest) requestRef;
				// A null previous page key marks the first page; empty later pages stay SUCCESS.
				if(request.previousPageKey == null && response.tiles.isEmpty()) {
					pageResponse.status = FeedRecyclerViewAdapter.PageStatus.NO_CONTENT;
                    pageResponse.noContentMessage = getString(R.string.deals_and_sale_offers_for_location_screen_no_content_text, response.chainName);
				}
			}
			
			// Each index is offset by the adapter's current item count to give the position the
			// tile takes once appended. For example, with 10 items shown, a type 13 tile at index
			// 2 is ignored at position 12.
			for(int i=0; i<response.tiles.size(); i++) {
				if(response.tiles.get(i).type == 13) {
					// Deal tiles are skipped when drawing the dividers
					adapter.getItemDecoration().ignorePosition(adapter.getItemCount() + i);
				}
				
				// The change is made in place on the response's own tile objects, before they
				// reach the adapter.
				if(response.tiles.get(i).type == 20) {
					// Show type 20 tiles as type 16 with the header top padding
					response.tiles.get(i).type = 16;
					response.tiles.get(i).verticalPadding = HEADER_TILE_TOP_PADDING;
				}
			}
			
			pageResponse.tiles = response.tiles;
		} else {
			// A failed or data-less response asks the adapter for its reload state, and no tiles
			// are set.
			pageResponse.status = FeedRecyclerViewAdapter.PageStatus.FAIL_RELOAD;
		}
		
		return pageResponse;
	}

}
