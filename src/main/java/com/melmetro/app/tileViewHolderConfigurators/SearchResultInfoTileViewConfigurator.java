package com.melmetro.app.tileViewHolderConfigurators;

import com.melmetro.app.R;
import com.melmetro.app.fetchers.api.skapi.TileInfoV2;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import app.feed.decoration.TileViewHolder;

/**
 * Line above search results that tells what was found (the tile's title).
 */
public class SearchResultInfoTileViewConfigurator extends TileViewHolderConfigurator {

    @Override
    public int getLayoutId() {
        return R.layout.feed_title_tile;
    }

    @Override
    public void bindViewHolder(TileViewHolder holder, TileInfoV2 tileInfo) {
        setFullSpan(holder);
        TextView titleView = holder.findTextView(R.id.tile_title);
        titleView.setText(tileInfo.title);
        titleView.setVisibility(TextUtils.isEmpty(tileInfo.title) ? View.GONE : View.VISIBLE);
    }
}
