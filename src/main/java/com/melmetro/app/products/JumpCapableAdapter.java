/*
 * Contract the category jumper needs from the scan list adapter: observer registration,
 * header-tile detection, the filtered tiles to group, the category tile covering a position, a
 * configurator per view type, and item view types.
 */
package com.melmetro.app.products;

import androidx.recyclerview.widget.RecyclerView;

import com.melmetro.app.fetchers.api.SKAPI;
import com.melmetro.app.tileViewHolderConfigurators.TileViewHolderConfigurator;

import java.util.List;
import com.melmetro.app.fetchers.api.skapi.TileInfoV2;

public interface JumpCapableAdapter {
    void registerAdapterDataObserver(RecyclerView.AdapterDataObserver observer);
    boolean isHeaderTile(TileInfoV2 tile);
    List<TileInfoV2> getFilteredTiles();
    TileInfoV2 getCategoryTileForPosition(int pos);
    TileViewHolderConfigurator getViewHolderConfigurator(int type);
    int getItemViewType(int position);
}
