/*
 * Binds a full-width header tile whose whole item view is a TextView showing the tile's title.
 */
package com.melmetro.app.tileViewHolderConfigurators;

import android.widget.TextView;

import androidx.annotation.NonNull;

import com.melmetro.app.R;
import com.melmetro.app.fetchers.api.skapi.TileInfoV2;

import app.feed.decoration.TileViewHolder;

public class FirstUsePersonalizationHeaderConfigurator extends TileViewHolderConfigurator{
    @Override
    public int getLayoutId() {
        return R.layout.first_use_personalization_header_tile;
    }

    @Override
    public void bindViewHolder(@NonNull TileViewHolder viewHolder, TileInfoV2 tile) {
        setFullSpan(viewHolder);
        // The layout's root must be a TextView for this cast to succeed.
        TextView textView = (TextView) viewHolder.itemView;
        textView.setText(tile.title);
    }
}
