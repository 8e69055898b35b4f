/*
 * Configures the header above past items, which uses a fixed layout and binds no tile data.
 */
package app.tiles;

import app.feed.decoration.TileViewHolder;

import com.melmetro.app.R;
import com.melmetro.app.fetchers.api.skapi.TileInfoV2;
import com.melmetro.app.tileViewHolderConfigurators.TileViewHolderConfigurator;

public class PastHeaderTile extends TileViewHolderConfigurator {
    @Override
    public int getLayoutId() {
        return R.layout.kicks_activity_past_header;
    }

    @Override
    public void bindViewHolder(TileViewHolder viewHolder, TileInfoV2 tile) {
        // nop
    }
}
