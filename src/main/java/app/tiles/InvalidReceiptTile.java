/*
 * Binds a receipt tile in an error state: the base binder fills the shared fields, and flagText is
 * shown when present. The image is then always replaced with the error drawable.
 */
package app.tiles;

import android.widget.ImageView;
import android.widget.TextView;

import app.feed.decoration.TileViewHolder;

import com.melmetro.app.R;
import com.melmetro.app.fetchers.api.skapi.TileInfoV2;

public class InvalidReceiptTile extends KicksTileBinder {

    public static final int VISIBLE_COUNT = 5;

    @Override
    public int getLayoutId() {
        return R.layout.kicks_activity_invalid_receipt_item;
    }

    @Override
    public void bindViewHolder(TileViewHolder viewHolder, TileInfoV2 tile) {
        super.bindViewHolder(viewHolder, tile);

        // Leaves the date view untouched when there is no flag text or the layout lacks that view.
        if (tile.flagText != null) {
            TextView dateAvailableTextView = viewHolder.findTextView(R.id.ka_date_available);
            if (dateAvailableTextView != null) {
                dateAvailableTextView.setText(tile.flagText);
            }
        }

        // Always show the error image
        ImageView imageView = viewHolder.findImageView(R.id.ka_image);
        // Runs after the base bind, so it overrides any image the base binder set.
        imageView.setImageResource(R.drawable.kicks_activity_error);
    }
}
