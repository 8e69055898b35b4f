/*
 * Builds the cover tile of a branded lookbook story: a cover image plus either a chain image or
 * the Melmetro logo, sized to the same frame as story card tiles. createViewHolder scales the tile
 * once, when the holder is created. bindViewHolder clears both images, chooses which logo is
 * visible and attaches impression logging to the cover, and bindImage loads the pictures. storyId
 * is set through setStoryId and copied into every cover event.
 */
package com.melmetro.app.tileViewHolderConfigurators;

import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.melmetro.app.R;
import com.melmetro.app.fetchers.api.skapi.TileInfoV2;
import com.melmetro.app.logging.UserEventImageView;
import com.melmetro.app.logging.ViewLoggable;
import com.melmetro.app.util.FrameConfigurator;
import com.melmetro.app.util.GlideApp;

import java.util.ArrayList;

import app.feed.decoration.TileViewHolder;
import analytics.EventData;

public class BrandedLookbookCoverConfigurator extends TileViewHolderConfigurator {

    /**
     * Story this cover belongs to; it stays null until setStoryId is called and is sent with each
     * logged cover event.
     */
    public String storyId;

    @Override
    public void onViewRecycled(TileViewHolder vh) {
        clearImage(vh, R.id.cover_image);
        clearImage(vh, R.id.chain_img);
    }

    @Override
    public int getLayoutId() {
        return R.layout.branded_lookbook_cover_tile;
    }

    /**
     * Bind the images in the story cover tile.
     * @param holder Viewholder
     */
    @Override
    public void bindImage(TileViewHolder holder, TileInfoV2 tileInfo) {
        ImageView coverImage = holder.findImageView(R.id.cover_image);
        // dontAnimate makes Glide skip its transition, so the cover appears at once without fading
        // in.
        GlideApp.withView(holder.itemView).load(tileInfo.mainImageUrl).dontAnimate().into(coverImage);

        ImageView chainImage = holder.findImageView(R.id.chain_img);
        GlideApp.withView(holder.itemView).load(tileInfo.chainImageUrl).dontAnimate().into(chainImage);
    }

    @Override
    public void bindViewHolder(TileViewHolder holder, TileInfoV2 tileInfo) {
        UserEventImageView coverImage = holder.findUserEventImageView(R.id.cover_image);
        ImageView chainImage = holder.findImageView(R.id.chain_img);
        View melmeTroLogo = holder.findView(R.id.melmetro_logo);

        // Clearing both images removes any picture left on this recycled holder by an earlier
        // binding.
        coverImage.setImageDrawable(null);
        chainImage.setImageDrawable(null);

        // Show the chain image in place of the Melmetro logo when the tile has one
        if (tileInfo.chainImageUrl != null) {
            chainImage.setVisibility(View.VISIBLE);
            melmeTroLogo.setVisibility(View.GONE);
        } else {
            chainImage.setVisibility(View.GONE);
            melmeTroLogo.setVisibility(View.VISIBLE);
        }

        // Element 8, together with the tile's position in the horizontal list, identifies which
        // cover was seen.
        EventData data = new EventData();
        data.setElement(8);
        data.setStoryId(storyId);
        data.setHorizontalListDataPos(tileInfo.dataPos);

        ViewLoggable.LogElementParams logElementParams = new ViewLoggable.LogElementParams();
        applyEventCoordinators(logElementParams);
        logElementParams.headerView = holder.itemView;
        // The holder's layout position is used as the action id, so each impression is tied to the
        // cover's place in the list.
        logElementParams.actionId = holder.getLayoutPosition();
        logElementParams.constraintKeys = new ArrayList<>();
        // Adds this key to the constraint keys passed in the element's logging parameters.
        logElementParams.constraintKeys.add("ImageConstraintKey");
        coverImage.bindElement(data, this.eventLogger, logElementParams);
    }

    /**
     * Scales the tile and its cover image to the story card frame.
     *
     * @param parent the parent of the tile view
     * @return the ViewHolder with correctly scaled layout params
     */
    @Override
    public TileViewHolder createViewHolder(ViewGroup parent) {
        TileViewHolder vh = super.createViewHolder(parent);
        View tile = vh.itemView;
        DisplayMetrics dm = tile.getResources().getDisplayMetrics();
        // Computes one scale factor that fits the story card frame, with its padding on every
        // side, into the screen width and the available height at this density. The same factor is
        // then applied to both the cover image and the tile.
        float scale = FrameConfigurator.computeScaleToFit(
                dm.density,
                FrameConfigurator.getScreenWidth(tile.getContext()),
                FrameConfigurator.getAvailableHeight(tile.getContext()),
                StoryCardTileConfigurator.frameWidthDp,
                StoryCardTileConfigurator.frameHeightDp,
                StoryCardTileConfigurator.horizontalPaddingDp,
                StoryCardTileConfigurator.verticalPaddingDp,
                StoryCardTileConfigurator.horizontalPaddingDp,
                StoryCardTileConfigurator.verticalPaddingDp);

        UserEventImageView coverImage = vh.findUserEventImageView(R.id.cover_image);
        FrameConfigurator.scaleLayoutParams(coverImage, scale, false);
        FrameConfigurator.scaleLayoutParams(tile, scale, true);

        ViewGroup.LayoutParams params = tile.getLayoutParams();
        // The height is set after scaling so that the tile matches the detail height
        // StoryCardTileConfigurator computes for the same density and scale.
        params.height = (int) StoryCardTileConfigurator.computeDetailHeight(dm.density, scale);
        tile.setLayoutParams(params);

        return vh;
    }

    public void setStoryId(String storyId) {
        this.storyId = storyId;
    }
}
