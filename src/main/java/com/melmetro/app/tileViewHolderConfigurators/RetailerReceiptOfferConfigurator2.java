/*
 * Binds a full-width retailer receipt offer tile: its image, title, kick amount text, an optional
 * flag tag, and a click that routes through the deep-link router. bindImage loads the main image
 * with Glide and adds a gray outlined background on failure, which it removes on success.
 * onViewRecycled clears the image. bindViewHolder ends by binding an impression event to the image
 * view, with the tile's tracking details and its layout position.
 */
package com.melmetro.app.tileViewHolderConfigurators;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.melmetro.app.R;
import com.melmetro.app.fetchers.api.skapi.TileInfoV2;
import com.melmetro.app.logging.UserEventImageView;
import com.melmetro.app.logging.ViewLoggable;
import com.melmetro.app.url.DeepLinkRouter;
import com.melmetro.app.util.CommonClickUtils;
import com.melmetro.app.util.GlideApp;

import androidx.annotation.Nullable;

import analytics.EventData;

import com.bumptech.glide.request.target.Target;

import app.feed.decoration.TileViewHolder;

/**
 * Handles binding retailer receipt offer tiles
 */
public class RetailerReceiptOfferConfigurator2 extends TileViewHolderConfigurator {
    /**
     * Passed to the click listener that each bind creates.
     */
    public DeepLinkRouter urlDispatcher;

    public RetailerReceiptOfferConfigurator2(DeepLinkRouter urlDispatcher) {
        this.urlDispatcher = urlDispatcher;
    }

    @Override
    public int getLayoutId() {
        return R.layout.retailer_receipt_offer_category_tile;
    }

    @Override
    public void onViewRecycled(TileViewHolder tileViewHolder){
        // Clears the offer image so a recycled holder does not show the previous offer.
        clearImage(tileViewHolder, R.id.offer_image_view);
    }

    @Override
    public void bindImage(TileViewHolder tileViewHolder, TileInfoV2 widgetTileInfo) {
        // A null tile leaves the image and background the view already had.
        if (widgetTileInfo == null)
            return;

        final ImageView imageView = tileViewHolder.findImageView(R.id.offer_image_view);
        com.bumptech.glide.request.RequestListener<Drawable> requestListener = new com.bumptech.glide.request.RequestListener<Drawable>() {
            @Override
            public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                // The gray outline marks a failed load. Returning false still lets Glide pass the
                // failure on to the target.
                imageView.setBackgroundResource(R.drawable.gray_2_of_6_outlined_rectangle);
                return false;
            }
            @Override
            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                // Clears a failure background left by an earlier bind of a recycled view.
                // Returning false lets Glide set the drawable on the view.
                imageView.setBackground(null);
                return false;
            }
        };

        GlideApp.withView(tileViewHolder.itemView).
                load(widgetTileInfo.mainImageUrl).
                dontAnimate().
                listener(requestListener).
                into(imageView);
    }

    @Override
    public void bindViewHolder(TileViewHolder tileViewHolder, TileInfoV2 tileInfo) {
        setFullSpan(tileViewHolder);

        tileViewHolder.findTextView(R.id.offer_title).setText(tileInfo.title);
        tileViewHolder.findTextView(R.id.receipt_num_kicks).setText(tileInfo.kickAmountText);

        // Only a null flag hides the tag. An empty flag text still shows an empty tag view.
        if (tileInfo.flagText != null) {
            tileViewHolder.findTextView(R.id.offer_image_tag_textview).setText(tileInfo.flagText);
            tileViewHolder.findTextView(R.id.offer_image_tag_textview).setVisibility(View.VISIBLE);
        } else {
            tileViewHolder.findTextView(R.id.offer_image_tag_textview).setVisibility(View.GONE);
        }

        // Configure clicking on the tile
        CommonClickUtils.RetailerReceiptOfferOnClickListener onClickListener = new
                CommonClickUtils.RetailerReceiptOfferOnClickListener(this.urlDispatcher, tileInfo);
        // A new listener on each bind carries the current tile, so a recycled view opens only the
        // offer bound at that time.
        tileViewHolder.itemView.setOnClickListener(onClickListener);

        // getLayoutPosition gives the holder's current position in the layout, which becomes both
        // the event's list position and the action id.
        logImpression(tileViewHolder.findUserEventImageView(R.id.offer_image_view), tileInfo, tileViewHolder.getLayoutPosition());
    }

    /**
     * Builds the impression event with chain, location and vertical list position, and fills the
     * logging params. It then passes both, with eventLogger, to the image view's bindElement.
     */
    public final void logImpression(UserEventImageView imgView, final TileInfoV2 widgetTileInfo, int position) {
        EventData eventData = new EventData(333, 3);
        eventData.setChainId(widgetTileInfo.chainId);
        eventData.setLocationId(widgetTileInfo.locationId);
        eventData.setVerticalListDataPos(position);
        ViewLoggable.LogElementParams params = new ViewLoggable.LogElementParams();
        // Applied before the specific fields below, so the action id and tracking values set
        // afterwards override any that the coordinators set.
        applyEventCoordinators(params);
        params.actionId = position;
        params.trackingDetails = widgetTileInfo.viewabilityTrackingDetails;
        params.trackingKey = widgetTileInfo.trackingUrl;
        imgView.bindElement(eventData, eventLogger, params);
    }
}
