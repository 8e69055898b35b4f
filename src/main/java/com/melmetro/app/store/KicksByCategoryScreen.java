/*
 * Shows the kicks of one online store chain grouped by category, with the chain taken from the
 * chain_id screen parameter. init stores the dialog manager and the chain id, and onCreateView
 * builds the list and a FeedRecyclerViewAdapter that uses this screen as its page source. Every
 * request asks for the whole chain, and each successful response replaces the list. A failure
 * either posts an adapter refresh for the offline case or shows an error dialog. refreshIfReady
 * starts a load only when the list is empty.
 */
package com.melmetro.app.store;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.melmetro.app.R;
import com.melmetro.app.application.ScreenGlobals;
import com.melmetro.app.application.dialog.DialogsManager;
import com.melmetro.app.feed.FeedRecyclerViewAdapter;
import com.melmetro.app.fetchers.api.IAPIObject;
import com.melmetro.app.fetchers.api.skapi.OnlineStoreKicksByCategoryRequest;
import com.melmetro.app.fetchers.api.skapi.OnlineStoreKicksByCategoryResponse;
import com.melmetro.app.screens.AppScreen;
import com.melmetro.app.util.TypeUtils;
import com.melmetro.app.view.recyclerView.SKRecyclerView;
import com.melmetro.app.view.recyclerView.SmoothScrollingLinearLayoutManager;
import analytics.EventData;
import network.ApiResponse2;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Map;

public class KicksByCategoryScreen extends AppScreen implements FeedRecyclerViewAdapter.PageSource {
    public DialogsManager dialogController;
    public View loadingSpinner;
    public SKRecyclerView recyclerView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setAppScreenTitle(R.string.kicks_by_category_screen_title);

        View view = inflater.inflate(R.layout.kicks_by_category_screen, container, false);

        loadingSpinner = view.findViewById(R.id.loading_spinner);

        recyclerView = view.findViewById(R.id.recycler_view);
        SmoothScrollingLinearLayoutManager layoutManager = new SmoothScrollingLinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);

        // Tile types passed to the adapter as its hashable set; the values are used exactly as
        // given.
        HashSet<Integer> hashableTileTypes = new HashSet<>(Arrays.asList(
            85,
            -13,
            -2
        ));

        adapter = new FeedRecyclerViewAdapter(screenGlobals, this, this, recyclerView, hashableTileTypes, null);
                adapter.onLoad();
        recyclerView.setAdapter(adapter);

        return view;
    }

    public FeedRecyclerViewAdapter adapter;

    @Override
    public IAPIObject createRequest(String pageKey) {
        // pageKey is ignored, so each fetch asks for the same full list for chainId, which is null
        // if the parameter was absent.
        OnlineStoreKicksByCategoryRequest request = new OnlineStoreKicksByCategoryRequest();
        request.chainId = chainId;
        return request;
    }

    public String chainId;

    @Override
    public void addLogFields(EventData clientLogRecordToUpdate) {
        super.addLogFields(clientLogRecordToUpdate);
        // chainId is added to log records only when it is non-null and non-empty.
        if (!TypeUtils.isNullOrEmpty(chainId)) {
            clientLogRecordToUpdate.setChainId(chainId);
        }
    }

    @Override
    public void init(ScreenGlobals screenGlobals, Map<String, String> screenParams) {
        this.dialogController = screenGlobals.dialogsManager;
        chainId = screenParams.get("chain_id");
    }

    @Override
    public FeedRecyclerViewAdapter.PageResponse handleResponse(IAPIObject response, ApiResponse2 httpResponse) {
        loadingSpinner.setVisibility(View.GONE);

        FeedRecyclerViewAdapter.PageResponse pageResponse = new FeedRecyclerViewAdapter.PageResponse();

        if (httpResponse.success && httpResponse.data != null) {
            OnlineStoreKicksByCategoryResponse castResponse = (OnlineStoreKicksByCategoryResponse) httpResponse.data;
            // SUCCESS_CLEAR makes the response replace the list rather than extend it, which fits
            // a request that always returns everything.
            pageResponse.status = FeedRecyclerViewAdapter.PageStatus.SUCCESS_CLEAR;
            pageResponse.tiles = castResponse.tiles;
            if (pageResponse.tiles != null && !pageResponse.tiles.isEmpty()) {
                // Only the last tile gets layoutVersion 1; with three tiles, index 2 is marked. A
                // null or empty list is left untouched.
                pageResponse.tiles.get(pageResponse.tiles.size() - 1).layoutVersion = 1;
            }
        } else {
            pageResponse.status = FeedRecyclerViewAdapter.PageStatus.FAIL_RELOAD;
            // Error code 2 switches to the offline status instead of showing a dialog.
            if (httpResponse.errorCode == 2) {
                pageResponse.status = FeedRecyclerViewAdapter.PageStatus.FAIL_OFFLINE_EDUCATION;
                // The refresh is posted, so it runs on a later pass of the main loop, after this
                // method has returned its page response.
                recyclerView.post(() -> KicksByCategoryScreen.this.refreshAdapter());
            } else {
                // Any other failure keeps FAIL_RELOAD and shows an OK dialog built from the two
                // strings.
                dialogController.createOkDialog(
                        getString(R.string.common_alert_sorry),
                        getString(R.string.error_vc_widget_server_down_details)
                );
            }
        }

        return pageResponse;
    }

    public void refreshIfReady() {
        // Does nothing when tiles are already loaded; it needs onCreateView to have run so that
        // the adapter and the spinner exist.
        if (adapter.isTileListEmpty()) {
            loadingSpinner.setVisibility(View.VISIBLE);
            adapter.fetchNextPage();
        }
    }

    private void refreshAdapter() {
        adapter.refresh();
    }
}
