/*
 * Binds pending kicks activity tiles and shows when each becomes available, along with its kicks
 * count. The localized "available" word is read from the context once in the constructor and
 * combined on each bind with the availability time formatted by the base class. A main image
 * bitmap gets fixed rounded corners.
 */
package com.melmetro.app.kicksActivity;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.TextView;

import com.melmetro.app.R;
import com.melmetro.app.adapter.ViewId;
import com.melmetro.app.fetchers.api.SKAPI;
import com.melmetro.app.util.TileUtils;
import com.melmetro.app.view.SKRecyclerView.RecyclerViewHolder;
import com.melmetro.app.fetchers.api.skapi.TileInfoV2;

/**
 *
 * Tile Handler for pending kicks activity items
 *
 */

public class KicksActivityPendingViewHolderConfigurator extends KicksActivityViewHolderConfiguratorBase {

    private final String uiTextForAvailable;

    private static final int LOGO_ROUNDED_CORNER_RADIUS = 5;

    public KicksActivityPendingViewHolderConfigurator(Context context) {
        this.uiTextForAvailable = context.getString(R.string.kicks_activity_available);
    }

    @Override
    public int getLayout() {
        return R.layout.kicks_activity_pending_item;
    }

    @Override
    public void onBindViewHolder(RecyclerViewHolder recyclerHolder, TileInfoV2 tile) {
        super.onBindViewHolder(recyclerHolder, tile);

        TextView availableTextView = recyclerHolder.getTextView(R.id.ka_date_available);

        // A null timestamp skips building the text, so the label is hidden rather than showing
        // whatever it held before.
        if (null != tile.availabilityTimestampMs) {
            // Joins the available word and the formatted time with one space, then upper-cases the
            // whole string with the default locale; for example, "Available" and a time text t
            // give "AVAILABLE " followed by t in capitals.
            String availableText = String.format("%1$s %2$s", uiTextForAvailable, formatDateForUI(tile.availabilityTimestampMs.longValue())).toUpperCase();
            availableTextView.setText(availableText);
            availableTextView.setVisibility(View.VISIBLE);
        } else {
            // Just so it maintains its position
            availableTextView.setVisibility(View.INVISIBLE);
        }

        super.updateKicksCountUi(recyclerHolder, tile);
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
