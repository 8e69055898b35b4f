/*
 * Binds a regular instant bonus tile whose whole root view is clickable while the bonus is
 * uncollected, with a text label shown in that state. A click logs a UI event, shows the spinner
 * and asks the InstantBonusAwarder to award the tile for the story id that the StoryProxy gives at
 * bind time. Logging is set up on two views. The image gets a record with the awarded flag and the
 * tracking URLs, and the tile layout gets a fresh standard record with impressions suppressed.
 * setStoryProxy must be called before binding, or no click listener is attached.
 */
package com.melmetro.app.tileViewHolderConfigurators;

import android.view.View;
import android.widget.ProgressBar;

import com.melmetro.app.R;
import com.melmetro.app.adapter.ViewId;
import com.melmetro.app.fetchers.api.SKAPI;
import com.melmetro.app.logging.IUserEventView;
import com.melmetro.app.logging.UserEventImageView;
import com.melmetro.app.logging.UserEventLogger;
import com.melmetro.app.lookbooks.InstantBonusAwarder;
import com.melmetro.app.stories.StoryProxy;
import com.melmetro.app.view.SKRecyclerView.RecyclerViewHolder;
import com.melmetro.app.widget.UserEventRelativeLayout;

import java.util.HashMap;
import com.melmetro.app.fetchers.api.skapi.TileInfoV2;

public class InstantBonusTileViewHolderConfigurator extends ViewHolderConfigurator {
    private InstantBonusAwarder instantBonusAwarder;
    /**
     * Optional; while it is null, binding an uncollected bonus attaches no click listener.
     */
    private StoryProxy storyProxy;

    public InstantBonusTileViewHolderConfigurator(InstantBonusAwarder instantBonusAwarder) {
        this.instantBonusAwarder = instantBonusAwarder;
    }

    public void setStoryProxy(StoryProxy storyProxy) {
        this.storyProxy = storyProxy;
    }

    private void setupLogging(RecyclerViewHolder viewHolder, TileInfoV2 tileInfo) {
        UserEventImageView image = (UserEventImageView)viewHolder.getView(R.id.instant_bonus_image);
        // Each view gets its own record and params, so the awarded flag and tracking settings here
        // stay off the layout's record built below.
        SKAPI.ClientLogRecord clientLogRecord = getStandardTileRecord(tileInfo);
        clientLogRecord.instantBonusAwarded = tileInfo.hasCollectedInstantBonus;

        IUserEventView.OptionalSetupParams optionalSetupParams = getStandardOptionalParams(viewHolder);
        optionalSetupParams.trackingUrl = tileInfo.trackingUrl;
        optionalSetupParams.viewabilityTrackingDetails = tileInfo.viewabilityTrackingDetails;
        image.setupEventLog(clientLogRecord, eventLogger, optionalSetupParams);

        clientLogRecord = getStandardTileRecord(tileInfo);
        optionalSetupParams = getStandardOptionalParams(viewHolder);
        // Impressions are suppressed on the layout, so of these two views only the image, set up
        // above, logs them.
        optionalSetupParams.suppressImpressions = true;
        // The cast requires the tile's root view to be a UserEventRelativeLayout.
        UserEventRelativeLayout tileLayout = (UserEventRelativeLayout)viewHolder.itemView;
        tileLayout.setupEventLog(clientLogRecord, eventLogger, optionalSetupParams);
    }

    private SKAPI.ClientLogRecord getStandardTileRecord(TileInfoV2 tileInfo) {
        SKAPI.ClientLogRecord clientLogRecord;
        clientLogRecord = new SKAPI.ClientLogRecord();
        clientLogRecord.element = 94;
        clientLogRecord.action = 6;
        // This tile records a vertical list position, whereas the large tile records a horizontal
        // one.
        clientLogRecord.verticalListDataPos = tileInfo.dataPos;

        clientLogRecord.instantBonusId = tileInfo.instantBonusId;
        return clientLogRecord;
    }

    private IUserEventView.OptionalSetupParams getStandardOptionalParams(RecyclerViewHolder viewHolder) {
        IUserEventView.OptionalSetupParams optionalSetupParams;
        optionalSetupParams = new IUserEventView.OptionalSetupParams();
        setOptionalSetupParamsCoordinators(optionalSetupParams);
        optionalSetupParams.cellView = viewHolder.itemView;
        // Layout position is taken at bind time, so it reflects where the holder sits when this
        // binding happens.
        optionalSetupParams.displayPos = viewHolder.getLayoutPosition();
        return optionalSetupParams;
    }

    @Override
    public int getLayout() {
        return R.layout.instant_bonus_tile;
    }

    @Override
    public void onBindViewHolder(RecyclerViewHolder viewHolderToUpdate, TileInfoV2 tileInfo) {
        ProgressBar spinner = (ProgressBar)viewHolderToUpdate.itemView.findViewById(R.id.instant_bonus_spinner);
        spinner.setVisibility(View.GONE);

        // A collected bonus hides the label and drops the root's click listener.
        if (tileInfo.hasCollectedInstantBonus) {
            viewHolderToUpdate.getView(R.id.instant_bonus_text).setVisibility(View.GONE);
            viewHolderToUpdate.itemView.setOnClickListener(null);
        }
        else {
            viewHolderToUpdate.getTextView(R.id.instant_bonus_text).setVisibility(View.VISIBLE);
            if (storyProxy != null) {
                // The story id is read from the proxy now and fixed in the listener, so later
                // story changes need a rebind.
                viewHolderToUpdate.itemView.setOnClickListener(new InstantBonusTileClickListener(tileInfo, instantBonusAwarder, storyProxy.storyId(), spinner, eventLogger));
            }
        }

        // Cleared on each bind; the new image is loaded from the URL supplied by
        // urlsForViewHolder.
        viewHolderToUpdate.getImageView(R.id.instant_bonus_image).setImageDrawable(null);
        setupLogging(viewHolderToUpdate, tileInfo);
    }

    @Override
    public HashMap<ViewId, String> urlsForViewHolder(RecyclerViewHolder viewHolderToUpdate, TileInfoV2 tileInfoV2) {
        // A null tile gives null; otherwise the map has one entry, from the image view id to the
        // main image URL.
        if (tileInfoV2 == null) {
            return null;
        }
        else {
            HashMap<ViewId, String> viewIdToUrlMap = new HashMap<ViewId, String>();
            viewIdToUrlMap.put(new ViewId(R.id.instant_bonus_image), tileInfoV2.mainImageUrl);
            return viewIdToUrlMap;
        }
    }

    /**
     * Attached to the tile's root view rather than the image, so a tap anywhere on the tile starts
     * the award.
     */
    private static class InstantBonusTileClickListener implements View.OnClickListener {
        private InstantBonusAwarder awarder;
        private TileInfoV2 tileInfo;
        private String storyId;
        private ProgressBar progressBar;
        private UserEventLogger eventLogger;

        public InstantBonusTileClickListener(TileInfoV2 tileInfo, InstantBonusAwarder instantBonusAwarder, String storyId, ProgressBar progressBar, UserEventLogger eventLogger) {
            this.awarder = instantBonusAwarder;
            this.tileInfo = tileInfo;
            this.storyId = storyId;
            this.progressBar = progressBar;
            this.eventLogger = eventLogger;
        }

        public void onClick(View v) {
            eventLogger.detectedUIEventStart(6);
            // Nothing in this listener hides the spinner again; it stays visible until the holder
            // is bound again.
            progressBar.setVisibility(View.VISIBLE);
            awarder.awardFromTile(tileInfo, storyId);
        }
    }


}
