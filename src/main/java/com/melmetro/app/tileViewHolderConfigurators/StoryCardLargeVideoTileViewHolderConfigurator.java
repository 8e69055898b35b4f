/*
 * Binds the large video tile of a story card and keeps its video, image and logging in step. When
 * the holder is created, it scales the video container, the video view and the whole cell to the
 * screen, using fixed card sizes and margins. On bind, it resets the preview image and spinner and
 * shows either the kicks label or nothing. It also shows either the progress bar or the play icon,
 * then hands the tile to the shared `VideoController` and loads it. It wires event logging, and a
 * click path through age verification into full screen. Image loading runs through
 * `urlsForViewHolder`, which supplies the preview URL, and `responseReceived`, which hides the
 * spinner once a bitmap arrives.
 */
package com.melmetro.app.tileViewHolderConfigurators;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.melmetro.app.R;
import com.melmetro.app.account.AgeVerificationController;
import com.melmetro.app.adapter.ViewId;
import com.melmetro.app.fetchers.api.SKAPI;
import com.melmetro.app.logging.IUserEventView;
import com.melmetro.app.logging.UserEventImageView;
import storycard.StoryCardSaveController;
import com.melmetro.app.util.CommonClickUtils;
import com.melmetro.app.util.FrameConfigurator;
import com.melmetro.app.util.NumberFormatter;
import com.melmetro.app.video.VideoController;
import com.melmetro.app.view.SKRecyclerView.RecyclerViewHolder;
import com.melmetro.app.widget.SKButton;
import com.melmetro.app.widget.UserEventRelativeLayout;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import com.melmetro.app.fetchers.api.skapi.TileInfoV2;

/** Tile for the large videos in story cards. */
public class StoryCardLargeVideoTileViewHolderConfigurator
    extends ViewHolderConfigurator
{
    /**
     * Shared controller whose state is read both on bind and later on click. That state covers
     * completed videos, videos awaiting an award and the currently loaded tile.
     */
    private VideoController videoController;
    /**
     * Read by `updateSaveButton` to resolve a card's save state and handed to its click listener.
     */
    private StoryCardSaveController storyCardDataSource;
    private AgeVerificationController ageVerificationController;

    /**
     * Base card size and spacing fed to `getMaxScaleFactor` with the display density. The edge
     * spacing is passed for both sides and the top spacing for both top and bottom.
     */
    public static final int STORY_CARD_WIDTH = 276;
    public static final int STORY_CARD_HEIGHT = 386;
    public static final int CARD_TO_SCREEN_TOP_SPACING = 15;
    public static final int CARD_TO_SCREEN_EDGE_SPACING = 22;

    public StoryCardLargeVideoTileViewHolderConfigurator(
        VideoController videoController,
        StoryCardSaveController storyCardDataSource,
        AgeVerificationController ageVerificationController)
    {
        this.videoController = videoController;
        this.storyCardDataSource = storyCardDataSource;
        this.ageVerificationController = ageVerificationController;
    }

    @Override
    public int getLayout() {
        return R.layout.story_card_large_video_tile;
    }

    @Override
    public RecyclerViewHolder onCreateViewHolder(ViewGroup parent) {
        RecyclerViewHolder viewHolder = super.onCreateViewHolder(parent);
        View itemView = viewHolder.itemView;
        Resources resources = itemView.getResources();

        // frame resizing
        float dpScale = resources.getDisplayMetrics().density;
        // Computes one scale factor from the usable screen width and the height minus the status
        // bar. The arguments are the card size followed by edge, top, edge and top spacing, and
        // every later resize reuses this single factor.
        float scale = FrameConfigurator.getMaxScaleFactor(dpScale,
            FrameConfigurator.maxScreenWidth(itemView.getContext()),
            FrameConfigurator.screenHeightWithoutStatusBar(itemView.getContext()),
            STORY_CARD_WIDTH, STORY_CARD_HEIGHT,
            CARD_TO_SCREEN_EDGE_SPACING, CARD_TO_SCREEN_TOP_SPACING,
            CARD_TO_SCREEN_EDGE_SPACING, CARD_TO_SCREEN_TOP_SPACING);

        // Video frame is resized
        FrameConfigurator.setLayoutParamsWithScaleFactor(
            viewHolder.getView(R.id.video_container), scale, false);
        // The video view gets the same factor and flag as its container, so the two stay the same
        // size.
        FrameConfigurator.setLayoutParamsWithScaleFactor(
            viewHolder.getView(R.id.video_view), scale, false);

        // Resize entire story cell to correct size, including logo + button blocks
        FrameConfigurator.setLayoutParamsWithScaleFactor(itemView, scale, true);
        // The height set by the scaling call above is replaced by the large story card tile's
        // height formula. Given the same `dpScale` and scale, this tile therefore gets the same
        // height as that tile.
        ViewGroup.LayoutParams layoutParams = itemView.getLayoutParams();
        layoutParams.height = (int)StoryCardLargeTileViewHolderConfigurator.getTileHeight(dpScale, scale);
        itemView.setLayoutParams(layoutParams);

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerViewHolder viewHolder, TileInfoV2 tileInfo) {
        fillRow(viewHolder);
        setupFrontButtons(viewHolder, tileInfo);

        // tile info doesn't carry the "play completed" status, so a missing kick amount marks the video as completed
        if (tileInfo.kickAmount == null) {
            // Marking the video completed here makes the check further down hide the kicks label
            // for this tile.
            videoController.setVideoPlayCompleted(tileInfo.videoId);
        }

        // Clear previous image and show spinner for load
        ((UserEventImageView)viewHolder.getView(R.id.video_preview_image)).setImageDrawable(null);
        // The spinner is shown only when a preview URL exists, because only then will
        // `responseReceived` later get a bitmap to hide it. With no URL there is nothing to wait
        // for.
        if (tileInfo.mainImageUrl != null) {
            viewHolder.getView(R.id.loading_spinner).setVisibility(View.VISIBLE);
        } else {
            viewHolder.getView(R.id.loading_spinner).setVisibility(View.GONE);
        }

        // Don't display title or subtitle
        viewHolder.getTextView(R.id.video_title).setVisibility(View.GONE);
        viewHolder.getTextView(R.id.video_subtitle).setVisibility(View.GONE);

        // Show watch for kicks message
        TextView watchForKicksView = viewHolder.getTextView(R.id.play_label);
        // The label needs the video not completed and a positive amount. For example, `kickAmount`
        // 5 shows the formatted string with 5, while 0 or null hides the label.
        if (!videoController.isVideoPlayCompleted(tileInfo.videoId) &&
                tileInfo.kickAmount != null && tileInfo.kickAmount > 0) {
            watchForKicksView.setText(watchForKicksView.getContext().getString(
                    R.string.video_lookbook_tile_watch_for_kicks, tileInfo.kickAmount));
            watchForKicksView.setVisibility(View.VISIBLE);
        } else {
            watchForKicksView.setVisibility(View.GONE);
        }

        // Show progress circle over play icon if video is on processing award
        boolean isOnProcessingAward = videoController.isVideoOnProcessingAward(tileInfo.videoId);
        // The progress bar and the play icon are set as opposites, so exactly one of them is
        // visible.
        viewHolder.getView(R.id.request_progress_bar).setVisibility(
            isOnProcessingAward ? View.VISIBLE : View.GONE);
        viewHolder.getView(R.id.play_icon).setVisibility(isOnProcessingAward ?
            View.GONE : View.VISIBLE);

        // The tile is attached to this holder's video view before the video is loaded.
        videoController.setupVideo(tileInfo, (ViewGroup)viewHolder.getView(R.id.video_view));
        videoController.loadVideo(tileInfo);
        setupLogging(viewHolder, tileInfo);

        // The full-screen listener is not set directly. It is passed into `VerifyAgeClickListener`
        // together with the controller and the tile.
        viewHolder.getView(R.id.video_overlay).setOnClickListener(
            new AgeVerificationController.VerifyAgeClickListener(ageVerificationController,
            tileInfo, new FullScreenClickListener(this, tileInfo)));
    }

    @Override
    public HashMap<ViewId, String> urlsForViewHolder(
        RecyclerViewHolder viewHolder, TileInfoV2 item)
    {
        // Stays null when `item` is null. Otherwise it holds one entry for the preview image,
        // whose URL may itself be null.
        HashMap<ViewId, String> imageUrlMap = null;

        if (item != null) {
            imageUrlMap = new HashMap<>();
            imageUrlMap.put(new ViewId(R.id.video_preview_image), item.mainImageUrl);
        }

        return imageUrlMap;
    }

    @Override
    public void responseReceived(String url, final RecyclerViewHolder viewHolder,
                                 ViewId viewId, Bitmap bitmap)
    {
        // The base class handles the response first. The spinner is hidden only for a non-null
        // bitmap, so a failed load leaves it showing.
        super.responseReceived(url, viewHolder, viewId, bitmap);

        if (bitmap != null) {
            viewHolder.getView(R.id.loading_spinner).setVisibility(View.GONE);
        }
    }

    /**
     * Hides the save button on every bind; `tileInfo` is not used here.
     */
    private void setupFrontButtons(RecyclerViewHolder viewHolder, TileInfoV2 tileInfo) {
        // Hide the save button and clear the usage button background
        viewHolder.getSKButton(R.id.save_button).setVisibility(View.GONE);
        viewHolder.getSKButton(R.id.usage_button).setBackgroundDrawable(null);
    }

    /**
     * The save state comes from the data source, which is also given the tile's own `isSaved`
     * flag. That state picks the heart icon and the log element/action pair: 4/15 with a filled
     * heart, or 3/16 with an outline heart.
     */
    private void updateSaveButton(RecyclerViewHolder viewHolder, TileInfoV2 tileInfo) {
        SKButton saveButton = viewHolder.getSKButton(R.id.save_button);

        int logElement;
        int logAction;

        if (storyCardDataSource.getSaveState(tileInfo.storyCardId, tileInfo.isSaved)) {
            saveButton.setButtonIcon(R.drawable.heart_icon_white_filled);
            logElement = 4;
            logAction = 15;
        } else {
            saveButton.setButtonIcon(R.drawable.heart_icon_white_outline);
            logElement = 3;
            logAction = 16;
        }
        // Passes the global save count with a threshold of 0 to the formatter.
        saveButton.setButtonText(NumberFormatter.formatIfAtLeast(tileInfo.globalSaveCount, 0));
        saveButton.setVisibility(View.VISIBLE);
        saveButton.setOnClickListener(
            new CommonClickUtils.StoryCardSaveClickListener(storyCardDataSource, tileInfo));

        SKAPI.ClientLogRecord clientLog = createClientLog(logElement,
            tileInfo.storyCardId, logAction, tileInfo.dataPos, tileInfo.videoId);
        IUserEventView.OptionalSetupParams optionalSetupParams =
            createOptionalSetupParams(viewHolder);
        saveButton.setupEventLog(clientLog, eventLogger, optionalSetupParams);

        ArrayList<Integer> repeatableActions = new ArrayList<>();
        repeatableActions.add(15);
        repeatableActions.add(16);
        // Both save actions are marked repeatable, so the button's logging accepts either pair as
        // state toggles.
        saveButton.setRepeatableLogActions(repeatableActions);
    }

    /**
     * Holds the configurator weakly so a listener attached to a view does not keep it alive. Once
     * it has been collected, a click does nothing.
     */
    private static class FullScreenClickListener implements View.OnClickListener {
        private WeakReference<StoryCardLargeVideoTileViewHolderConfigurator> configuratorRef;
        private TileInfoV2 tileInfo;

        public FullScreenClickListener(StoryCardLargeVideoTileViewHolderConfigurator configurator,
            TileInfoV2 tileInfo)
        {
            configuratorRef = new WeakReference<>(configurator);
            this.tileInfo = tileInfo;
        }

        @Override
        public void onClick(View v) {
            StoryCardLargeVideoTileViewHolderConfigurator configurator = configuratorRef.get();
            if (configurator != null) {
                // If stopped or a different video is loaded, load the current one
                if (configurator.videoController.isVideoStopped() ||
                    !TextUtils.equals(configurator.videoController.getCurrentTileInfo().videoId, tileInfo.videoId))
                {
                    configurator.videoController.loadVideo(tileInfo);
                }

                configurator.videoController.enterFullScreen();
            }
        }
    }

    /**
     * Builds two records with element 203. Action 3 goes on the video view and carries viewability
     * tracking; action 4 goes on the overlay and carries the age status.
     */
    private void setupLogging(RecyclerViewHolder viewHolder, TileInfoV2 tileInfo) {
        // video container visibility logging, with action 3 marked as repeatable
        ArrayList<Integer> repeatableActions = new ArrayList<>();
        repeatableActions.add(3);
        ((UserEventRelativeLayout)viewHolder.getView(R.id.video_view)).
            setRepeatableLogActions(repeatableActions);

        // video as visible logging
        SKAPI.ClientLogRecord clientLogRecord = createClientLog(
            203, tileInfo.storyCardId, 3,
            tileInfo.dataPos, tileInfo.videoId);
        IUserEventView.OptionalSetupParams optionalSetupParams =
            createOptionalSetupParams(viewHolder);
        // Tracking fields are attached only to the visibility record.
        optionalSetupParams.trackingUrl = tileInfo.trackingUrl;
        optionalSetupParams.viewabilityTrackingDetails = tileInfo.viewabilityTrackingDetails;
        ((UserEventRelativeLayout)viewHolder.getView(R.id.video_view)).setupEventLog(clientLogRecord, eventLogger, optionalSetupParams);

        // video clicked logging, carrying the current age verification status
        clientLogRecord = createClientLog(
            203, tileInfo.storyCardId, 4,
            tileInfo.dataPos, tileInfo.videoId);
        clientLogRecord.minimumAgeEligibility = ageVerificationController.getAgeVerificationStatus(tileInfo);
        // Fresh params are built for the click record, so the tracking fields set above do not
        // carry over to it.
        optionalSetupParams = createOptionalSetupParams(viewHolder);
        ((UserEventRelativeLayout)viewHolder.getView(R.id.video_overlay)).
            setupEventLog(clientLogRecord, eventLogger, optionalSetupParams);
    }

    /**
     * Fills `horizontalListDataPos` with the tile's `dataPos`; the story card tile writes
     * `verticalListDataPos` instead.
     */
    private SKAPI.ClientLogRecord createClientLog(Integer logElement, String storyCardId,
        Integer logAction, Integer dataPos, String videoId)
    {
        SKAPI.ClientLogRecord clientLogRecord = new SKAPI.ClientLogRecord();
        clientLogRecord.element = logElement;
        clientLogRecord.storyCardId = storyCardId;
        clientLogRecord.action = logAction;
        clientLogRecord.horizontalListDataPos = dataPos;
        clientLogRecord.videoId = videoId;
        return clientLogRecord;
    }

    private IUserEventView.OptionalSetupParams createOptionalSetupParams(
        final RecyclerViewHolder viewHolder)
    {
        IUserEventView.OptionalSetupParams optionalSetupParams =
            new IUserEventView.OptionalSetupParams();
        setOptionalSetupParamsCoordinators(optionalSetupParams);
        optionalSetupParams.cellView = viewHolder.itemView;
        // Uses the holder's layout position at the time this is called, which is during bind.
        optionalSetupParams.displayPos = viewHolder.getLayoutPosition();
        return optionalSetupParams;
    }
}
