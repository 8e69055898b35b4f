/*
 * Shows a full-width store-details loading placeholder layout and reads nothing from the tile.
 */
package com.melmetro.app.tileViewHolderConfigurators;

import com.melmetro.app.R;
import app.feed.decoration.TileViewHolder;
import com.melmetro.app.fetchers.api.skapi.TileInfoV2;

public class StoreDetailsLoadingConfigurator extends TileViewHolderConfigurator {

    @Override
    public int getLayoutId() {
        return R.layout.store_details_loading_placeholder;
    }

    @Override
    public void bindViewHolder(TileViewHolder holder, TileInfoV2 tile) {
        setFullSpan(holder);
    }
}
