/*
 * Binds invalid receipt tiles. After the base bind, it copies the flag text into the date label
 * when both exist and sets the main image to a fixed error drawable. A bitmap that later arrives
 * for that image is drawn with small rounded corners.
 */
package com.melmetro.app.kicksActivity;

import android.graphics.Bitmap;
import android.widget.ImageView;
import android.widget.TextView;

import com.melmetro.app.R;
import com.melmetro.app.adapter.ViewId;
import com.melmetro.app.fetchers.api.SKAPI;
import com.melmetro.app.util.TileUtils;
import com.melmetro.app.view.SKRecyclerView.RecyclerViewHolder;
import com.melmetro.app.fetchers.api.skapi.TileInfoV2;

/**
 *
 * Tile Handler for invalid receipt items
 *
 */

public class KicksActivityInvalidReceiptViewHolderConfigurator extends KicksActivityViewHolderConfiguratorBase {

    /**
     * A fixed corner radius gives a rounded square rather than the half-width circle used for
     * birthday and aggregated tiles.
     */
    private static final int LOGO_ROUNDED_CORNER_RADIUS = 5;

    public KicksActivityInvalidReceiptViewHolderConfigurator() {
    }

    @Override
    public int getLayout() {
        return R.layout.kicks_activity_invalid_receipt_item;
    }

    @Override
    public void onBindViewHolder(RecyclerViewHolder recyclerHolder, TileInfoV2 tile) {
        super.onBindViewHolder(recyclerHolder, tile);
        // A null flag text leaves the label unchanged, and a missing label view is skipped.
        if (null != tile.flagText) {
            TextView sub = recyclerHolder.getTextView(R.id.ka_date_available);
            if (null != sub) {
                sub.setText(tile.flagText);
            }
        }
        ImageView imageView = recyclerHolder.getImageView(R.id.ka_image);
        // Set after the base bind, so the error icon is what shows once binding ends; a later
        // bitmap for this view passes through responseReceived.
        imageView.setImageResource(R.drawable.kicks_activity_error);
    }

    @Override
    public void responseReceived(String url, RecyclerViewHolder recyclerViewHolder, ViewId imageViewId, Bitmap bitmap) {
        if(bitmap != null && imageViewId.intValue() == R.id.ka_image) {
            TileUtils.setRoundedImage(recyclerViewHolder.getImageView(imageViewId.intValue()), bitmap, LOGO_ROUNDED_CORNER_RADIUS);
        } else {
            super.responseReceived(url, recyclerViewHolder, imageViewId, bitmap);
        }
    }
}
