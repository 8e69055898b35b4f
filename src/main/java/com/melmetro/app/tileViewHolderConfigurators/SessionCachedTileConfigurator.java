/*
 * Binds a widget tile whose inner list comes from an ApiResponse2 already cached by the feed tile
 * manager, not from a request made here. bindViewHolder clears the inner adapter, asks
 * getTileModel for the response and shows a loading spinner while none is cached. Otherwise it
 * passes the response to handleResponse, which fills the list through addFilteredTiles, shows the
 * empty state, or on failure unregisters the widget type and adds a reload tile. Subclasses
 * override getTileModel to reshape the cached data.
 */
package com.melmetro.app.tileViewHolderConfigurators;

import android.view.View;

import com.melmetro.app.R;
import com.melmetro.app.application.ScreenGlobals;
import com.melmetro.app.feed.FeedRecyclerViewAdapter;
import com.melmetro.app.fetchers.api.skapi.GetOnlineOffersResponse;
import com.melmetro.app.fetchers.api.skapi.TileInfoV2;
import com.melmetro.app.screens.AppScreen;
import com.melmetro.app.url.DeepLinkRouter;

import java.util.Collections;
import java.util.HashSet;
import java.util.List;

import network.ApiResponse2;

import app.feed.decoration.TileViewHolder;

/**
 * Binds widget tiles from cached online offer responses.
 */
public class SessionCachedTileConfigurator extends BaseWidgetTileConfigurator {
    public SessionCachedTileConfigurator(ScreenGlobals screenGlobals, DeepLinkRouter urlDispatcher, AppScreen screen) {
        super(screenGlobals, urlDispatcher, screen);
    }

    @Override
    public int getWidgetType() {
        return 4005;
    }

    @Override
    public HashSet<Integer> getAllowedTypes() {
        // Builds a new set on each call, holding a single allowed type.
        return new HashSet<>(Collections.singletonList(64));
    }

    @Override
    public int getLayoutId() {
        return R.layout.default_widget_layout;
    }

    @Override
    public void bindViewHolder(TileViewHolder tileViewHolder, TileInfoV2 widgetTileInfo) {
        // When screenRef no longer yields a screen, the holder stays as it was and the superclass
        // bind is skipped.
        if(screenRef.get() == null)
            return;

        super.bindViewHolder(tileViewHolder, widgetTileInfo);
        FeedRecyclerViewAdapter recyclerViewAdapter = getRecyclerAdapter(tileViewHolder);
        // Cleared before the model lookup, so a recycled holder never shows an earlier widget's
        // tiles under the spinner.
        recyclerViewAdapter.clear();

        ApiResponse2 containerResponse = getTileModel(widgetTileInfo);

        if(containerResponse == null) {
            tileViewHolder.findView(R.id.screen_loading_spinner).setVisibility(View.VISIBLE);
            return;
        }

        tileViewHolder.findView(R.id.screen_loading_spinner).setVisibility(View.GONE);
        handleResponse(tileViewHolder, widgetTileInfo, containerResponse);
    }

    public void handleResponse(TileViewHolder tileViewHolder, TileInfoV2 tileInfo, ApiResponse2 containerResponse) {
        FeedRecyclerViewAdapter recyclerViewAdapter = getRecyclerAdapter(tileViewHolder);

        // A successful response with null data counts as a failure and takes the reload path.
        if(containerResponse.success && containerResponse.data != null) {
            GetOnlineOffersResponse response = (GetOnlineOffersResponse)containerResponse.data;
            List<TileInfoV2> tileInfos = response.onlineOfferTiles;

            if (tileInfos != null)
                addFilteredTiles(recyclerViewAdapter, tileInfos);

            // Checked after filtering, so a response whose tiles are all filtered out also shows
            // the empty state.
            if(recyclerViewAdapter.getItemCount() == 0)
                showNoItems(tileViewHolder, recyclerViewAdapter);

        } else {
            // On failure, the widget type is unregistered from the feed tile manager, and a reload
            // tile whose callback holds this holder, adapter and tile goes into the list.
            feedTileManager.unregisterWidgetType(getWidgetType());
            addReloadTile(recyclerViewAdapter, new ReloadCallback(this, tileViewHolder, recyclerViewAdapter, tileInfo));
        }
    }

    @Override
    public ApiResponse2 getTileModel(TileInfoV2 widgetTileInfo) {
        // A cached value that is not an ApiResponse2, including null, comes back as null, which
        // bindViewHolder shows as loading.
        Object apiResponse = feedTileManager.getTileData(widgetTileInfo);
        ApiResponse2 containerResponse = (apiResponse instanceof ApiResponse2) ? (ApiResponse2) apiResponse : null;
        return containerResponse;
    }
}
