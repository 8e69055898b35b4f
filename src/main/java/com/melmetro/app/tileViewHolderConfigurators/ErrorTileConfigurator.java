/*
 * Binds an error tile that always spans the full width of a staggered grid and shows the tile's
 * title and subtitle as its error heading and message.
 */
package com.melmetro.app.tileViewHolderConfigurators;

import android.widget.TextView;

import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.melmetro.app.R;
import com.melmetro.app.R.id;
import app.feed.decoration.TileViewHolder;
import com.melmetro.app.fetchers.api.skapi.TileInfoV2;

public class ErrorTileConfigurator extends TileViewHolderConfigurator {

    @Override
    public int getLayoutId() {
        return R.layout.error_tile;
    }

    @Override
    public void bindViewHolder(TileViewHolder holder, TileInfoV2 tileInfo) {
        // Full span lets the error occupy a whole row in a staggered grid; other layout managers
        // leave the item unchanged.
        if (holder.itemView.getLayoutParams() instanceof StaggeredGridLayoutManager.LayoutParams){
            ((StaggeredGridLayoutManager.LayoutParams)holder.itemView.getLayoutParams()).setFullSpan(true);
        }
        TextView title = holder.findTextView(id.error_title);
        title.setText(tileInfo.title);

        TextView message = holder.findTextView(id.error_subtitle);
        message.setText(tileInfo.subtitle);
    }
}
