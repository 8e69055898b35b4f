/*
 * Binds a past item with the base tile fields followed by its kick amount.
 */
package app.tiles;

import app.feed.decoration.TileViewHolder;

import com.melmetro.app.R;
import com.melmetro.app.fetchers.api.skapi.TileInfoV2;

public class PastItemTile extends KicksTileBinder {

    public static final int VISIBLE_COUNT = 5;

    @Override
    public int getLayoutId() {
        return R.layout.kicks_activity_past_item;
    }

    @Override
    public void bindViewHolder(TileViewHolder viewHolder, TileInfoV2 tile) {
        super.bindViewHolder(viewHolder, tile);
        super.bindKickAmount(viewHolder, tile);
    }
}
