/*
 * Renders video promo tiles in a carousel. createPromoCell inflates a cell sized to a 16:9 ratio
 * of the screen width, shows the preview image and a kick call to action, and shows either a
 * progress bar or a play icon depending on VideoController state. It also builds an age-checked
 * TileClickWrapper around a VideoPromoClickListener. dispatchClick sends the tile through the same
 * wrapper, and the listener loads the tile into the controller when needed. tileLayout and
 * promoClickListener hold only the most recently created cell's values. Impressions are logged on
 * the cell layout itself, together with the tile's minimum age from the age controller.
 */
package com.melmetro.app.store;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import analytics.EventData;

import com.melmetro.app.R;
import com.melmetro.app.account.AgeVerificationController;
import com.melmetro.app.fetchers.api.skapi.TileInfoV2;
import com.melmetro.app.logging.ScreenLogger;
import com.melmetro.app.logging.UserEventImageView;
import com.melmetro.app.logging.ViewLoggable;
import com.melmetro.app.logging.ViewabilityListener;
import com.melmetro.app.url.DeepLinkRouter;
import com.melmetro.app.util.FrameConfigurator;
import com.melmetro.app.video.VideoController;
import com.melmetro.app.widget.UserEventFrameLayout;
import com.melmetro.app.widget.UserEventRelativeLayout;

import java.util.ArrayList;

public class VideoCarouselPromoRenderer extends CarouselPromoRenderer {
	public static final int VISIBLE = View.VISIBLE;
	/**
	 * Cell aspect ratio passed to FrameConfigurator.fitToScreenWidth in createPromoCell, with all
	 * four trailing arguments zero.
	 */
	public static final int ASPECT_RATIO_WIDTH = 16;
	public static final int ASPECT_RATIO_HEIGHT = 9;

	/**
	 * Overwritten by each createPromoCell call, so it refers to the last cell created;
	 * dispatchClick uses it as the clicked view.
	 */
	public ViewGroup tileLayout;
	public AgeVerificationController.TileClickWrapper promoClickListener;
	public AgeVerificationController ageVerificationController;
	public VideoController videoController;

	public VideoCarouselPromoRenderer(Context context,
			AgeVerificationController ageVerificationController,
			ScreenLogger userEventLogger,
			ViewabilityListener userEventCoordinator,
			VideoController videoController) {
		super(context, userEventLogger, userEventCoordinator);
		this.ageVerificationController = ageVerificationController;
		this.videoController = videoController;
	}

	@SuppressWarnings("deprecation")
	public ViewGroup createPromoCell(ViewGroup parentLayout, int parentPosition,
			TileInfoV2 promoTile) {
		LayoutInflater inflater = LayoutInflater.from(context);
		// The inflated root must be a UserEventRelativeLayout or the cast throws
		// ClassCastException; logCarouselImpression casts to the same type. attachToRoot is false
		// because the cell is added to parentLayout explicitly at the end.
		tileLayout = (UserEventRelativeLayout) inflater.inflate(
				R.layout.video_promo_tile, parentLayout, false);
		FrameConfigurator.fitToScreenWidth(
				tileLayout,
				VideoCarouselPromoRenderer.ASPECT_RATIO_WIDTH,
				VideoCarouselPromoRenderer.ASPECT_RATIO_HEIGHT,
				0, 0, 0, 0);
		// Tiles without a kick amount are queued as pending videos.
		if (promoTile.kickAmount == null) {
			videoController.addPendingVideoId(promoTile.videoId);
		}

		UserEventImageView videoPreviewImage = tileLayout.findViewById(R.id.video_preview_image);
		// Clears any drawable left on the view before loading, so the cell shows nothing while
		// Glide fetches and stays empty when the tile has no image URL.
		videoPreviewImage.setImageDrawable(null);
		if (promoTile.mainImageUrl != null) {
			loadImage(videoPreviewImage, promoTile.mainImageUrl);
		}

		View videoSubtitle = tileLayout.findViewById(R.id.video_subtitle);
		// The subtitle is hidden for every video tile.
		videoSubtitle.setVisibility(View.GONE);

		TextView kickCallToAction = tileLayout.findViewById(R.id.play_label);
		Integer promoKickAmount = promoTile.kickAmount;
		// The call to action shows only when the video is not skipped and the kick amount is
		// positive: a kickAmount of 5 shows the plural string with 5, while 0 or null hides it.
		// The null check must precede the comparison, since && stops before unboxing a null.
		boolean showWatchForKicks = !videoController.isVideoSkipped(promoTile.videoId) &&
				promoKickAmount != null && promoKickAmount > 0;
		if (!showWatchForKicks) {
			kickCallToAction.setVisibility(View.GONE);
		} else {
			kickCallToAction.setVisibility(VISIBLE);
			Resources res = kickCallToAction.getContext().getResources();
			// getQuantityString uses the amount both to pick the plural form and as the format
			// argument; this branch is reached only when kickAmount is non-null.
			kickCallToAction.setText(
					res.getQuantityString(
							R.plurals.video_lookbook_tile_watch_for_kicks, promoTile.kickAmount,
							promoTile.kickAmount));
		}

		// The progress bar and play icon are exclusive: a pending request shows the bar and hides
		// the icon, otherwise the reverse.
		boolean requestPending = videoController.isRequestPending(promoTile.videoId);
		View progressBar = tileLayout.findViewById(R.id.request_progress_bar);
		progressBar.setVisibility(requestPending ? VISIBLE : View.GONE);

		View playIcon = tileLayout.findViewById(R.id.play_icon);
		playIcon.setVisibility(requestPending ? View.GONE : VISIBLE);
		promoClickListener = new AgeVerificationController.TileClickWrapper(
				ageVerificationController,
				promoTile,
				new VideoPromoClickListener(this.videoController, promoTile));
		// The tag comes from CarouselPromoController.tagForPosition for the parent position; the
		// cell is added to parentLayout here as well as returned.
		tileLayout.setTag(CarouselPromoController.tagForPosition(parentPosition));
		parentLayout.addView(tileLayout);
		return tileLayout;

	}

	/** Plays the tapped promo's video (the pager creates its neighbours' cells too), through the age check. */
	@Override
	public void dispatchClick(DeepLinkRouter urlDispatcher, TileInfoV2 promoTile) {
		// Ignores urlDispatcher and the tile's skLink, unlike the base version. The view handed to
		// onClick is tileLayout from the latest createPromoCell, which is null if none has run
		// yet.
		new AgeVerificationController.TileClickWrapper(ageVerificationController, promoTile,
				new VideoPromoClickListener(this.videoController, promoTile)).onClick(tileLayout);
	}

	@Override
	public void bindCarouselPromo(CarouselPromoController carouselPromoController, ViewGroup cell,
			int tileIndex, TileInfoV2 promoTile) {
		ViewGroup cellLayout = cell;
		UserEventImageView promoImageView = null;
		// A null cell leaves promoImageView null, and loadImage then returns without loading
		// anything.
		if (cellLayout != null) {
			promoImageView = cellLayout.findViewById(
					R.id.video_preview_image);
		}
		loadImage(promoImageView, promoTile.mainImageUrl);
	}

	@Override
	public void onCellAttached(ViewGroup promoCellLayout) {
		super.onCellAttached(promoCellLayout);
	}

	@Override
	public void bindPromoTile(ViewGroup promoCellLayout, TileInfoV2 promoTile) {
		return;
	}

	@Override
	public void addConstraintKey(ViewGroup promoCellLayout, String constraintKey) {
		if (promoCellLayout instanceof ViewLoggable) {
			((ViewLoggable)promoCellLayout).removeConstraint(constraintKey);
		}
	}

	@Override
	public void removeConstraintKey(ViewGroup promoCellLayout, String constraintKey) {
		if (promoCellLayout instanceof ViewLoggable) {
			((ViewLoggable)promoCellLayout).addConstraint(constraintKey);
		}
	}

	@Override
	public void logCarouselImpression(final UserEventFrameLayout parentCell,
			int verticalListDataPos, ViewGroup promoCellLayout, int horizontalDataPos,
			TileInfoV2 promoTile, boolean carouselRowVisible,
			boolean carouselCellVisible, boolean enableRepeatableCarouselImpressions) {
		// The cell must be a UserEventRelativeLayout, as created by createPromoCell, or the cast
		// throws ClassCastException.
		UserEventRelativeLayout frameLayout = (UserEventRelativeLayout) promoCellLayout;
		// Action id 3 is marked repeatable here whatever enableRepeatableCarouselImpressions says,
		// unlike logTileImpression in the base class.
		ArrayList<Integer> repeatableActionIds = new ArrayList<Integer>();
		repeatableActionIds.add(3);
		frameLayout.setRepeatableLogActions(repeatableActionIds);

		EventData userEvent = new EventData(
				202,
				4);
		userEvent.setVideoId(promoTile.videoId);
		userEvent.setBannerId(promoTile.promoUnitId);
		userEvent.setVerticalListDataPos(
				verticalListDataPos);
		userEvent.setHorizontalListDataPos(
				horizontalDataPos);

		// The tile's minimum age from AgeVerificationController is attached to the event exactly
		// as returned.
		Integer tileMinAge = ageVerificationController.checkTileAge(promoTile);
		userEvent.setMinimumAgeEligibility(tileMinAge);
		ViewLoggable.LogElementParams params = new ViewLoggable.LogElementParams();

		params.viewabilityListener = listViewCoordinator;
		params.constraintKeys = new ArrayList<String>();
		// Keys are added only for parts that are not visible: a visible row with a hidden cell
		// gives just CAROUSEL_CELL_VISIBLE.
		if (!carouselCellVisible) {
			params.constraintKeys.add("CAROUSEL_CELL_VISIBLE");
		}
		if (!carouselRowVisible) {
			params.constraintKeys.add("CAROUSEL_ROW_VISIBLE");
		}
		// Always fills the header-view slot with the parent cell, whereas the base
		// logTileImpression picks header or content by listener type.
		params.headerView = parentCell;
		params.actionId = verticalListDataPos;
		params.trackingKey = promoTile.trackingUrl;
		params.trackingDetails = promoTile.viewabilityTrackingDetails;
		frameLayout.bindElement(userEvent, userEventLogger, params);
	}

	/**
	 * Holds the controller and tile it was built with; createPromoCell and dispatchClick each
	 * build a new one per call.
	 */
	public static class VideoPromoClickListener implements View.OnClickListener {
		public VideoController videoController;
		public TileInfoV2 promoTile;

		public VideoPromoClickListener(VideoController videoController, TileInfoV2 promoTile) {
			this.videoController = videoController;
			this.promoTile = promoTile;
		}

		@Override
		public void onClick(View v) {
			// Loads the tile into the controller only when the controller is released or holds a
			// different video; otherwise the current tile info is kept.
			if (videoController.isReleased() || videoController.getTileInfo().videoId !=
					promoTile.videoId) {
				videoController.applyTileInfo(promoTile);
			}
			videoController.closeVideo();
		}
	}
}
