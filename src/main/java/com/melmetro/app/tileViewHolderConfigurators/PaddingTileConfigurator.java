/*
 * Sizes and colours a spacer tile: the height comes from the tile in dips, or wraps content when
 * absent, and the background comes from a colour string, or is cleared when absent.
 */
package com.melmetro.app.tileViewHolderConfigurators;

import android.graphics.Color;
import android.view.ViewGroup;

import app.feed.decoration.TileViewHolder;
import com.melmetro.app.R;
import com.melmetro.app.fetchers.api.skapi.TileInfoV2;
import com.melmetro.app.util.FrameConfigurator;
import com.melmetro.app.util.StringUtils;

public class PaddingTileConfigurator extends TileViewHolderConfigurator {

    @Override
    public int getLayoutId() {
        return R.layout.padding_tile;
    }

    @Override
    public void bindViewHolder(TileViewHolder viewHolder, TileInfoV2 tileInfo) {
        setFullSpan(viewHolder);
        ViewGroup.LayoutParams params = viewHolder.itemView.getLayoutParams();
        if (tileInfo.height != null) {
            int height = FrameConfigurator.viewDipsToPixels(tileInfo.height, viewHolder.itemView);
            params.height = height;
        } else {
            params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        }
        if (!StringUtils.isNullOrEmpty(tileInfo.backgroundColor)) {
            // Color.parseColor throws IllegalArgumentException for a string it cannot parse.
            int backgroundColor = Color.parseColor(tileInfo.backgroundColor);
            viewHolder.itemView.setBackgroundColor(backgroundColor);
        } else {
            // Cleared because holders are reused, so a previous tile's colour would otherwise
            // stay.
            viewHolder.itemView.setBackground(null);
        }
    }
}
