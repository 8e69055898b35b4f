/*
 * Binds a full-width sponsored banner image in a story and scales the tile to the screen width. It
 * also attaches impression tracking that carries the tile's tracking URL and viewability details.
 * storyId is set through setStoryId and goes into every logged event. The image is cleared when
 * bound and when recycled, and bindImage loads it.
 */
package com.melmetro.app.tileViewHolderConfigurators;

import android.view.ViewGroup;
import android.widget.ImageView;

import com.melmetro.app.R;
import com.melmetro.app.fetchers.api.skapi.TileInfoV2;
import com.melmetro.app.logging.UserEventImageView;
import com.melmetro.app.logging.ViewLoggable;
import com.melmetro.app.util.FrameConfigurator;
import com.melmetro.app.util.GlideApp;

import app.feed.decoration.TileViewHolder;
import analytics.EventData;

public class SponsorBannerConfigurator extends TileViewHolderConfigurator {

    public String storyId;

    @Override
    public void onViewRecycled(TileViewHolder vh) {
        clearImage(vh, R.id.sponsor_banner_image);
    }

    @Override
    public int getLayoutId() {
        return R.layout.product_tile_banner;
    }

    @Override
    public void bindImage(TileViewHolder holder, TileInfoV2 tileInfo) {
        ImageView bannerImage = holder.findImageView(R.id.sponsor_banner_image);
        // dontAnimate makes the banner appear without Glide's transition.
        GlideApp.withView(holder.itemView).load(tileInfo.mainImageUrl).dontAnimate().into(bannerImage);
    }

    @Override
    public void bindViewHolder(TileViewHolder holder, TileInfoV2 tileInfo) {
        setFullSpan(holder);

        ImageView bannerImage = holder.findImageView(R.id.sponsor_banner_image);
        bannerImage.setImageDrawable(null);
        ViewGroup.LayoutParams lp = holder.itemView.getLayoutParams();
        // Rescales the tile from its layout's width and height to the screen width.
        FrameConfigurator.scaleToScreenWidth(holder.itemView, lp.width, lp.height);

        trackImpression(holder, tileInfo);
    }

    public void setStoryId(String storyId) {
        this.storyId = storyId;
    }

    /**
     * Logs element 163 against the banner image, using the holder's layout position both as the
     * action id and as the vertical list position.
     */
    public final void trackImpression(TileViewHolder holder, final TileInfoV2 tileInfo) {
        UserEventImageView bannerImageView = (UserEventImageView) holder.findView(R.id.sponsor_banner_image);

        ViewLoggable.LogElementParams logElementParams = new ViewLoggable.LogElementParams();
        applyEventCoordinators(logElementParams);
        logElementParams.headerView = holder.itemView;
        logElementParams.actionId = holder.getLayoutPosition();
        // The tile's tracking URL and viewability details are passed through so the logger can
        // report them with the impression.
        logElementParams.trackingKey = tileInfo.trackingUrl;
        logElementParams.trackingDetails = tileInfo.viewabilityTrackingDetails;

        EventData data = new EventData();
        data.setElement(163);
        data.setVerticalListDataPos(holder.getLayoutPosition());
        data.setStoryId(storyId);

        bannerImageView.bindElement(data, this.eventLogger, logElementParams);
    }

}
