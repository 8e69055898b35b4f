/*
 * Shows a two-column grid of trending offers for one location, loaded page by page through
 * FeedRecyclerViewAdapter. init reads the location id, an optional offer preview and a chain name
 * from the screen parameters. createScreen builds the adapter with this screen as its callback and
 * sets a first title from that chain name, but the first page is requested only once the screen is
 * shown. The adapter then calls getPageRequest for each location request and processResponse to
 * turn each reply into a PageResponse, retitling the screen and turning an empty first page into a
 * no-content state when the reply names a chain. onDestroy releases the adapter, so createScreen
 * must have run first.
 */
package com.melmetro.app.offers;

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
import com.melmetro.app.view.recyclerView.SKRecyclerView;
import com.melmetro.fetchers.DataResponse;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Map;
import com.melmetro.app.fetchers.api.skapi.EntityToken;
import com.melmetro.app.fetchers.api.skapi.TileInfoV2;

public class TrendingOffersForLocationScreen extends AppScreen
implements FeedRecyclerViewAdapter.IFeedRecyclerViewAdapterCallback {
private ProgressBar screenLoadingSpinner;
private FeedRecyclerViewAdapter adapter;
private SKRecyclerView recyclerView;
private TileInfoV2 initialTile;
private String locationId;
private static final int COLUMN_COUNT = 2;
/**
 * Guards onScreenDidShow so the fetch starts on the first show only; later shows leave further
 * paging to the adapter.
 */
private boolean initiatedFetch = false;
private String chainName;

// ********************************************************************************************************
// screen lifecycle
// ********************************************************************************************************

@Override
public void init(ScreenGlobals screenGlobals, Map<String, String> params) {
    locationId = params.get("location_id");
    
    String offerCacheKey = params.get("offer_cache_key");
    if (offerCacheKey != null && offerCacheKey.length() > 0) {
        initialTile = new TileInfoV2();
        initialTile.token = new EntityToken();
        initialTile.token.cacheKey = offerCacheKey;
        initialTile.token.cacheVersion = params.get("offer_cache_version");
        initialTile.token.entityId = params.get("offer_id");
        initialTile.mainImageUrl = params.get("offer_preview_image_url");
    }

    // The chain name from the parameters gives the title before any reply arrives; a reply
    // carrying a chain name replaces it.
    chainName = params.get("chain_name");
}

@Override
public View createScreen(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View mainView = inflater.inflate(R.layout.trending_offers_for_location_screen, container, false);
    screenLoadingSpinner = (ProgressBar) mainView
            .findViewById(R.id.screen_loading_spinner);
    recyclerView = (SKRecyclerView) mainView.findViewById(R.id.recycler_view);
    setupForRecyclerView();
    setScreenTitle(chainName);
    
    return mainView;
}

// The first page is fetched once, when the screen is first shown
@Override
protected void onScreenDidShow() {
    if (!initiatedFetch) {
        adapter.fetchNextPage();
        initiatedFetch = true;
    }
}

@Override
public void onDestroy() {
    super.onDestroy();
    adapter.destroy();
}

private void setupForRecyclerView() {
    recyclerView.setLayoutManager(new StaggeredGridLayoutManager(COLUMN_COUNT, StaggeredGridLayoutManager.VERTICAL));
    HashSet<Integer> supportedTileTypes = new HashSet<>(
            Arrays.asList(
                    27,
                    31,
                    1005,
                    -1,
                    -2));
    // Unlike the saved-items screen, no page is fetched while the screen is being created;
    // onScreenDidShow starts it.
    adapter = new FeedRecyclerViewAdapter(screenGlobals, this, this, recyclerView, supportedTileTypes, null);

    recyclerView.setAdapter(adapter);
}

private void setScreenTitle(String chainName) {
    // A null name becomes an empty string so the format argument is still filled; a null name
    // yields the title text with nothing in the name slot.
    chainName = (chainName == null) ? "" : chainName;
    setAppScreenTitle(getString(R.string.trending_offers_for_chain_screen_title, chainName));
}

// ********************************************************************************************************
// IFeedRecyclerViewAdapterCallback
// ********************************************************************************************************

@Override
public IAPIObject getPageRequest(String pageKey) {
    SKAPI.GetTrendingOffersForLocationRequest request = null;
    
    // With no location id, no request is built and null goes back to the adapter.
    if (locationId != null) {
        request = new SKAPI.GetTrendingOffersForLocationRequest();
        request.locationId = locationId;
        request.previousPageKey = pageKey;
    }
    
    return request;
}

@Override
public FeedRecyclerViewAdapter.PageResponse processResponse(IAPIObject request, DataResponse response) {
    screenLoadingSpinner.setVisibility(View.GONE);
    FeedRecyclerViewAdapter.PageResponse pageResponse = new FeedRecyclerViewAdapter.PageResponse();
    // Any successful reply with data counts as SUCCESS; a missing chain name skips both the
    // retitle and the no-content check.
    if (response.success && response.responseData != null) {
        final SKAPI.GetTrendingOffersForLocationResponse resp = (SKAPI.GetTrendingOffersForLocationResponse) response.responseData;
        pageResponse.status = FeedRecyclerViewAdapter.PageStatus.SUCCESS;
        pageResponse.pageKey = resp.pageKey;
        
        if (resp.chainName != null) {
            setScreenTitle(resp.chainName);
            SKAPI.GetTrendingOffersForLocationRequest trendingRequest = (SKAPI.GetTrendingOffersForLocationRequest)request;
            // A null previousPageKey marks the first page. For example, a first request whose
            // reply names a chain and has zero tiles gives NO_CONTENT with a message naming that
            // chain; the same empty reply on a later page, or with no chain name, stays SUCCESS.
            if (trendingRequest.previousPageKey == null && resp.trendingOfferTiles.isEmpty()) {
                pageResponse.status = FeedRecyclerViewAdapter.PageStatus.NO_CONTENT;
                pageResponse.noContentMessage = getString(R.string.trending_offers_for_chain_screen_no_content_text, resp.chainName);
            }
        }
        // Tiles are set in every successful case, the no-content one included.
        pageResponse.tiles = resp.trendingOfferTiles;
    } else {
        pageResponse.status = FeedRecyclerViewAdapter.PageStatus.FAIL_RELOAD;
    }
    return pageResponse;
}
}
