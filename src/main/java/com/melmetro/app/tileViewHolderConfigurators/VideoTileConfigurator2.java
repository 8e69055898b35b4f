/*
 * Binds a full-width video tile that autoplays a muted preview, shows a kicks label and a loading
 * spinner, and routes taps through an age-verification wrapper to a VideoController.
 * createViewHolder scales the container, the video view and the tile root once per holder so the
 * frame fits the screen. bindImage loads the preview with Glide and attaches a listener built for
 * the spinner. bindViewHolder resets per-bind state, starts playback and binds logging through
 * createTrackingEvent and createLogParams. The one VideoController held by this configurator
 * serves every tile it binds, so playback, muting and pending-request checks all go through that
 * shared controller.
 */
package com.melmetro.app.tileViewHolderConfigurators;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.request.RequestListener;
import com.google.android.exoplayer2.ui.StyledPlayerView;
import com.melmetro.app.R;
import com.melmetro.app.account.AgeVerificationController;
import com.melmetro.app.fetchers.api.skapi.TileInfoV2;
import com.melmetro.app.logging.UserEventImageView;
import com.melmetro.app.logging.ViewLoggable;
import com.melmetro.app.util.CommonClickUtils;
import com.melmetro.app.util.FrameConfigurator;
import com.melmetro.app.util.GlideApp;
import com.melmetro.app.util.NumberFormatter;
import com.melmetro.app.video.VideoController;
import com.melmetro.app.widget.SKButton;
import com.melmetro.app.widget.UserEventRelativeLayout;

import analytics.EventData;
import storycard.StoryCardSaveController;
import app.feed.decoration.TileViewHolder;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Objects;

public class VideoTileConfigurator2 extends TileViewHolderConfigurator {
    /**
     * These are the base frame size and paddings passed to FrameConfigurator.computeScaleToFit.
     * The scale it returns is applied to the container, the video view and the tile root.
     */
    public static final int VIDEO_WIDTH      = 276;
    public static final int VIDEO_HEIGHT     = 386;
    public static final int PADDING_VERTICAL = 15;
    public static final int PADDING_HORIZONTAL = 22;

    public VideoTileConfigurator2(VideoController videoController, StoryCardSaveController storyCardSaveController, AgeVerificationController ageVerificationController)
	{
	    super();
	    this.videoController = videoController;
	    this.storyCardDataSource = storyCardSaveController;
	    this.ageVerificationController = ageVerificationController;
	}

    /**
     * Static accessor used by VideoClickListener, which holds the configurator only weakly.
     */
    public static VideoController getVideoController(VideoTileConfigurator2 configurator)
    {
	return configurator.videoController;
    }

    @Override
    public void onViewRecycled(TileViewHolder viewHolder)
    {
	// Only the preview image is cleared when the holder is recycled.
	clearImage(viewHolder, R.id.video_preview_image);
    }

    @Override
    public int getLayoutId()
    {
	return R.layout.story_card_large_video_tile;
    }

    /**
     *  set placeholder and load image.
     */
    @Override
    public void bindImage(TileViewHolder viewHolder, TileInfoV2 tile)
    {
	if (tile == null)
	    return;
	ImageView previewImage = viewHolder.findImageView(R.id.video_preview_image);
	// The listener is built for the loading_spinner view, which bindViewHolder makes visible
	// whenever an image URL exists.
	RequestListener<Drawable> loadingSpinnerListener = createDrawableListener(viewHolder, R.id.loading_spinner);
	GlideApp.with(viewHolder.itemView)
		.load(tile.mainImageUrl).listener(loadingSpinnerListener)
		.into(previewImage);
    }

    @Override
    public void bindViewHolder(TileViewHolder vh, TileInfoV2 tile)
    {
	setFullSpan(vh);
	hideSaveAndUsageButtons(vh, tile);

	// A kicks lookup is queued only for tiles that arrive without an amount; tiles with a known
	// amount skip it.
	if (tile.kickAmount == null)
	    videoController.addPendingVideoId(tile.videoId); //load kicks opps only when there is no kickAmount.

	//clear image view
	UserEventImageView previewImage = (UserEventImageView)vh.findView(R.id.video_preview_image);
	// Clearing the drawable keeps a recycled holder from showing the previous tile's preview until
	// Glide delivers the new one.
	previewImage.setImageDrawable(null);

	//set loading spinner
	if (tile.mainImageUrl == null) {
	    // With no image URL there is nothing to wait for, so the spinner stays hidden.
	    vh.findView(R.id.loading_spinner).setVisibility(View.GONE);
	} else {
	    vh.findView(R.id.loading_spinner).setVisibility(View.VISIBLE);
	}

	//deactivating sub title
	TextView subTitle = vh.findTextView(R.id.video_subtitle);
	subTitle.setVisibility(View.GONE);

	// play label: shows the kicks only for a positive kick amount of a video that was not skipped
	TextView kicksTV = vh.findTextView(R.id.play_label);
	// For example, a kickAmount of 5 on an unskipped video shows the plural string for 5. A null,
	// zero or negative amount, or a skipped video, hides the label.
	if (videoController.isVideoSkipped(tile.videoId) || tile.kickAmount == null || tile.kickAmount.intValue() <= 0)
	    kicksTV.setVisibility(View.GONE);
	else {
	    // The same amount picks the plural form and also fills the format argument.
	    kicksTV.setText(kicksTV.getContext().getResources().getQuantityString(
		    R.plurals.video_lookbook_tile_watch_for_kicks,
		    tile.kickAmount.intValue(),
		    tile.kickAmount));

	    kicksTV.setVisibility(View.VISIBLE);
	}

	//show if request for video is pending or play icon
	boolean isRequestPending = videoController.isRequestPending(tile.videoId);
	// The progress bar and the play icon are mutually exclusive; which one shows depends on
	// whether the controller still has a request pending for this video.
	vh.findView(R.id.request_progress_bar).setVisibility(isRequestPending ? View.VISIBLE: View.GONE);
	vh.findView(R.id.play_icon).setVisibility(isRequestPending ? View.GONE : View.VISIBLE);

	//set up video player view in the tile
	final StyledPlayerView videoView = (StyledPlayerView)vh.findView(R.id.videoPlayerView);

	// autoplay without control list, muted
	videoController.playInView(tile, videoView, null, true, false);
	// Muting is set on the shared controller rather than on this view, so it applies to whatever
	// the controller is playing.
	videoController.setMuted(true);


	/* Logging for video tile */
	bindVideoLogging(vh, tile);

	View videoOverlay = vh.findView(R.id.video_overlay);
	// Taps go to the age-verification wrapper first, which is given the VideoClickListener for
	// this tile. A new wrapper and listener are created on each bind.
	videoOverlay.setOnClickListener(new AgeVerificationController.TileClickWrapper(ageVerificationController, tile, new VideoClickListener(this, tile)));
    }

    /**
     * The configurator is held through a WeakReference, so a listener left on a view does not keep
     * the configurator alive. Once the configurator is collected, taps do nothing.
     */
    public static class VideoClickListener implements View.OnClickListener {
	public WeakReference<VideoTileConfigurator2> configuratorRef;
	public TileInfoV2 tileInfo;
	public VideoClickListener(VideoTileConfigurator2 configurator, TileInfoV2 tileInfo) {
	    this.configuratorRef = new WeakReference<>(configurator);
	    this.tileInfo = tileInfo;
	}

	@Override
	public void onClick(View v) {
	    VideoTileConfigurator2 configurator = configuratorRef.get();
	    if (configurator == null)
		return;
	    // apply the tile again when the player was released or holds another video
	    if (getVideoController(configurator).isReleased() || !Objects.equals(getVideoController(configurator).getTileInfo().videoId, tileInfo.videoId)) {
		getVideoController(configurator).applyTileInfo(tileInfo);
	    }
	    getVideoController(configurator).closeVideo();
	}
    }

    @Override
    public TileViewHolder createViewHolder(ViewGroup parent)
    {
	// Scaling is done once per holder at creation, not per bind, so every tile shown in this
	// holder keeps the same scale.
	TileViewHolder vh = super.createViewHolder(parent);
	View tileContainer = vh.itemView;
	// Adjust video container size.
	float scaleFactor =
		FrameConfigurator.computeScaleToFit(
			tileContainer.getResources().getDisplayMetrics().density,
			FrameConfigurator.getScreenWidth(tileContainer.getContext()),
			FrameConfigurator.getAvailableHeight(tileContainer.getContext()),
			VIDEO_WIDTH, VIDEO_HEIGHT,
			PADDING_HORIZONTAL, PADDING_VERTICAL, PADDING_HORIZONTAL, PADDING_VERTICAL);
	//adjust container view
	FrameConfigurator.scaleLayoutParams(vh.findView(R.id.video_container), scaleFactor, false);
	//adjust video view size
	FrameConfigurator.scaleLayoutParams(vh.findView(R.id.video_view), scaleFactor, false);
	FrameConfigurator.scaleLayoutParams(tileContainer, scaleFactor, true);

	// reset tile container height
	ViewGroup.LayoutParams params = tileContainer.getLayoutParams();
	// The height set by scaleLayoutParams on the root is replaced with the story card detail
	// height computed for the same density and scale.
	params.height = (int)StoryCardTileConfigurator.computeDetailHeight(
		tileContainer.getResources().getDisplayMetrics().density,
		scaleFactor);
	tileContainer.setLayoutParams(params);

	return vh;
    }

    /**
     * Creates the tracking event shared by the video tile elements.
     */
    public final EventData createTrackingEvent(Integer element, String storyCardId, Integer actionId , Integer dataPos, String videoId)
    {
	// The data position is recorded as a horizontal list position, along with the story card and
	// video ids.
	EventData eventData = new EventData(element, actionId);
	eventData.setStoryCardId(storyCardId);
	eventData.setHorizontalListDataPos(dataPos);
	eventData.setVideoId(videoId);

	return eventData;
    }

    /**
     * common params for logging
     */
    public final ViewLoggable.LogElementParams createLogParams(TileViewHolder vh)
    {
	ViewLoggable.LogElementParams elementLogParams = new ViewLoggable.LogElementParams();
	applyEventCoordinators(elementLogParams);
	elementLogParams.headerView = vh.itemView;
	// The action id is the holder's layout position at the moment the params are created.
	elementLogParams.actionId = vh.getLayoutPosition();

	return elementLogParams;
    }

    /**
     * Hides the save button and clears the usage button background.
     */
    public final void hideSaveAndUsageButtons(TileViewHolder vh, final TileInfoV2 tile) {
	SKButton saveButton = vh.findButton(R.id.save_button);
	saveButton.setVisibility(View.GONE);
	SKButton usageButton = vh.findButton(R.id.usage_button);
	// Only the usage button's background is removed; its visibility is left as is.
	usageButton.setBackground(null);

    }

    public final void bindVideoLogging(TileViewHolder vh, TileInfoV2 tile) {
	//video tile
	ArrayList<Integer> repeatableLogActions = new ArrayList<Integer>();
	// Action 3 is registered as repeatable on the video view only; the overlay gets no repeatable
	// list.
	repeatableLogActions.add(3);
	UserEventRelativeLayout repeatableVideoView = (UserEventRelativeLayout)vh.findView(R.id.video_view);
	repeatableVideoView.setRepeatableLogActions(repeatableLogActions);

	//video play
	EventData videoEventData = createTrackingEvent(203,
		tile.storyCardId, 3,
		tile.dataPos, tile.videoId);
	ViewLoggable.LogElementParams params = createLogParams(vh);
	params.trackingKey = tile.trackingUrl;
	// This is the same R.id.video_view looked up above as repeatableVideoView.
	UserEventRelativeLayout videoView = (UserEventRelativeLayout)vh.findView(R.id.video_view);
	videoView.bindElement(videoEventData, eventLogger, params);

	//video overlay
	videoEventData = createTrackingEvent(203, tile.storyCardId,
		4,
		tile.dataPos, tile.videoId);
	videoEventData.setMinimumAgeEligibility(ageVerificationController.checkTileAge(tile));
	UserEventRelativeLayout videoOverlay = (UserEventRelativeLayout)vh.findView(R.id.video_overlay);
	// New params are created so the overlay does not inherit the trackingKey set for the video
	// view.
	params = createLogParams(vh);
	videoOverlay.bindElement(videoEventData, eventLogger, params);
    }

    public final void bindSaveButton(TileViewHolder vh, TileInfoV2 tile) {
	SKButton saveButton = vh.findButton(R.id.save_button);
	EventData eventData;
	ViewLoggable.LogElementParams params;
	int action;
	int element;
	// The save state comes from the controller, given the story card id and the tile's own isSaved
	// flag. Saved shows a filled heart with action 15 and element 4; otherwise it shows an outline
	// heart with action 16 and element 3.
	if (storyCardDataSource.getSaveState(tile.storyCardId, tile.isSaved)) {
	    saveButton.setButtonIcon(R.drawable.heart_icon_white_filled);
	    action = 15;
	    element = 4;
	} else {
	    saveButton.setButtonIcon(R.drawable.heart_icon_white_outline);
	    action = 16;
	    element = 3;
	}

	// The button text is the tile's global save count, formatted by
	// NumberFormatter.formatIfAtLeast with a threshold of 0.
	saveButton.setButtonText(NumberFormatter.formatIfAtLeast(tile.globalSaveCount, 0));

	saveButton.setVisibility(View.VISIBLE);
	saveButton.setOnClickListener(new CommonClickUtils.StoryCardSaveClickListener(storyCardDataSource, tile));

	eventData = createTrackingEvent(element, tile.storyCardId, action, tile.dataPos, tile.videoId);
	params = createLogParams(vh);
	saveButton.bindElement(eventData, eventLogger, params);
	// Both save actions, 15 and 16, are registered as repeatable, so the list covers the button in
	// either state.
	ArrayList<Integer> repeatableActions = new ArrayList<Integer>();
	repeatableActions.add(15);
	repeatableActions.add(16);
	saveButton.setRepeatableLogActions(repeatableActions);
    }

    public VideoController videoController;
    public StoryCardSaveController storyCardDataSource;
    public AgeVerificationController ageVerificationController;
}
