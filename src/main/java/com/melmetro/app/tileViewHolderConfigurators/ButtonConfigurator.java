package com.melmetro.app.tileViewHolderConfigurators;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.melmetro.app.R;
import com.melmetro.app.fetchers.api.skapi.TileInfoV2;

import app.feed.decoration.TileViewHolder;

/**
 * Full-width button labelled with the tile's button title; hidden when the tile has none.
 */
public class ButtonConfigurator extends TileViewHolderConfigurator {

    @Override
    public int getLayoutId() {
        return R.layout.feed_button_tile;
    }

    @Override
    public void bindViewHolder(TileViewHolder holder, TileInfoV2 tileInfo) {
        setFullSpan(holder);
        TextView buttonView = holder.findTextView(R.id.tile_button);
        buttonView.setText(tileInfo.buttonTitle);
        buttonView.setVisibility(TextUtils.isEmpty(tileInfo.buttonTitle) ? View.GONE : View.VISIBLE);
    }
}
