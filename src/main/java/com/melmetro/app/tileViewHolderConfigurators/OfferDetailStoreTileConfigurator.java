/*
 * Binds a full-width store row for an offer detail: the tile's title as the location name, and a
 * chain logo loaded with Glide at a fixed size with rounded corners. Rows call onStoreClick on
 * click and bind an impression built from the adapter position and the tile's chain and location
 * ids. The logo is cleared on bind and on recycle.
 */
package com.melmetro.app.tileViewHolderConfigurators;

import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;

import analytics.EventData;
import com.melmetro.app.R;
import com.melmetro.app.fetchers.api.skapi.TileInfoV2;
import com.melmetro.app.logging.ViewLoggable;
import com.melmetro.app.util.FrameConfigurator;
import com.melmetro.app.util.GlideApp;

import app.feed.decoration.TileViewHolder;

public class OfferDetailStoreTileConfigurator extends TileViewHolderConfigurator {

    public static final int CHAIN_LOGO_SIZE_DP = 32;
    public static final int CHAIN_LOGO_PADDING_DP = 16;

    public static void onStoreClick(View view) {
        // Intentionally does nothing.
    }

    @Override
    public void onViewRecycled(TileViewHolder viewHolder) {
        clearImage(viewHolder, R.id.chain_logo);
    }

    @Override
    public int getLayoutId() {
        return R.layout.offer_detail_store_tile;
    }

    @Override
    public void bindImage(final TileViewHolder viewHolder, TileInfoV2 tile) {
        if (tile == null) {
            return;
        }
        ImageView logoView = viewHolder.findImageView(R.id.chain_logo);
        // Both dp values become pixels for this view: 32 dp is the decode size on each side, and
        // the 16 dp value is the RoundedCorners radius, applied after the center crop.
        int logoSizePx = FrameConfigurator.viewDipsToPixels(CHAIN_LOGO_SIZE_DP, logoView);
        int padding = FrameConfigurator.viewDipsToPixels(CHAIN_LOGO_PADDING_DP, logoView);
        GlideApp.with(viewHolder.itemView).asBitmap().load(tile.chainImageUrl)
                .override(logoSizePx, logoSizePx)
                .transforms(new com.bumptech.glide.load.resource.bitmap.CenterCrop(),
                        new com.bumptech.glide.load.resource.bitmap.RoundedCorners(padding))
                .listener(createBitmapListener(logoView))
                .into(logoView);
    }

    @Override
    public void bindViewHolder(@NonNull final TileViewHolder viewHolder, TileInfoV2 tile) {
        setFullSpan(viewHolder);
        viewHolder.findTextView(R.id.location_name).setText(tile.title);
        // Clears any earlier bitmap before bindImage loads this tile's logo.
        viewHolder.findImageView(R.id.chain_logo).setImageBitmap(null);
        viewHolder.itemView.setOnClickListener(view -> onStoreClick(view));
        logStoreImpression(viewHolder, tile);
    }

    public final void logStoreImpression(@NonNull TileViewHolder viewHolder, @NonNull TileInfoV2 tile) {
        EventData storeLogEvent = new EventData(360, 4);
        // Both the data position and the action id come from the adapter position, not from
        // tile.dataPos.
        storeLogEvent.setVerticalListDataPos(viewHolder.getAdapterPosition());
        storeLogEvent.setChainId(tile.chainId);
        storeLogEvent.setLocationId(tile.locationId);
        ViewLoggable.LogElementParams segmentParams = new ViewLoggable.LogElementParams();
        applyEventCoordinators(segmentParams);
        segmentParams.headerView = viewHolder.itemView;
        segmentParams.actionId = viewHolder.getAdapterPosition();
        ((ViewLoggable)viewHolder.
                itemView).bindElement(storeLogEvent, eventLogger, segmentParams);

    }
}
