package com.melmetro.app.tileViewHolderConfigurators;

import com.melmetro.app.R;
import com.melmetro.app.fetchers.api.skapi.TileInfoV2;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import app.feed.decoration.TileViewHolder;

/**
 * Small tag label (the tile's flag text).
 */
public class TagConfigurator extends TileViewHolderConfigurator {

    @Override
    public int getLayoutId() {
        return R.layout.feed_tag_tile;
    }

    @Override
    public void bindViewHolder(TileViewHolder holder, TileInfoV2 tileInfo) {
        setFullSpan(holder);
        TextView titleView = holder.findTextView(R.id.tile_title);
        titleView.setText(tileInfo.flagText);
        titleView.setVisibility(TextUtils.isEmpty(tileInfo.flagText) ? View.GONE : View.VISIBLE);
    }
}
