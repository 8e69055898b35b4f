package app.tiles;

import android.widget.TextView;

import app.feed.decoration.TileViewHolder;

import com.melmetro.app.R;
import com.melmetro.app.fetchers.api.skapi.TileInfoV2;

/**
 * Pending receipt row that also shows the tile's flag text.
 */
public class PendingReceiptTile extends KicksTileBinder {

    public static final int VISIBLE_COUNT = 5;

    @Override
    public int getLayoutId() {
        return R.layout.kicks_activity_pending_receipt_item;
    }

    @Override
    public void bindViewHolder(TileViewHolder viewHolder, TileInfoV2 tile) {
        // Base tile binder will handle most of it
        super.bindViewHolder(viewHolder, tile);

        // We also want to display the flag text
        // The view lookup is guarded because the layout may not contain this view.
        TextView dateAvailableTextView = viewHolder.findTextView(R.id.ka_date_available);
        if (dateAvailableTextView != null) {
            dateAvailableTextView.setText(tile.flagText);
        }
    }
}
