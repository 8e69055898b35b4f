package com.melmetro.app.tileViewHolderConfigurators;

import com.melmetro.app.R;
import com.melmetro.app.fetchers.api.skapi.TileInfoV2;

import app.feed.decoration.TileViewHolder;

/**
 * Empty space in the offer details list, as tall as the tile's vertical padding.
 */
public class OfferDetailsSpacerConfigurator extends TileViewHolderConfigurator {

    @Override
    public int getLayoutId() {
        return R.layout.feed_spacer_tile;
    }

    @Override
    public void bindViewHolder(TileViewHolder holder, TileInfoV2 tileInfo) {
        setFullSpan(holder);
        // verticalPadding is the spacer's height in dips; without it the layout's height stays.
        if (tileInfo.verticalPadding != null) {
            float density = holder.itemView.getResources().getDisplayMetrics().density;
            android.view.ViewGroup.LayoutParams params = holder.itemView.getLayoutParams();
            params.height = (int) (tileInfo.verticalPadding * density);
            holder.itemView.setLayoutParams(params);
        }
    }
}
