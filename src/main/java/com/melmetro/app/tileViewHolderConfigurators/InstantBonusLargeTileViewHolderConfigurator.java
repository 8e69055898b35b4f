/*
 * Builds and binds a large, story-card-sized tile that offers an instant bonus in a recycler list.
 * When a holder is created, the tile, its image and its spinner are sized with the same scale
 * factor as story cards. On bind, the image is cleared and the spinner hidden, and a click
 * listener is attached only while the bonus is uncollected. Clicking logs a UI event, shows the
 * spinner and asks the shared InstantBonusAwarder to award the tile for the current story id. The
 * image URL comes from urlsForViewHolder, and setupLogging gives the image view a log record plus
 * impression and tracking settings.
 */
package com.melmetro.app.tileViewHolderConfigurators;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.melmetro.app.R;
import com.melmetro.app.adapter.ViewId;
import com.melmetro.app.fetchers.api.SKAPI;
import com.melmetro.app.logging.IUserEventView;
import com.melmetro.app.logging.UserEventImageView;
import com.melmetro.app.logging.UserEventLogger;
import com.melmetro.app.lookbooks.InstantBonusAwarder;
import com.melmetro.app.util.FrameConfigurator;
import com.melmetro.app.view.SKRecyclerView.RecyclerViewHolder;

import java.util.ArrayList;
import java.util.HashMap;
import com.melmetro.app.fetchers.api.skapi.TileInfoV2;

public class InstantBonusLargeTileViewHolderConfigurator extends ViewHolderConfigurator {
    /**
     * Shared by every listener this configurator creates; the award request itself goes through
     * it.
     */
    private InstantBonusAwarder instantBonusAwarder;
    /**
     * Read at bind time and copied into each new listener, so calling setStoryId later affects
     * only tiles bound after the call.
     */
    private String storyId;

    public InstantBonusLargeTileViewHolderConfigurator(InstantBonusAwarder instantBonusAwarder) {
        this.instantBonusAwarder = instantBonusAwarder;
    }

    public void setStoryId(String storyId) {
        this.storyId = storyId;
    }

    public RecyclerViewHolder onCreateViewHolder(ViewGroup parent) {
        RecyclerViewHolder holder = super.onCreateViewHolder(parent);
        View view = holder.itemView;

        // Uses the story card's width, height and edge and top spacings against the density, the
        // maximum screen width and the height without the status bar, so this tile scales exactly
        // like a story card on the same screen.
        float scaleFactor = FrameConfigurator.getMaxScaleFactor(view.getResources().getDisplayMetrics().density, FrameConfigurator.maxScreenWidth(view.getContext()), FrameConfigurator.screenHeightWithoutStatusBar(view.getContext()), StoryCardLargeTileViewHolderConfigurator.STORY_CARD_WIDTH, StoryCardLargeTileViewHolderConfigurator.STORY_CARD_HEIGHT,
                StoryCardLargeTileViewHolderConfigurator.CARD_TO_SCREEN_EDGE_SPACING, StoryCardLargeTileViewHolderConfigurator.CARD_TO_SCREEN_TOP_SPACING, StoryCardLargeTileViewHolderConfigurator.CARD_TO_SCREEN_EDGE_SPACING, StoryCardLargeTileViewHolderConfigurator.CARD_TO_SCREEN_TOP_SPACING);

        FrameConfigurator.setLayoutParamsWithScaleFactor(holder.getUserEventImageView(R.id.instant_bonus_image), scaleFactor, false);

        FrameConfigurator.setLayoutParamsWithScaleFactor(view, scaleFactor, true);
        ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
        // Replaces the height set by the scaling call with the story card tile height, so this row
        // matches story-card rows in height.
        layoutParams.height = (int)StoryCardLargeTileViewHolderConfigurator.getTileHeight(view.getResources().getDisplayMetrics().density, scaleFactor);
        view.setLayoutParams(layoutParams);

        ViewGroup.LayoutParams imageParams = holder.getUserEventImageView(R.id.instant_bonus_image).getLayoutParams();
        RelativeLayout.LayoutParams spinnerLayoutParams = (RelativeLayout.LayoutParams)holder.getView(R.id.instant_bonus_spinner).getLayoutParams();

        // center the spinner vertically within the image height
        int margin = (imageParams.height - spinnerLayoutParams.height)/2;
        // Relies on the image height already being set by the scaling step above it; for example,
        // an image 300 high and a spinner 60 high give 120 above and 120 below.
        spinnerLayoutParams.topMargin = margin;
        spinnerLayoutParams.bottomMargin = margin;
        holder.getView(R.id.instant_bonus_spinner).setLayoutParams(spinnerLayoutParams);

        return holder;
    }

    @Override
    public int getLayout() {
        return R.layout.instant_bonus_large_tile;
    }

    @Override
    public void onBindViewHolder(RecyclerViewHolder viewHolderToUpdate, TileInfoV2 tileInfo) {
        UserEventImageView instantBonusImage = viewHolderToUpdate.getUserEventImageView(R.id.instant_bonus_image);
        // Holders are recycled, so the old bonus image is cleared here and the new one is loaded
        // from the URL that urlsForViewHolder supplies.
        instantBonusImage.setImageDrawable(null);

        ProgressBar spinner = (ProgressBar)viewHolderToUpdate.itemView.findViewById(R.id.instant_bonus_spinner);
        // Hidden on every bind because a click on a recycled holder may have left it visible; the
        // listener never hides it itself.
        spinner.setVisibility(View.GONE);

        // Only an uncollected bonus is clickable; the else branch removes any listener left from
        // an earlier binding of this holder.
        if (!tileInfo.hasCollectedInstantBonus) {
            instantBonusImage.setOnClickListener(new InstantBonusLargeTileClickListener(tileInfo, instantBonusAwarder, storyId, spinner, eventLogger));
        }
        else {
            instantBonusImage.setOnClickListener(null);
        }
        setupLogging(viewHolderToUpdate, tileInfo);
    }

    @Override
    public HashMap<ViewId, String> urlsForViewHolder(RecyclerViewHolder viewHolderToUpdate, TileInfoV2 tileInfo) {
        // A null tile gives null rather than an empty map; otherwise the map has a single entry,
        // from the image view id to the tile's main image URL.
        if (tileInfo == null) {
            return null;
        }
        else {
            HashMap<ViewId, String> viewIdToUrlMap = new HashMap<ViewId, String>();
            viewIdToUrlMap.put(new ViewId(R.id.instant_bonus_image), tileInfo.mainImageUrl);
            return viewIdToUrlMap;
        }
    }

    private void setupLogging(RecyclerViewHolder viewHolder, TileInfoV2 tileInfo) {
        // The cast requires the view under instant_bonus_image to implement IUserEventView.
        IUserEventView imageView = (IUserEventView)viewHolder.getView(R.id.instant_bonus_image);

        SKAPI.ClientLogRecord clientLogRecord = new SKAPI.ClientLogRecord();
        clientLogRecord.element = 175;
        clientLogRecord.instantBonusId = tileInfo.instantBonusId;
        clientLogRecord.action = 6;
        clientLogRecord.instantBonusAwarded = tileInfo.hasCollectedInstantBonus;
        clientLogRecord.horizontalListDataPos = tileInfo.dataPos;
        
        IUserEventView.OptionalSetupParams optionalSetupParams = new IUserEventView.OptionalSetupParams();
        setOptionalSetupParamsCoordinators(optionalSetupParams);
        optionalSetupParams.cellView = viewHolder.itemView;
        optionalSetupParams.displayPos = viewHolder.getLayoutPosition();

        // The impression-constraint key and the tracking details are set on imageParams, which is
        // the object passed to the image view.
        IUserEventView.OptionalSetupParams imageParams = optionalSetupParams.copy();
        imageParams.extraImpressionConstraintKeys = new ArrayList<String>();
        imageParams.extraImpressionConstraintKeys.add("ImageConstraintKey");
        imageParams.trackingUrl = tileInfo.trackingUrl;
        imageParams.viewabilityTrackingDetails = tileInfo.viewabilityTrackingDetails;
        imageView.setupEventLog(clientLogRecord, eventLogger, imageParams);
    }

    /**
     * Captures the tile, story id and spinner at bind time, so a click acts on the tile that was
     * bound when the listener was made.
     */
    private static class InstantBonusLargeTileClickListener implements View.OnClickListener {
        private InstantBonusAwarder awarder;
        private TileInfoV2 tileInfo;
        private String storyId;
        private ProgressBar progressBar;
        private UserEventLogger eventLogger;

        public InstantBonusLargeTileClickListener(TileInfoV2 tileInfo, InstantBonusAwarder instantBonusAwarder, String storyId, ProgressBar progressBar, UserEventLogger eventLogger) {
            this.awarder = instantBonusAwarder;
            this.tileInfo = tileInfo;
            this.storyId = storyId;
            this.progressBar = progressBar;
            this.eventLogger = eventLogger;
        }

        public void onClick(View v) {
            // The event start is logged before the spinner appears and the award request goes out.
            eventLogger.detectedUIEventStart(6);
            progressBar.setVisibility(View.VISIBLE);
            awarder.awardFromTile(tileInfo, storyId);
        }
    }

}
