/*
 * Binds a story card tile. It shows a heart icon for the resolved save state, wires a save click
 * on the heart and a navigating click on the whole cell, and clears both images so they can
 * reload. It then attaches three log records: an impression on the main image, a click record on
 * the cell and a save-state record on the heart. `urlsForViewHolder` supplies the main image and
 * chain logo URLs. The constructor turns on chain logo resizing in the base class with a maximum
 * width of 55.
 */
package com.melmetro.app.tileViewHolderConfigurators;

import android.view.View;
import android.widget.ImageView;

import com.melmetro.app.R;
import com.melmetro.app.activities.DetailsActivity;
import com.melmetro.app.activities.PageIdentifierV2;
import com.melmetro.app.adapter.ViewId;
import com.melmetro.app.fetchers.api.SKAPI;
import com.melmetro.app.logging.IUserEventView;
import com.melmetro.app.logging.UserEventImageView;
import storycard.StoryCardSaveController;
import com.melmetro.app.storycards.StoryCardScreen;
import com.melmetro.app.url.URLDispatcher;
import com.melmetro.app.util.CommonClickUtils;
import com.melmetro.app.util.TileUtils;
import com.melmetro.app.view.SKRecyclerView.RecyclerViewHolder;
import com.melmetro.app.widget.UserEventRelativeLayout;

import java.util.HashMap;
import com.melmetro.app.fetchers.api.skapi.TileInfoV2;

public class StoryCardTileViewHolderConfigurator extends ViewHolderConfigurator {

    private StoryCardSaveController storyCardDataSource;
    private URLDispatcher urlDispatcher;
    private static final int CHAIN_LOGO_MAX_WIDTH = 55;

    public StoryCardTileViewHolderConfigurator(StoryCardSaveController storyCardDataSource,
        URLDispatcher urlDispatcher) {
        this.storyCardDataSource = storyCardDataSource;
        this.urlDispatcher = urlDispatcher;

        // These are base class fields. They are set here so every tile built by this configurator
        // uses the resize settings.
        allowChainLogoResize = true;
        chainLogoMaxWidth = CHAIN_LOGO_MAX_WIDTH;
    }

    @Override
    public int getLayout() {
        return R.layout.story_card_tile;
    }

    @Override
    public void onBindViewHolder(RecyclerViewHolder viewHolder, TileInfoV2 tileInfo) {
        // Resolved once so the heart icon and the heart's log record agree on the same state.
        boolean isSaved = storyCardDataSource.getSaveState(tileInfo.storyCardId,
            tileInfo.isSaved);

        ImageView faveButton = viewHolder.getImageView(R.id.fave_icon);
        faveButton.setImageResource(
            isSaved ? R.drawable.tile_heart_blue : R.drawable.tile_heart_white);
        faveButton.setOnClickListener(new CommonClickUtils.StoryCardTileSaveClickListener(storyCardDataSource,
            tileInfo));

        View itemView = viewHolder.itemView;
        // The origin screen is read from the logger at bind time and fixed into the listener.
        itemView.setOnClickListener(new StoryCardClick(urlDispatcher, tileInfo,
            eventLogger.screenEnum));

        // clear images
        ImageView storyCardImageView = viewHolder.getImageView(R.id.story_card_image);
        // Cleared so a recycled holder does not show the previous tile's pictures until the new
        // URLs load.
        storyCardImageView.setImageDrawable(null);
        viewHolder.getImageView(R.id.chain_logo).setImageDrawable(null);

        setupLogging(viewHolder, tileInfo, isSaved);
    }

    @Override
    public HashMap<ViewId, String> urlsForViewHolder(
        RecyclerViewHolder viewHolder, TileInfoV2 item)
    {
        HashMap<ViewId, String> imageUrlMap = null;

        // Adds two entries; `chainImageUrl` may be null even when `mainImageUrl` is set.
        if (item != null) {
            imageUrlMap = new HashMap<>();
            imageUrlMap.put(new ViewId(R.id.story_card_image), item.mainImageUrl);
            imageUrlMap.put(new ViewId(R.id.chain_logo), item.chainImageUrl);
        }

        return imageUrlMap;
    }

    /**
     * Navigates on click. If the tile has an `skLink`, it dispatches that link with the origin
     * params. Otherwise it opens the story card details page with the same params plus
     * `story_card_id`.
     */
    private static class StoryCardClick implements View.OnClickListener {

        private URLDispatcher urlDispatcher;
        private TileInfoV2 tileInfo;
        private Integer originScreen;

        public StoryCardClick(URLDispatcher urlDispatcher, TileInfoV2 tileInfo,
            Integer originScreen)
        {
            this.urlDispatcher = urlDispatcher;
            this.tileInfo = tileInfo;
            this.originScreen = originScreen;
        }

        @Override
        public void onClick(View v) {
            HashMap<String, String> extraParams = new HashMap<>();
            extraParams.put("origin_screen", originScreen.toString());
            extraParams.put("origin_element",
                String.valueOf(TileUtils.getTileElement(tileInfo.type.intValue())));

            if (tileInfo.skLink != null) {
                urlDispatcher.dispatchURL(tileInfo.skLink, extraParams);
            } else {
                // Copies the map so `extraParams` itself stays unchanged.
                HashMap<String, String> details = new HashMap<>(extraParams);
                details.put("story_card_id", tileInfo.storyCardId);
                PageIdentifierV2 pageIdentifier = new PageIdentifierV2(
                        DetailsActivity.class, StoryCardScreen.class, details);
                urlDispatcher.dispatchURL(pageIdentifier.skUrl());
            }
        }
    }

    /**
     * The image logs impressions with tracking data. The cell logs clicks with
     * `suppressImpressions` set. The heart logs action 15 with element 14 when saved, or action 16
     * with element 13 when not.
     */
    private void setupLogging(
        RecyclerViewHolder viewHolder, TileInfoV2 tileInfo, boolean isSaved)
    {
        // cell as impression elements
        UserEventImageView imageView = viewHolder.getUserEventImageView(R.id.story_card_image);
        IUserEventView.OptionalSetupParams optionalSetupParams =
            getStandardOptionalParams(viewHolder);
        optionalSetupParams.trackingUrl = tileInfo.trackingUrl;
        optionalSetupParams.viewabilityTrackingDetails = tileInfo.viewabilityTrackingDetails;
        imageView.setupEventLog(getLogRecord(viewHolder, tileInfo), eventLogger,
            optionalSetupParams);

        // cell as click element
        SKAPI.ClientLogRecord logRecord = getLogRecord(viewHolder, tileInfo);
        optionalSetupParams = getStandardOptionalParams(viewHolder);
        optionalSetupParams.suppressImpressions = true;
        UserEventRelativeLayout imageContainer = (UserEventRelativeLayout)viewHolder.itemView;
        imageContainer.setupEventLog(logRecord, eventLogger, optionalSetupParams);

        // fave icon
        logRecord = getLogRecord(viewHolder, tileInfo);
        logRecord.action = isSaved ? 15 : 16;
        logRecord.element = isSaved ? 14 :
            13;
        UserEventImageView faveIcon = viewHolder.getUserEventImageView(R.id.fave_icon);
        faveIcon.setupEventLog(logRecord, eventLogger, getStandardOptionalParams(viewHolder));
    }

    /**
     * Returns a new record on every call, so the heart's overrides do not change the records given
     * to the image and the cell. The default action is 4, and the list position goes into
     * `verticalListDataPos`.
     */
    private SKAPI.ClientLogRecord getLogRecord(
        RecyclerViewHolder viewHolder, TileInfoV2 tileInfo)
    {
        SKAPI.ClientLogRecord clientLog = new SKAPI.ClientLogRecord();
        clientLog.action = 4;
        clientLog.element = TileUtils.getTileElement(tileInfo.type);
        clientLog.verticalListDataPos = tileInfo.dataPos;
        clientLog.tileGroupType = tileInfo.tileGroupType;
        clientLog.storyCardId = tileInfo.storyCardId;
        return clientLog;
    }

    private IUserEventView.OptionalSetupParams getStandardOptionalParams(
        RecyclerViewHolder viewHolder)
    {
        IUserEventView.OptionalSetupParams optionalSetupParams =
            new IUserEventView.OptionalSetupParams();
        setOptionalSetupParamsCoordinators(optionalSetupParams);
        optionalSetupParams.cellView = viewHolder.itemView;
        // Uses the layout position at bind time.
        optionalSetupParams.displayPos = viewHolder.getLayoutPosition();
        return optionalSetupParams;
    }
}
