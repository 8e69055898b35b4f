/*
 * Binds a featured content tile: title, optional subtitle and main image, plus a video overlay
 * with play state from VideoController when featuredContentType is 3. Each bind registers
 * viewability logging on the video overlay or the main image, and a repeatable element on the
 * content container. All of these are built from createTrackingEvent and createTrackingParams.
 * attachClickListener picks a click action by the same content type and wraps it in
 * AgeVerificationController.TileClickWrapper, or removes the listener. The main image is cleared
 * on bind and on recycle; bindImage loads it with Glide without animation.
 */
package com.melmetro.app.tileViewHolderConfigurators;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import analytics.EventData;
import com.melmetro.app.R;
import com.melmetro.app.account.AgeVerificationController;
import com.melmetro.app.fetchers.api.skapi.TileInfoV2;
import com.melmetro.app.logging.ViewLoggable;
import com.melmetro.app.screens.AppScreen;
import com.melmetro.app.url.DeepLinkRouter;
import com.melmetro.app.util.CommonClickUtils;
import com.melmetro.app.util.GlideApp;
import com.melmetro.app.util.StringUtils;
import com.melmetro.app.video.VideoController;

import app.feed.decoration.TileViewHolder;

import java.util.Objects;

public class FeaturedContentTileConfigurator extends TileViewHolderConfigurator {

    public final DeepLinkRouter urlDispatcher;
    public final VideoController videoController;
    public final AgeVerificationController ageVerificationController;
    public AppScreen appScreen;

    public FeaturedContentTileConfigurator(DeepLinkRouter urlDispatcher,
                                           VideoController videoController,
                                           AgeVerificationController ageVerificationController,
                                           AppScreen appScreen) {
        this.urlDispatcher = urlDispatcher;
        this.videoController = videoController;
        this.ageVerificationController = ageVerificationController;
        this.appScreen = appScreen;
    }

    @Override
    public void onViewRecycled(TileViewHolder viewHolder) {
        clearImage(viewHolder, R.id.main_image_view);
    }

    @Override
    public int getLayoutId() {
        return R.layout.featured_content_tile;
    }

    @Override
    public void bindImage(final TileViewHolder viewHolder, final TileInfoV2 tile) {
        ImageView mainImageView = viewHolder.findImageView(R.id.main_image_view);
        GlideApp.with(viewHolder.itemView).load(tile.mainImageUrl).dontAnimate()
                .into(mainImageView);
    }

    @Override
    public void bindViewHolder(@NonNull final TileViewHolder viewHolder, final TileInfoV2 tile) {
        // Clears the earlier image so a reused holder shows no other tile's picture before
        // bindImage loads this one.
        viewHolder.findImageView(R.id.main_image_view).setImageDrawable(null);
        viewHolder.findTextView(R.id.title_text).setText(tile.title);
        // INVISIBLE rather than GONE keeps the subtitle's space when it is empty.
        if (StringUtils.isEmpty(tile.subtitle)) {
            viewHolder.findTextView(R.id.subtitle_text).setText(null);
            viewHolder.findTextView(R.id.subtitle_text).setVisibility(View.INVISIBLE);
        } else {
            viewHolder.findTextView(R.id.subtitle_text).setText(tile.subtitle);
            viewHolder.findTextView(R.id.subtitle_text).setVisibility(View.VISIBLE);
        }
        switch(tile.featuredContentType) {
            case 3:
                // Without a kick amount, the video id is registered as pending.
                if (tile.kickAmount == null) {
                    videoController.addPendingVideoId(tile.videoId);
                }
                viewHolder.findView(R.id.video_overlay).setVisibility(View.VISIBLE);
                viewHolder.findView(R.id.video_layout).setVisibility(View.VISIBLE);
                TextView playLabel = viewHolder.findTextView(R.id.play_label);
                // Shown only for a video not skipped with a positive kick amount. For example, 5
                // sets the plural string for 5, while null, 0 or a skipped video hide the label.
                if (!videoController.isVideoSkipped(tile.videoId) &&
                        tile.kickAmount != null && tile.kickAmount > 0) {
                    playLabel.setText(playLabel.getContext().getResources()
                            .getQuantityString(R.plurals.video_lookbook_tile_watch_for_kicks,
                                    tile.kickAmount, tile.kickAmount));
                    playLabel.setVisibility(View.VISIBLE);
                } else {
                    playLabel.setVisibility(View.GONE);
                }
                // Progress bar and play icon are never visible together.
                boolean requestPending = videoController.isRequestPending(tile.videoId);
                viewHolder.findView(R.id.request_progress_bar).setVisibility(requestPending ?
                        View.VISIBLE : View.GONE);
                viewHolder.findView(R.id.play_icon).setVisibility(requestPending ?
                        View.GONE : View.VISIBLE);
                // Viewability tracking details go on the overlay for videos and on the main image
                // otherwise; the container element below carries none.
                ViewLoggable.LogElementParams videoParams = createTrackingParams(viewHolder);
                videoParams.trackingDetails = tile.viewabilityTrackingDetails;
                ((ViewLoggable) viewHolder.findView(R.id.video_overlay))
                        .bindElement(createTrackingEvent(tile), eventLogger, videoParams);
                break;
            default:
                // INVISIBLE keeps the video views' layout space for other types.
                viewHolder.findView(R.id.video_overlay).setVisibility(View.INVISIBLE);
                viewHolder.findView(R.id.video_layout).setVisibility(View.INVISIBLE);
                ViewLoggable.LogElementParams params = createTrackingParams(viewHolder);
                params.trackingDetails = tile.viewabilityTrackingDetails;
                ((ViewLoggable) viewHolder.
                        findView(R.id.main_image_view))
                        .bindElement(createTrackingEvent(tile), eventLogger, params);
        }
        ViewLoggable.LogElementParams params = createTrackingParams(viewHolder);
        params.repeatable = true;
        ((ViewLoggable) viewHolder.
                findView(R.id.content_container))
                .bindElement(createTrackingEvent(tile), eventLogger, params);
        attachClickListener(viewHolder, tile);
    }

    /**
     * Builds a new EventData (206, 4) per call. Story id is set only when a token exists, and
     * autoplay is marked false only when a video id exists.
     */
    public final EventData createTrackingEvent(TileInfoV2 tile) {
        EventData eventData = new EventData(206, 4);
        eventData.setVerticalListDataPos(tile.dataPos);
        if (tile.token != null) {
            eventData.setStoryId(tile.token.entityId);
        }
        eventData.setVideoId(tile.videoId);
        if (tile.videoId != null) {
            eventData.setIsAutoplay(false);
        }
        eventData.setFeaturedContentType(tile.featuredContentType);
        return eventData;
    }

    /**
     * Callers add tracking details or the repeatable flag to these shared parameters.
     */
    public final ViewLoggable.LogElementParams createTrackingParams(TileViewHolder viewHolder) {
        ViewLoggable.LogElementParams segmentParams = new ViewLoggable.LogElementParams();
        applyEventCoordinators(segmentParams);
        segmentParams.headerView = viewHolder.itemView;
        segmentParams.actionId = viewHolder.getLayoutPosition();
        return segmentParams;
    }

    /**
     * Types 1, 2 and 3 get flattened lookbook, branded lookbook and video actions, each wrapped
     * with the age verification controller. Any other type clears the listener, so a reused
     * container keeps no earlier action.
     */
    public final void attachClickListener(TileViewHolder viewHolder, final TileInfoV2 tile) {
        View container = viewHolder.findView(R.id.content_container);
        switch (tile.featuredContentType) {
            case 1:
                container.setOnClickListener(new AgeVerificationController.TileClickWrapper(
                        ageVerificationController, tile, new CommonClickUtils.FlattenedLookbookTileClick(
                        urlDispatcher, tile, appScreen)));
                break;
            case 2:
                container.setOnClickListener(new AgeVerificationController.TileClickWrapper(
                        ageVerificationController, tile, new CommonClickUtils.BrandedLookbookClick(
                        urlDispatcher, tile)));
                break;
            case 3:
                container.setOnClickListener(new AgeVerificationController.TileClickWrapper(
                        ageVerificationController, tile, new VideoClickListener(videoController, tile)));
                break;
            default:
                container.setOnClickListener(null);
        }
    }

    /**
     * Click action for video tiles; closeVideo runs on every click, whether or not tile info was
     * applied.
     */
    public static class VideoClickListener implements View.OnClickListener {

        public final VideoController videoController;
        public final TileInfoV2 tileInfo;

        public VideoClickListener(VideoController videoController, TileInfoV2 tileInfo) {
            this.videoController = videoController;
            this.tileInfo = tileInfo;
        }

        @Override
        public void onClick(View v) {
            // The videoId values are compared by value. Tile info is applied again when the
            // controller has been released or holds a different video.
            if (videoController.isReleased() ||
                    !Objects.equals(videoController.getTileInfo().videoId, tileInfo.videoId)) {
                videoController.applyTileInfo(tileInfo);
            }
            videoController.closeVideo();
        }
    }
}
