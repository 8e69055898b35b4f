/*
 * Fills a nested feed adapter inside a collection widget tile with child tiles. Callers can push
 * tiles in through addMatchingTiles, which keeps only type 23 and stamps them with widget type
 * 4009. When the tile is bound, the inner adapter is rebuilt from those collected tiles, or else
 * from the bound tile's own subtiles. A loading spinner shows while both sources are empty.
 */
package com.melmetro.app.tileViewHolderConfigurators;

import android.view.View;

import com.melmetro.app.R;
import com.melmetro.app.application.ScreenGlobals;
import com.melmetro.app.feed.FeedRecyclerViewAdapter;
import com.melmetro.app.fetchers.api.skapi.TileInfoV2;
import com.melmetro.app.screens.AppScreen;
import com.melmetro.app.url.DeepLinkRouter;
import com.melmetro.app.util.TileUtils;
import network.ApiResponse2;
import app.feed.decoration.TileViewHolder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class CollectionTileConfigurator extends BaseWidgetTileConfigurator {
    /**
     * Grows with each addMatchingTiles call and is never emptied here, so every later bind shows
     * the whole accumulated list.
     */
    public ArrayList<TileInfoV2> tiles = new ArrayList();

    @Override
    public Set<Integer> getAllowedTypes() {
        return new HashSet<>(Collections.singletonList(23));
    }

    @Override
    public int getWidgetType() {
        return 4009;
    }

    /**
     * Appends the tiles of allowed types from the given tileList to the tile list and assigns
     * the widget type to each of them.
     */
    public void addMatchingTiles(List<TileInfoV2> tileList) {
        Set<Integer> allowedTypes = getAllowedTypes();
        for (TileInfoV2 tile : tileList) {
            // Input order is kept. A tile passed in twice is appended twice, and its widgetType is
            // overwritten in place on the caller's object.
            if (allowedTypes.contains(tile.type)) {
                tile.widgetType = getWidgetType();
                tiles.add(tile);
            }
        }
    }

    public CollectionTileConfigurator(ScreenGlobals screenGlobals,
            DeepLinkRouter urlDispatcher, AppScreen appScreen) {
        super(screenGlobals, urlDispatcher, appScreen);
    }

    @Override
    public void bindViewHolder(TileViewHolder collectionHolder, TileInfoV2 tile) {
        super.bindViewHolder(collectionHolder, tile);
        FeedRecyclerViewAdapter mAdapter = getRecyclerAdapter(collectionHolder);
        // Without an inner adapter the method stops here, leaving the spinner's visibility as it
        // was.
        if (mAdapter == null) {
            return;
        }
        // Clearing first keeps a rebind from stacking a second copy of the tiles onto the adapter.
        mAdapter.clear();
        if (tiles.isEmpty() && TileUtils.getSubtiles(tile).isEmpty()) {
            collectionHolder.findView(R.id.screen_loading_spinner).setVisibility(View.VISIBLE);
        } else {
            collectionHolder.findView(R.id.screen_loading_spinner).setVisibility(View.GONE);
            // Collected tiles take precedence. Subtiles are used only when nothing was collected,
            // so two collected tiles plus five subtiles shows just the two.
            if (!tiles.isEmpty()) {
                mAdapter.appendTiles(tiles);
            } else {
                mAdapter.appendTiles(TileUtils.getSubtiles(tile));
            }
        }
    }

    @Override
    public ApiResponse2 getTileModel(TileInfoV2 tile) {
        // Always null, so this tile has no model of its own.
        return null;
    }
}
