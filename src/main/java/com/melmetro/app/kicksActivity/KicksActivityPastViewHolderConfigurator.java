/*
 * Binds past kicks activity tiles with the base bind and the base kicks count update, adding no
 * fields of its own. A non-null bitmap for the main image is drawn with fixed rounded corners, and
 * any other image response goes to the base class.
 */
package com.melmetro.app.kicksActivity;

import android.graphics.Bitmap;

import com.melmetro.app.R;
import com.melmetro.app.adapter.ViewId;
import com.melmetro.app.fetchers.api.SKAPI;
import com.melmetro.app.util.TileUtils;
import com.melmetro.app.view.SKRecyclerView.RecyclerViewHolder;
import com.melmetro.app.fetchers.api.skapi.TileInfoV2;

/**
 *
 * Tile Handler for past kicks activity items
 *
 */

public class KicksActivityPastViewHolderConfigurator extends KicksActivityViewHolderConfiguratorBase {

    /**
     * A fixed radius, passed unchanged to setRoundedImage, gives slightly rounded corners rather
     * than the circle made from half the view width elsewhere.
     */
    private static final int LOGO_ROUNDED_CORNER_RADIUS = 5;

    public KicksActivityPastViewHolderConfigurator() {
    }

    @Override
    public int getLayout() {
        return R.layout.kicks_activity_past_item;
    }

    @Override
    public void onBindViewHolder(RecyclerViewHolder recyclerHolder, TileInfoV2 tile) {
        super.onBindViewHolder(recyclerHolder, tile);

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
