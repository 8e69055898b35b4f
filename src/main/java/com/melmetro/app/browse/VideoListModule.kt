package com.melmetro.app.browse

import com.melmetro.app.feed.FeedRecyclerViewAdapter
import com.melmetro.app.video.InlineVideoController
import com.melmetro.app.video.VideoController
import com.melmetro.app.view.recyclerView.SKRecyclerView
import com.melmetro.models.VideoMetaData

/**
 * Plays the quick-kick videos of the browse feed: hands the ad metadata the video view model
 * loads to the shared video controller and runs autoplay on the feed's list it is bound to.
 */
class VideoListModule(private val videoController: VideoController) {

    private var feedAdapter: FeedRecyclerViewAdapter? = null
    private var autoplay: InlineVideoController? = null
    private var recyclerView: SKRecyclerView? = null
    private var hasAd = false

    fun setAdapter(adapter: FeedRecyclerViewAdapter?) {
        feedAdapter = adapter
    }

    fun setVideoMetaData(videoMetaData: VideoMetaData?, hasAd: Boolean) {
        videoController.setVideoMetaData(videoMetaData)
        this.hasAd = hasAd
        // The quick-kick tile (type -888) shows the ad's kicks once the metadata is in.
        feedAdapter?.notifyTilesOfType(-888)
    }

    fun onVideoPlaying() {
        feedAdapter?.notifyTilesOfType(-888)
    }

    /** Attaches autoplay to the list (once) and plays the first visible video tile. */
    fun bindRecyclerView(recyclerView: SKRecyclerView?) {
        if (recyclerView == null) return
        if (this.recyclerView !== recyclerView) {
            autoplay?.let { this.recyclerView?.removeModule(it) }
            val controller = InlineVideoController(videoController, recyclerView.context, 0)
            recyclerView.addModule(controller)
            autoplay = controller
            this.recyclerView = recyclerView
        }
        autoplay?.updateAutoplay(recyclerView)
    }

    /** Continues a video that was paused while the list was hidden. */
    fun resumeRecyclerView(recyclerView: SKRecyclerView) {
        bindRecyclerView(recyclerView)
        videoController.resumeIfPaused()
    }
}
