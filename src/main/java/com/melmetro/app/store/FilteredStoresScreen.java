/*
 * Shows a paged list of nearby stores, filtered by the stores_filter_type screen parameter. init
 * must run first to store the globals and the filter; onCreateView then sets the title from the
 * filter and builds a FeedRecyclerViewAdapter that uses this screen as its page source. When the
 * list is empty, refreshIfReady shows the spinner, asks the SDK for a location and fetches; the
 * location listener stores the location and fetches again. createRequest builds a store-list
 * request only once a location is known, and handleResponse hides the spinner and turns the reply
 * into a page of tiles.
 */
package com.melmetro.app.store;

import android.location.Location;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.melmetro.app.R;
import com.melmetro.app.application.ScreenGlobals;
import com.melmetro.app.feed.FeedRecyclerViewAdapter;
import com.melmetro.app.fetchers.api.IAPIObject;
import com.melmetro.app.fetchers.api.skapi.GetStoreListRequest;
import com.melmetro.app.fetchers.api.skapi.GetStoreListResponse;
import com.melmetro.app.fetchers.api.skapi.TileInfoV2;
import com.melmetro.app.screens.AppScreen;
import com.melmetro.app.view.recyclerView.SKRecyclerView;
import com.melmetro.sdk.presence.LocationUpdateListener;
import app.sdk.SdkHolder;
import network.ApiResponse2;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Map;

public class FilteredStoresScreen extends AppScreen implements FeedRecyclerViewAdapter.PageSource {
    public View loadingSpinner;

    /**
     * Last location delivered to locationListener; it is null until one arrives, and createRequest
     * returns null while it is.
     */
    public Location location;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // getTitle reads filterTypeParam, so init must have run before the view is created.
        setAppScreenTitle(getTitle());

        View view = inflater.inflate(R.layout.filtered_stores_screen, container, false);

        loadingSpinner = view.findViewById(R.id.loading_spinner);

        SKRecyclerView recyclerView = view.findViewById(R.id.filtered_stores_list);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);

        // Tile types passed to the adapter as its hashable set; the values are used exactly as
        // given.
        HashSet<Integer> hashableTileTypes = new HashSet<>(
            Arrays.asList(14, 46, -1, -2));
        adapter = new FeedRecyclerViewAdapter(screenGlobals, this, this, recyclerView, hashableTileTypes, null);
        adapter.onLoad();
        recyclerView.setAdapter(adapter);

        return view;
    }
    public FeedRecyclerViewAdapter adapter;

    @Override
    public IAPIObject createRequest(String pageKey) {
        if (location != null) {
            GetStoreListRequest request = new GetStoreListRequest();
            // The same coordinates are sent both as the user's position and as the search center.
            request.userLatitude = location.getLatitude();
            request.userLongitude = location.getLongitude();
            request.latitude = location.getLatitude();
            request.longitude = location.getLongitude();
            request.previousPageKey = pageKey;
            // filterTypeFor returns null for an unknown filter number, which leaves filterType
            // null in the request.
            request.filterType = filterTypeFor(filterTypeParam);
            return request;
        } else {
            return null;
        }
    }

    public String getTitle() {
        // Integer.parseInt throws NumberFormatException when the parameter is missing or not a
        // number; any other number, such as 7, falls through to the nearby-stores title.
        switch (Integer.parseInt(filterTypeParam)) {
            case 0: return getString(R.string.filtered_stores_screen_bnc_title);
            case 1: return getString(R.string.filtered_stores_screen_walkin_title);
            case 2: return getString(R.string.filtered_stores_screen_scan_title);
            case 3: return getString(R.string.filtered_stores_screen_receipt_title);
            default: return getString(R.string.nearby_stores);
        }
    }

    public ScreenGlobals screenGlobals;
    public String filterTypeParam;
    @Override
    public void init(ScreenGlobals screenGlobals, Map<String, String> screenParams) {
        this.screenGlobals = screenGlobals;
        filterTypeParam = screenParams.get("stores_filter_type");
    }

    public final Integer filterTypeFor(String screenParamsStoresFilterType) {
        // Shifts the four known filters up by one, so "0" gives 1 and "3" gives 4. Other numbers
        // give null, and a missing or non-numeric value throws from parseInt.
        switch (Integer.parseInt(screenParamsStoresFilterType)) {
            case 0:
                return 1;
            case 1:
                return 2;
            case 2:
                return 3;
            case 3:
                return 4;
            default: return null;
        }
    }

    @Override
    public FeedRecyclerViewAdapter.PageResponse handleResponse(IAPIObject response, ApiResponse2 httpResponse) {
        loadingSpinner.setVisibility(View.GONE);

        FeedRecyclerViewAdapter.PageResponse pageResponse = new FeedRecyclerViewAdapter.PageResponse();
        if (httpResponse.success && httpResponse.data != null) {
            GetStoreListResponse castResponse = (GetStoreListResponse) httpResponse.data;
            pageResponse.tiles = new ArrayList<>();
            for (TileInfoV2 tile : castResponse.storeTiles) {
                // Drops tiles with no type and tiles of type 92; the null check must come first,
                // because comparing a null Integer with 92 would throw on unboxing.
                if (tile.type != null && tile.type != 92) {
                    pageResponse.tiles.add(tile);
                }
            }
            pageResponse.pageKey = castResponse.pageKey;
            pageResponse.status = FeedRecyclerViewAdapter.PageStatus.SUCCESS;
        } else {
            // A failed or empty reply produces FAIL_RELOAD with no tiles and no page key.
            pageResponse.status = FeedRecyclerViewAdapter.PageStatus.FAIL_RELOAD;
        }
        return pageResponse;
    }

    public final LocationUpdateListener locationListener = new LocationUpdateListener() {
        @Override
        public void onLocationUpdated(Location location) {
            if (location != null) {
                FilteredStoresScreen.this.location = location;
                // Fetching here, now that location is set, lets createRequest build a real
                // request.
                adapter.fetchNextPage();
            } else {
                // No location available: just hide the spinner.
                loadingSpinner.setVisibility(View.GONE);
            }
        }
    };

    public void refreshIfReady() {
        // Does nothing once the adapter holds tiles, so repeated calls do not refetch; it also
        // needs onCreateView to have created the adapter and the spinner.
        if (adapter.isTileListEmpty()) {
            loadingSpinner.setVisibility(View.VISIBLE);
            // Without an SDK client, no location is requested and location keeps its current
            // value.
            if (SdkHolder.getClient() != null) {
                SdkHolder.getClient().getLocationManager().getLocationOrTriggerUpdate(locationListener);
            }
            // Fetches right away; if location is still null, createRequest returns null for this
            // attempt, and the listener fetches again once a location arrives.
            adapter.fetchNextPage();
        }
    }
}
