/*
 * Binds a static footer layout that only needs to span every column of the grid.
 */
package com.melmetro.app.tileViewHolderConfigurators;

import com.melmetro.app.R;
import com.melmetro.app.fetchers.api.skapi.TileInfoV2;

import app.feed.decoration.TileViewHolder;

public class ReceiptProductSelectorFooterConfigurator extends TileViewHolderConfigurator {

    @Override
    public int getLayoutId() {
        return R.layout.receipt_product_selector_footer_layout;
    }

    @Override
    public void bindViewHolder(TileViewHolder holder, TileInfoV2 tileInfo) {
        // No tile data is read, so a null tile binds the same way.
        setFullSpan(holder);
    }
}
