package com.melmetro.app.tileViewHolderConfigurators;

import com.melmetro.app.R;
import com.melmetro.app.fetchers.api.skapi.TileInfoV2;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import app.feed.decoration.TileViewHolder;

/**
 * Footer at the end of a horizontal list, showing the tile's footer text.
 */
public class FooterTileConfigurator extends TileViewHolderConfigurator {

    @Override
    public int getLayoutId() {
        return R.layout.feed_footer_tile;
    }

    @Override
    public void bindViewHolder(TileViewHolder holder, TileInfoV2 tileInfo) {
        setFullSpan(holder);
        TextView titleView = holder.findTextView(R.id.tile_title);
        titleView.setText(tileInfo.footerText);
        titleView.setVisibility(TextUtils.isEmpty(tileInfo.footerText) ? View.GONE : View.VISIBLE);
    }
}
