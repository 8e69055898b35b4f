/*
 * Binds the large instant bonus tile. Its image is scaled to the story card frame when the holder
 * is created, loaded by Glide on bindImage, and cleared on recycle. While the bonus is not yet
 * collected, tapping the image logs a UI event, shows a spinner centred over the image and asks
 * the InstantBonusAwarder to award it under the current story id. The next bind hides the spinner
 * again. Each bind also attaches a loggable tracking element to the image.
 */
package com.melmetro.app.tileViewHolderConfigurators;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.melmetro.app.R;
import com.melmetro.app.fetchers.api.skapi.TileInfoV2;
import com.melmetro.app.logging.UserEventImageView;
import com.melmetro.app.logging.ScreenLogger;
import com.melmetro.app.lookbooks.InstantBonusAwarder;
import com.melmetro.app.util.FrameConfigurator;
import com.melmetro.app.util.GlideApp;
import com.melmetro.app.logging.ViewLoggable;
import analytics.EventData;
import app.feed.decoration.TileViewHolder;

import java.util.ArrayList;

public class InstantBonusTileConfigurator extends TileViewHolderConfigurator
{
    /**
     * Holds everything a tap needs, captured at bind time, so a later setStoryId does not reach
     * listeners already attached.
     */
    public static class InstantBonusClickListener implements View.OnClickListener
    {
        public TileInfoV2 tileInfo;
        public InstantBonusAwarder instantBonusAwarder;
        public String storyId;
        public ProgressBar progressBar;
        public ScreenLogger eventLogger;

        public InstantBonusClickListener(TileInfoV2 tileInfo,
                                         InstantBonusAwarder instantBonusAwarder,
                                         String storyId,
                                         ProgressBar progressBar,
                                         ScreenLogger eventLogger)
        {
            this.instantBonusAwarder = instantBonusAwarder;
            this.tileInfo = tileInfo;
            this.storyId = storyId;
            this.progressBar = progressBar;
            this.eventLogger = eventLogger;
        }

        @Override
        public void onClick(View view)
        {
            // The spinner is shown before the award request, and nothing in this class hides it
            // until the next bind.
            eventLogger.logUiEvent(6);
            progressBar.setVisibility(View.VISIBLE);
            instantBonusAwarder.awardFromTile(tileInfo, storyId);
        }
    }

    public InstantBonusAwarder instantBonusAwarder;
    public String storyId;

    public InstantBonusTileConfigurator(InstantBonusAwarder instantBonusAwarder)
    {
        this.instantBonusAwarder = instantBonusAwarder;
    }

    @Override
    public void onViewRecycled(TileViewHolder holder)
    {
        // Clears both the drawable and Glide's pending request, so a recycled holder neither shows
        // nor receives the old image.
        clearImage(holder, R.id.instant_bonus_image);
    }

    @Override
    public int getLayoutId()
    {
        return R.layout.instant_bonus_large_tile;
    }

    @Override
    public void bindImage(TileViewHolder holder, TileInfoV2 tileInfo) {
        // load the full size image into full size image view.
        ImageView imageView = holder.findImageView( R.id.instant_bonus_image );
        // Loads the main image URL with the app's default Glide options into the same view that
        // onViewRecycled clears.
        GlideApp.withView( holder.itemView ).load( tileInfo.mainImageUrl ).applyDefaultOptions().into( imageView );
    }

    @Override
    public void bindViewHolder(TileViewHolder holder, TileInfoV2 tileInfo)
    {
        UserEventImageView userEventImageView = holder.findUserEventImageView(R.id.instant_bonus_image);
        // Set image drawable to null to not show old image when recycling before new bitmap loads
        userEventImageView.setImageDrawable(null);

        ProgressBar progressBar = (ProgressBar)holder.findView(R.id.instant_bonus_spinner);
        // Hides the spinner that a previous tap may have left visible.
        progressBar.setVisibility(View.GONE);

        // An already-collected bonus gets no new listener, and a listener left from a recycled
        // bind is removed.
        if (!tileInfo.hasCollectedInstantBonus)
            userEventImageView.setOnClickListener(new InstantBonusClickListener(tileInfo, instantBonusAwarder, storyId, progressBar, eventLogger));
        else
            userEventImageView.setOnClickListener(null);

        logInstantBonusEvent(holder, tileInfo);
    }

    @Override
    public TileViewHolder createViewHolder(ViewGroup parent)
    {
        TileViewHolder holder = super.createViewHolder(parent);
        View tileView = holder.itemView;
        Context context = tileView.getContext();

        // One scale factor, from screen density, width and available height fitted to the story
        // card's frame size and paddings, is applied to both the image and the tile.
        float scale = FrameConfigurator.computeScaleToFit(
                tileView.getResources().getDisplayMetrics().density,
                FrameConfigurator.getScreenWidth(context),
                FrameConfigurator.getAvailableHeight(context),
                StoryCardTileConfigurator.frameWidthDp,
                StoryCardTileConfigurator.frameHeightDp,
                StoryCardTileConfigurator.horizontalPaddingDp,
                StoryCardTileConfigurator.verticalPaddingDp,
                StoryCardTileConfigurator.horizontalPaddingDp,
                StoryCardTileConfigurator.verticalPaddingDp);

        UserEventImageView instantBonusView = holder.findUserEventImageView(R.id.instant_bonus_image);
        FrameConfigurator.scaleLayoutParams(instantBonusView, scale, false);
        FrameConfigurator.scaleLayoutParams(tileView, scale, true);
        ViewGroup.LayoutParams tileLayoutParams = tileView.getLayoutParams();
        // The tile's height is then replaced by the story card detail height for the same density
        // and scale.
        tileLayoutParams.height = (int)StoryCardTileConfigurator.computeDetailHeight(
                tileView.getResources().getDisplayMetrics().density,
                scale
        );
        tileView.setLayoutParams(tileLayoutParams);

        // Center the spinner over the image
        ViewGroup.LayoutParams instantBonusLayoutParams = instantBonusView.getLayoutParams();
        RelativeLayout.LayoutParams spinnerLayoutParams = (RelativeLayout.LayoutParams)holder.findView(R.id.instant_bonus_spinner).getLayoutParams();
        // Equal top and bottom margins centre the spinner over the scaled image: an image 600 px
        // tall and a spinner 80 px tall give (600 - 80) / 2 = 260 px each. The cast requires the
        // spinner's parent to be a RelativeLayout.
        spinnerLayoutParams.topMargin = spinnerLayoutParams.bottomMargin =
                (instantBonusLayoutParams.height - spinnerLayoutParams.height) / 2;
        holder.findView(R.id.instant_bonus_spinner).setLayoutParams(spinnerLayoutParams);
        return holder;
    }

    /**
     * Only listeners created by later binds see the new id.
     */
    public void setStoryId(String storyId)
    {
        this.storyId = storyId;
    }

    public final void logInstantBonusEvent( TileViewHolder holder, TileInfoV2 tileInfoV2 ) {
        // The cast requires the image view to implement ViewLoggable.
        ViewLoggable imageViewLoggable = (ViewLoggable) holder.findView( R.id.instant_bonus_image );

        EventData event = new EventData( 175, 6 );
        event.setInstantBonusId( tileInfoV2.instantBonusId );
        // Records whether the bonus was already collected at bind time.
        event.setInstantBonusAwarded( tileInfoV2.hasCollectedInstantBonus );
        event.setHorizontalListDataPos( tileInfoV2.dataPos );

        ViewLoggable.LogElementParams logParams = new ViewLoggable.LogElementParams();
        applyEventCoordinators( logParams );
        logParams.headerView = holder.itemView;
        logParams.actionId = holder.getLayoutPosition();
        // The image element uses a copy of the shared params, so the constraint key and tracking
        // URL are added only to that copy.
        ViewLoggable.LogElementParams imageParams = logParams.copy();
        imageParams.constraintKeys = new ArrayList<>();
        imageParams.constraintKeys.add("ImageConstraintKey");
        imageParams.trackingKey = tileInfoV2.trackingUrl;
        imageViewLoggable.bindElement( event, eventLogger, imageParams );
    }
}
