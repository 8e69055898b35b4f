/*
 * Extends the sponsor-title video tile with a kick amount line, a check mark and two onboarding
 * hooks. After the parent binds, the text is set from a plural resource. Either of two fixed video
 * ids is queued on the VideoController when FtueStateManager reports the matching state. A tile
 * counts as ignored when its kick amount is invalid, its video id is blank, or the controller
 * reports the video as skipped or pending. Ignored tiles show the check mark and gray text, and
 * all others get blue text with no check mark.
 */
package com.melmetro.app.tileViewHolderConfigurators;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.melmetro.app.R;
import com.melmetro.app.account.AgeVerificationController;
import com.melmetro.app.fetchers.api.skapi.TileInfoV2;
import com.melmetro.app.ftue.FtueStateManager;
import com.melmetro.app.screens.AppScreen;
import com.melmetro.app.url.DeepLinkRouter;
import com.melmetro.app.util.TypeUtils;
import com.melmetro.app.video.VideoController;
import app.stories.StoryManager;
import app.feed.decoration.TileViewHolder;

public class VideoTileConfigurator3 extends SponsorTitleTileViewHolderConfigurator {
    public FtueStateManager ftueStateManager;

    public VideoTileConfigurator3(Context context, StoryManager storiesDataSource,
            DeepLinkRouter urlDispatcher, AgeVerificationController ageVerificationController,
            VideoController videoController, FtueStateManager ftueStateManager, AppScreen appScreen) {
        super(context, storiesDataSource, urlDispatcher, ageVerificationController, videoController,
                appScreen);
        this.ftueStateManager = ftueStateManager;
    }

    @Override
    public void bindTileViews(TileViewHolder holder, TileInfoV2 tile) {
        // The parent binds first, and this method then layers the kick and check-mark views on top
        // of it.
        super.bindTileViews(holder, tile);

        TextView kickAmountText = holder.findTextView(R.id.video_kick_text);
        View checkMark = holder.findView(R.id.video_check_mark);

        // set kick amount text
        String kickText = tile.kickAmount == null ? "" : getContext().getResources().getQuantityString(
                R.plurals.common_kick_amount_value, tile.kickAmount.intValue(), tile.kickAmount);
        // A null kick amount gives empty text. Otherwise the amount is both the plural count and
        // the format argument, so 1 picks the singular form and 5 the plural one, each formatted
        // with its number.
        kickAmountText.setText(kickText);

        // add the FTUE videos to the pending list when the matching FTUE state is set
        if ("39650790025".equals(tile.videoId) && ftueStateManager.hasScans()) {
            // The id is queued on every bind while hasScans holds, so a rebind queues it again.
            getVideoController().addPendingVideoId(tile.videoId);
        }

        if ("42477661259".equals(tile.videoId) && ftueStateManager.hasWalkins()) {
            getVideoController().addPendingVideoId(tile.videoId);
        }

        // change colors if this tile is considered "ignored"
        if (!TypeUtils.isValidKickAmount(tile.kickAmount) || TypeUtils.isBlankText(tile.videoId)
                || getVideoController().isVideoSkipped(tile.videoId)
                || getVideoController().isRequestPending(tile.videoId)) {
            // A video queued just above as pending also meets this test, so the same bind already
            // draws it as ignored.
            checkMark.setVisibility(View.VISIBLE);
            kickAmountText.setVisibility(View.VISIBLE);
            kickAmountText.setTextColor(holder.itemView.getResources().getColor(R.color.gray_2_of_7, null));
        } else {
            // Reset for tiles that are not ignored, so a recycled holder does not keep an earlier
            // tile's check mark and gray color.
            checkMark.setVisibility(View.GONE);
            kickAmountText.setTextColor(holder.itemView.getResources().getColor(R.color.melmetroBlue, null));
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.store_details_lesson_video_layout;
    }
}
