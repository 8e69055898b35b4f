/*
 * Decides which inline feed video autoplays as the feed list scrolls. Each scroll callback runs
 * updateAutoplay, which returns early on a missing list, software rendering, a quick-kick tile,
 * out-of-range positions or disallowed network. Otherwise it scans the visible positions in order
 * and starts the first eligible video tile in its StyledPlayerView. Edge tiles play only when
 * enough of their height shows, and the running player is paused when nothing starts.
 */
package com.melmetro.app.video

import android.content.Context
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import app.feed.decoration.AutoplayTarget
import app.feed.decoration.TileViewHolder
import com.google.android.exoplayer2.ui.StyledPlayerView
import com.melmetro.app.R
import com.melmetro.app.feed.FeedRecyclerViewAdapter
import com.melmetro.app.util.FrameConfigurator
import com.melmetro.app.view.recyclerView.SKRecyclerView

class InlineVideoController(
    private val videoController: VideoController,
    context: Context?,
    topSpacingHeightInDp: Int
) : AutoplayTarget {
    
    /**
     * Converted once at construction and subtracted from cell offsets, so the space above the list
     * is not counted as visible.
     */
    private val topSpacingPx: Int = FrameConfigurator.dipsToPixels(topSpacingHeightInDp, context)

    /**
     * Of these AutoplayTarget callbacks, only the scroll callback does any work.
     */
    override fun onRecyclerViewBound(recyclerView: SKRecyclerView?) {
    }

    override fun onChildViewRemoved(recyclerView: SKRecyclerView?, childView: View?, index: Int) {
    }

    override fun onRecyclerViewScrolled(recyclerView: SKRecyclerView?, dx: Int, dy: Int) {
        updateAutoplay(recyclerView)
    }

    override fun onChildViewAttachedToRecycler(recyclerView: SKRecyclerView?, childView: View?, index: Int) {
    }

    override fun onViewRecycled(viewHolder: RecyclerView.ViewHolder) {
    }

    override fun onRecyclerScrollStateChanged(recyclerView: SKRecyclerView?, newState: Int) {
    }

    fun updateAutoplay(recyclerView: SKRecyclerView?) {
        if (recyclerView == null) return
        if(!recyclerView.isHardwareAccelerated()) return
        if(videoController.tileInfo?.isForDiscoverQuickKick == true) return

        val firstVisibleIndex = recyclerView.findFirstVisibleItemPosition()
        val lastVisibleIndex = recyclerView.findLastVisibleItemPosition()
        val listVisibleHeight = recyclerView.height

        // With a null adapter every tile counts as non-video, and a last visible position at or
        // past itemCount ends the update.
        val feedAdapter = recyclerView.adapter as FeedRecyclerViewAdapter?
        
        if (feedAdapter != null && lastVisibleIndex >= feedAdapter.itemCount) return
        
        if (firstVisibleIndex < 0 || lastVisibleIndex < 0) return
        if (!videoController.isNetworkAllowed()) return

        var wasVideoPlayed = false
        var didTouchVideoViews = false
        val currentVideoId = videoController.currentVideoId
        
        // A skipped or still-requested current video with an idle player is stopped first; a
        // pending request also ends this update, so no second video starts.
        if (!videoController.isPlayerPlaying() &&
            (videoController.isVideoSkipped(currentVideoId) || videoController.isRequestPending(currentVideoId))
        ) {
            videoController.stopPlayback()
            if (videoController.isRequestPending(currentVideoId)) {
                return
            }
        }

        if (firstVisibleIndex <= lastVisibleIndex) {
            var itemIndex = firstVisibleIndex
            // Walks from the first to the last visible position and stops at the first tile that
            // starts playing, so playInView runs at most once per update.
            while (true) {
                // view types of tiles that carry an inline video player
                val containsVideo = feedAdapter != null && 
                    (feedAdapter.getItemViewType(itemIndex) == 45 ||
                     feedAdapter.getItemViewType(itemIndex) == 52)
                
                if (containsVideo) {
                    didTouchVideoViews = true
                    val viewHolder = recyclerView.findViewHolderForAdapterPosition(itemIndex) as TileViewHolder?
                    val tileInfo = viewHolder?.tileInfo

                    if (viewHolder?.itemView != null && tileInfo != null && tileInfo.videoId != null &&
                        !videoController.isVideoSkipped(tileInfo.videoId)
                    ) {
                        val cell = viewHolder.itemView
                        
                        // Example: a top tile with top -150, paddingTop 0 and spacing 24 gives y
                        // -174 and visible 400 - 174 = 226 of 400 (0.56), so it plays. A bottom
                        // tile at top 900 in a 1000 list gives 1000 - 24 - 876 = 100 (0.25). A
                        // single visible item uses the first-item formula.
                        if (itemIndex == firstVisibleIndex || itemIndex == lastVisibleIndex) {
                            val y = cell.top - recyclerView.paddingTop - topSpacingPx
                            val cellVisibleHeight = if (itemIndex == firstVisibleIndex) {
                                cell.height + y
                            } else {
                                listVisibleHeight - topSpacingPx - y
                            }
                            
                            if (cellVisibleHeight <= 0 || 
                                cellVisibleHeight.toFloat() / cell.height < minVisibleRatio
                            ) {
                                // Too little of the edge tile shows, so the player is paused and
                                // the scan moves on to the next position.
                                videoController.pauseForAd()
                            } else {
                                wasVideoPlayed = true
                                val playerView = viewHolder.findView(R.id.videoPlayerView) as StyledPlayerView
                                videoController.playInView(tileInfo, playerView, null, true, false)
                            }
                        } else {
                            wasVideoPlayed = true
                            val playerView = viewHolder.findView(R.id.videoPlayerView) as StyledPlayerView
                            videoController.playInView(tileInfo, playerView, null, true, false)
                        }
                    }
                }
                
                if (wasVideoPlayed || itemIndex == lastVisibleIndex) break
                itemIndex++
            }
        }
        
        // When nothing started, a running player for a tile not marked quick-kick is paused; a
        // null tileInfo is not equal to false, so the player is left alone.
        if (!didTouchVideoViews || !wasVideoPlayed) {
            if (videoController.tileInfo?.isForDiscoverQuickKick == false && 
                videoController.isPlayerPlaying()
            ) {
                videoController.pauseForAd()
            }
        }
    }

    companion object {
        /**
         * Minimum fraction of an edge tile's height that must be on screen for it to autoplay.
         */
        const val minVisibleRatio = 0.2f
    }
}
