/*
 * Binds a featured-content tile in a recycler list, with behaviour chosen by the tile's
 * featuredContentType. onBindViewHolder clears the main image and fills the title and subtitle.
 * For type 3 it shows the video overlay, whose play label, progress bar and play icon follow the
 * shared VideoController state; for other types it hides the overlay. It then attaches the event
 * log to whichever view is clickable and calls setOnClickListener last. The main image is cleared
 * during binding and loaded separately from the URL that urlsForViewHolder returns. The router,
 * video controller and age-verification controller come from the constructor and are shared by
 * every bind.
 */
package com.melmetro.app.tileViewHolderConfigurators;

import android.view.View;
import android.widget.TextView;

import com.melmetro.app.R;
import com.melmetro.app.account.AgeVerificationController;
import com.melmetro.app.adapter.ViewId;
import com.melmetro.app.fetchers.api.SKAPI;
import com.melmetro.app.logging.IUserEventView;
import com.melmetro.app.url.DeepLinkRouter;
import com.melmetro.app.util.CommonClickUtils;
import com.melmetro.app.util.StringUtils;
import com.melmetro.app.video.VideoController;
import com.melmetro.app.view.SKRecyclerView.RecyclerViewHolder;

import java.util.HashMap;
import com.melmetro.app.fetchers.api.skapi.TileInfoV2;

public class FeaturedContentTileViewHolderConfigurator extends ViewHolderConfigurator {

	private DeepLinkRouter urlDispatcher;
	private VideoController videoController;
	private AgeVerificationController ageVerificationController;
	
	
	public FeaturedContentTileViewHolderConfigurator(DeepLinkRouter urlDispatcher,
			VideoController videoController, AgeVerificationController ageVerificationController) {
		this.urlDispatcher = urlDispatcher;
		this.videoController = videoController;
		this.ageVerificationController = ageVerificationController;
	}
	
	/**
	 * Opens the tile's video full screen. loadVideo is called only when playback is stopped or a
	 * different video is current, so tapping the tile of the current video enters full screen
	 * without loading it again.
	 */
	private static class VideoClickListener implements View.OnClickListener {

		private VideoController videoController;
		private TileInfoV2 tileInfoV2;
			
		public VideoClickListener(VideoController videoController, TileInfoV2 tileInfoV2) {
			this.videoController = videoController;
			this.tileInfoV2 = tileInfoV2;
		}
		
		@Override
		public void onClick(View v) {	
			// Because of short-circuiting, getCurrentTileInfo is read only when the controller
			// reports that the video is not stopped.
			if (videoController.isVideoStopped() || !sameVideoId(videoController.getCurrentTileInfo().videoId, tileInfoV2.videoId)) {
				videoController.loadVideo(tileInfoV2);
			}
			
			// Full screen is entered in both cases, whether or not a load was started.
			videoController.enterFullScreen();
		}

		/**
		 * Null-safe equality in which two null ids count as the same video: (null, null) gives
		 * true, ("a", null) gives false, and ("a", "a") uses equals.
		 */
		private static boolean sameVideoId(Object a, Object b) {
			return a == null ? b == null : a.equals(b);
		}
	}
	
	/**
	 * Type 1 and 2 attach to the main image, type 3 to the video overlay; any other type clears
	 * the main image's listener, so a recycled view does not open the previous tile.
	 */
	private void setOnClickListener(RecyclerViewHolder holder, TileInfoV2 tileInfo) {
		
		// featuredContentType must be non-null, because intValue is called on it here and in
		// onBindViewHolder.
		switch (tileInfo.featuredContentType.intValue()) {
		case 1:
			holder.getImageView(R.id.main_image_view).setOnClickListener(new CommonClickUtils.
					FlattenedLookbookTileClick(urlDispatcher, tileInfo));
			break;
		case 2:
			holder.getImageView(R.id.main_image_view).setOnClickListener(new CommonClickUtils.
					BrandedLookbookClick(urlDispatcher, tileInfo));
			break;
			
		case 3:
			holder.getView(R.id.video_overlay).setOnClickListener(new AgeVerificationController.VerifyAgeClickListener(ageVerificationController,
					tileInfo, new VideoClickListener(videoController, tileInfo)));
			break;
		default:
			holder.getImageView(R.id.main_image_view).setOnClickListener(null);
			break;
	}
		
	}
	
	/**
	 * storyId is copied only when a token exists. isAutoplay is set to false only for tiles that
	 * have a video id, so other tiles keep the record's default value.
	 */
	private SKAPI.ClientLogRecord createLogRecord(TileInfoV2 tileInfoV2) {
		SKAPI.ClientLogRecord log = new SKAPI.ClientLogRecord();
		log.element = 206;
		log.action = 4;
		log.verticalListDataPos = tileInfoV2.dataPos;
		if (tileInfoV2.token != null) {
			log.storyId = tileInfoV2.token.entityId;
		}
		log.videoId = tileInfoV2.videoId;
		if (tileInfoV2.videoId != null) {
			log.isAutoplay = false;
		}
		log.featuredContentType = tileInfoV2.featuredContentType;
		
		return log;
	}
	
	
	/**
	 * The display position is read at bind time, so a logged event carries the adapter position
	 * the holder had when it was last bound.
	 */
	private IUserEventView.OptionalSetupParams createOptionalParams(RecyclerViewHolder holder) {
		IUserEventView.OptionalSetupParams params = new IUserEventView.OptionalSetupParams();
		setOptionalSetupParamsCoordinators(params);
		params.cellView = holder.itemView;
		params.displayPos = holder.getLayoutPosition();

		return params;
	}
	@Override
	public int getLayout() {
		return R.layout.featured_content_tile;
	}

	@Override
	public void onBindViewHolder(RecyclerViewHolder holder, final TileInfoV2 tileInfo) {
	
		// Clearing the drawable keeps a recycled holder from showing the previous tile's image
		// until the URL from urlsForViewHolder is loaded.
		holder.getImageView(R.id.main_image_view).
				setImageDrawable(null);
		
		holder.getTextView(R.id.title_text).setText(tileInfo.title);
		
		if (StringUtils.isEmpty(tileInfo.subtitle)) {
			holder.getTextView(R.id.subtitle_text).setText(null);
			// INVISIBLE rather than GONE keeps the subtitle's space in the layout, so the title
			// sits in the same place with or without a subtitle.
			holder.getTextView(R.id.subtitle_text).setVisibility(View.INVISIBLE);
		} else {
			holder.getTextView(R.id.subtitle_text).setText(tileInfo.subtitle);
			holder.getTextView(R.id.subtitle_text).setVisibility(View.VISIBLE);
		}
				
		// 3 is the video featured content type
		if (tileInfo.featuredContentType.intValue() == 3) {
			// A tile without a kick amount is recorded as play-completed in the controller. The
			// label below is hidden in that case anyway, because its check also needs a non-null
			// amount.
			if (tileInfo.kickAmount == null) {
				videoController.setVideoPlayCompleted(tileInfo.videoId);
			}
			
			holder.getView(R.id.video_overlay).setVisibility(View.VISIBLE);
			holder.getView(R.id.video_layout).setVisibility(View.VISIBLE);
			
			TextView label = holder.getTextView(R.id.play_label);
			// The label appears only for an unfinished video with a positive amount. For example,
			// an amount of 50 shows the formatted string with 50, while 0 or null hides the label.
			if (!videoController.isVideoPlayCompleted(tileInfo.videoId) && tileInfo.kickAmount != null
					&& tileInfo.kickAmount > 0) {
				label.setText(label.getContext().getString(R.string.video_lookbook_tile_watch_for_kicks,
						tileInfo.kickAmount));
				label.setVisibility(View.VISIBLE);
			} else {
				label.setVisibility(View.GONE);
			}

			// The progress bar and the play icon are driven by the same flag, so exactly one of
			// them is visible.
			boolean isProcessingAward = videoController.isVideoOnProcessingAward(tileInfo.videoId);
			
			View progressBar = holder.getView(R.id.request_progress_bar);
			progressBar.setVisibility(isProcessingAward ? View.VISIBLE : View.GONE);
			
			View playIcon = holder.getView(R.id.play_icon);
			playIcon.setVisibility(isProcessingAward ? View.GONE : View.VISIBLE);
			
			((IUserEventView) holder.getView(R.id.video_overlay)).setupEventLog(createLogRecord(tileInfo),
					eventLogger, createOptionalParams(holder));
			
		} else {
			
			// INVISIBLE keeps the overlay's space. Any listener from an earlier type-3 bind is
			// left on the hidden overlay.
			holder.getView(R.id.video_overlay).setVisibility(View.INVISIBLE);
			holder.getView(R.id.video_layout).setVisibility(View.INVISIBLE);

			((IUserEventView) holder.getView(R.id.main_image_view)).setupEventLog(createLogRecord(tileInfo),
					eventLogger, createOptionalParams(holder));
		}
		
		// Click wiring runs after the visibility and logging setup, and it uses the same type
		// value as the branch above.
		setOnClickListener(holder, tileInfo);
	}


	@Override
	public HashMap<ViewId, String> urlsForViewHolder(RecyclerViewHolder holder,
			TileInfoV2 tileInfoV2) {

		HashMap<ViewId, String> urls;
		// A null tile yields a null map instead of an empty one. Otherwise the map holds one
		// entry, the main image URL keyed by its view id.
		if (tileInfoV2 == null) {
			urls = null;
		} else  {
			urls = new HashMap<ViewId, String>();
			urls.put(new ViewId(R.id.main_image_view), tileInfoV2.mainImageUrl);
		}
		return urls;
	}
}
