package com.melmetro.app.tileViewHolderConfigurators;

import com.melmetro.app.R;
import com.melmetro.app.fetchers.api.skapi.TileInfoV2;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import app.feed.decoration.TileViewHolder;

/**
 * Title at the top of a feed.
 */
public class FeedTitleConfigurator extends TileViewHolderConfigurator {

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
