/*
 * Binds a pending item, showing when it becomes available and its kick amount. The label string is
 * read once when the binder is built and reused for every bind.
 */
package app.tiles;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import app.feed.decoration.TileViewHolder;

import com.melmetro.app.R;
import com.melmetro.app.fetchers.api.skapi.TileInfoV2;

import java.util.Locale;

public class PendingItemTile extends KicksTileBinder {

    public static final int VISIBLE_COUNT = 5;

    public final String availableLabel;

    public PendingItemTile(Context context) {
        // Caching the resource string keeps the Context from being needed during binding.
        this.availableLabel = context.getString(R.string.kicks_activity_available);
    }

    @Override
    public int getLayoutId() {
        return R.layout.kicks_activity_pending_item;
    }

    @Override
    public void bindViewHolder(TileViewHolder viewHolder, TileInfoV2 tile) {
        super.bindViewHolder(viewHolder, tile);

        TextView dateAvailableTextView = viewHolder.findTextView(R.id.ka_date_available);

        Long timestamp = tile.availabilityTimestampMs;
        if (timestamp != null) {
            // Joins the label and the formatted timestamp with a space, then upper-cases the
            // result in the default locale, so label L and date D appear as "L D" in capitals.
            dateAvailableTextView.setText(
                    String.format("%1$s %2$s", this.availableLabel, formatDate(timestamp)).toUpperCase(Locale.getDefault()));
            dateAvailableTextView.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE keeps the view's space in the layout, so rows with and without a date line
            // up the same way.
            dateAvailableTextView.setVisibility(View.INVISIBLE);
        }

        super.bindKickAmount(viewHolder, tile);
    }
}
