/*
 * Binds aggregated receipt tiles in the kicks activity list. The base class binds the common
 * fields and the kicks count first; this class then tags the row container with the tile's link,
 * sets row and title colors by tile type, and shows or hides the flag text. The link field is
 * overwritten on every bind, so the click handler reads the link from the tapped view's tag
 * instead. A loaded bitmap for the main image is drawn as a circle, and other image responses go
 * to the base class.
 */
package com.melmetro.app.kicksActivity;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.Log;
import android.view.View;

import com.melmetro.app.R;
import com.melmetro.app.adapter.ViewId;
import com.melmetro.app.fetchers.api.SKAPI;
import com.melmetro.app.url.URLDispatcher;
import com.melmetro.app.util.StringUtils;
import com.melmetro.app.util.TileUtils;
import com.melmetro.app.view.SKRecyclerView.RecyclerViewHolder;
import com.melmetro.app.widget.SKTextView;
import com.melmetro.app.fetchers.api.skapi.TileInfoV2;

/**
 *
 * Tile Handler for aggregated receipt tiles
 *
 */

public class KicksActivityAggregatedReceiptViewHolderConfigurator extends KicksActivityViewHolderConfiguratorBase implements View.OnClickListener {
    private static final String LOG_TAG = "Aggregated Receipt Tile";

    private URLDispatcher urlDispatcher;
    private String link;

    public KicksActivityAggregatedReceiptViewHolderConfigurator(URLDispatcher dispatcher) {
        this.urlDispatcher = dispatcher;
    }

    @Override
    public int getLayout() {
        return R.layout.kicks_activity_aggregated_receipt_item;
    }

    @Override
    public void onBindViewHolder(RecyclerViewHolder recyclerHolder, TileInfoV2 tile) {
        super.onBindViewHolder(recyclerHolder, tile);

        super.updateKicksCountUi(recyclerHolder, tile);

        // The link is also stored on the row's container, so a click reports the link of the
        // tapped tile.
        link = tile.skLink;

        View activityContainer = recyclerHolder.getView(R.id.activity_container);
        // The tag key is the container's own id, the same key onClick reads back with.
        activityContainer.setTag(R.id.activity_container, tile.skLink);
        activityContainer.setOnClickListener(this);

        SKTextView dateAvailable = (SKTextView) recyclerHolder.getView(R.id.ka_date_available);
        SKTextView title = (SKTextView) recyclerHolder.getView(R.id.ka_activity_text);

        // Type 55 gets a light gray row with a muted title, and type 54 gets a white row with a
        // darker title; any other type keeps the colors already on the view.
        if(tile.type.intValue() == 55) {
            activityContainer.setBackgroundColor(activityContainer.getContext().getResources().getColor(R.color.gray_250_250_250));
            title.setTextColor(activityContainer.getContext().getResources().getColor(R.color.gray_122_133_141));
        }
        else if (tile.type.intValue() == 54) {
            activityContainer.setBackgroundColor(Color.WHITE);
            title.setTextColor(activityContainer.getContext().getResources().getColor(R.color.gray_80_80_90));
        }

        // GONE removes the date label from the layout. Setting VISIBLE again brings the label back
        // on a reused row that was hidden before.
        if(StringUtils.isEmpty(tile.flagText)) {
            dateAvailable.setVisibility(View.GONE);
        } else {
            dateAvailable.setText(tile.flagText);
            dateAvailable.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        // The link comes from the tapped view's tag, set in onBindViewHolder, and replaces the
        // shared link field before it is logged.
        link = (String) v.getTag(R.id.activity_container);
        Log.e(LOG_TAG, "OnClick fired. Provided URL: " + link);

    }

    @Override
    public void responseReceived(String url, RecyclerViewHolder recyclerViewHolder, ViewId imageViewId, Bitmap bitmap) {
        // Only a non-null bitmap for the main image view is handled here, with a radius of half
        // the view's width, so a square view gets a circle; for example, a 96 px wide view gets
        // radius 48.
        if(bitmap != null && imageViewId.intValue() == R.id.ka_image) {
            TileUtils.setRoundedImage(recyclerViewHolder.getImageView(imageViewId.intValue()),bitmap,recyclerViewHolder.getImageView(imageViewId.intValue()).getWidth() / 2);
        } else {
            super.responseReceived(url, recyclerViewHolder, imageViewId, bitmap);
        }
    }
}
