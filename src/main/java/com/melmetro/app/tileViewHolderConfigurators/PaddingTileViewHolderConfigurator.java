/*
 * Binds a padding tile. fillRow prepares the row first. The item view's layout height is then set
 * to the tile's height, converted to pixels against the cell view, or to WRAP_CONTENT when the
 * tile gives no height.
 */
package com.melmetro.app.tileViewHolderConfigurators;

import android.view.View;
import android.view.ViewGroup;

import com.melmetro.app.R;
import com.melmetro.app.fetchers.api.SKAPI;
import com.melmetro.app.util.FrameConfigurator;
import com.melmetro.app.view.SKRecyclerView.RecyclerViewHolder;
import com.melmetro.app.fetchers.api.skapi.TileInfoV2;

public class PaddingTileViewHolderConfigurator extends ViewHolderConfigurator {

    public PaddingTileViewHolderConfigurator() { }

    @Override
    public int getLayout() {
        return R.layout.padding_tile;
    }

    @Override
    public void onBindViewHolder(RecyclerViewHolder viewHolder, TileInfoV2 tileInfo) {
        fillRow(viewHolder);

        View cellView = viewHolder.itemView;
        ViewGroup.LayoutParams layoutParams = cellView.getLayoutParams();
        // The WRAP_CONTENT branch matters for recycled holders: without it, a holder last bound to
        // a tile with a height would keep that fixed height.
        layoutParams.height = tileInfo.height != null
                ? FrameConfigurator.pixelDimension(tileInfo.height, cellView)
                : ViewGroup.LayoutParams.WRAP_CONTENT;
    }

}
