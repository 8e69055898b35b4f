/*
 * Binds a full-width video tile in a recycler list. It sizes the cell to screen width at 16:9 with
 * padding, fills the title, subtitle and kick-amount label, and hands the cell to the shared
 * VideoController to set up and load the video. Event logging is attached twice, once to the whole
 * cell and once to the overlay. Overlay clicks pass through an age check before
 * FullScreenClickListener reloads the video if needed and enters full screen. The preview image
 * URL comes from urlsForViewHolder, and responseReceived hides the loading spinner once a bitmap
 * arrives.
 */
package com.melmetro.app.tileViewHolderConfigurators;

import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.melmetro.app.R;
import com.melmetro.app.account.AgeVerificationController;
import com.melmetro.app.adapter.ViewId;
import com.melmetro.app.fetchers.api.SKAPI;
import com.melmetro.app.logging.IUserEventView;
import com.melmetro.app.logging.UserEventImageView;
import com.melmetro.app.util.FrameConfigurator;
import com.melmetro.app.video.VideoController;
import com.melmetro.app.view.SKRecyclerView.RecyclerViewHolder;
import com.melmetro.app.widget.UserEventRelativeLayout;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Objects;
import com.melmetro.app.fetchers.api.skapi.TileInfoV2;

public class VideoTileViewHolderConfigurator extends ViewHolderConfigurator {

    private VideoController videoController;
    private AgeVerificationController ageVerificationController;

    public static final int VIDEO_PADDING = 5;
    public static final int VIDEO_RATIO_WIDTH = 16;
    public static final int VIDEO_RATIO_HEIGHT = 9;

    public VideoTileViewHolderConfigurator(VideoController videoController,
                                           AgeVerificationController ageVerificationController) {
        this.videoController = videoController;
        this.ageVerificationController = ageVerificationController;
    }

    /**
     * Holds the configurator through a WeakReference, so a listener left on a view does not keep
     * it reachable; once it is collected, clicks do nothing.
     */
    private static class FullScreenClickListener implements View.OnClickListener {
        private WeakReference<VideoTileViewHolderConfigurator> configuratorRef;
        private TileInfoV2 tileInfo;

        public FullScreenClickListener(VideoTileViewHolderConfigurator configurator, TileInfoV2 tileInfo) {
            this.configuratorRef = new WeakReference<>(configurator);
            this.tileInfo = tileInfo;
        }

        @Override
        public void onClick(View v) {
            VideoTileViewHolderConfigurator configurator = configuratorRef.get();
            if (configurator != null) {
                // Reloads only when playback is stopped or the controller holds a different video
                // id, so tapping the tile that is already loaded goes straight to full screen;
                // Objects.equals also tolerates null ids.
                if (configurator.videoController.isVideoStopped() || !Objects.equals(configurator.videoController.getCurrentTileInfo().videoId, tileInfo.videoId)) {
                    configurator.videoController.loadVideo(tileInfo);
                }
                configurator.videoController.enterFullScreen();
            }
        }
    }

    @Override
    public int getLayout() {
        return R.layout.video_tile;
    }

    /**
     * Builds two log records with the same element, video id and data position: the cell record
     * carries the tracking URL and viewability details, while the overlay record adds an action,
     * the age status and suppressImpressions.
     */
    private void setupLogging(RecyclerViewHolder holder, TileInfoV2 tileInfo) {
        SKAPI.ClientLogRecord record = new SKAPI.ClientLogRecord();
        record.element = 186;
        record.videoId = tileInfo.videoId;
        record.verticalListDataPos = tileInfo.dataPos;

        IUserEventView.OptionalSetupParams optionalParams = new IUserEventView.OptionalSetupParams();
        setOptionalSetupParamsCoordinators(optionalParams);
        optionalParams.cellView = holder.itemView;
        optionalParams.displayPos = holder.getLayoutPosition();
        optionalParams.trackingUrl = tileInfo.trackingUrl;
        optionalParams.viewabilityTrackingDetails = tileInfo.viewabilityTrackingDetails;
        ((UserEventRelativeLayout)holder.itemView).setupEventLog(record, eventLogger, optionalParams);

        SKAPI.ClientLogRecord overlayRecord = new SKAPI.ClientLogRecord();
        overlayRecord.action = 4;
        overlayRecord.element = 186;
        overlayRecord.videoId = tileInfo.videoId;
        overlayRecord.verticalListDataPos = tileInfo.dataPos;
        // Evaluated on every bind, so the logged eligibility reflects the controller's status at
        // bind time, not at click time.
        overlayRecord.minimumAgeEligibility = ageVerificationController.getAgeVerificationStatus(tileInfo);

        IUserEventView.OptionalSetupParams overlayOptionalParams = new IUserEventView.OptionalSetupParams();
        setOptionalSetupParamsCoordinators(overlayOptionalParams);
        overlayOptionalParams.cellView = holder.itemView;
        overlayOptionalParams.displayPos = holder.getLayoutPosition();
        overlayOptionalParams.suppressImpressions = true;

        UserEventRelativeLayout productTile = (UserEventRelativeLayout) holder.getView(R.id.video_overlay);
        productTile.setupEventLog(overlayRecord, eventLogger, overlayOptionalParams);
    }

    @Override
    public void onBindViewHolder(RecyclerViewHolder holder, TileInfoV2 tileInfo) {
        // Makes the tile span every column when the list uses a staggered grid.
        fillRow(holder);

        // if no kickAmount, then mark tile as watched
        if (tileInfo.kickAmount == null) {
            // This also makes the label check below fail for such tiles, so a null kickAmount
            // never shows the label.
            videoController.setVideoPlayCompleted(tileInfo.videoId);
        }

        // remove picture from last view holder reuse
        ((UserEventImageView) holder.getView(R.id.video_preview_image)).setImageDrawable(null);

        // The spinner is shown only when there is an image to wait for; responseReceived hides it
        // when a non-null bitmap arrives.
        if (tileInfo.mainImageUrl != null) {
            holder.getView(R.id.loading_spinner).setVisibility(View.VISIBLE);
        } else {
            // no image, no spinner
            holder.getView(R.id.loading_spinner).setVisibility(View.GONE);
        }

        // Uses the same padding value on all four sides with a 16 by 9 aspect ratio.
        FrameConfigurator.fitToScreenWidth(holder.itemView,
                VIDEO_RATIO_WIDTH, VIDEO_RATIO_HEIGHT,
                VIDEO_PADDING, VIDEO_PADDING, VIDEO_PADDING, VIDEO_PADDING);

        TextView videoTitle = holder.getTextView(R.id.video_title);
        videoTitle.setText(tileInfo.title);

        TextView videoSubtitle = holder.getTextView(R.id.video_subtitle);
        videoSubtitle.setText(tileInfo.subtitle);

        TextView videoDescription = holder.getTextView(R.id.play_label);

        // The label needs all three conditions: for example, kickAmount 0 or a completed video
        // hides it, while kickAmount 25 on an unwatched video formats 25 into the string and shows
        // it.
        if (!videoController.isVideoPlayCompleted(tileInfo.videoId)
                && (tileInfo.kickAmount != null)
                && (tileInfo.kickAmount > 0)) {
            videoDescription.setText(videoDescription.getContext().getString(
                    R.string.video_lookbook_tile_watch_for_kicks, tileInfo.kickAmount));
            videoDescription.setVisibility(View.VISIBLE);
        } else {
            videoDescription.setVisibility(View.GONE);
        }

        // The progress bar and play icon are always in opposite states, so exactly one of them is
        // visible.
        boolean videoOnProcessing = videoController.isVideoOnProcessingAward(tileInfo.videoId);
        holder.getView(R.id.request_progress_bar).setVisibility(videoOnProcessing ? View.VISIBLE : View.GONE);
        holder.getView(R.id.play_icon).setVisibility(videoOnProcessing ? View.GONE : View.VISIBLE);

        // Passes the cell root as a ViewGroup, and setupLogging casts it to
        // UserEventRelativeLayout, so the video_tile layout root must be that type.
        videoController.setupVideo(tileInfo, (ViewGroup) holder.itemView);
        videoController.loadVideo(tileInfo);

        setupLogging(holder, tileInfo);
        // Each bind replaces the previous listener on a reused holder; the age-check listener
        // wraps the full-screen listener for this tile.
        holder.getView(R.id.video_overlay).setOnClickListener(new AgeVerificationController.VerifyAgeClickListener(
                ageVerificationController, tileInfo, new FullScreenClickListener(this, tileInfo)));
    }

    /**
     * Returns null for a null tile; otherwise returns one entry mapping the preview image to
     * mainImageUrl, which may itself be null.
     */
    @Override
    public HashMap<ViewId, String> urlsForViewHolder(RecyclerViewHolder holder, TileInfoV2 tileInfoV2) {
        HashMap<ViewId, String> urlMap = null;
        if (tileInfoV2 != null) {
            urlMap = new HashMap<>();
            urlMap.put(new ViewId(R.id.video_preview_image), tileInfoV2.mainImageUrl);
        }
        return urlMap;
    }

    @Override
    public void responseReceived(String imageUrl, RecyclerViewHolder holder, ViewId id, Bitmap b) {
        // The base class sets the bitmap even when it is null; the spinner is hidden only for a
        // non-null bitmap, so a failed load leaves it spinning.
        super.responseReceived(imageUrl, holder, id, b);
        if (b != null) {
            holder.getView(R.id.loading_spinner).setVisibility(View.GONE);
        }
    }
}
