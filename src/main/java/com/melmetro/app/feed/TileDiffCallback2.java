/*
 * DiffUtil callback base holding the old and new tile lists; setTileLists must run before DiffUtil
 * reads the sizes, and subclasses supply the item comparisons.
 */
package com.melmetro.app.feed;

import androidx.recyclerview.widget.DiffUtil;

import com.melmetro.app.fetchers.api.skapi.TileInfoV2;

import java.util.List;

public abstract class TileDiffCallback2 extends DiffUtil.Callback {

    public List<TileInfoV2> oldTiles;
    public List<TileInfoV2> newTiles;

    public void setTileLists(List<TileInfoV2> oldTiles, List<TileInfoV2> newTiles) {
        this.oldTiles = oldTiles;
        this.newTiles = newTiles;
    }

    @Override
    public int getNewListSize() {
        return newTiles.size();
    }

    @Override
    public int getOldListSize() {
        return oldTiles.size();
    }
}
