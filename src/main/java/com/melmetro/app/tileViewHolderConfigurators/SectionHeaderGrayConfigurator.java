package com.melmetro.app.tileViewHolderConfigurators;

import android.widget.TextView;

import com.melmetro.app.R;
import com.melmetro.app.feed.ClientExtendedTileInfoV2;
import com.melmetro.app.fetchers.api.skapi.TileInfoV2;

import app.feed.decoration.TileViewHolder;

/**
 * Full-width gray section header showing the tile title; the background color applies only when
 * the tile is a client-extended one.
 */
public class SectionHeaderGrayConfigurator extends TileViewHolderConfigurator {

    @Override
    public int getLayoutId() {
        return R.layout.section_header_gray;
    }

    @Override
    public void bindViewHolder(TileViewHolder holder, TileInfoV2 tileInfo) {
        setFullSpan(holder);

        TextView title = holder.findTextView(R.id.section_header_title);
        title.setText(tileInfo.title);

        // Cleared first, so a row recycled from a coloured tile keeps no colour (the layout sets none).
        title.setBackground(null);
        // Do we ever send a background color for this configurator?
        if (tileInfo instanceof ClientExtendedTileInfoV2) {
            ClientExtendedTileInfoV2 extendedInfo = (ClientExtendedTileInfoV2) tileInfo;
            if (extendedInfo.backgroundColor != null) {
                // The title view is colored, not the whole item, with the checked colour int.
                title.setBackgroundColor(extendedInfo.backgroundColor);
            }
        }
    }
}
