/*
 * Binds the receipt product selector header tile, whose only content is the tile's title written
 * into the header text view.
 */
package com.melmetro.app.tileViewHolderConfigurators;

import com.melmetro.app.R;
import com.melmetro.app.fetchers.api.skapi.TileInfoV2;

import app.feed.decoration.TileViewHolder;

public class ReceiptProductHeaderConfigurator extends TileViewHolderConfigurator {

    @Override
    public int getLayoutId() {
        return R.layout.receipt_product_selector_header_tile;
    }

    @Override
    public void bindViewHolder(TileViewHolder viewHolder, final TileInfoV2 tileInfo) {
        viewHolder.findTextView(R.id.header_text).setText(tileInfo.title);
    }

}
