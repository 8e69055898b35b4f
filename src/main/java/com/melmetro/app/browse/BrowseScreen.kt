/*
 * Runs a tab screen that fetches a location-based feed of tiles and shows it in a RecyclerView,
 * along with inline video, a promo carousel and a staged first-run lesson. setupFeed builds the
 * FeedRecyclerViewAdapter only while none exists. As its PageSource, createRequest turns the
 * current location into a GetDiscoverScreenFeedRequest or starts a location update and returns
 * null, and handleResponse with buildFeedPage shapes the server reply into tiles. onScreenDidShow
 * decides from lastRefreshTime and categoryId whether to reload, then consumes any pending survey,
 * retry dialog, overlay or deep link. The FTUE steps are read from and written to
 * FtueStateManager, so setupScreen must run before any of them.
 */
package com.melmetro.app.browse

import android.location.Location
import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.ProgressBar
import android.widget.RelativeLayout
import androidx.fragment.app.activityViewModels
import androidx.fragment.app.viewModels
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.newrelic.agent.android.NewRelic
import com.melmetro.app.R
import com.melmetro.app.activities.ScreenLink
import com.melmetro.app.activities.home.HomeActivity
import com.melmetro.app.activities.home.HomeActivityViewModel
import com.melmetro.app.application.AppActivityManager
import com.melmetro.app.application.ScreenGlobals
import com.melmetro.app.application.dialog.SKDialogFragment
import com.melmetro.app.feed.FeedAdapter
import com.melmetro.app.feed.FeedRecyclerViewAdapter
import com.melmetro.app.fetchers.api.IAPIObject
import com.melmetro.app.fetchers.api.skapi.GetDiscoverScreenFeedRequest
import com.melmetro.app.fetchers.api.skapi.GetDiscoverScreenFeedResponse
import com.melmetro.app.fetchers.api.skapi.OverlaySpec
import com.melmetro.app.fetchers.api.skapi.TileInfoV2
import com.melmetro.app.ftue.FtueOverlay
import com.melmetro.app.ftue.FtueStateManager
import com.melmetro.app.controllers.ScrollTracker
import com.melmetro.app.store.CarouselPromoController
import com.melmetro.app.tileViewHolderConfigurators.PromoCarouselConfigurator
import com.melmetro.app.tileViewHolderConfigurators.HorizontalSurveyTileViewHolderConfigurator
import com.melmetro.app.tileViewHolderConfigurators.FeedSectionConfigurator
import com.melmetro.app.util.FeatureFlagHelper
import com.melmetro.app.util.INotificationObserver
import com.melmetro.app.util.NullUtils
import com.melmetro.app.util.RetrofitUtils
import com.melmetro.app.util.StringUtils
import com.melmetro.app.util.TileUtils
import com.melmetro.app.util.TypeUtils
import com.melmetro.app.video.InlineVideoController
import com.melmetro.app.video.InlineVideoFeedController
import com.melmetro.app.video.viewModel.VideoControlViewModel
import com.melmetro.app.video.viewModel.VideoState
import com.melmetro.app.view.recyclerView.SKRecyclerView
import com.melmetro.app.view.recyclerView.SlowSmoothScrollingLinearLayoutManager
import com.melmetro.app.widget.RoundImageView
import com.melmetro.sdk.presence.LocationUpdateListener
import dagger.hilt.android.AndroidEntryPoint
import app.feed.decoration.AutoplayTarget
import app.feed.decoration.SpacingItemDecoration
import analytics.EventData
import kotlinx.coroutines.launch
import app.overlay9.ServiceLocator
import app.screen.registry.ScreenRegistry
import network.ApiResponse2
import org.json.JSONObject
import app.overlay6.AbstractOverlay
import app.overlay6.OverlaysManager
import app.overlay.OverlayListener
import app.device.PermissionsRequestController
import app.bravanix.ActiveUserEngagementOverlay
import app.sdk.SdkHolder
import app.survey.SurveyScreen
import app.dialog.ShareTooltip
import java.util.Timer
import java.util.TimerTask

/**
 * Implements several callback interfaces, so the adapter, recycler modules, item decoration and
 * overlays all call back into this one object; much of the shared state lives in nullable fields
 * that stay null until setupFeed, setupScreen or createTabScreen fills them.
 */
@AndroidEntryPoint
class BrowseScreen : HiltBrowseScreenBase(), INotificationObserver, FeedRecyclerViewAdapter.PageSource, AutoplayTarget, FeedAdapter.DecorationRule, OverlayListener {

    // CATEGORY PROPERTIES - Will be populated if we are opening a product category feed
    private var categoryId: String? = null
    // END CATEGORY PROPERTIES

    private var feedAdapter: FeedRecyclerViewAdapter? = null
    /**
     * Made visible when the view is created and by reloadFeed unless pull-to-refresh is active;
     * handleResponse hides it again.
     */
    private var loadingSpinner: ProgressBar? = null
    /**
     * Both tooltip views are lateinit and set in createTabScreen, which must run before setupFeed
     * or onClientFlagsUpdated hands them to an InlineVideoFeedController.
     */
    private lateinit var videoTopTooltip: View
    private lateinit var videoBottomTooltip: View
    /**
     * Readable from outside but changed only here; shown for the FTUE pause step and made
     * invisible while an FtueOverlay is on screen.
     */
    var pauseIcon: RelativeLayout? = null
        private set
    private var pauseIconRedDot: RoundImageView? = null
    /**
     * Assigned only in setupScreen; reading it before then throws
     * UninitializedPropertyAccessException.
     */
    lateinit var ftueStateManager: FtueStateManager
    /**
     * Null means no location is known: createRequest then tries the location manager, and
     * onLocationUpdate loads the feed only on the first fix after this is cleared.
     */
    private var currentLocation: Location? = null
    private var container: RelativeLayout? = null
    private var activityProvider: AppActivityManager? = null
    private var permissionsController: PermissionsRequestController? = null
    private var promoController: CarouselPromoController? = null
    private var videoListModule: VideoListModule? = null
    private var pendingVideoList: List<TileInfoV2>? = null
    private var shouldResumeVideoList = false

    /**
     * Scoped to this screen; its flows feed videoListModule and the QuickKick tile insertion in
     * updateQuickKickVideoData.
     */
    private val videoControlViewModel: VideoControlViewModel by viewModels()

    /**
     * Shared with the hosting activity, so startLoading here acts on the activity's view model.
     */
    val homeViewModel: HomeActivityViewModel by activityViewModels()

    /**
     * Every non-null fix calls startLoading, but only the first fix after currentLocation was
     * cleared stores it and refreshes the adapter; later fixes leave the stored location
     * unchanged.
     */
    private fun onLocationUpdate(location: Location?) {
        if (location != null) {
            homeViewModel.startLoading()
            if (currentLocation == null) {
                currentLocation = location
                loadFeed(true)
            }
        } else {
            // Without a location no request can be built, so the pull-to-refresh state ends and
            // the adapter's pending request is cancelled.
            onLocationUnavailable()
            stopRefreshing()
            feedAdapter?.cancelPendingRequest()
        }
    }

    /*
     * Current QuickKicks video tile
     */
    private var currentVideoTile: TileInfoV2? = null

    private var videoTooltipController: InlineVideoFeedController? = null
    private var videoListenerAdded: Boolean = false
    private var quickKickListenerAdded: Boolean = false
    var surveyArgs: Array<Any?>? = null
    /**
     * Adapter index of the inserted promo tile, or Int.MIN_VALUE when there is none, a value that
     * no child index can match.
     */
    private var promoIndex: Int = Int.MIN_VALUE
    /**
     * Set true only when buildFeedPage inserts a promo tile, and false when a page has no promo
     * tiles or fails.
     */
    var hasPromoTiles = false
        private set
    /**
     * Last non-empty tile list from a SUCCESS_CLEAR page, kept only when the QuickKick video flag
     * is on; updateQuickKickVideoData inserts into it and refills the adapter from a copy.
     */
    private var tiles: MutableList<TileInfoV2>? = null

    private var analyticsListener: ScrollTracker? = null

    /**
     * Wall-clock time of the last page with content; null forces onScreenDidShow to reload, and it
     * is cleared on destroy and when the account id changes.
     */
    private var lastRefreshTime: Long? = null
    /**
     * Set from outside; onScreenDidShow consumes each of these flags once, and a pending survey
     * takes priority over both.
     */
    var shouldShowRetryDialog: Boolean = false
    var showOverlayPending: Boolean = false
    private var inlineVideoController: InlineVideoController? = null

    /**
     * The no-argument Handler binds to the looper of the thread that constructs the screen;
     * scheduleVideoCheck posts to it and onDestroy clears everything it holds.
     */
    private val handler = Handler()
    private var feedOverlay: View? = null

    /**
     * Kept as one instance so the same listener passed to initiateLocationUpdate can be cancelled
     * in onDestroy.
     */
    private val locationListener: LocationUpdateListener = LocationUpdateListener { location -> onLocationUpdate(location) }

    fun getScreenTypeId(): Int {
        return SCREEN_TYPE_ID
    }

    /*
     * Show a try again dialog to the user.
     */
    private fun showRetryDialog(listener: SKDialogFragment.DialogListener) {
        // Nothing is shown when the activity is gone or finishing.
        if (NullUtils.isActivityNullOrFinishing(getBaseActivity())) {
            return
        }

        // The first lambda only dismisses the dialog; the caller's listener is passed as the last
        // argument.
        getDialogsManager().createDialog(
            true,
            null,
            getString(R.string.common_alert_try_again),
            getString(R.string.common_alert_ok),
            {
                    dialog ->
                SKDialogFragment.dismissDialog(dialog)
            },
            listener
        )
    }

    /**
     * promoIndex is 0 when a promo tile heads the page, so attaching the first child restarts the
     * carousel and removing it stops it; with Int.MIN_VALUE neither callback acts.
     */
    override fun onChildViewAttachedToRecycler(recyclerView: SKRecyclerView?, childView: View?, index: Int) {
        // Update carousel on promo tile view.
        if (index == promoIndex) {
            promoController?.restartAutoAdvance()
        }
    }

    override fun onChildViewRemoved(recyclerView: SKRecyclerView?, childView: View?, index: Int) {
        if (index == promoIndex) {
            promoController?.stopAutoAdvance()
        }
    }

    /**
     * Each call creates a new Timer whose thread runs ResumeTimerTask after 100 ms; the task hops
     * back onto the Handler made here, which belongs to the calling thread's looper.
     */
    private fun scheduleResumeTimer() {
        val timer = Timer()
        val handler = Handler()

        timer.schedule(
            ResumeTimerTask(handler, this),
            100L
        )
    }

    /**
     * Work passes through the handler twice: after 100 ms the posted lambda calls
     * FtueOverlayTimerTask.run directly, which posts showFtueOverlay again without delay.
     */
    private fun scheduleVideoCheck() {
        // The screen's own handler runs the check, so callbacks still pending at destroy are dropped.
        handler.postDelayed({ FtueOverlayTimerTask(handler, this).run() }, 100L)
    }

    /**
     * Its run only posts to the handler, so the FTUE state changes happen on that handler's thread
     * rather than on the Timer thread.
     */
    private class ResumeTimerTask internal constructor(private val handler: Handler, private val screen: BrowseScreen) : TimerTask() {

        override fun run() {
            handler.post(Runnable { resumeIfNotPlaying(screen) })
        }

        private fun resumeIfNotPlaying(screen: BrowseScreen) {
            // The same step as onVideoCompleted: unless the current FTUE is complete, mark stage
            // three done, clear the paused flag and queue the overlay check.
            if (!screen.ftueStateManager.isCompletedForCurrent()) {
                screen.ftueStateManager.saveStageThreeCompleted(true)
                screen.ftueStateManager.savePaused(false)
                screen.scheduleVideoCheck()
            }
        }
    }

    /**
     * Used only from scheduleVideoCheck's lambda, never scheduled on a Timer; run still posts, so
     * the overlay appears on a later turn of the looper.
     */
    private class FtueOverlayTimerTask internal constructor(private val handler: Handler, private val screen: BrowseScreen) : TimerTask() {

        override fun run() {
            handler.post { showFtueOverlay(screen) }
        }
        private fun showFtueOverlay(screen: BrowseScreen) {
            val activity = screen.getBaseActivity()
            if (activity != null) {
                val appScreen = activity.getTopScreen()
                // Nothing is shown unless the activity's top screen reports itself active.
                if (appScreen != null && appScreen.isActiveScreen()) {
                    val currentOverlayDialog = OverlaysManager.getInstance().getCurrentDialog()
                    val topOverlay = OverlaysManager.getInstance().getShownOverlay()
                    // Show FTUE Overlay on top unless it is already showing
                    if ((currentOverlayDialog == null || topOverlay == null || topOverlay !is FtueOverlay)) {
                        // The overlay is skipped only when a dialog is up and the shown overlay is
                        // already an FtueOverlay; otherwise its spec names FtueOverlay through
                        // ServiceLocator, forceShow is set, and the screen is passed as the
                        // OverlayListener argument.
                        val overlaySpec = OverlaySpec()
                        overlaySpec.overlayType = ServiceLocator.getInstance().getNameForClass(FtueOverlay::class.java)
                        OverlaysManager.getInstance().setForceShow(true)
                        OverlaysManager.getInstance().show(overlaySpec, screen)
                    }
                }
            }
        }
    }

    /**
     * Views are looked up before setupFeed because setupFeed hands the tooltip views to
     * InlineVideoFeedController and adds swipeRefreshLayout as a recycler module.
     */
    override fun createTabScreen(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val v = inflater.inflate(R.layout.browse_screen, container, false)

        this.container = v.findViewById(R.id.container)
        loadingSpinner = v.findViewById(R.id.screen_loading_spinner)
        setRecyclerView(v.findViewById<SKRecyclerView>(R.id.browse_feed_recycler_view))

        feedOverlay = v.findViewById(R.id.browse_feed_recycler_view_overlay)
        swipeRefreshLayout = v.findViewById(R.id.pull_to_refresh)
        videoTopTooltip = v.findViewById<View>(R.id.video_top_tooltip)
        videoBottomTooltip = v.findViewById<View>(R.id.video_bottom_tooltip)
        pauseIcon = v.findViewById<RelativeLayout>(R.id.pause_icon)
        pauseIcon?.setOnClickListener { view: View? -> onPauseIconClicked(view) }
        pauseIconRedDot = v.findViewById<RoundImageView>(R.id.pause_icon_red_dot)
        if (loadingSpinner != null) {
            loadingSpinner?.visibility = View.VISIBLE
        }
        setupFeed()
        // onClientFlagsUpdated does nothing while feedAdapter is null, and by this point setupFeed
        // has created it.
        getScreenGlobals().notificationCenter.addObserver(this, "ClientFlagsUpdated")
        getScreenGlobals().notificationCenter.addObserver(this, "UserAccountIdChangedEvent")
        getScreenGlobals().notificationCenter.addObserver(this, "EventVideoAwardRequestCompleted")
        getScreenGlobals().notificationCenter.addObserver(this, "EVENT_BROWSE_VIDEO_TILES_REMOVE", false)
        getScreenGlobals().notificationCenter.addObserver(this, "EVENT_AD_ID_READY", false)
        getScreenGlobals().notificationCenter.addObserver(this, "EventLookbookVideoListCompleted", false)
        // The controller binds the coarse location permission view; onScreenDidShow later calls
        // its refreshPermissionViews.
        permissionsController = PermissionsRequestController(this, getEventLogger())
        permissionsController?.bindPermissionView(
            "android.permission.ACCESS_COARSE_LOCATION",
            v.findViewById<View>(R.id.location_permission)
        )

        // Both collectors run on the screen's lifecycleScope; Idle clears the module's metadata,
        // Loaded passes it on, and Loading or null leave it untouched.
        lifecycleScope.launch {
            videoControlViewModel.metaDataState.collect { state ->
                when (state) {
                    VideoState.Idle -> {
                        videoListModule?.setVideoMetaData(null, false)
                    }
                    is VideoState.Loaded -> {
                        videoListModule?.setVideoMetaData(state.videoMetaData, true)
                    }
                    VideoState.Loading, null -> {}
                }
            }
        }
        // Only true values reach the module; a change to false is ignored here.
        lifecycleScope.launch {
            videoControlViewModel.isPlayingState.collect { isPlaying ->
                if (isPlaying) {
                    videoListModule?.onVideoPlaying()
                }
            }
        }

        return v
    }

    /**
     * Logs action code 86, hides the red dot, clears paused and sets skip-animations before asking
     * whether the tile overlay may be shown.
     */
    private fun onPauseIconClicked(view: View?) {
        trackAction(86)
        pauseIconRedDot?.visibility = View.INVISIBLE
        ftueStateManager.savePaused(false)
        ftueStateManager.saveSkipAnimations(true)
        if (ftueStateManager.canShowTileOverlay(lastRefreshTime, currentVideoTile)) {
            scheduleVideoCheck()
        }
    }

    /*
     * Creates the feed adapter and attaches it and its listeners to the recycler view.
     * Does nothing if the feed was already set up.
     */
    private fun setupFeed() {
        // Returning early keeps setupFeed idempotent: reloadFeed calls it on every reload, and it
        // rebuilds only after onDestroy nulls feedAdapter.
        if (feedAdapter != null) {
            return
        }

        // These flags record which optional types were registered, so onClientFlagsUpdated adds
        // only the ones turned on later.
        quickKickListenerAdded = FeatureFlagHelper.isQuickKicksWidgetEnabled()
        videoListenerAdded = FeatureFlagHelper.isInlineProgrammaticVideoEnabled()

        getRecyclerView()?.layoutManager = SlowSmoothScrollingLinearLayoutManager(context)

        // Initialize view types to support on the feed
        val supportedViewTypes: MutableSet<Int> =
            HashSet(
                listOf(
                    3, 11, 28, 1005, 1014, 45, 74,
                    4011, 4012, 65, -1, -2, -13
                )
            )

        // Each enabled flag adds its types to the base set of thirteen before the adapter is
        // built; with only the QuickKicks widget flag on, 84 and 4013 join for fifteen.
        if (quickKickListenerAdded) {
            supportedViewTypes.add(84)
            supportedViewTypes.add(4013)
        }

        // The shopping-trip reminder's tile (1051), while the reminders are on
        if (FeatureFlagHelper.isShoppingTripReminderEnabled()) {
            supportedViewTypes.add(1051)
        }

        // Exactly one of videoTooltipController and inlineVideoController is created here, chosen
        // by the inline programmatic video flag.
        if (videoListenerAdded) {
            supportedViewTypes.add(86)
            videoTooltipController = InlineVideoFeedController(
                getScreenGlobals().notificationCenter,
                getVideoController(),
                videoTopTooltip,
                videoBottomTooltip
            )
        } else {
            // Set up listener to control QuickKicks inline playback
            inlineVideoController = InlineVideoController(getVideoController(), context, 0)
        }

        // Initialize the feed recyclerView adapter
        feedAdapter = FeedRecyclerViewAdapter(
            getScreenGlobals(),
            this,
            this,
            getRecyclerView(),
            supportedViewTypes,
            null
        )
        feedAdapter?.setDecorationRule(this)

        if (FeatureFlagHelper.isQuickKickVideoEnabled()) {
            // The listener keeps only a non-empty tile list from a SUCCESS_CLEAR page and then
            // asks the view model to refresh its remote config.
            feedAdapter?.setPageResponseListener(object : FeedRecyclerViewAdapter.PageResponseListener {
                override fun onPageResponse(pageResponse: FeedRecyclerViewAdapter.PageResponse) {
                    if (pageResponse.status === FeedRecyclerViewAdapter.PageStatus.SUCCESS_CLEAR) {
                        if (pageResponse.tiles.isNullOrEmpty().not()) {
                            // The cast keeps the page's own list object, so later insertions in
                            // updateQuickKickVideoData change that same list.
                            tiles = (pageResponse.tiles as MutableList<TileInfoV2>?)
                            videoControlViewModel.refreshRemoteConfig()
                        }
                    }
                }
            })
        }

        // The module gets the adapter here but is bound to the recycler view only in reloadFeed or
        // onScreenDidShow.
        videoListModule = VideoListModule(getVideoController())
        videoListModule?.setAdapter(feedAdapter)

        // promoController is built only when both context and adapter exist; otherwise it stays
        // null and the configurator below receives null.
        context?.let { ctx ->
            feedAdapter?.let { adapter ->
                        promoController = (CarouselPromoController(
                            ctx, adapter.scrollTracker, getScreenGlobals().urlHandler.createRouter(),
                            adapter.userEventCoordinator, getEventLogger(),
                            getScreenGlobals().redeemedRewardsDatasource, getScreenGlobals().offlineScanManager,
                            getVideoController(), getScreenGlobals().notificationCenter, getScreenGlobals().appPrefs,
                            getScreenGlobals().profileInfo, getDialogsManager(), this
                        ))
                    }
                }
        // This cast throws if no configurator is registered for 65. The 65 type is in the base
        // set, so it is always present.
        val promoTileConfigurator = feedAdapter?.getViewHolderConfigurator(65) as PromoCarouselConfigurator
        promoTileConfigurator.setCarouselPromoController(promoController)

        // Modules are added after the adapter is attached: pull-to-refresh first, then whichever
        // video controller exists, then the screen itself.
        getRecyclerView()?.adapter = feedAdapter
        getRecyclerView()?.addModule(swipeRefreshLayout)
        if (inlineVideoController != null) {
            getRecyclerView()?.addModule(inlineVideoController)
        }
        if (videoTooltipController != null) {
            getRecyclerView()?.addModule(videoTooltipController)
            videoTooltipController?.setFeedAdapter(feedAdapter)
        }

        getRecyclerView()?.addModule(this)
        getRecyclerView()?.visibility = View.VISIBLE
    }

    /*
     * Refresh the feed. Useful when the content changes such as changing of categories.
     */
    private fun resetFeed(clearStoredParams: Boolean) {
        // If the category id does not matter just clear it
        if (clearStoredParams) {
            categoryId = null
        }
        // Clearing the location makes createRequest look it up again, and the feed is cleared
        // before reloading so no stale tiles stay visible.
        currentLocation = null
        clearFeed()
        reloadFeed()
    }

    /*
     * Resets the feed if we have one.
     */
    private fun reloadIfAttached() {
        if (getRecyclerView() != null) {
            resetFeed(false)
        }
    }

    /*
     * Registers newly enabled QuickKicks and video tile types and reloads the feed if any were added.
     */
    private fun onClientFlagsUpdated(paramObject: HashMap<String, Any>?) {
        var feedNeedsUpdate = false

        // Each flag is acted on at most once per adapter, since the matching ListenerAdded field
        // is set true once its types are registered.
        if (feedAdapter != null && !quickKickListenerAdded) {
            if (FeatureFlagHelper.isQuickKicksWidgetEnabled()) {
                feedAdapter?.registerConfigurator(84, getScreenGlobals())
                feedAdapter?.registerConfigurator(4013, getScreenGlobals())
                quickKickListenerAdded = true
                feedNeedsUpdate = true
            }
        }

        // When inline video turns on, the InlineVideoController module is removed and replaced by
        // an InlineVideoFeedController, reusing one if it already exists.
        if (feedAdapter != null && !videoListenerAdded) {
            if (FeatureFlagHelper.isInlineProgrammaticVideoEnabled()) {
                feedAdapter?.registerConfigurator(86, getScreenGlobals())

                if (inlineVideoController != null) {
                    getRecyclerView()?.removeModule(inlineVideoController)
                    inlineVideoController = null
                }

                if (videoTooltipController == null) {
                    videoTooltipController = InlineVideoFeedController(
                        getScreenGlobals().notificationCenter,
                        getVideoController(),
                        videoTopTooltip,
                        videoBottomTooltip
                    )
                    videoTooltipController?.setFeedAdapter(feedAdapter)
                }

                getRecyclerView()?.addModule(videoTooltipController)
                videoListenerAdded = true
                feedNeedsUpdate = true
            }
        }

        // resetFeed(true) also drops any categoryId before reloading with the new types.
        if (feedNeedsUpdate) {
            resetFeed(true)
        }
    }

    /*
     * Called when {@link NotificationCenter} receives a notification
     */
    override fun onNotification(paramString: String?, paramHashMap: HashMap<String, Any>?) {
        when (paramString) {
            "EventVideoAwardRequestCompleted" -> {
                onVideoAwardCompleted(paramHashMap)
            }
            "ClientFlagsUpdated" -> {
                onClientFlagsUpdated(paramHashMap)
            }
            "EVENT_AD_ID_READY" -> {
                (paramHashMap?.get("EVENT_INLINE_VIDEO_AD_ID") as? String)?.let {
                    // The ad id must be a String under EVENT_INLINE_VIDEO_AD_ID; any other value
                    // type is skipped by the safe cast.
                    videoControlViewModel.requestVideoMetaData(it)
                }
            }
            "EVENT_BROWSE_VIDEO_TILES_REMOVE" -> {
                removeTilesOfType(86)
            }
            "UserAccountIdChangedEvent" -> {
                // Clearing the time forces the next onScreenDidShow to reload the feed for the new
                // account.
                lastRefreshTime = null
            }
            "EventLookbookVideoListCompleted" -> {
                feedAdapter?.notifyDataSetChanged()
            }
            else -> {
                // Do nothing.
            }
        }
    }

    override fun setupScreen(screenGlobals: ScreenGlobals, paramMap: Map<String, String>?) {
        activityProvider = screenGlobals.appActivityManager

        // This is the only place ftueStateManager gets its value.
        ftueStateManager = screenGlobals.ftueStateManager
    }

    override fun onRefresh() {
        // The feed endpoint path is passed to evictCacheMatching before refreshFeed clears the
        // location and reloads.
        RetrofitUtils.evictCacheMatching("/v1/offers/get_discover_screen_feed")
        refreshFeed()
    }

    private fun showSharingTooltip(container: ViewGroup?, anchorView: View) {
        // Shown only while the screen is showing and only until the pref records it as shown once.
        if (isShowing().not()) {
            return
        }

        if (getScreenGlobals().appPrefs.isBrowseScreenSharingTooltipShown()) {
            return
        }

        val tooltip = SharingTooltip(container, anchorView)
        tooltip.setTooltipTextSize(16.0f)
        tooltip.setTooltipText(getString(R.string.browse_screen_sharing_tooltip_message))
        tooltip.addTouchableView(anchorView)
        tooltip.setMargins(
            16,
            95,
            16,
            0
        )
        tooltip.setShowTopArrow(true)
        tooltip.setArrowX(24)
        tooltip.addTouchableView(getRecyclerView())
        getRecyclerView()?.scrollToPosition(4) // Scroll to position 4
        tooltip.show()

        // Recording it here stops the pref check above from showing the tooltip again.
        getScreenGlobals().appPrefs.setBrowseScreenSharingTooltipShown()
    }

    override fun onDestroy() {
        videoTooltipController?.release()
        feedAdapter?.destroy()
        // The tab pager removes this screen when the user goes a few tabs away and adds it again on return: the
        // destroyed adapter goes, so that the new view sets up its own feed and loads it when shown.
        feedAdapter = null
        // A null refresh time makes the next onScreenDidShow reset and reload the feed.
        lastRefreshTime = null
        // Removes the observer.
        getScreenGlobals().notificationCenter.removeObserver(this)
        // No longer need the location
        if (SdkHolder.getClient() != null) {
            SdkHolder.getClient().getLocationManager().cancelLocationUpdate(locationListener)
        }
        // Drops any pending scheduleVideoCheck callbacks on the screen's handler before the base
        // class tears down.
        handler.removeCallbacksAndMessages(null)
        super.onDestroy()
    }

    override fun onCreate(paramBundle: Bundle?) {
        // The player is attached and the QuickKick collector started here, so they run on the
        // screen's lifecycleScope rather than per view.
        super.onCreate(paramBundle)
        NewRelic.setInteractionName("BrowseScreen")
        videoControlViewModel.attachPlayer(getVideoController())
        updateQuickKickVideoData()
    }

    override fun onViewRecycled(viewHolder: RecyclerView.ViewHolder) {
    }

    /*
     * PageSource functions
     */
    override fun createRequest(paramString: String?): IAPIObject? {
        // Grab the most recent location from the location manager if the location is not yet
        // populated.
        if (currentLocation == null && SdkHolder.getClient() != null) {
            currentLocation = SdkHolder.getClient().getLocationManager().currentLocation
        }
        // For example, after refreshFeed clears the location, a fix held by the location manager
        // gives a request with its latitude and longitude at once; with no fix, updates start and
        // null is returned, and onLocationUpdate later reloads.
        if (currentLocation != null) {
            val request = GetDiscoverScreenFeedRequest()
            request.latitude = currentLocation?.latitude
            request.longitude = currentLocation?.longitude
            return request
        }
        // No location is available yet, so request location updates; the feed loads once one arrives
        if ((permissionsController == null ||
                    PermissionsRequestController.isPermissionGranted(
                        "android.permission.ACCESS_COARSE_LOCATION",
                        context
                    )) && SdkHolder.getClient() != null
        ) {
            // When permissionsController exists and coarse location is not granted, no update is
            // started and the request stays null.
            SdkHolder.getClient().getLocationManager().initiateLocationUpdate(locationListener)
        }
        return null
    }

    /**
     * Acts only when the lesson feature is on: the tab bar returns and the feed overlay hides;
     * before stage one is done with a video tile known, the animated pause icon shows and paused
     * is saved true, otherwise the icon is removed.
     */
    override fun onOverlayDismissed(spec: OverlaySpec, overlay: AbstractOverlay) {
        if (ftueStateManager.isLessonFeatureEnabled()) {
            setHomeTabVisibility(View.VISIBLE)
            setFeedOverlayVisibility(View.GONE)
            if (!ftueStateManager.isStageOneDone() && !NullUtils.isNull(currentVideoTile)) {
                trackAction(87)
                pauseIcon?.visibility = View.VISIBLE
                showPauseIconAnimated()
                ftueStateManager.savePaused(true)
            } else {
                pauseIcon?.visibility = View.GONE
            }

            // When canShowOverlay agrees, the current video tile is queued and played and stage
            // two is recorded as complete.
            if (ftueStateManager.canShowOverlay(currentVideoTile, spec)) {
                getVideoController().setPendingTile(currentVideoTile)
                getVideoController().startPlayback()
                ftueStateManager.saveStageTwoCompleted(true)
            }
        }
    }

    override fun onOverlayShown(spec: OverlaySpec, overlay: AbstractOverlay) {
    }

    /**
     * A tooltip without a close button that consumes outside touches and is dismissed by touch;
     * dismissal triggers nothing further.
     */
    private class SharingTooltip internal constructor(container: ViewGroup?, anchorView: View) : ShareTooltip(container, anchorView) {

        override fun onDismissed(toolTip: ShareTooltip) {
        }

        override fun shouldShowCloseButton(): Boolean {
            return false
        }

        override fun consumeOutsideTouch(): Boolean {
            return true
        }

        override fun isDismissibleOnTouch(): Boolean {
            return true
        }
    }

    // **********************************************************************
    // * Actions                                                            *
    // **********************************************************************
    private fun refreshFeed() {
        // Unlike resetFeed, keeps the current tiles and categoryId and only clears the location
        // before reloading.
        currentLocation = null
        reloadFeed()
    }

    /*
     * Reloads the feed.
     */
    private fun reloadFeed() {
        // Playback is reset and stopped and impressions cleared before the new page loads.
        getVideoController().resetPlayback()
        if (getVideoController().isPlaying()) {
            getVideoController().stopPlayback()
        }
        videoTooltipController?.pauseVideoOnLayout()

        getEventLogger().clearImpressions()

        val swipeToRefreshLayout: SwipeRefreshLayout? = swipeRefreshLayout
        // swipeToRefreshLayout.isRefreshing() decides whether the spinner is shown. It stays hidden
        // while the pull-to-refresh indicator is showing.
        if (swipeToRefreshLayout == null || !swipeToRefreshLayout.isRefreshing()) {
            loadingSpinner?.visibility = View.VISIBLE
        }

        // setupFeed does nothing unless the adapter was destroyed, in which case the feed is
        // rebuilt here before loading.
        setupFeed()

        if (FeatureFlagHelper.isQuickKickVideoEnabled() && videoListModule != null) {
            videoListModule?.bindRecyclerView(getRecyclerView())
        }
        loadFeed(true)
    }

    private fun loadFeed(paramBoolean: Boolean) {
        // Only a true argument calls feedAdapter.refresh; false leaves the adapter as it is.
        if (paramBoolean) {
            feedAdapter?.refresh()
        }
    }

    private fun resumeFeed() {
        loadFeed(false)
    }

    /**
     * Each kick state with a tile inserts that tile into the stored page list and refills the
     * adapter; without a stored list only the configurator is registered.
     */
    private fun updateQuickKickVideoData() {
        if (FeatureFlagHelper.isQuickKickVideoEnabled()) {
            lifecycleScope.launch {
                videoControlViewModel.kickState.collect { kickState ->
                    kickState.tileInfo?.let { tile ->
                        tiles?.let { list ->
                            // Shift the insert position past the promo carousel and a preceding type 74 tile
                            if (list.isNotEmpty() && list[0].type == 65) {
                                // Example: list [65, 74, X, Y] and selectedIndex 1; the promo head
                                // makes it 2, the type 74 tile at index 1 makes it 3, and the tile
                                // lands between X and Y. The increments change kickState itself.
                                kickState.selectedIndex++
                            }
                            val previousIndex = kickState.selectedIndex - 1
                            if (previousIndex > 0 && previousIndex < list.size) {
                                if (list[previousIndex].type == 74) {
                                    kickState.selectedIndex++
                                }
                            }
                            // An index past the end appends; an index equal to the size also lands
                            // at the end through add(index, tile).
                            if (kickState.selectedIndex > list.size) {
                                list.add(tile)
                            } else {
                                list.add(kickState.selectedIndex, tile)
                            }
                        }
                        // The tile's type gets a configurator before the adapter is cleared and
                        // refilled from a copy of the list.
                        feedAdapter?.registerConfigurator(tile.type, getScreenGlobals())
                        tiles?.let { list ->
                            feedAdapter?.clear()
                            feedAdapter?.appendTiles(ArrayList(list))
                        }
                    }
                }
            }
        }
    }

    /**
     * Needs the adapter set up with a FeedSectionConfigurator registered for 4011, since the
     * non-null cast throws otherwise.
     */
    private fun updateQuickKickSurvey(surveyID: String, surveyStatus: Int) {
        (feedAdapter?.getViewHolderConfigurator(4011) as FeedSectionConfigurator).updateSurveyStatus(surveyID, surveyStatus)
    }

    /**
     * Spinner and pull-to-refresh end on every response, whatever its outcome.
     */
    override fun handleResponse(paramIAPIObject: IAPIObject?, paramApiResponse: ApiResponse2?): FeedRecyclerViewAdapter.PageResponse {
        stopRefreshing()
        loadingSpinner?.visibility = View.GONE

        var response = FeedRecyclerViewAdapter.PageResponse().apply {
            status = FeedRecyclerViewAdapter.PageStatus.SUCCESS
        }

        // The QuickKicks timestamp is zeroed first; a type 84 tile with refreshTimestamp sets it
        // again in buildFeedPage.
        getScreenGlobals().appPrefs.setQuickKicksRefreshTimestampMs(0L)
        if (paramApiResponse != null) {
            if (paramApiResponse.success && paramApiResponse.data != null) {
                // getPageCursor returns null, so every successful page is SUCCESS_CLEAR and
                // replaces the list, unless buildFeedPage turns it into NO_CONTENT.
                if (getPageCursor(paramIAPIObject) == null) {
                    response.status = FeedRecyclerViewAdapter.PageStatus.SUCCESS_CLEAR
                }
                response = buildFeedPage(paramIAPIObject, paramApiResponse, response)

                // After a page with data the FTUE overlay is queued if allowed; otherwise the
                // pause icon appears when stage two is pending with a video tile, and the tab bar
                // and feed overlay are restored.
                if (ftueStateManager.isLessonFeatureEnabled()) {
                        if (ftueStateManager.canShowTileOverlay(lastRefreshTime, currentVideoTile)) {
                            scheduleVideoCheck()
                        } else {
                            if (ftueStateManager.isStageTwoPending() && !NullUtils.isNull(currentVideoTile)) {
                                pauseIcon?.setVisibility(View.VISIBLE)
                                showPauseIconAnimated()
                            }
                            setHomeTabVisibility(View.VISIBLE)
                            setFeedOverlayVisibility(View.GONE)
                        }
                    }
            } else {
                // On failure promo state is cleared and type 65 tiles are removed; with a null
                // cursor the status stays SUCCESS.
                promoIndex = Int.MIN_VALUE
                onLocationUnavailable()
                if (getPageCursor(paramIAPIObject) == null) {
                    response.status = FeedRecyclerViewAdapter.PageStatus.SUCCESS

                    promoController?.setPromoTiles(null)
                    removeTilesOfType(65)
                } else {
                    response.status = FeedRecyclerViewAdapter.PageStatus.FAIL_RELOAD
                }
                hasPromoTiles = false

                val eventData = EventData()
                // Error code 2 is only logged; any other code also shows the generic sorry dialog
                // and logs a different event type.
                if (paramApiResponse.errorCode == 2) {
                    eventData.setEventType(290001)
                } else {
                    getDialogsManager().createSorryDialog(getString(R.string.common_alert_generic))

                    eventData.setEventType(290004)
                }

                getEventLogger().logEvent(eventData)
            }
        }
        // A null response returns the plain SUCCESS response with no tiles set here.
        return response
    }

    /**
     * Rules are rebuilt from scratch for each tile list: for [65, 4011, 3] the rules are index 0
     * with 0, index 1 with 8 and index 2 with 0.
     */
    override fun onTilesUpdated(adapter: FeedAdapter?, tiles: ArrayList<TileInfoV2>?) {
        val surfaceItemConfig = adapter?.itemDecoration
        surfaceItemConfig?.clearRules()
        if (tiles != null) {
            for (i in 0 until tiles.size) {
                val tileType = tiles[i].type
                if (isVideoTileType(tileType)) {
                    surfaceItemConfig?.addRule(SpacingItemDecoration.DividerRule(i, 8))
                } else {
                    surfaceItemConfig?.addRule(SpacingItemDecoration.DividerRule(i, 0))
                }
            }
        }
    }

    /**
     * These five types get the DividerRule value 8 in onTilesUpdated; every other type gets 0.
     */
    fun isVideoTileType(tileType: Int): Boolean {
        return tileType == 4011 ||
                tileType == 4012 ||
                tileType == 4013 ||
                tileType == 86 ||
                tileType == -888
    }

    /*
     * Clear the current list of tiles.
     */
    private fun clearFeed() {
            feedAdapter?.clear()
    }

    // This feed has no page cursor.
    fun getPageCursor(request: IAPIObject?): String? {
        // Returning null makes handleResponse choose SUCCESS_CLEAR and buildFeedPage run its promo
        // logic on every page.
        return null
    }

    /*
     * Extracts the tiles of a feed page and adds the promotion carousel when there are promo tiles
     */
    private fun buildFeedPage(paramIAPIObject: IAPIObject?, paramApiResponse: ApiResponse2?, response: FeedRecyclerViewAdapter.PageResponse): FeedRecyclerViewAdapter.PageResponse {

        // Called only when data is non-null; data must be a GetDiscoverScreenFeedResponse, since
        // the cast throws otherwise.
        val discoverScreenFeedResponse = paramApiResponse?.data as GetDiscoverScreenFeedResponse

        val topTiles = discoverScreenFeedResponse.tiles
        val subtiles = discoverScreenFeedResponse.subtiles

        // Both top tiles and subtiles must be non-empty; otherwise the page is NO_CONTENT and
        // lastRefreshTime keeps its old value.
        if (topTiles.isNullOrEmpty() || subtiles.isNullOrEmpty()) {
            response.status = FeedRecyclerViewAdapter.PageStatus.NO_CONTENT
            response.noContentMessage = getString(R.string.store_feed_screen_no_content_message)
        } else {
            // Only pages with content count as a refresh for the staleness check in
            // onScreenDidShow.
            lastRefreshTime = System.currentTimeMillis()
            if (getPageCursor(paramIAPIObject) == null) {
                if (discoverScreenFeedResponse.promoTiles.isNullOrEmpty() == false) {
                    val promoTile = TileInfoV2().apply {
                        type = 65
                    }

                    // The promo tile goes to index 0, so promoIndex becomes 0 and the carousel
                    // follows the first child's attach and removal.
                    topTiles.add(0, promoTile)
                    promoIndex = topTiles.indexOf(promoTile)
                    // Server endpoint wants to show a carousel of promotion banners
                    promoController?.setPromoTiles(discoverScreenFeedResponse.promoTiles)
                    hasPromoTiles = true
                } else {
                    promoIndex = Int.MIN_VALUE
                    hasPromoTiles = false
                }
            }

            // Widget ids of type 4013 tiles whose subtiles are completed
            val claimedProgrammaticIds = HashSet<String?>()

            // Only types 4011, 4012 and 4013 with a widget id get subtiles, taken from the first
            // subtile group with the same widgetId.
            for (tile in topTiles) {
                if (!(tile.type == 4011 || tile.type == 4012 || tile.type == 4013)) {
                    continue
                }

                if (TypeUtils.isEmpty(tile.widgetId)) {
                    continue
                }
                for (widgetSubtiles in discoverScreenFeedResponse.subtiles) {
                    if (tile.widgetId == widgetSubtiles.widgetId) {
                        TileUtils.setSubtiles(tile, widgetSubtiles.tiles)
                        break
                    }
                }

                // A 4013 tile whose videos are all completed has its widget id recorded;
                // otherwise, with more than one subtile, its first subtile becomes
                // currentVideoTile, and with exactly one currentVideoTile keeps its old value.
                if (tile.type == 4013 && TileUtils.allVideosCompleted(TileUtils.getSubtiles(tile))) {
                    claimedProgrammaticIds.add(tile.widgetId)
                } else if (tile.type == 4013) {
                    val videoTiles = TileUtils.getSubtiles(tile)
                    if (videoTiles.size > 1) {
                        currentVideoTile = videoTiles[0]
                    }
                }
            }

            val isLookbookDucEnabled = getVideoController().isLookbookDucEnabled()
            val isVideoFeedEnabled = FeatureFlagHelper.isInlineProgrammaticVideoEnabled()
            val hiddenTiles: MutableSet<TileInfoV2?> = HashSet()

            // Type 84 tiles are flagged completed when a finished 4013 tile shares their widget
            // id. Unless lookbook and video feed are both enabled, each type 86 tile is hidden
            // with the tile before it, so [65, A, 86, B] becomes [65, B].
            for (index in 0 until topTiles.size) {
                val tile = topTiles.get(index)
                if (tile.type == 84) {
                    tile.programmaticVideoCompleted = claimedProgrammaticIds.contains(tile.widgetId)

                    tile.refreshTimestamp?.let {
                        getScreenGlobals().appPrefs.setQuickKicksRefreshTimestampMs(it.toLong())
                    }
                } else if (isLookbookDucEnabled && isVideoFeedEnabled) {
                    // keep the video tiles
                } else if (tile.type == 86) {
                    // Hide the video tile together with the tile before it
                    if (index > 0) {
                        hiddenTiles.add(topTiles.get(index - 1))
                    }
                    hiddenTiles.add(tile)
                }
            }
            // Removal waits until after the loop so the index lookups of the previous tile stay
            // valid while iterating.
            topTiles.removeAll(hiddenTiles)
        }

        // In the NO_CONTENT case the tiles set here are the empty or null list from the response.
        response.tiles = topTiles
        response.pageKey = null

        videoTooltipController?.scheduleAutoplayCheck()
        // getChildAt(4) is the fifth attached child view, not adapter position 4; the tooltip is
        // scheduled only when that view exists and shows one second later.
        getRecyclerView()?.let { recyclerView ->
            recyclerView.getChildAt(4)?.let { view ->
                Handler().postDelayed ({
                    showSharingTooltip(container, view)
                }, 1000L)
            }
        }

        return response
    }

    /**
     * Null unless the current activity is a HomeActivity with a toolbar, so isBrowseBarHidden also
     * reports true when the bar is missing.
     */
    fun getBrowseBar(): View? = (activityProvider?.getCurrentActivity() as? HomeActivity)?.findViewById(R.id.toolbar)

    fun isBrowseBarHidden(): Boolean = getBrowseBar()?.visibility != View.VISIBLE

    /**
     * Only the tab layout of a HomeActivity that is neither null nor finishing is changed; any
     * other activity is left alone.
     */
    fun setHomeTabVisibility(visibility: Int) {
        if (!NullUtils.isActivityNullOrFinishing(activityProvider?.getCurrentActivity())) {
            if (activityProvider?.getCurrentActivity() is HomeActivity) {
                val view = (activityProvider?.getCurrentActivity() as HomeActivity).tabLayout
                view?.let {
                    it.visibility = visibility
                }
            }
        }
    }

    /*
     * Hides the pause icon while the FTUE overlay is showing.
     */
    private fun hidePauseIconForFtue() {
        // Acts only when a dialog is up and the shown overlay is an FtueOverlay; INVISIBLE keeps
        // the icon's layout space.
        val currentOverlayDialog = OverlaysManager.getInstance().getCurrentDialog()
        if (currentOverlayDialog != null) {
            val overlay = OverlaysManager.getInstance().getShownOverlay()
            if (overlay != null && overlay is FtueOverlay) {
                pauseIcon?.visibility = View.INVISIBLE
            }
        }
    }

    fun setFeedOverlayVisibility(visibility: Int) {
        feedOverlay?.let {
            it.visibility = visibility
        }
    }

    /*
     * Shows the pause icon's red dot with a pop-in animation.
     */
    private fun showPauseIconAnimated() {
        // The dot is hidden, pop_in starts 300 ms later and its end listener shows the dot;
        // without a context the dot is shown at once.
        if (context != null) {
            pauseIconRedDot?.visibility = View.INVISIBLE
            val shakeView = AnimationUtils.loadAnimation(context, R.anim.pop_in)
            shakeView.setAnimationListener(object : Animation.AnimationListener {
                override fun onAnimationEnd(animation: Animation) {
                    pauseIconRedDot?.visibility = View.VISIBLE
                    pauseIconRedDot?.clearAnimation()
                }

                override fun onAnimationRepeat(animation: Animation) {
                    // NoOp
                }

                override fun onAnimationStart(animation: Animation) {
                    // NoOp
                }
            })
            Handler().postDelayed({
                playPauseIconAnimation(shakeView)
            }, 300)
        } else {
            pauseIconRedDot?.visibility = View.VISIBLE
        }
    }

    private fun playPauseIconAnimation(shakeView: Animation) {
        // Clearing first lets the animation start over if one is already running on the dot.
        pauseIconRedDot?.clearAnimation()
        pauseIconRedDot?.startAnimation(shakeView)
    }

    /*
     * Passes a pending survey's status to the QuickKicks tile.
     */
    private fun showSurveyIfPending() {
        // surveyArgs holds the id at 0 and the state at 4; the state must be an Int from 0 up to
        // one less than the number of SurveyState values, and the id must not be empty. surveyArgs
        // is not cleared here.
        surveyArgs?.let {
            val totalSurveyStates = HorizontalSurveyTileViewHolderConfigurator.SurveyState.values().size
            val surveyState = it[4] as Int
            if (StringUtils.isEmpty(it[0].toString()).not() && surveyState >= 0 && surveyState < totalSurveyStates) {
                val surveyID = it[0].toString()
                updateQuickKickSurvey(surveyID, it[4] as Int)
            }
        }
    }

    /**
     * Ignored unless the screen is active; the inline controller takes precedence over the tooltip
     * controller, the same order onScreenDidShow uses.
     */
    private fun onVideoAwardCompleted(paramObject: HashMap<String, Any>?) {
        if (isActiveScreen().not()) {
            return
        }

        if (inlineVideoController != null) {
            inlineVideoController?.updateAutoplay(getRecyclerView())
        } else if (videoTooltipController != null) {
            videoTooltipController?.scheduleAutoplayCheck()
        }
    }

    /**
     * Continues the FTUE once the current video tile's video completes
     *
     * @param videoId String
     */
    fun onVideoCompleted(videoId: String) {
        // Only the video of currentVideoTile advances the FTUE, and only while stage two is
        // pending; the step matches the one ResumeTimerTask performs.
        if (currentVideoTile != null && currentVideoTile?.videoId == videoId && ftueStateManager.isStageTwoPending()) {
            if (!ftueStateManager.isCompletedForCurrent()) {
                ftueStateManager.saveStageThreeCompleted(true)
                ftueStateManager.savePaused(false)
                scheduleVideoCheck()
            }
        }
    }

    /**
     * Smooth-scrolls through the layout manager to position 0; nothing happens before a recycler
     * view is set.
     */
    fun scrollToTop() {
        val recyclerView = getRecyclerView()
        if (recyclerView != null) {
            recyclerView.layoutManager?.smoothScrollToPosition(getRecyclerView(), RecyclerView.State(), 0)
        }
    }

    override fun onRecyclerViewBound(recyclerView: SKRecyclerView?) {
    }

    override fun onRecyclerViewScrolled(recyclerView: SKRecyclerView?, dx: Int, dy: Int) {
    }

    override fun onRecyclerScrollStateChanged(recyclerView: SKRecyclerView?, newState: Int) {
    }

    /**
     * category_id is copied into categoryId and removed from the stored params; a map without the
     * key sets categoryId to null.
     */
    override fun setParams(paramMap: Map<String, String>?) {
        super.setParams(paramMap)

        categoryId = paramMap?.get("category_id")
        val params = getParams()

        if (params != null) {
            params.remove("category_id")
        }
    }

    /**
     * An active player is released before the screen is marked hidden.
     */
    override fun onScreenWillHide() {
        super.onScreenWillHide()
        if (getVideoController().hasActivePlayer()) {
            getVideoController().releasePlayer()
        }
        getVideoController().setScreenVisible(false)
    }

    override fun onScreenDidShow() {
        super.onScreenDidShow()
        getVideoController().setScreenVisible(true)

        // Reload the feed if it was never loaded, has gone stale or a category was requested
        val refreshTime = lastRefreshTime
        // Example: refreshed at t, expiry is t + 900000; shown at t + 900001 the feed resets and
        // lastRefreshTime is cleared. With no refresh time the value -1 keeps the stale check from
        // running.
        val expiryTime = if (refreshTime != null) refreshTime + SCREEN_TIMEOUT_MS else -1L
        // The first matching branch wins: never loaded, stale, category requested, then autoplay
        // for whichever video controller exists.
        if (lastRefreshTime == null) {
            resetFeed(true)
        } else if (expiryTime != -1L && expiryTime < System.currentTimeMillis()) {
            resetFeed(true)
            lastRefreshTime = null
        } else if (categoryId != null) {
            resetFeed(false)
            lastRefreshTime = null
        } else if (inlineVideoController != null) {
            inlineVideoController?.updateAutoplay(getRecyclerView())
        } else if (videoTooltipController != null) {
            // When the video feed is unavailable, type 86 tiles are removed before the autoplay
            // check.
            if (!getVideoController().isVideoFeedAvailable()) {
                removeTilesOfType(86)
            }
            videoTooltipController?.scheduleAutoplayCheck()
        }

        // Open a pending survey, otherwise show a pending dialog or overlay
        val args = surveyArgs
        // Indexes 0 and 1 hold the survey id and URL and must be non-null; empty completed and
        // terminated URLs at 2 and 3 become empty strings. surveyArgs is cleared before
        // navigating, so the survey opens once.
        if (args != null && args[0] != null && args[1] != null) {
            if (StringUtils.isEmpty(args[2].toString())) {
                args[2] = ""
            }
            if (StringUtils.isEmpty(args[3].toString())) {
                args[3] = ""
            }
            val params = HashMap<String, String>()
            params["url"] = args[1].toString()
            params["header_title"] = getString(R.string.common_survey)
            params["surveyId"] = args[0].toString()
            params["surveyUrl"] = args[1].toString()
            params["completedUrl"] = args[2].toString()
            params["terminatedUrl"] = args[3].toString()
            val link = ScreenLink(getBaseActivity()?.javaClass, SurveyScreen::class.java, params)
            surveyArgs = null
            getBaseActivity()?.navigateTo(link)
        } else if (shouldShowRetryDialog) {
            shouldShowRetryDialog = false
            showRetryDialog { permissionsController?.refreshPermissionViews() }
        } else if (showOverlayPending) {
            showOverlayPending = false
            val spec = OverlaySpec()
            spec.overlayType = ServiceLocator.getInstance().getNameForClass(ActiveUserEngagementOverlay::class.java)
            OverlaysManager.getInstance().enqueue(spec)
        } else {
            permissionsController?.refreshPermissionViews()
        }

        // Before the first load with stage one unfinished, the feed overlay covers the feed. While
        // stage two is pending, the pause icon returns once loaded with an unseen tile and a video
        // tile; otherwise a permitted overlay is queued. hidePauseIconForFtue runs last, so an
        // FtueOverlay already on screen wins.
        if (ftueStateManager.isLessonFeatureEnabled()) {
            if (!ftueStateManager.isStageOneDone() && NullUtils.isNull(lastRefreshTime)) {
                setFeedOverlayVisibility(View.VISIBLE)
            }
            if (ftueStateManager.isStageTwoPending()) {
                if (!NullUtils.isNull(lastRefreshTime) && !ftueStateManager.isTileSeen() && !NullUtils.isNull(currentVideoTile)) {
                    pauseIcon?.visibility = View.VISIBLE
                    showPauseIconAnimated()
                }
            } else if (ftueStateManager.canShowTileOverlay(lastRefreshTime, currentVideoTile)) {
                scheduleVideoCheck()
            }
            hidePauseIconForFtue()
        }

        // A pending video list is consumed without binding; otherwise the module is bound, or
        // resumed in place when the playback state is 4.
        if (pendingVideoList != null) {
            pendingVideoList = null
        } else if (videoListModule != null) {
            val playbackState = getVideoController().getPlaybackState()
            if (playbackState == null || playbackState != 4) {
                videoListModule?.bindRecyclerView(getRecyclerView())
            } else {
                val recyclerView = getRecyclerView()
                if (recyclerView != null) {
                    videoListModule?.resumeRecyclerView(recyclerView)
                    shouldResumeVideoList = false
                }
            }
        }

        // Open the screen carried in deep link data, then consume it
        val deepLinkData = getParams()?.get("DEEP_LINK_DATA_KEY")
        // The value must be a JSON object string, since the JSONObject constructor throws
        // JSONException otherwise; optString yields an empty string for a missing key. The key is
        // removed after navigating, so the link is followed once.
        if (deepLinkData != null) {
            val json = JSONObject(deepLinkData)
            val screenKey = json.optString("screen_key")
            val params = HashMap<String, String>()
            params["story_cache_key"] = json.optString("story_cache_key")
            params["story_cache_version"] = json.optString("story_cache_version")
            params["story_id"] = json.optString("story_id")
            goToScreen(ScreenRegistry.getInstance().getScreenClass(screenKey), params)
            getParams()?.remove("DEEP_LINK_DATA_KEY")
        }
    }

    /**
     * Each activity resume re-applies a pending survey status to the section tile.
     */
    override fun onActivityResumed() {
        super.onActivityResumed()
        showSurveyIfPending()
    }

    /**
     * Logs an EventData built from 393 and the given action code.
     */
    private fun trackAction(action: Int) {
        val eventData = EventData(393, action)
        getEventLogger().logEvent(eventData)
    }

    /*
     * Removes the feed's tiles of the given type.
     */
    private fun removeTilesOfType(type: Int) {
        // filter builds a separate list first, so removing tiles does not disturb the iteration.
        feedAdapter?.getTiles()?.filter { it.type == type }?.forEach { feedAdapter?.removeTile(it) }
    }

    /**
     * SCREEN_TIMEOUT_MS is 900000 ms, fifteen minutes, added to lastRefreshTime in
     * onScreenDidShow.
     */
    companion object {
        /**
         * The value getScreenTypeId returns.
         */
        const val SCREEN_TYPE_ID: Int = 110

        const val PAGE_SIZE = 300

        /*
         * The amount of time that has to elapse since the last page refresh
         * before a refresh action is taken
         */
        const val SCREEN_TIMEOUT_MS = 900000

        const val NO_OFFSET = 0
    }

}
