/*
 * On every scroll of the feed list, picks at most one visible video tile to play, and pauses
 * playback when none qualifies. maybeStartVideoTile walks the visible adapter positions in order
 * and plays the first video-type tile whose video has not completed. A first or last visible tile
 * must also show at least 20% of its height below the list's top spacing. The shared
 * VideoController holds the single current video. Nothing happens for lists without hardware
 * acceleration, for empty visible ranges, or when the controller rejects the connection.
 */
package com.melmetro.app.video;

import android.content.Context;
import androidx.recyclerview.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.melmetro.app.R;
import com.melmetro.app.feed.FeedRecyclerViewAdapter;
import com.melmetro.app.util.FrameConfigurator;
import com.melmetro.app.view.SKRecyclerView.ISKRecyclerViewModule;
import com.melmetro.app.view.SKRecyclerView.RecyclerViewHolder;
import com.melmetro.app.view.SKRecyclerView.SKRecyclerView;

public class VideoRecyclerViewModule implements ISKRecyclerViewModule {
	private static final float VIDEO_VIEWABLE_PERCENTAGE = 0.2f;
	private VideoController videoController;
	/**
	 * Converted once from dp at construction; subtracted from the area counted as visible.
	 */
	private int listTopSpacingInPixel = 0;

	public VideoRecyclerViewModule(VideoController videoController,
			Context context, int topSpacingHeightInDp) {
		this.videoController = videoController;
		listTopSpacingInPixel = FrameConfigurator.pixelDimension(
				topSpacingHeightInDp, context);
	}

	public void maybeStartVideoTile(final SKRecyclerView listView) {
		// Returns without touching playback at all.
		if (listView == null || !listView.isHardwareAccelerated()) {
			return;
		}

		int firstVisibleItemIndex = listView.findFirstVisibleItemPosition();
		int lastVisibleItemIndex = listView.findLastVisibleItemPosition();
		int listViewHeight = listView.getHeight();
		FeedRecyclerViewAdapter adapter = (FeedRecyclerViewAdapter) listView
				.getAdapter();
		// Positions are -1 when nothing is laid out. An unplayable connection also returns here,
		// without pausing the current video.
		if (firstVisibleItemIndex < 0 || lastVisibleItemIndex < 0
				|| lastVisibleItemIndex >= adapter.getItemCount()
				|| !videoController.isInPlayableConnection()) {
			return;
		}

		boolean videoFound = false;
		boolean playStarted = false;
		String lastConfiguredVideoId = this.videoController
				.getCurrentVideoId();
		// A current video that has completed, or whose award is being processed, is stopped first.
		// In the award case no other tile is started on this pass.
		if (videoController.isVideoPlayCompleted(lastConfiguredVideoId)
				|| videoController
						.isVideoOnProcessingAward(lastConfiguredVideoId)) {
			videoController.stopVideo();
			if (videoController
					.isVideoOnProcessingAward(lastConfiguredVideoId)) {
				// leave the video alone while its award is being processed
				return;
			}
		}

		for (int index = firstVisibleItemIndex; index <= lastVisibleItemIndex; index++) {
			// If a video is the first or the last cell displayed, at least
			// {@link VIDEO_VIEWABLE_PERCENTAGE} of it must be shown below the
			// list's top spacing for it to play.

			// 45 and 52 are the video tile view types
			if (adapter.getItemViewType(index) != 45
					&& adapter.getItemViewType(index) != 52) {
				continue;
			}
			videoFound = true;
			// Look up the holder by adapter position rather than by child index.
			RecyclerViewHolder viewHolder = (RecyclerViewHolder) listView
					.findViewHolderForAdapterPosition(index);

			// Skips holders that are not bound, tiles without a video id, and videos that already
			// completed, so a finished video is not started again.
			if (viewHolder == null
					|| viewHolder.itemView == null
					|| viewHolder.getTileInfo() == null
					|| viewHolder.getTileInfo().videoId == null
					|| videoController.isVideoPlayCompleted(viewHolder
							.getTileInfo().videoId)) {
				continue;
			}
			View view = viewHolder.itemView;

			if (index == firstVisibleItemIndex
					|| index == lastVisibleItemIndex) {
				// The item's top measured from below the padding and the top spacing; it is
				// negative when part of the item is hidden above.
				int scrolledOverVideoPixel = view.getTop()
						- listView.getPaddingTop() - listTopSpacingInPixel;

				int videoVisiblePixel;
				// Example with padding 0 and spacing 50: a first item of height 400 with top -250
				// gives scrolled -300 and 100 visible pixels, and 100/400 = 0.25 ≥ 0.2, so it
				// plays. A last item with top 900 in a 1000-pixel list gives 1000 - 50 - 850 = 100
				// visible.
				if (index == firstVisibleItemIndex) {
					// the view was scrolled over the top (negative value)
					videoVisiblePixel = view.getHeight()
							+ scrolledOverVideoPixel;
				} else {
					videoVisiblePixel = listViewHeight
							- listTopSpacingInPixel - scrolledOverVideoPixel;
				}

				if (videoVisiblePixel > 0
						&& ((float) videoVisiblePixel / (float) view
								.getHeight()) >= VIDEO_VIEWABLE_PERCENTAGE) {
					videoController.setupVideo(viewHolder.getTileInfo(),
							(ViewGroup)viewHolder.getView(R.id.video_view));
					videoController.playVideo();
					playStarted = true;
				} else {
					// An edge tile below the threshold is paused, but the loop goes on, so a later
					// tile can still start.
					videoController.pauseVideo();
				}
			} else {
				// Tiles between the first and last visible positions are played without a
				// visibility check.
				videoController.setupVideo(viewHolder.getTileInfo(),
						(ViewGroup)viewHolder.getView(R.id.video_view));
				videoController.playVideo();
				playStarted = true;
			}
			if (playStarted) {
				// if found and started, no need to continue the for loop
				break;
			}
		}

		// Covers both cases: no video tile was visible, or every candidate was skipped or too
		// hidden.
		if (!videoFound || !playStarted) {
			videoController.pauseVideo();
		}
	}

	@Override
	public void onAttach(SKRecyclerView listView) {
	}

	@Override
	public void onScrollStateChanged(SKRecyclerView recyclerView, int newState) {
	}

	/**
	 * Only scrolling drives playback; the other hooks are left empty.
	 */
	@Override
	public void onScrolled(SKRecyclerView recyclerView, int dx, int dy) {
		maybeStartVideoTile(recyclerView);
	}

	@Override
	public void onItemActive(SKRecyclerView listView, View child, int position) {
	}

	@Override
	public void onItemInactive(SKRecyclerView listView, View child, int position) {
	}

	@Override
	public void onViewRecycled(RecyclerView.ViewHolder holder) {
	}

}
