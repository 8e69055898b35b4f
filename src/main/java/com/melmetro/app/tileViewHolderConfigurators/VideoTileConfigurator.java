/*
 * Binds programmatic video tiles in a horizontal list. Each bind logs an impression, then decides
 * whether the video counts as watched: it does when the tile has no kick text or its completion
 * flag is true. Watched tiles get the completed image, a dimmed look, a check mark, the completed
 * green tint and no click handler. Unwatched tiles get one of five tint pairs, a play icon and a
 * VideoTileClickListener that hands the tile to the VideoController. The chosen tint index is
 * stored on the tile itself, so it stays the same across rebinds.
 */
package com.melmetro.app.tileViewHolderConfigurators;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import analytics.EventData;
import app.feed.decoration.TileViewHolder;

import com.melmetro.app.R;
import com.melmetro.app.fetchers.api.skapi.TileInfoV2;
import com.melmetro.app.logging.ViewLoggable;
import com.melmetro.app.util.TypeUtils;
import com.melmetro.app.video.VideoController;

import java.lang.ref.WeakReference;

public class VideoTileConfigurator extends TileViewHolderConfigurator {
	public Context context;

	/**
	 * Holds the configurator weakly; a click after it is collected, or on a tile without a
	 * videoId, does nothing.
	 */
	public static class VideoTileClickListener implements View.OnClickListener {
		public WeakReference<VideoTileConfigurator> configuratorRef;
		public TileInfoV2 tileInfo;

		public VideoTileClickListener(VideoTileConfigurator configurator, TileInfoV2 tileInfo) {
			configuratorRef = new WeakReference<VideoTileConfigurator>(configurator);
			this.tileInfo = tileInfo;
		}

		@Override
		public void onClick(View v) {
			VideoTileConfigurator configurator = configuratorRef.get();
			if (configurator != null && tileInfo.videoId != null) {
				VideoController videoController = VideoTileConfigurator.getVideoController(configurator);
				// Hands the tile to the controller first, then calls closeVideo on it.
				videoController.applyTileInfo(tileInfo);
				videoController.closeVideo();
			}
		}
	}

	public VideoController videoController;

	public VideoTileConfigurator(Context context, VideoController videoController) {
		this.videoController = videoController;
		this.context = context;
	}

	/**
	 * Static accessor the click listener uses to reach the controller through its weak reference.
	 */
	public static VideoController getVideoController(VideoTileConfigurator configurator) {
		return configurator.videoController;
	}

	@Override
	public int getLayoutId() {
		return R.layout.horizontal_programmatic_video_tile;
	}

	@Override
	public void bindViewHolder(TileViewHolder holder, TileInfoV2 tileInfo) {
		// Empty kick text counts as watched even when the completion flag is false or unset.
		boolean watchedVideo = (TypeUtils.isEmpty(tileInfo.kickAmountText) ||
				TypeUtils.isTrue(tileInfo.programmaticVideoCompleted));

		Resources resources = context.getResources();

		logVideoImpression(holder, tileInfo);

		ImageView image = holder.findImageView(R.id.video_image);

		TextView kickAmountView =  holder.findTextView(R.id.video_kick_text);
		View playIcon =  holder.findView(R.id.play_icon);
		View greenCheckMark =  holder.findView(R.id.green_check_mark);

		Drawable drawable = image.getBackground();
		if (drawable instanceof LayerDrawable) {
			// mutate gives this view its own copy of the background, so the colors set below do
			// not change other views that share the drawable.
			LayerDrawable layer = (LayerDrawable) drawable.mutate();
			GradientDrawable top = (GradientDrawable) layer.findDrawableByLayerId(R.id.top_part);
			GradientDrawable bottom = (GradientDrawable) layer.findDrawableByLayerId(R.id.bottom_part);
			// If the background lacks layers with these ids, the tints stay as the layout defines
			// them.
			if (top != null && bottom != null) {
				// Make the tints
				int topColor = resources.getColor(R.color.programmatic_video_completed_green);
				int bottomColor  = resources.getColor(R.color.programmatic_video_completed_green_tint);
				// Completed green is the default; only unwatched tiles pick another pair.
				if (!watchedVideo) {
					// The tint index is picked once: layout position plus the current epoch
					// seconds, rounded, mod 10. Example: position 3 at 1234567.6 s rounds to
					// 1234568, giving 8, so layoutVersion is 11, and 11 % 5 = 1 selects green.
					if (!TypeUtils.hasValue(tileInfo.layoutVersion)) {
						int roundedSeconds = (int) (Math.round(System.currentTimeMillis() / 1000.0) % 10);
						tileInfo.layoutVersion = holder.getLayoutPosition() + roundedSeconds;
					}
					// A remainder of 0 falls to blue; a negative layoutVersion, as from position
					// -1, gives a negative remainder and also falls to blue.
					switch (tileInfo.layoutVersion % 5) {
					case 1:
						topColor = resources.getColor(R.color.programmatic_video_green);
						bottomColor  = resources.getColor(R.color.programmatic_video_green_tint);
						break;
					case 2:
						topColor = resources.getColor(R.color.programmatic_video_orange);
						bottomColor  = resources.getColor(R.color.programmatic_video_orange_tint);
						break;
					case 3:
						topColor = resources.getColor(R.color.programmatic_video_pink);
						bottomColor  = resources.getColor(R.color.programmatic_video_pink_tint);
						break;
					case 4:
						topColor = resources.getColor(R.color.programmatic_video_purple);
						bottomColor  = resources.getColor(R.color.programmatic_video_purple_tint);
						break;
					default:
						topColor = resources.getColor(R.color.programmatic_video_blue);
						bottomColor  = resources.getColor(R.color.programmatic_video_blue_tint);
						break;
					}
					
				}
				top.setColor( topColor );
				bottom.setColor( bottomColor );
			}
		}

		// All three are hidden first so a recycled holder shows only what this tile needs.
		kickAmountView.setVisibility(View.GONE);
		playIcon.setVisibility(View.GONE);
		greenCheckMark.setVisibility(View.GONE);

		if (!TypeUtils.isEmpty(tileInfo.kickAmountText)) {
			String coins = tileInfo.kickAmountText;
			// Kick text is shown only when the tile has a videoId.
			if (!TypeUtils.isEmpty(tileInfo.videoId)) {
				// Only digits-only text becomes a plural string, so "25" is formatted with
				// quantity 25, while text such as "25+" is shown as given.
				if (tileInfo.kickAmountText.matches("^[0-9]+$")) {
					int coinNumber = Integer.valueOf(tileInfo.kickAmountText);
					coins = resources.getQuantityString(R.plurals.common_kick_amount_value, coinNumber, coinNumber);
				}
				kickAmountView.setText(coins);
				kickAmountView.setVisibility(View.VISIBLE);
			}
		}

		if (watchedVideo) {
			image.setAlpha(0.3f);
			image.setImageResource(R.drawable.video_programmatic_completed);
			kickAmountView.setTextColor(resources.getColor(R.color.gray_2_of_7));
			playIcon.setVisibility(View.GONE);
			greenCheckMark.setVisibility(View.VISIBLE);
			// Watched tiles lose their background and click handler, so tapping them does nothing.
			holder.itemView.setBackground(null);
			holder.itemView.setOnClickListener(null);
		} else {
			image.setAlpha(1f);
			image.setImageResource(R.drawable.video_programmatic);
			kickAmountView.setTextColor(resources.getColor(R.color.melmetroBlue));
			playIcon.setVisibility(View.VISIBLE);
			greenCheckMark.setVisibility(View.GONE);
			holder.itemView.setBackgroundColor(resources.getColor(R.color.white));
			// A new listener on each bind holds this tile's info.
			holder.itemView.setOnClickListener(new VideoTileClickListener(this, tileInfo));
		}
	}

	/**
	 * Binds the impression event to the tile's root view, which must implement ViewLoggable; the
	 * request id is added only when it is not empty.
	 */
	public final void logVideoImpression(TileViewHolder holder, TileInfoV2 tileInfo) {
		// impression tracking
		EventData event = new EventData(372, 4);
		event.setVideoId(tileInfo.videoId);
		event.setHorizontalListDataPos(tileInfo.dataPos);
		event.setWidgetId(tileInfo.widgetId);
		if(!TypeUtils.isEmpty(tileInfo.programmaticVideoRequestId)) {
			event.setRequestId(tileInfo.programmaticVideoRequestId);
		}
		ViewLoggable.LogElementParams params = new ViewLoggable.LogElementParams();
		applyEventCoordinators(params);
		params.headerView = holder.itemView;
		params.actionId = holder.getLayoutPosition();
		params.trackingKey = tileInfo.trackingUrl;
		ViewLoggable loggable = (ViewLoggable) holder.itemView;
		loggable.bindElement(event, eventLogger, params);
	}
}
