/*
 * Shows a paged feed of story tiles for one location. init reads the location, chain name and
 * chain id from launch params. createScreen inflates the layout, wires a FeedRecyclerViewAdapter
 * that uses this screen as its page source, and marks a reload as needed. onScreenDidShow then
 * asks the adapter for the next page, which leads to createRequest and later handleResponse.
 * handleResponse turns the server reply into a PageResponse, refreshes the title from the reply's
 * chain name, and clears needsReload after a successful page so that showing the screen again does
 * not refetch.
 */
package com.melmetro.app.lookbooks;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.melmetro.app.R;
import com.melmetro.app.application.ScreenGlobals;
import com.melmetro.app.feed.FeedRecyclerViewAdapter;
import com.melmetro.app.feed.FeedRecyclerViewAdapter.PageResponse;
import com.melmetro.app.feed.FeedRecyclerViewAdapter.PageStatus;
import com.melmetro.app.fetchers.api.IAPIObject;
import com.melmetro.app.fetchers.api.skapi.GetStoriesForLocationRequest;
import com.melmetro.app.fetchers.api.skapi.GetStoriesForLocationResponse;
import com.melmetro.app.screens.AppScreen;
import com.melmetro.app.view.recyclerView.SKRecyclerView;

import network.ApiResponse2;
import app.analytics.AnalyticsTracker;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class LookbooksForLocationScreen extends AppScreen
implements FeedRecyclerViewAdapter.PageSource {
    
    public String locationId;
    public String chainName;
    public String chainId;
    public SKRecyclerView recyclerView;
    public ProgressBar loadingSpinner;
    public FeedRecyclerViewAdapter feedAdapter;
    /**
     * Set when the view is created and cleared only by a successful response, so after a failed
     * load the next show tries again.
     */
    public boolean needsReload;
    
    @Override
    public View createScreen(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View mainView = inflater.inflate(R.layout.lookbooks_for_location_screen, container, false);
        recyclerView = (SKRecyclerView) mainView.findViewById(R.id.recycler_view);
        loadingSpinner = (ProgressBar) mainView.findViewById(R.id.screen_loading_spinner);
        setupRecyclerView();
        
        updateTitle(chainName);
        needsReload = true;
        
        return mainView;
    }
    
    @Override
    public IAPIObject createRequest(String previousPageKey) {
        GetStoriesForLocationRequest request = new GetStoriesForLocationRequest();
        request.locationId = this.locationId;
        request.previousPageKey = previousPageKey;
        request.chainId = this.chainId;
        return request;
    }
    
    public final void updateTitle(String chainName) {
        this.chainName = chainName;
        // A null chain name is formatted as an empty string rather than the text null.
        String title = getString(R.string.stories_for_location_screen_title,
                (chainName == null ? "" : chainName));
        setAppScreenTitle(title);
    }
    
    public final void setupRecyclerView() {
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        // Tile types this feed accepts
        Set<Integer> acceptedTileTypes = new HashSet<Integer>(Arrays.asList(
                3, 28,
                1005,
                -1, -2));
        feedAdapter = new FeedRecyclerViewAdapter(screenGlobals, this, this,
                recyclerView, acceptedTileTypes, null);
        recyclerView.setAdapter(feedAdapter);
        feedAdapter.removeDefaultItemDecoration();
    }
    
    @Override
    public void init(ScreenGlobals screenGlobals,
            Map<String, String> launchParams) {
        // Missing keys leave the fields null; a null chain name gives an empty title until a
        // response supplies one.
        this.locationId = launchParams.get("location_id");
        this.chainName = launchParams.get("chain_name");
        this.chainId = launchParams.get("chain_id");
    }
    
    @Override
    public void onDestroy() {
        // feedAdapter is assigned in createScreen, so this assumes the view was created.
        feedAdapter.unregisterObservers();
        super.onDestroy();
    }
    
    @Override
    public PageResponse handleResponse(IAPIObject request, ApiResponse2 response) {
        // The spinner is hidden for every reply, whether it succeeds or fails.
        loadingSpinner.setVisibility(View.GONE);
        PageResponse pageResponse = new PageResponse();
        
        if (!response.success || response.data == null) {
            // No tiles or page key are set, and needsReload stays true.
            pageResponse.status = PageStatus.FAIL_RELOAD;
            return pageResponse;
        }
        
        GetStoriesForLocationResponse fullResponse = (GetStoriesForLocationResponse) response.data;
        pageResponse.status = PageStatus.SUCCESS;
        pageResponse.pageKey = fullResponse.pageKey;
        
        /*
         * On the first load, if the response has no tiles, mark the page
         * as having no content so a "no content" message can be shown.
         * This only applies when the response carries a chain name.
         */
        if (fullResponse.chainName != null) {
            updateTitle(fullResponse.chainName);
            
            GetStoriesForLocationRequest storyRequest = (GetStoriesForLocationRequest) request;
            // Example: a first-page request answered with a chain name and an empty storyTiles
            // list yields NO_CONTENT with the message. An empty later page stays SUCCESS, and so
            // does an empty first page when chainName is null.
            if (storyRequest.previousPageKey == null && fullResponse.storyTiles.isEmpty()) {
                pageResponse.status = PageStatus.NO_CONTENT;
                pageResponse.noContentMessage = getString(
                        R.string.lookbooks_for_location_screen_no_content_text,
                        fullResponse.chainName);
            }
        }
        
        // Tiles are set even for NO_CONTENT, where the list is empty.
        pageResponse.tiles = fullResponse.storyTiles;
        needsReload = false;
        
        return pageResponse;
    }
    
    @Override
    public void onScreenDidShow() {
        if (needsReload) {
            feedAdapter.fetchNextPage();
        }
        // The screen view is logged on every show, whether or not a fetch starts.
        AnalyticsTracker.INSTANCE.logScreenView("Lookbook");
    }
}
