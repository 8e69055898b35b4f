/*
 * Decides, on each scroll and on request, what the first visible inline video tile in a feed
 * should do: play, resume, pause or be disabled. It also slides a top and a bottom tooltip view in
 * or out by changing translationY. Scroll callbacks and scheduled checks lead into updateAutoplay,
 * which stores the chosen tile and its view holder in fields that onRetry, onPlaybackStateChanged
 * and the award notification handler read later. Player state changes drive countdown, completion
 * and error display through the cached tile configurator. Both notifications can remove video
 * tiles from the adapter, and setFeedAdapter must run before any tile is found.
 */
package com.melmetro.app.video

import android.os.Handler
import android.os.Looper
import android.util.TypedValue
import android.view.View
import android.animation.ObjectAnimator
import androidx.recyclerview.widget.RecyclerView
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.ui.StyledPlayerView
import com.melmetro.app.R
import com.melmetro.app.feed.FeedRecyclerViewAdapter
import app.feed.decoration.AutoplayTarget
import app.feed.decoration.TileViewHolder
import com.melmetro.app.fetchers.api.skapi.TileInfoV2
import com.melmetro.app.tileViewHolderConfigurators.InlineVideoTileConfigurator
import com.melmetro.app.util.INotificationObserver
import com.melmetro.app.util.NotificationCenter
import com.melmetro.app.util.TypeUtils
import com.melmetro.app.view.recyclerView.SKRecyclerView

/** Drives inline video autoplay in a feed: plays, pauses or disables the visible video tile
 * and slides the top and bottom scroll tooltips in and out.
 */
class InlineVideoFeedController(
        private val notificationCenter: NotificationCenter,
        private val videoController: VideoController,
        private val topTooltip: View,
        private val bottomTooltip: View
) : AutoplayTarget, INotificationObserver, InlineVideoTileConfigurator.VideoRetryListener, Player.Listener {

    /**
     * Set only by setFeedAdapter; while it is null, updateAutoplay finds no video tile and the
     * tile-removal paths do nothing.
     */
    private var feedAdapter: FeedRecyclerViewAdapter? = null
    /**
     * Holds the adapter's configurator for view type 86, which has this controller as its retry
     * listener; the cast in setFeedAdapter requires that configurator to be an
     * InlineVideoTileConfigurator.
     */
    private var inlineVideoConfigurator: InlineVideoTileConfigurator? = null

    /**
     * These hold the holder and tile picked by the latest updateAutoplay pass, and every callback
     * acts only on that pair; pauseVideoOnLayout clears both.
     */
    private var currentViewHolder: TileViewHolder? = null
    private var recyclerView: SKRecyclerView? = null
    private var videoTile: TileInfoV2? = null

    /**
     * Each tooltip has one show and one hide animator, kept so that a running animation can be
     * checked or cancelled before an opposing one starts.
     */
    private var topTooltipShowAnimator: ObjectAnimator? = null
    private var bottomTooltipShowAnimator: ObjectAnimator? = null
    private var topTooltipHideAnimator: ObjectAnimator? = null
    private var bottomTooltipHideAnimator: ObjectAnimator? = null
    /**
     * A hidden tooltip sits this many pixels off its resting position: above it for the top
     * tooltip and below it for the bottom one.
     */
    private val tooltipOffsetPx: Float

    /** Height of the video view, or Int.MIN_VALUE until it has been measured. */
    private var visibleHeightThreshold = Int.MIN_VALUE

    /**
     * Runs the delayed removal and notify work on the main thread; release drops every pending
     * message.
     */
    private val mainHandler = Handler(Looper.getMainLooper())

    companion object {
        const val TOOLTIP_OFFSET_DP = 40
    }

    init {

        // The conversion uses the top tooltip's display metrics; at density 2.0, 40 dp gives 80
        // px.
        tooltipOffsetPx = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                TOOLTIP_OFFSET_DP.toFloat(), topTooltip.resources.displayMetrics)

        // The player listener and both observers added here are removed only in release.
        videoController.addPlayerListener(this)

        notificationCenter.addSyncObserver(this, "EventAutoplaySettingChanged")
        notificationCenter.addSyncObserver(this, "EventVideoAwardRequestCompleted")
    }

    /**
     * Does nothing unless a holder, a configurator and a tile with a video id are all present. It
     * re-enables the tile, replays it into its player view, then reruns updateAutoplay so the
     * tooltips and play state match the scroll position.
     */
    override fun onRetry() {
        val currentViewHolder = currentViewHolder ?: return
        if (inlineVideoConfigurator == null) return

        val videoTile = videoTile
        if (videoTile == null || videoTile.videoId == null) return
        videoTile.isDisabled = false

        // The holder's layout must contain a StyledPlayerView under this id, or the cast throws.
        val videoPlayerView =
            currentViewHolder.findView(R.id.videoPlayerView) as StyledPlayerView

        videoController.playVideo(videoTile, videoPlayerView, null, false)
        updateAutoplay(recyclerView)
    }

    override fun onRecyclerViewBound(recyclerView: SKRecyclerView?) {
        this.recyclerView = recyclerView
    }

    /**
     * Posting defers the check until pending layout work has run, so the visible positions reflect
     * the new layout; with no bound RecyclerView nothing is scheduled.
     */
    fun scheduleAutoplayCheck() {
        recyclerView?.post{
            // Let the layout settle, then re-evaluate autoplay.
            checkAutoplayOnLayout()
        }
    }

    private fun checkAutoplayOnLayout() {
        updateAutoplay(recyclerView)
    }

    override fun onNotification(event: String?, args: HashMap<String, Any>?) {
        if ("EventAutoplaySettingChanged" == event) {
            // If a setting change leaves network playback disallowed, tooltips hide and every
            // video tile is removed; if playback is still allowed, the event has no effect.
            if (!videoController.isNetworkAllowed()) {
                hideTooltips()
                refreshVideoTiles()
            }
        } else if ("EventVideoAwardRequestCompleted" == event) {
            if (args == null) return

            // A non-String value under this key makes the cast throw.
            val videoId = args["ParamVideoId"] as String?

            // The award for the current video arrived: fade the tile out, then remove it from the feed.
            if (videoId != null && videoId == videoTile?.videoId) {

                currentViewHolder?.let { holder ->
                    inlineVideoConfigurator?.scheduleFadeOut(holder)
                }

                // The delay is the fade delay plus the fade duration, so 500 and 300 would give
                // 800 ms. scrollToCurrentVideo reads videoTile when it runs, and a later
                // updateAutoplay pass may have changed it by then.
                mainHandler.postDelayed(
                    { scrollToCurrentVideo() },
                        (InlineVideoTileConfigurator.fadeDelayMillis + InlineVideoTileConfigurator.fadeDurationMillis).toLong()
                )
            }
        }

    }

    /**
     * Stops all deferred work first (configurator callbacks, handler messages, all four
     * animators), then unregisters from the player, the notification center and the RecyclerView's
     * modules.
     */
    fun release() {
        inlineVideoConfigurator?.cancelPendingCallbacks()
        mainHandler.removeCallbacksAndMessages(null)
        topTooltipShowAnimator?.cancel()
        bottomTooltipShowAnimator?.cancel()
        topTooltipHideAnimator?.cancel()
        bottomTooltipHideAnimator?.cancel()
        videoController.removePlayerListener(this)
        notificationCenter.removeObserver(this)
        recyclerView?.removeModule(this)

    }

    /**
     * A missing holder or view resets the threshold to Int.MIN_VALUE, and an unmeasured view gives
     * 0; both stay non-positive, so updateAutoplay measures again on a later pass.
     */
    private fun recordVideoHeight(viewHolder: TileViewHolder?) {
        visibleHeightThreshold = viewHolder?.findView(R.id.video_view)?.height ?: Int.MIN_VALUE
    }

    /**
     * Running show animations are cancelled, and the tooltips then animate from their current
     * translation to -offset (top) and +offset (bottom). A hide that is already running is left
     * alone, so repeated scroll events don't restart it.
     */
    private fun hideTooltips() {
        topTooltipShowAnimator?.let {
            if (it.isRunning) it.cancel()
        }

        bottomTooltipShowAnimator?.let {
            if (it.isRunning) it.cancel()
        }

        if (topTooltipHideAnimator?.isRunning != true) {
            topTooltipHideAnimator = ObjectAnimator.ofFloat(topTooltip, "translationY", topTooltip.translationY, -tooltipOffsetPx).apply {
                start()
            }
        }

        if (bottomTooltipHideAnimator?.isRunning != true) {
            bottomTooltipHideAnimator = ObjectAnimator.ofFloat(bottomTooltip, "translationY", bottomTooltip.translationY, tooltipOffsetPx).apply {
                start()
            }
        }
    }

    /** Finds the first visible video tile and, depending on where it sits in the list,
     * plays or pauses it and shows or hides the scroll tooltips.
     *
     * Never show both the tooltip and the player.
     *
     * @param recyclerView
     */
    fun updateAutoplay(recyclerView: SKRecyclerView?) {

        if (recyclerView == null) return
        // Without hardware acceleration the whole pass is skipped.
        if (!recyclerView.isHardwareAccelerated) return

        val firstVisibleItem = recyclerView.findFirstVisibleItemPosition()
        val lastVisibleItem = recyclerView.findLastVisibleItemPosition()

        // Skip while the visible range is out of the adapter's bounds.
        feedAdapter?.let {
            // Negative positions, or a last position at or past the item count, end the pass; with
            // no adapter this check is skipped.
            if (firstVisibleItem < 0 || lastVisibleItem < 0 || lastVisibleItem >= it.itemCount) return
        }

        // Stop a skipped or pending video before picking the visible one.
        val videoId = videoController.getCurrentVideoId()

        // A skipped video is stopped and the pass goes on, while a pending request stops playback
        // and ends the pass.
        if (videoController.isVideoSkipped(videoId) || videoController.isRequestPending(videoId)) {
            videoController.stopPlayback()
            if (videoController.isRequestPending(videoId)) return
        }

        // Find the first visible video tile.
        videoTile = null
        // Stays -1 when the visible range holds no video tile.
        var videoTileIndex: Int = -1
        feedAdapter?.let { feedAdapter ->
            for (currentIndex in firstVisibleItem..lastVisibleItem) {
                val tileViewType = feedAdapter.getItemViewType(currentIndex)
                // Only the first tile of view type 86 in the visible range counts; later ones in
                // the same range are ignored.
                if (86 == tileViewType) {
                    videoTile = feedAdapter.getTileAt(currentIndex)
                    videoTileIndex = currentIndex
                    break
                }
            }
        }

        if (videoTile != null) {
            // A tile whose programmatic video has completed ends the pass, so currentViewHolder
            // keeps the value from the previous pass.
            if (TypeUtils.isTrue(videoTile!!.programmaticVideoCompleted)) return
        }


        currentViewHolder = recyclerView.findViewHolderForAdapterPosition(videoTileIndex) as TileViewHolder?
        if (visibleHeightThreshold <= 0 && currentViewHolder != null) recordVideoHeight(currentViewHolder)

        // With network playback disallowed, the found tile is marked disabled, playback stops and
        // the tile shows its countdown and error state; the tooltips always hide.
        if (!videoController.isNetworkAllowed()) {
            hideTooltips()

            // Autoplay is off: disable the tile and show its error state.
            if(videoTile != null && currentViewHolder != null && inlineVideoConfigurator != null) {
                videoTile!!.isDisabled = true
                videoController.stopPlayback()
                inlineVideoConfigurator!!.scheduleCountdownUpdate(currentViewHolder!!, videoTile!!)
                inlineVideoConfigurator!!.onVideoError(currentViewHolder!!, videoTile)
            }
            return
        }

        if (currentViewHolder != null && videoTile != null && !TypeUtils.isNullOrEmpty(videoTile!!.videoId)) {
            //if this video is skipped, just exit
            if (videoController.isVideoSkipped(videoTile?.videoId) || visibleHeightThreshold <= 0) {
                videoController.pauseForAd()
                hideTooltips()
                return
            }

            // Check tooltip state for first or last item
            val itemView = currentViewHolder!!.itemView
            if (videoTileIndex == firstVisibleItem) {
                if (itemView != null) {
                    // Measures how far the tile is scrolled above the content area: with top -300,
                    // paddingTop 0 and a threshold of 400, 300 < 400, so the top tooltip shows. At
                    // top -500 it hides. The video is paused either way.
                    val isPartialView = -itemView!!.top + recyclerView.paddingTop < visibleHeightThreshold
                    if (isPartialView) {
                        showTopTooltip()
                    } else {
                        hideTooltips()
                    }
                }

                videoController.pauseForAd()
            } else if (videoTileIndex == lastVisibleItem) {
                if (itemView != null) {
                    // Gives how much of the tile shows above the bottom padding: height 1000,
                    // paddingBottom 0 and top 700 leave 300 < 400, so playback pauses and the
                    // bottom tooltip shows. At top 500, 500 visible pixels resume playback and
                    // mark the tile saved.
                    val isPartialView = (recyclerView.height
                            - recyclerView.paddingBottom
                            - itemView.top < visibleHeightThreshold)

                    if (!isPartialView) {
                        videoTile!!.isSaved = true
                        videoController.resumePlayback()
                        hideTooltips()
                    } else {
                        videoController.pauseForAd()
                        showBottomTooltip()
                    }
                }
            } else {
                // A tile strictly between the first and last visible positions is played directly
                // with the last flag set to true.
                val videoPlayerView = currentViewHolder!!.findView(R.id.videoPlayerView) as StyledPlayerView
                videoController.playVideo(videoTile, videoPlayerView, null, true)
                videoTile!!.isSaved = true
                hideTooltips()
            }
        } else {
            // Reached when there is no holder, no tile or an empty video id.
            videoController.pauseForAd()
            hideTooltips()
            return
        }
    }

    /**
     * Returns if this show animation is already running. Any running hide on either tooltip is
     * cancelled, and the tooltip then animates from its current translation to 0.
     */
    private fun showBottomTooltip() {
        bottomTooltipShowAnimator?.let {
            if (it.isRunning) return
        }

        topTooltipHideAnimator?.let { if (it.isRunning) it.cancel() }
        bottomTooltipHideAnimator?.let { if (it.isRunning) it.cancel() }

        // When the current tile's isSaved is null the tooltip is not shown; with no current tile
        // it still is.
        videoTile?.let { if (it.isSaved == null) return }

        bottomTooltipShowAnimator = ObjectAnimator.ofFloat(bottomTooltip, "translationY", bottomTooltip.translationY, 0f).apply { start() }
    }

    /**
     * Mirrors showBottomTooltip for the top tooltip.
     */
    private fun showTopTooltip() {
        topTooltipShowAnimator?.let { if (it.isRunning) return }
        topTooltipHideAnimator?.let { if (it.isRunning) it.cancel() }
        bottomTooltipHideAnimator?.let { if (it.isRunning) it.cancel() }

        videoTile?.let { if (it.isSaved == null) return }

        topTooltipShowAnimator = ObjectAnimator.ofFloat(topTooltip, "translationY", topTooltip.translationY, 0f).apply { start() }
    }

    /**
     * Makes no player call itself; clearing the tile and holder makes onRetry,
     * onPlaybackStateChanged and the award handler return early until the next updateAutoplay
     * pass.
     */
    fun pauseVideoOnLayout() {
        hideTooltips()
        videoTile = null
        currentViewHolder = null
        inlineVideoConfigurator?.cancelPendingCallbacks()
    }

    override fun onPlaybackStateChanged(playbackState: Int) {
        super.onPlaybackStateChanged(playbackState)
        // Acts only when the player's attached tile has the current tile's video id and that tile
        // is neither disabled nor completed.
        val currentViewHolder = currentViewHolder ?: return
        if (inlineVideoConfigurator == null) return

        val videoTile = videoTile
        if (videoTile == null || videoTile.videoId == null) return

        if (videoController.getTileInfo() == null) return
        val attachedTile = videoController.getTileInfo() ?: return
        if (videoTile.videoId != attachedTile.videoId) return

        if (TypeUtils.isTrue(videoTile.isDisabled) || TypeUtils.isTrue(videoTile.programmaticVideoCompleted)) return

        // READY schedules a countdown update, and ENDED marks completion only while isVideoPending
        // holds. State 10 disables the tile, stops playback and shows the error state.
        if (playbackState == Player.STATE_READY) {
            inlineVideoConfigurator?.scheduleCountdownUpdate(currentViewHolder, videoTile)
        } else if (playbackState == Player.STATE_ENDED) {
            if (videoController.isVideoPending()) {
                videoTile.programmaticVideoCompleted = true
                inlineVideoConfigurator?.scheduleShowCompleted(currentViewHolder)
            }
        } else if (playbackState == 10) {
            videoTile.isDisabled = true
            videoController.stopPlayback()
            inlineVideoConfigurator?.onVideoError(currentViewHolder, videoTile)
        }
    }

    private fun refreshVideoTiles() {

        // If the current tile is the one attached to the player, playback stops before any tile is
        // removed.
        if (videoTile != null && videoTile!!.videoId != null) {
            if (videoController.getTileInfo() != null){
                val attachedTile = videoController.getTileInfo()
                if (videoTile!!.videoId != null && videoTile!!.videoId == attachedTile?.videoId) {
                    videoController.stopPlayback()
                }
            }
        }

        val videoPositions = ArrayList<Int>()
        feedAdapter?.let { feedAdapter ->
            for (index in feedAdapter.itemCount - 1 downTo 0) {
                val tileViewType = feedAdapter.getItemViewType(index)
                if (86 == tileViewType) {
                    videoPositions.add(index)
                }
            }

            for (position in videoPositions) {
                // Each video tile is removed together with the item before it, e.g. tiles at 7 and
                // 3 remove 6–7 and then 2–3; a tile at position 0 is removed alone.
                if (position > 0) {
                    feedAdapter.removeTileRange(position - 1, 2)
                } else {
                    feedAdapter.removeTileRange(position, 1)
                }
            }
        }
    }

    private fun scrollToVideo(videoId: String) {
        feedAdapter ?: return
        val adapter = feedAdapter!!

        var indexToScroll = Int.MIN_VALUE
        // Matches the first tile of type 86 with this video id; the removal below runs only when
        // the index is above 0.
        for (index in 0 until adapter.itemCount) {
            val tile = adapter.getTileAt(index)
            if (tile != null && tile.type == 86) {
                if (videoId == tile.videoId) {
                    indexToScroll = index
                    break
                }
            }
        }

        if (indexToScroll > 0) {
            val removedFrom = indexToScroll - 1
            // Removes the tile and the item before it, so index 5 removes items 4 and 5.
            adapter.removeTileRange(removedFrom, 2)
            val rv = recyclerView ?: return
            val animator = rv.itemAnimator ?: return

            if (removedFrom < adapter.itemCount) {
                // The ItemAnimator calls this listener when its running animations finish, or at
                // once if none are running; the rebind only happens if items still remain from the
                // removed position on.
                animator.isRunning {
                    notifyItemsChangedDelayed(adapter, removedFrom)
                }
            }
        }
    }


    private fun scrollToCurrentVideo() {
        videoTile?.let { scrollToVideo(it.videoId) }
    }

    private fun notifyItemsChangedDelayed(adapter: FeedRecyclerViewAdapter, fromIndex: Int) {
        // The rebind runs 50 ms after the item animations finish.
        mainHandler.postDelayed({
            notifyItemsChanged(adapter, fromIndex)
        }, 50)
    }

    private fun notifyItemsChanged(adapter: FeedRecyclerViewAdapter, fromIndex: Int) {
        // Rebinds from fromIndex to the end of the list: fromIndex 4 with 10 items covers 6 items.
        adapter.notifyItemRangeChanged(fromIndex, adapter.itemCount - fromIndex, false)
    }

    /**
     * The press and release hooks have no effect.
     */
    fun onChildPressed(recyclerView: SKRecyclerView?, childView: View?,
                                onViewPosition: Int) {
    }

    fun onChildReleased(recyclerView: SKRecyclerView?, childView: View?,
                                 onViewPosition: Int) {
    }

    override fun onRecyclerViewScrolled(recyclerView: SKRecyclerView?, dx: Int, dy: Int) {
        // Every scroll event reruns the full autoplay pass.
        updateAutoplay(recyclerView)
    }

    override fun onRecyclerScrollStateChanged(recyclerView: SKRecyclerView?, newState: Int) {
    }

    override fun onViewRecycled(viewHolder: RecyclerView.ViewHolder) {}

    /**
     * Replacing the adapter also replaces the configurator and registers this controller for its
     * retry action; a null adapter clears the configurator.
     */
    fun setFeedAdapter(feedAdapter: FeedRecyclerViewAdapter?) {
        this.feedAdapter = feedAdapter
        // Cache the inline video configurator to wire up the retry action.
        if (feedAdapter != null) {
            inlineVideoConfigurator = feedAdapter.getViewHolderConfigurator(86) as InlineVideoTileConfigurator
            inlineVideoConfigurator?.setRetryListener(this)
        } else {
            inlineVideoConfigurator = null
        }
    }
}
