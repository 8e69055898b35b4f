/*
 * Shows one large promotional tile in the store details screen's container. For video tiles (type
 * 114), it plays the video while the player is visible and slides a tooltip in and out. bind
 * clears any previous tile, picks a configurator by tile type, then creates and binds its view
 * holder; for video tiles it also hooks scroll tracking and the video-award notification.
 * Scrolling drives playIfVisible, which plays or pauses through the shared video controller, and
 * the award notification marks the video finished. The controller observes the screen's view
 * lifecycle and tears everything down through clear on destroy.
 */
package com.melmetro.app.store

import android.animation.ValueAnimator
import android.view.LayoutInflater
import android.view.View
import androidx.core.widget.NestedScrollView
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import com.google.android.exoplayer2.ui.StyledPlayerView
import com.melmetro.app.R
import com.melmetro.app.account.AgeVerificationController
import com.melmetro.app.application.SKApp
import com.melmetro.app.fetchers.api.skapi.TileInfoV2
import com.melmetro.app.logging.ViewVisibilityChecker
import com.melmetro.app.screens.AppScreen
import com.melmetro.app.tileViewHolderConfigurators.BarcodePromoConfigurator
import com.melmetro.app.tileViewHolderConfigurators.FeaturedTileConfigurator
import com.melmetro.app.tileViewHolderConfigurators.PromoTileConfigurator
import com.melmetro.app.tileViewHolderConfigurators.TileViewHolderConfigurator
import com.melmetro.app.url.DeepLinkRouter
import com.melmetro.app.util.INotificationObserver
import com.melmetro.app.util.NotificationCenter
import com.melmetro.app.util.dpToPx
import com.melmetro.app.video.VideoController
import app.databinding.PhysicalStoreDetailsScreenBinding
import app.feed.decoration.TileViewHolder
import java.lang.ref.WeakReference
import java.util.HashMap

/**
 *  Videos will be rendered by this controller
 */
class LargePromoController constructor(
        appScreen: AppScreen,
        private val binding: PhysicalStoreDetailsScreenBinding
) : LifecycleObserver, INotificationObserver {

    /**
     * Held weakly, so get() may return null, and that null is passed on to the configurators and
     * the visibility checker.
     */
    private val screenRef: WeakReference<AppScreen> = WeakReference(appScreen)
    private val accountHelper: AgeVerificationController
    private val notificationCenter: NotificationCenter
    private val urlDispatcher: DeepLinkRouter
    private val videoController: VideoController
    /**
     * Tooltip travel of 40 dp in pixels. animateTooltipUp moves the tooltip to -tooltipOffset and
     * hideTooltip moves it to 0.
     */
    private val tooltipOffset: Float = dpToPx(40).toFloat()

    private var tileInfo: TileInfoV2? = null
    private var tileViewHolder: TileViewHolder? = null

    private var tileConfigurator: TileViewHolderConfigurator? = null
    /**
     * Set when the award notification for this tile's video arrives. It stops playIfVisible from
     * restarting playback until attachTooltip resets it.
     */
    private var videoFinished = false
    private var playerView: StyledPlayerView? = null
    private var tooltipView: View? = null

    /**
     * Kept as one instance and attached on each video bind. Scroll offsets are ignored, and every
     * scroll step just re-checks visibility.
     */
    private val videoScrollTracker by lazy { NestedScrollView.OnScrollChangeListener { _, _, _, _, _ -> playIfVisible() } }
    /**
     * Created on first use, so it captures whichever screen the weak reference holds at that
     * moment.
     */
    private val impressionChecker by lazy { ViewVisibilityChecker(screenRef.get(), 100) }
    /**
     * Both animators write the animated value to the tooltip's translationY. Their start and end
     * values are set just before each start.
     */
    private val showAnimator by lazy {
        ValueAnimator.ofFloat().also {
            it.addUpdateListener { animator -> tooltipView?.translationY = animator.animatedValue as Float }
        }
    }
    private val hideAnimator by lazy {
        ValueAnimator.ofFloat().also {
            it.addUpdateListener { animator -> tooltipView?.translationY = animator.animatedValue as Float }
        }
    }

    init {
        SKApp.getInstance().also {
            accountHelper = AgeVerificationController(it.profileInfo, it.appPrefs, it.notificationCenter, it.screenGlobals.dialogsManager, appScreen)
            notificationCenter = it.notificationCenter
            urlDispatcher = it.screenGlobals.urlHandler.createRouter()
            videoController = it.screenGlobals.videoController
        }
        // Observing the view lifecycle makes clear run on ON_DESTROY without the screen calling
        // it.
        appScreen.viewLifecycleOwner.lifecycle.addObserver(this)
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    fun clear() {
        // Also runs as the first step of bind. Any exception from onViewRecycled is caught so the
        // rest of the teardown still hides and empties the container.
        detachListeners()
        tileViewHolder?.let {
            try {
                tileConfigurator?.onViewRecycled(it)
            } catch (ex: java.lang.Exception) {
            }
        }
        tileInfo = null
        tileViewHolder = null
        tileConfigurator = null
        binding.largePromoContainer.visibility = View.GONE
        binding.largePromoContainer.removeAllViewsInLayout()
    }

    fun playIfVisible() {
        // playerView is set only by attachTooltip, so non-video tiles also return here.
        if (videoFinished || tileInfo == null) return
        val player = playerView ?: return

        // When the player is not visible, it pauses only if the controller's current video is this
        // tile's, so another tile's playback is left alone.
        if (impressionChecker.isViewVisible(player)) {
            animateTooltipUp()
            videoController.playInView(tileInfo, player, null, true)
        } else if (videoController.getTileInfo()?.videoId == tileInfo?.videoId) {
            hideTooltip()
            videoController.pauseForAd()
        }
    }

    fun detachListeners() {
        // Stops playback only if the shared controller holds this tile's video. The scroll
        // listener is replaced by a no-op, and the tooltip is parked at -tooltipOffset without
        // animation.
        if (videoController.getTileInfo()?.videoId == tileInfo?.videoId) videoController.stopPlayback()
        playerView = null
        binding.scrollView.setOnScrollChangeListener(NestedScrollView.OnScrollChangeListener { _, _, _, _, _ -> })
        notificationCenter.removeObserverForEvent(this, "EventVideoAwardRequestCompleted")
        showAnimator.cancel()
        hideAnimator.cancel()
        tooltipView?.translationY = -tooltipOffset
    }

    // Handle notifications from the EventVideoAwardRequestCompleted
    override fun onNotification(event: String?, params: HashMap<String, Any>?) {
        // if this tile's video is finished, move the tooltip away and tell the configurator
        val videoId = params?.get("ParamVideoId") ?: return
        // Notifications for other videos are ignored.
        if (videoId != tileInfo?.videoId) return

        videoFinished = true
        animateTooltipUp()

        // Only the video ad configurator has a completion hook.
        if (tileConfigurator is VideoAdConfigurator) {
            (tileConfigurator as VideoAdConfigurator).onVideoCompleted()
        }
    }

    /**
     * bind shows a large promotion tile
     */
    fun bind(tileInfo: TileInfoV2?) {
        // clear stops this tile's video and detaches scroll tracking and the award observer, so
        // rebinding never leaves the previous tile's playback running.
        clear()
        // Undo any previous binding
        this.tileInfo = tileInfo
        // A null or unsupported type gives a null configurator, which leaves the container hidden
        // and empty after clear.
        val tileViewConfigurator = createConfigurator(tileInfo?.type)

        // Attempt to create the tile for the given source
        tileViewConfigurator?.let {
            it.setEventLogger(screenRef.get()?.getEventLogger())
            it.createViewHolder(binding.largePromoContainer).also { viewHolder ->
                it.bindViewHolder(viewHolder, tileInfo)
                it.bindImage(viewHolder, tileInfo)
                binding.largePromoContainer.addView(viewHolder.itemView)
                binding.largePromoContainer.visibility = View.VISIBLE
                tileViewHolder = viewHolder

                // Only video ad tiles get the tooltip, scroll tracking and award observer.
                if (tileInfo?.type == 114) {
                    attachTooltip()
                }
            }
        }
        // Stored after binding so that clear hands the view holder back to the same configurator
        // for recycling.
        tileConfigurator = tileViewConfigurator
    }

    fun attachTooltip() {
        videoFinished = false
        // If the holder has no player view, playerView stays null and playIfVisible does nothing.
        playerView = tileViewHolder?.findView(R.id.videoPlayerView) as StyledPlayerView?
        binding.scrollView.setOnScrollChangeListener(videoScrollTracker)
        notificationCenter.addObserver(this, "EventVideoAwardRequestCompleted", false)
        // The tooltip is inflated and added to the content container once and then reused across
        // binds; clear does not remove it.
        if (tooltipView == null) {
            tooltipView = LayoutInflater.from(binding.root.context)
                .inflate(R.layout.storefront_video_tooltip, binding.contentContainer, false).also {
                    binding.contentContainer.addView(it)
                }
        }
    }

    /** Returns the configurator for the given tile type, or null if the type is not supported */
    fun createConfigurator(type: Int?): TileViewHolderConfigurator? {
        // Types 100–103 and 105 share one configurator that is told its type. In that branch type
        // holds a number, since it matched one.
        return when (type) {
            100,
            101,
            102,
            103,
            105 -> PromoTileConfigurator(urlDispatcher, type!!)
            108 -> BarcodePromoConfigurator(binding.largePromoContainer.context, urlDispatcher, screenRef)
            109 -> FeaturedTileConfigurator(urlDispatcher, screenRef)
            114 -> VideoAdConfigurator(
                    binding.largePromoContainer.context,
                    videoController,
                    accountHelper,
                    notificationCenter,
                    urlDispatcher
            )
            else -> null
        }
    }

    private fun animateTooltipUp() {
        val tooltip = tooltipView ?: return
        // Skips when this animation is already running or the tooltip is already at
        // -tooltipOffset. Otherwise it cancels the opposite animation and starts from the current
        // position, so a reversal mid-way continues from where the tooltip is.
        if (hideAnimator.isRunning || tooltip.translationY == -tooltipOffset) return
        showAnimator.cancel()
        hideAnimator.setFloatValues(tooltip.translationY, -tooltipOffset)
        hideAnimator.start()
    }

    fun hideTooltip() {
        val tooltip = tooltipView ?: return
        // Mirrors animateTooltipUp with 0 as the target position.
        if (showAnimator.isRunning || tooltip.translationY == 0f) return
        hideAnimator.cancel()
        showAnimator.setFloatValues(tooltip.translationY, 0f)
        showAnimator.start()
    }

    fun pauseVideo() {
        // Leaves playback alone when the shared controller is playing another tile's video.
        if (videoController.getTileInfo()?.videoId == tileInfo?.videoId) {
            videoController.pauseForAd()
        }
    }

    fun checkPlayback() {
        // Runs the same visibility check that scrolling triggers, for callers outside the scroll
        // listener.
        playIfVisible()
    }
}
