package com.melmetro.app.ui.receipts;

import android.location.Location;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ProgressBar;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.melmetro.app.R;
import com.melmetro.app.application.ScreenGlobals;
import com.melmetro.app.application.dialog.DialogsManager;
import com.melmetro.app.feed.FeedRecyclerViewAdapter.PageResponse;
import com.melmetro.app.feed.FeedRecyclerViewAdapter.PageSource;
import com.melmetro.app.feed.FeedRecyclerViewAdapter.PageStatus;
import com.melmetro.app.feed.FilterableAdapter;
import com.melmetro.app.fetchers.api.IAPIObject;
import com.melmetro.app.fetchers.api.skapi.GetListForStoreSelectorRequest;
import com.melmetro.app.fetchers.api.skapi.GetListForStoreSelectorResponse;
import com.melmetro.app.screens.AppScreen;
import com.melmetro.app.util.TypeUtils;
import com.melmetro.app.view.recyclerView.SKRecyclerView;

import app.sdk.SdkHolder;
import network.ApiResponse2;

import java.util.Collections;
import java.util.Map;

/**
 * Lets the user pick the store a receipt is from: the stores near the user, a page at a time,
 * narrowed by the chain name typed into the search field.
 */
public class StoreSelectorScreen extends AppScreen implements PageSource {

    public DialogsManager dialogsManager;
    public SKRecyclerView recyclerView;
    public ProgressBar loadingSpinner;
    public FilterableAdapter adapter;
    public boolean needsReload;

    @Override
    public void init(ScreenGlobals screenGlobals, Map<String, String> params) {
        this.dialogsManager = screenGlobals.dialogsManager;
    }

    @Override
    public View createScreen(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setAppScreenTitle(R.string.store_selector_screen_title);
        View mainView = inflater.inflate(R.layout.store_selector_screen, container, false);
        recyclerView = mainView.findViewById(R.id.recycler_view);
        loadingSpinner = mainView.findViewById(R.id.screen_loading_spinner);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        // Type 60 is the store tile, the only type the store filter matches.
        adapter = new FilterableAdapter(screenGlobals, this, this, recyclerView,
                Collections.singleton(60), null, FilterableAdapter.STORE_SELECTOR_FILTER_MODE);
        recyclerView.setAdapter(adapter);

        EditText searchField = mainView.findViewById(R.id.store_selector_search);
        searchField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                adapter.getFilter().filter(s);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        needsReload = true;
        return mainView;
    }

    @Override
    public IAPIObject createRequest(String previousPageKey) {
        GetListForStoreSelectorRequest request = new GetListForStoreSelectorRequest();
        Location location = SdkHolder.getClient().getLocationManager().getCurrentLocation();
        // Without a known location both coordinates are sent as null.
        if (location != null) {
            request.latitude = location.getLatitude();
            request.longitude = location.getLongitude();
        }
        request.previousPageKey = previousPageKey;
        return request;
    }

    @Override
    public PageResponse handleResponse(IAPIObject request, ApiResponse2 response) {
        loadingSpinner.setVisibility(View.GONE);
        PageResponse pageResponse = new PageResponse();
        if (!response.success || response.data == null) {
            pageResponse.status = PageStatus.FAIL_RELOAD;
            return pageResponse;
        }
        GetListForStoreSelectorResponse storesResponse = (GetListForStoreSelectorResponse) response.data;
        // The server may send a dialog to show along with the page.
        if (!TypeUtils.isNullOrEmpty(storesResponse.errorDialogBody)) {
            dialogsManager.createOkDialog(storesResponse.errorDialogHeader, storesResponse.errorDialogBody);
        }
        pageResponse.status = PageStatus.SUCCESS;
        pageResponse.pageKey = storesResponse.pageKey;
        pageResponse.tiles = storesResponse.listTiles;
        needsReload = false;
        return pageResponse;
    }

    @Override
    public void onScreenDidShow() {
        super.onScreenDidShow();
        if (needsReload) {
            loadingSpinner.setVisibility(View.VISIBLE);
            adapter.fetchNextPage();
        }
    }

    @Override
    public void onDestroy() {
        if (adapter != null) {
            adapter.unregisterObservers();
        }
        super.onDestroy();
    }
}
