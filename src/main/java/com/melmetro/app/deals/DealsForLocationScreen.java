/*
 * Shows the deal tiles for one location in a single-column list, using the "location_id" param for
 * the data and the "title" param for the heading. As the feed adapter's callback, the screen
 * builds a DealsListV2Request for each page from the previous page key. It then maps each response
 * to a PageResponse holding the returned deal tiles, or to a reload state with an alert on
 * failure. createScreen builds the adapter, so it must run before onScreenDidShow or onDestroy.
 */
package com.melmetro.app.deals;

import android.os.Bundle;
import androidx.recyclerview.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.melmetro.app.R;
import com.melmetro.app.application.AlertViewFactory;
import com.melmetro.app.application.ScreenGlobals;
import com.melmetro.app.feed.FeedRecyclerViewAdapter;
import com.melmetro.app.fetchers.api.IAPIObject;
import com.melmetro.app.fetchers.api.SKAPI;
import com.melmetro.app.screens.AppScreen;
import com.melmetro.app.tileViewHolderConfigurators.DealTileViewHolderConfigurator;
import com.melmetro.app.view.recyclerView.SKRecyclerView;
import com.melmetro.fetchers.ClientError;
import com.melmetro.fetchers.DataResponse;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Map;

public class DealsForLocationScreen extends AppScreen implements FeedRecyclerViewAdapter.IFeedRecyclerViewAdapterCallback {
	
	private AlertViewFactory alertViewFactory;
	private String locationId;
	private String title;
	private ProgressBar screenLoadingSpinner;
	private FeedRecyclerViewAdapter adapter;
	private SKRecyclerView recyclerView;
	
	public void init(ScreenGlobals screenGlobals, Map<String, String> params) {
		// The alert factory is kept for the failure alerts shown in processResponse.
		alertViewFactory = screenGlobals.alertFactory;
		
		locationId = params.get("location_id");
		
		title = params.get("title");
	}

	public View createScreen(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		setAppScreenTitle(title);
		
		View mainView = inflater.inflate(R.layout.deals_for_location_screen, container, false);
		screenLoadingSpinner = (ProgressBar) mainView.findViewById(R.id.screen_loading_spinner);
		recyclerView = (SKRecyclerView) mainView.findViewById(R.id.recycler_view);
		
		setupForRecyclerView();
		
		return mainView;
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		adapter.destroy();
	}
	
	@Override
	public void onScreenDidShow() {
		// A page is fetched only while the adapter holds no items, so showing the screen again
		// after content has loaded does not reload it.
		if(adapter.getItemCount() == 0) {
			adapter.fetchNextPage();
		}
	}

	private void setupForRecyclerView() {
		recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
		
		HashSet<Integer> supportedTileTypes = new HashSet<Integer>(Arrays.asList(13,
																				 1005,
																				 -1,
																				 -2));
		
		adapter = new FeedRecyclerViewAdapter(screenGlobals, this, this, recyclerView, supportedTileTypes, null);
		
		// The default item decoration is removed before the adapter is attached, so the list is
		// laid out without it.
		adapter.removeDefaultItemDecoration();
		
		recyclerView.setAdapter(adapter);
		
		// The cast expects the adapter's configurator for type 13 to be a
		// DealTileViewHolderConfigurator.
		DealTileViewHolderConfigurator dealTileViewHolderConfigurator = (DealTileViewHolderConfigurator) adapter.getViewHolderConfigurator(13);
		dealTileViewHolderConfigurator.setDisplayType(DealTileViewHolderConfigurator.DealTileDisplayType.NoChainLogo);
	}

	public IAPIObject getPageRequest(String pageKey) {
		// A request is built even when locationId is null, and pageKey is passed through
		// unchanged, null included.
		SKAPI.DealsListV2Request apiRequest = new SKAPI.DealsListV2Request();
		apiRequest.locationId = locationId;
		apiRequest.previousPageKey = pageKey;
		return apiRequest;
	}

	public FeedRecyclerViewAdapter.PageResponse processResponse(IAPIObject request, DataResponse dataResponse) {
		// Hidden on every response, success or failure.
		screenLoadingSpinner.setVisibility(View.GONE);
		
		FeedRecyclerViewAdapter.PageResponse pageResponse = new FeedRecyclerViewAdapter.PageResponse();
		
		if(dataResponse.success && dataResponse.responseData != null) {
			SKAPI.DealsListV2Response response = (SKAPI.DealsListV2Response) dataResponse.responseData;
			pageResponse.status = FeedRecyclerViewAdapter.PageStatus.SUCCESS;
			pageResponse.pageKey = response.pageKey;
			// Empty tile lists are still returned as SUCCESS; this screen sets no NO_CONTENT
			// status or message.
			pageResponse.tiles = response.dealTiles;
		} else {
			pageResponse.status = FeedRecyclerViewAdapter.PageStatus.FAIL_RELOAD;
			ClientError clientError = dataResponse.clientError;
			// A generic alert is shown for any failure except a client error whose code is 2; a
			// missing client error also shows the alert.
			if (clientError == null || clientError.code != 2) {
				alertViewFactory.showCustomAlert(getString(R.string.common_alert_generic));
			}
		}
		
		return pageResponse;
	}

}
