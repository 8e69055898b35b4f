/*
 * Shows a two-column grid of the items a user saved for one chain, loading them page by page
 * through FeedRecyclerViewAdapter. init reads the chain id, the target user id and an optional
 * offer preview from the screen parameters. createScreen inflates the layout, builds the adapter
 * with this screen as its callback, and asks for the first page at once. The adapter then calls
 * getPageRequest to build each saved-items request and processResponse to turn each reply into a
 * PageResponse, which also updates the title and, after the first successful reply only, the
 * empty-state text. onDestroy releases the adapter, so createScreen must have run first.
 */
package com.melmetro.app.offers;

import android.os.Bundle;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.melmetro.app.R;
import com.melmetro.app.application.ScreenGlobals;
import com.melmetro.app.feed.FeedRecyclerViewAdapter;
import com.melmetro.app.fetchers.api.IAPIObject;
import com.melmetro.app.fetchers.api.SKAPI;
import com.melmetro.app.location.NearbyLocationsDataSource;
import com.melmetro.app.screens.AppScreen;
import com.melmetro.app.view.recyclerView.SKRecyclerView;
import com.melmetro.fetchers.DataResponse;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Map;
import com.melmetro.app.fetchers.api.skapi.BasicLocationInfoV2;
import com.melmetro.app.fetchers.api.skapi.EntityToken;
import com.melmetro.app.fetchers.api.skapi.TileInfoV2;

public class SavedOffersForChainScreen extends AppScreen implements FeedRecyclerViewAdapter.IFeedRecyclerViewAdapterCallback {
    private static final int COLUMN_COUNT = 2;
    
    private ProgressBar screenLoadingSpinner;
    private TextView noItemsText;
    private FeedRecyclerViewAdapter adapter;
    private SKRecyclerView recyclerView;
    private TileInfoV2 initialTile;
    private String chainId;
    private NearbyLocationsDataSource nearbyLocationsDataSource;
    /**
     * Set by the first successful page reply, so the empty-state text is decided once, from the
     * first page only; later pages never show or hide it.
     */
    private boolean firstResponseReceived;
    private String targetUserId;
    
    // ********************************************************************************************************
    // screen lifecycle
    // ********************************************************************************************************
    
	@Override
	public void init(ScreenGlobals screenGlobals, Map<String, String> params) {
	    nearbyLocationsDataSource = screenGlobals.nearbyLocationsDataSource;
		chainId = params.get("chain_id");
		targetUserId = params.get("target_user_id");
		
        // The offer preview tile is built only when a non-empty cache key is passed; the version,
        // id and image url are copied as given and may be null.
        String offerCacheKey = params.get("offer_cache_key");
        if (offerCacheKey != null && offerCacheKey.length() > 0) {
            initialTile = new TileInfoV2();
            initialTile.token = new EntityToken();
            initialTile.token.cacheKey = offerCacheKey;
            initialTile.token.cacheVersion = params.get("offer_cache_version");
            initialTile.token.entityId = params.get("offer_id");
            initialTile.mainImageUrl = params.get("offer_preview_image_url");
        }
	}

	@Override
	public View createScreen(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View mainView = inflater.inflate(R.layout.saved_offers_for_chain_screen, container, false);
        screenLoadingSpinner = (ProgressBar) mainView
                .findViewById(R.id.screen_loading_spinner);
        noItemsText = (TextView) mainView.findViewById(R.id.no_items_text);
        recyclerView = (SKRecyclerView) mainView.findViewById(R.id.recycler_view);
        setupForRecyclerView();
		
		return mainView;
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		adapter.destroy();
	}
	
    private void setupForRecyclerView() {
        // Two vertical staggered columns, so tiles of different heights pack into the grid.
        recyclerView.setLayoutManager(new StaggeredGridLayoutManager(COLUMN_COUNT, StaggeredGridLayoutManager.VERTICAL));
        HashSet<Integer> supportedTileTypes = new HashSet<>(
                Arrays.asList(
                                27,
                                31,
                                1005,
                                -1,
                                -2));
        // This screen is passed to the adapter twice, and the first page is requested right after
        // the adapter is attached, while the screen is still being created.
        adapter = new FeedRecyclerViewAdapter(screenGlobals, this, this, recyclerView, supportedTileTypes, null);
        recyclerView.setAdapter(adapter);
        adapter.fetchNextPage();
    }
	
    /**
     * Picks the title in order: the name from the reply, then the cached location info for
     * chainId, then the default title when there is no chain id. If chainId is set but the lookup
     * returns null, the title is left as it was.
     */
    private void setScreenTitle(String chainName) {
	    if (chainName != null) {
	        setAppScreenTitle(getString(R.string.saved_offers_for_chain_screen_title, chainName));
	    } else if (chainId != null) {
	        BasicLocationInfoV2 basicLocationInfo = nearbyLocationsDataSource.getBasicLocationInfo(chainId, null);
	        if (basicLocationInfo != null) {
	            setAppScreenTitle(getString(R.string.saved_offers_for_chain_screen_title,
	                    basicLocationInfo.name));
	        }
	    } else {
	        setAppScreenTitle(R.string.saved_offers_for_chain_screen_default_title);
	    }
    }
    
    /**
     * chainNameToSet stays empty when neither the reply nor the location lookup gives a name, and
     * that empty value selects the generic no-likes message instead of the one naming the chain.
     */
    private void setNoItemsText(String chainName) {
        String chainNameToSet = "";
        if (chainName != null) {
            chainNameToSet = chainName;
        } else if (chainId != null) {
            BasicLocationInfoV2 basicLocationInfo = nearbyLocationsDataSource.getBasicLocationInfo(chainId, null);
            if (basicLocationInfo != null) {
                chainNameToSet = basicLocationInfo.name;
            }
        }

        if (chainNameToSet.isEmpty()) {
            noItemsText.setText(getString(R.string.saved_offers_for_chain_screen_error_no_likes_here));
        } else {
            noItemsText.setText(getString(R.string.saved_offers_for_chain_screen_error_no_likes_at_chain, chainNameToSet));
        }
    }
    
    // ********************************************************************************************************
    // IFeedRecyclerViewAdapterCallback
    // ********************************************************************************************************
    
    @Override
    public IAPIObject getPageRequest(String pageKey) {
        // Without a chain id no request is built and null is returned to the adapter; the page key
        // from the adapter is forwarded as previousPageKey.
        SKAPI.GetSavedItemsRequest request = null;
        
        if (chainId != null) {
            request = new SKAPI.GetSavedItemsRequest();
            request.targetUserId = targetUserId;
            request.previousPageKey = pageKey;
            request.chainId = chainId;
            request.previousPageKey = pageKey;
        }
        
        return request;
    }

    @Override
    public FeedRecyclerViewAdapter.PageResponse processResponse(IAPIObject request, DataResponse response) {
        // The spinner is hidden on every reply, failed ones included.
        screenLoadingSpinner.setVisibility(View.GONE);
        FeedRecyclerViewAdapter.PageResponse pageResponse = new FeedRecyclerViewAdapter.PageResponse();
        // Only a successful reply carrying a GetSavedItemsResponse counts; anything else,
        // including a reply of another type, marks the page FAIL_RELOAD.
        if (response.success && response.responseData != null && response.responseData instanceof SKAPI.GetSavedItemsResponse) {
            SKAPI.GetSavedItemsResponse resp = (SKAPI.GetSavedItemsResponse) response.responseData;
            pageResponse.status = FeedRecyclerViewAdapter.PageStatus.SUCCESS;
            pageResponse.pageKey = resp.pageKey;
            // The title is refreshed from every successful page, not only the first.
            setScreenTitle(resp.chainName);
            pageResponse.tiles = resp.savedItemTiles;
            if (!firstResponseReceived) {
                firstResponseReceived = true;
                // An empty first page shows the no-items text; a non-empty first page hides it.
                if (resp.savedItemTiles.size() == 0) {
                    setNoItemsText(resp.chainName);
                    noItemsText.setVisibility(View.VISIBLE);
                } else {
                    noItemsText.setVisibility(View.GONE);
                }
            }
        } else {
            pageResponse.status = FeedRecyclerViewAdapter.PageStatus.FAIL_RELOAD;
        }
        return pageResponse;
    }
}
