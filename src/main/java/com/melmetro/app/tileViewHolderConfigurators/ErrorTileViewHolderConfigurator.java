/*
 * Binds an error tile that shows the tile's title and subtitle, spanning the full width when
 * placed in a staggered grid.
 */
package com.melmetro.app.tileViewHolderConfigurators;

import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.melmetro.app.R;
import com.melmetro.app.fetchers.api.SKAPI;
import com.melmetro.app.view.SKRecyclerView.RecyclerViewHolder;
import com.melmetro.app.fetchers.api.skapi.TileInfoV2;

public class ErrorTileViewHolderConfigurator extends ViewHolderConfigurator {

    @Override
    public int getLayout() {
        return R.layout.error_tile;
    }

    @Override
    public void onBindViewHolder(RecyclerViewHolder holder, TileInfoV2 tile) {
        // Only staggered grid layout params have a full-span flag; under any other layout manager
        // the params are left as they are.
        if (holder.itemView.getLayoutParams() instanceof StaggeredGridLayoutManager.LayoutParams) {
            StaggeredGridLayoutManager.LayoutParams params = (StaggeredGridLayoutManager.LayoutParams) holder.itemView.getLayoutParams();
            params.setFullSpan(true);
        }
        holder.getTextView(R.id.error_title).setText(tile.title);
        holder.getTextView(R.id.error_subtitle).setText(tile.subtitle);
    }
}
