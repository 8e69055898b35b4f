/*
 * Describes a source of product tiles for a RecyclerView list: per-index tile data, view holder
 * configurator and view type, a saved-state check and observer registration for data changes.
 */
package com.melmetro.app.products;

import androidx.recyclerview.widget.RecyclerView;

import com.melmetro.app.fetchers.api.skapi.TileInfoV2;
import com.melmetro.app.tileViewHolderConfigurators.TileViewHolderConfigurator;

import java.util.List;

public interface ProductTileProvider {
    List<TileInfoV2> getTiles();
    TileInfoV2 getTileInfo(int index);

    TileViewHolderConfigurator getViewHolderConfigurator(int index);

    int getItemViewType(int index);

    boolean isTileSaved(TileInfoV2 tile);
    void registerAdapterDataObserver(RecyclerView.AdapterDataObserver observer);
}
