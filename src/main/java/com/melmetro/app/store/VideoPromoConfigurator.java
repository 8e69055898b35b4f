/*
 * Builds and wires the carousel tile for a video promo. loadLayout inflates a full-width 16:9
 * layout and loads the preview image. It shows a label with the kick amount only when the video is
 * not yet completed and a positive amount is offered, and swaps the play icon for a progress bar
 * while an award is processing. Taps go through an
 * AgeVerificationController.VerifyAgeClickListener wrapping VideoPromoTileOnClickListener, which
 * loads the tile's video if needed and enters full screen. setupLogging attaches a log record and
 * impression constraint keys that addImpressionKey and removeImpressionKey adjust later; it
 * dereferences the age verification controller, so setAgeVerificationController must run first.
 */
package com.melmetro.app.store;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.melmetro.app.R;
import com.melmetro.app.account.AgeVerificationController;
import com.melmetro.app.fetchers.api.SKAPI;
import com.melmetro.app.logging.IUserEventCoordinator;
import com.melmetro.app.logging.IUserEventView;
import com.melmetro.app.logging.UserEventImageView;
import com.melmetro.app.logging.UserEventLogger;
import com.melmetro.app.url.URLDispatcher;
import com.melmetro.app.util.FrameConfigurator;
import com.melmetro.app.video.VideoController;
import com.melmetro.app.widget.UserEventFrameLayout;
import com.melmetro.app.widget.UserEventRelativeLayout;

import java.util.ArrayList;
import com.melmetro.app.fetchers.api.skapi.TileInfoV2;

public class VideoPromoConfigurator extends PromoConfigurator {
    /**
     * Width and height ratio passed to fitToScreenWidth, with VIDEO_PADDING used for all four
     * paddings.
     */
    public static final int VIDEO_RATIO_WIDTH = 16;
    public static final int VIDEO_RATIO_HEIGHT = 9;
    public static final int VIDEO_PADDING = 0;

    private VideoController videoController;

    private AgeVerificationController ageVerificationController;
    private AgeVerificationController.VerifyAgeClickListener verifyAgeClickListener;
    /**
     * Holds only the last layout built; onClick builds a listener for the tile it is given.
     */
    private ViewGroup layout;

    public VideoPromoConfigurator(Context context, UserEventLogger userEventLogger,
                                  IUserEventCoordinator listViewCoordinator, VideoController videoController) {
        super(context, userEventLogger, listViewCoordinator);
        this.videoController = videoController;
    }

    public void setAgeVerificationController(AgeVerificationController ageVerificationController) {
        this.ageVerificationController = ageVerificationController;
    }

    @Override
    public ViewGroup loadLayout(CarouselPromoController carouselPromoParent, ViewGroup promoCellContainer, int horizontalListDataPos, TileInfoV2 promoTile) {

        // The cast assumes the video_promo_tile root is a UserEventRelativeLayout; setupLogging
        // and the impression key methods rely on the same type.
        layout = (UserEventRelativeLayout) LayoutInflater.from(context).inflate(
                R.layout.video_promo_tile, promoCellContainer, false);
        FrameConfigurator.fitToScreenWidth(layout, VIDEO_RATIO_WIDTH,
                VIDEO_RATIO_HEIGHT, VIDEO_PADDING, VIDEO_PADDING, VIDEO_PADDING, VIDEO_PADDING);

        // A tile with no kickAmount is marked completed, so playVideo below is false for that
        // video id in this and later builds.
        if (promoTile.kickAmount == null) {
            videoController.setVideoPlayCompleted(promoTile.videoId);
        }

        UserEventImageView previewImage =
                (UserEventImageView) layout.findViewById(R.id.video_preview_image);
        // Cleared first so a tile without mainImageUrl shows no image.
        previewImage.setImageDrawable(null);

        if (promoTile.mainImageUrl != null) {
            loadImage(carouselPromoParent, previewImage, promoTile.mainImageUrl, horizontalListDataPos,
                    R.id.video_preview_image);
        }

        layout.findViewById(R.id.video_title).setVisibility(View.GONE);
        layout.findViewById(R.id.video_subtitle).setVisibility(View.GONE);
        TextView videoDescription = (TextView) layout.findViewById(R.id.play_label);

        // kickAmount 5 on an uncompleted video shows the label formatted with 5; 0 hides it, and
        // null was already marked completed above.
        boolean playVideo = !videoController.isVideoPlayCompleted(promoTile.videoId) &&
                promoTile.kickAmount != null && promoTile.kickAmount > 0;

        if (playVideo) {
            videoDescription.setText(videoDescription.getContext().getString(R.string.video_lookbook_tile_watch_for_kicks, promoTile.kickAmount));
            videoDescription.setVisibility(View.VISIBLE);
        } else {
            videoDescription.setVisibility(View.GONE);
        }

        // The progress bar and play icon are mutually exclusive: exactly one is visible.
        boolean showRequestProgressBar =
                videoController.isVideoOnProcessingAward(promoTile.videoId);
        layout.findViewById(R.id.request_progress_bar).setVisibility(showRequestProgressBar ?
                View.VISIBLE : View.GONE);
        layout.findViewById(R.id.play_icon).setVisibility(!showRequestProgressBar ? View.VISIBLE :
                View.GONE);

        verifyAgeClickListener = new AgeVerificationController.VerifyAgeClickListener(ageVerificationController, promoTile,
                new VideoPromoTileOnClickListener(videoController, promoTile));

        // Inflation used attachToRoot false, so this addView is what places the tagged layout into
        // the container.
        layout.setTag(CarouselPromoController.tagForPosition(horizontalListDataPos));
        layout.setId(R.id.promo_carousel_tile);
        promoCellContainer.addView(layout);
        return layout;
    }

    @Override
    protected void onDestroyLayout(ViewGroup layout) {
        super.onDestroyLayout(layout);
    }

    @Override
    public void setupLogging(UserEventFrameLayout parentCell, int verticalListDataPos,
                             ViewGroup promoCellLayout, int horizontalListDataPos,
                             TileInfoV2 tileInfo, boolean isRowVisible,
                             boolean isCellVisible, boolean isInTransition, boolean allowRepeatableLogging) {

        // Marks log action 3 as repeatable on this layout before the event log is set up.
        ArrayList<Integer> repeatableLogActions = new ArrayList<Integer>();
        repeatableLogActions.add(3);
        ((UserEventRelativeLayout) promoCellLayout).setRepeatableLogActions(repeatableLogActions);

        SKAPI.ClientLogRecord clientLogRecord = new SKAPI.ClientLogRecord();
        clientLogRecord.action = 4;
        clientLogRecord.element = 202;
        clientLogRecord.videoId = tileInfo.videoId;
        clientLogRecord.bannerId = tileInfo.promoUnitId;
        clientLogRecord.verticalListDataPos = verticalListDataPos;
        clientLogRecord.horizontalListDataPos = horizontalListDataPos;
        // Requires setAgeVerificationController to have been called, or this throws.
        clientLogRecord.minimumAgeEligibility = ageVerificationController.getAgeVerificationStatus(tileInfo);

        IUserEventView.OptionalSetupParams optionalSetupParams = new IUserEventView.OptionalSetupParams();
        optionalSetupParams.userEventCoordinator = listViewCoordinator;
        optionalSetupParams.cellView = parentCell;
        optionalSetupParams.displayPos = verticalListDataPos;
        optionalSetupParams.trackingUrl = tileInfo.trackingUrl;
        optionalSetupParams.viewabilityTrackingDetails = tileInfo.viewabilityTrackingDetails;
        optionalSetupParams.extraImpressionConstraintKeys = new ArrayList<>();

        // Viewability Specific
        if (!isCellVisible) {
            // Each unmet condition adds one key. For example, a hidden cell in a visible,
            // non-transitioning row adds only CAROUSEL_CELL_VISIBLE.
            optionalSetupParams.extraImpressionConstraintKeys.add("CAROUSEL_CELL_VISIBLE");
        }
        if (!isRowVisible) {
            optionalSetupParams.extraImpressionConstraintKeys.add("CAROUSEL_ROW_VISIBLE");
        }
        if (isInTransition) {
            optionalSetupParams.extraImpressionConstraintKeys.add("FADING_CAROUSEL_NOT_TRANSITIONING");
        }

        ((UserEventRelativeLayout) promoCellLayout).setupEventLog(clientLogRecord, userEventLogger, optionalSetupParams);
    }

    @Override
    public void onClick(URLDispatcher urlDispatcher, TileInfoV2 tileInfo) {
        // Runs the same age-gated click path as a tap, for the tileInfo passed in rather than the
        // one from the last loadLayout.
        new AgeVerificationController.VerifyAgeClickListener(ageVerificationController, tileInfo,
                new VideoPromoTileOnClickListener(videoController, tileInfo)).onClick(layout);
    }

    @Override
    public void addImpressionKey(ViewGroup layout, String impressionKey) {
        // Null layouts are ignored; otherwise the layout must be the UserEventRelativeLayout that
        // loadLayout inflated.
        if (layout != null) {
            UserEventRelativeLayout eventlogCell = (UserEventRelativeLayout) layout;
            eventlogCell.addImpressionConstraintKey(impressionKey);
        }
    }

    @Override
    public void removeImpressionKey(ViewGroup layout, String impressionKey) {
        if (layout != null) {
            UserEventRelativeLayout eventlogCell = (UserEventRelativeLayout) layout;
            eventlogCell.removeImpressionConstraintKey(impressionKey);
        }
    }

    @Override
    public void animateLayout(ViewGroup layout, TileInfoV2 tileInfo) {
    }

    @Override
    public void refreshImages(CarouselPromoController carouselPromoController, ViewGroup layout,
                              int horizontalListDataPos, TileInfoV2 promoTile) {
        // loadImage is still called when layout is null, with a null image view.
        UserEventImageView previewImage = null;
        if (layout != null) {
            previewImage = (UserEventImageView) layout.findViewById(R.id.video_preview_image);
        }

        loadImage(carouselPromoController, previewImage, promoTile.mainImageUrl, horizontalListDataPos,
                R.id.video_preview_image);
    }

    private static class VideoPromoTileOnClickListener implements View.OnClickListener {
        private VideoController videoController;
        private TileInfoV2 promoTile;

        public VideoPromoTileOnClickListener(VideoController videoController, TileInfoV2 promoTile) {
            this.videoController = videoController;
            this.promoTile = promoTile;
        }

        @Override
        public void onClick(View v) {
            // Short-circuit means getCurrentTileInfo is read only when the controller is not
            // stopped. If the same video is already loaded, it is kept and only full screen is
            // entered.
            if (videoController.isVideoStopped() || videoController.getCurrentTileInfo().videoId != promoTile.videoId)
                videoController.loadVideo(promoTile);

            videoController.enterFullScreen();
        }
    }
}
