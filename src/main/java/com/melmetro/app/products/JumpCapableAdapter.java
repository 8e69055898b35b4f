package com.melmetro.app.products;

import android.support.v7.widget.RecyclerView;

import com.melmetro.app.fetchers.api.SKAPI;
import com.melmetro.app.tileViewHolderConfigurators.ViewHolderConfigurator;

import java.util.List;

/**
 * Adapter contract for CategoryJumperController: header detection, the tile list used to build
 * categories, and a renderer for the sticky header.
 */
public interface JumpCapableAdapter {
    void registerAdapterDataObserver(RecyclerView.AdapterDataObserver observer);
    boolean isHeaderTile(SKAPI.TileInfoV2 tile);
    List<SKAPI.TileInfoV2> getFilteredTiles();
    /**
     * Returns the category header tile that covers the position, or null when there is none; null
     * hides the sticky header.
     */
    SKAPI.TileInfoV2 getCategoryTileForPosition(int pos);
    ViewHolderConfigurator getConfigurator(int type);
    int getItemViewType(int position);
}
