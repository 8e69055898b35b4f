/*
 * Supplies the layout for the past section header row. Binding does nothing, so the row shows the
 * inflated layout as it is and ignores the tile's data.
 */
package com.melmetro.app.kicksActivity;

import com.melmetro.app.R;
import com.melmetro.app.fetchers.api.SKAPI;
import com.melmetro.app.tileViewHolderConfigurators.ViewHolderConfigurator;
import com.melmetro.app.view.SKRecyclerView.RecyclerViewHolder;
import com.melmetro.app.fetchers.api.skapi.TileInfoV2;

/**
 *
 * Just displays a title for the section.
 *
 */

public class KicksActivityPastHeaderViewHolderConfigurator extends ViewHolderConfigurator {

    public KicksActivityPastHeaderViewHolderConfigurator() {
    }

    @Override
    public int getLayout() {
        return R.layout.kicks_activity_past_header;
    }

    @Override
    public void onBindViewHolder(RecyclerViewHolder recyclerHolder, TileInfoV2 tile) {

    }
}
