/*
 * Binds a full-width promo video tile through its generated data binding. It sets the tile and an
 * auto-play flag, and it registers the video as pending with the shared video controller when no
 * kick amount is known. It shows a pluralized label for videos that are not skipped and have a
 * kick amount, wires the overlay to a full-screen video click listener, and attaches view logging
 * to the video view. The controller is fetched once at construction and shared by every bind.
 */
package com.melmetro.app.tileViewHolderConfigurators

import analytics.EventData
import android.view.View
import com.melmetro.app.R
import com.melmetro.app.account.AgeVerificationController
import com.melmetro.app.application.SKApp
import com.melmetro.app.fetchers.api.skapi.TileInfoV2
import com.melmetro.app.logging.ViewLoggable
import com.melmetro.app.util.CommonClickUtils
import com.melmetro.app.util.TypeUtils
import com.melmetro.app.video.VideoController
import com.melmetro.app.widget.SKTextView
import app.databinding.PromoVideoTileBinding
import app.feed.decoration.TileViewHolder

class PromoVideoTileViewHolderConfigurator(
    val ageVerificationController: AgeVerificationController,
) : AspectRatioTileConfigurator() {

    /**
     * This is read from SKApp's component when the configurator is built, so that component must
     * already exist at construction.
     */
    private val videoController: VideoController = SKApp.instance.getComponent()
        .getScreenGlobals().videoController

    override fun getLayoutId(): Int {
        return R.layout.promo_video_tile
    }

    override fun bindViewHolder(viewHolder: TileViewHolder, tileInfo: TileInfoV2) {
        setFullSpan(viewHolder)

        // The cast throws unless the holder was created with a PromoVideoTileBinding.
        val videoTileBinding: PromoVideoTileBinding =
            viewHolder.binding as PromoVideoTileBinding
        videoTileBinding.tileInfo = tileInfo
        // autoPlay is read before the pending id may be added below, so a registration made in
        // this bind only affects later binds.
        videoTileBinding.autoPlay = videoController.isRequestPending(tileInfo.videoId)
        if (tileInfo.kickAmount == null) {
            videoController.addPendingVideoId(tileInfo.videoId)
        }
        // The label needs both a video that was not skipped and a kick amount with a value. The
        // else branch hides it, so a reused holder drops an old label.
        if (!videoController.isVideoSkipped(tileInfo.videoId) &&
            TypeUtils.hasValue(tileInfo.kickAmount)
        ) {
            val playLabelView: SKTextView = videoTileBinding.playLabel
            // The integer form of the amount picks the plural category, and the amount itself
            // fills the format argument.
            playLabelView.text = playLabelView.context.resources.getQuantityString(
                R.plurals.video_lookbook_tile_watch_for_kicks,
                tileInfo.kickAmount.toInt(),
                tileInfo.kickAmount
            )
            playLabelView.visibility = View.VISIBLE
        } else {
            videoTileBinding.playLabel.visibility = View.GONE
        }

        val videoOverlay: View = videoTileBinding.videoOverlay
        // A new listener is built on each bind and captures this tile, so the overlay opens the
        // video of the tile currently bound.
        videoOverlay.setOnClickListener(
            CommonClickUtils.FullScreenVideoClickListener(
                ageVerificationController,
                videoController,
                tileInfo
            )
        )

        val eventData = EventData(186, 4)
        eventData.horizontalListDataPos = tileInfo.dataPos
        eventData.videoId = tileInfo.videoId
        val params: ViewLoggable.LogElementParams = ViewLoggable.LogElementParams()
        applyEventCoordinators(params)
        // The tile's tracking URL is passed to logging as the tracking key.
        params.trackingKey = tileInfo.trackingUrl
        videoTileBinding.videoView.bindElement(eventData, eventLogger, params)
    }
}
