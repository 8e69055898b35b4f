/*
 * Binds pending receipt tiles. The base bind runs first, then a non-null flag text is copied into
 * the date label. Unlike the other pending and past tiles, it does not call the base kicks count
 * update. A bitmap for the main image gets fixed rounded corners, and other responses go to the
 * base class.
 */
package com.melmetro.app.kicksActivity;

import android.graphics.Bitmap;
import android.widget.TextView;

import com.melmetro.app.R;
import com.melmetro.app.adapter.ViewId;
import com.melmetro.app.fetchers.api.SKAPI;
import com.melmetro.app.util.TileUtils;
import com.melmetro.app.view.SKRecyclerView.RecyclerViewHolder;
import com.melmetro.app.fetchers.api.skapi.TileInfoV2;

/**
 *
 * Tile Handler for pending receipt items
 *
 */

public class KicksActivityPendingReceiptViewHolderConfigurator extends KicksActivityViewHolderConfiguratorBase {

    private static final int LOGO_ROUNDED_CORNER_RADIUS = 5;

    public KicksActivityPendingReceiptViewHolderConfigurator() {
    }

    @Override
    public int getLayout() {
        return R.layout.kicks_activity_pending_receipt_item;
    }

    @Override
    public void onBindViewHolder(RecyclerViewHolder recyclerHolder, TileInfoV2 tile) {
        super.onBindViewHolder(recyclerHolder, tile);
        // Both checks test only for null: an empty flag text is still written, while a null one
        // leaves the label's current text as it is.
        if (null != tile.flagText) {
            TextView sub = recyclerHolder.getTextView(R.id.ka_date_available);
            if (null != sub) {
                sub.setText(tile.flagText);
            }
        }
    }

    @Override
    public void responseReceived(String url, RecyclerViewHolder recyclerViewHolder, ViewId imageViewId, Bitmap bitmap) {
        if(bitmap != null && imageViewId.intValue() == R.id.ka_image) {
            TileUtils.setRoundedImage(recyclerViewHolder.getImageView(imageViewId.intValue()),bitmap, LOGO_ROUNDED_CORNER_RADIUS);
        } else {
            super.responseReceived(url, recyclerViewHolder, imageViewId, bitmap);
        }
    }
}
