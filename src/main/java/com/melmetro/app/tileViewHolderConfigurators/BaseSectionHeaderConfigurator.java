package com.melmetro.app.tileViewHolderConfigurators;

import android.view.View;
import android.widget.TextView;

import com.melmetro.app.R;
import com.melmetro.app.fetchers.api.skapi.TileInfoV2;
import app.feed.decoration.TileViewHolder;

/**
 * Base of the section header tiles: binds the header title. Subclasses add the kicks count, the
 * see-all link and the logging on top.
 */
public abstract class BaseSectionHeaderConfigurator extends TileViewHolderConfigurator {

    @Override
    public void bindViewHolder(TileViewHolder holder, TileInfoV2 tile) {
        TextView titleView = holder.findTextView(R.id.section_header_title);
        if (titleView == null) {
            return;
        }
        // A header without a title hides the title view, so a recycled view does not keep the
        // previous header's text.
        if (tile.title == null || tile.title.isEmpty()) {
            titleView.setText(null);
            titleView.setVisibility(View.GONE);
        } else {
            titleView.setText(tile.title);
            titleView.setVisibility(View.VISIBLE);
        }
    }
}
