/*
 * Shows one lookbook as a horizontal carousel of story-card tiles, framed by a cover tile and an
 * end tile that are built on the screen itself. init stores the story cache key, cache version and
 * browse flag from the params and takes the shared services. createScreen then sizes the carousel,
 * builds the adapter and subscribes to story notifications, and onScreenDidShow asks the story
 * manager for the story. When a storiesUpdatedEvent names this key and the proxy has config and
 * user data, the cover and end tiles are filled from the proxy and the adapter fetches a page;
 * handleResponse hands the loaded tiles to onTilesLoaded. Shared fields hold the page index, the
 * one-time start and finish analytics, the share image and the share tooltip.
 */
package com.melmetro.app.lookbooks

import android.graphics.Rect
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.Toast

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.viewModels
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import dagger.hilt.android.AndroidEntryPoint

import com.melmetro.app.R
import com.melmetro.app.activities.MultiScreenActivity
import com.melmetro.app.activities.ScreenLink
import com.melmetro.app.activities.home.HomeActivity
import com.melmetro.app.application.SKApp
import com.melmetro.app.application.AppPreferences
import com.melmetro.app.application.ScreenGlobals
import com.melmetro.app.application.dialog.DialogsManager
import com.melmetro.app.application.dialog.SKDialogFragment
import com.melmetro.app.browse.BrowseScreen
import com.melmetro.app.feed.FeedRecyclerViewAdapter
import com.melmetro.app.fetchers.api.IAPIObject
import com.melmetro.app.fetchers.api.skapi.EntityToken
import com.melmetro.app.fetchers.api.skapi.GetBrandedStoryTilesRequest
import com.melmetro.app.fetchers.api.skapi.GetBrandedStoryTilesResponse
import com.melmetro.app.fetchers.api.skapi.TileInfoV2
import com.melmetro.app.invite.shareToApps
import com.melmetro.app.tileViewHolderConfigurators.BrandedLookbookCoverConfigurator
import com.melmetro.app.tileViewHolderConfigurators.BrandedLookbookEndTileConfigurator
import com.melmetro.app.tileViewHolderConfigurators.InstantBonusTileConfigurator
import com.melmetro.app.tileViewHolderConfigurators.StoryCardTileConfigurator
import com.melmetro.app.tileViewHolderConfigurators.StoryCardLargeTileViewHolderConfigurator
import com.melmetro.app.util.FeatureFlagHelper
import com.melmetro.app.util.FrameConfigurator
import com.melmetro.app.util.INotificationObserver
import com.melmetro.app.util.NotificationCenter
import com.melmetro.app.util.NullUtils
import com.melmetro.app.util.StringUtils
import com.melmetro.app.util.createShareIntents
import com.melmetro.app.util.analytics.extensions.brandedLookbookProperties
import com.melmetro.app.video.VideoController
import com.melmetro.app.video.InlineVideoController
import com.melmetro.app.view.recyclerView.SKRecyclerView
import com.melmetro.app.view.recyclerView.StoryCardLinearLayoutManager
import com.melmetro.app.widget.SKButton

import app.feed.decoration.AutoplayTarget
import app.analytics.AnalyticsTracker
import app.databinding.ErrorToastBinding
import app.dialog.ShareTooltip
import app.result2.Result2
import app.screen.registry.ScreenRegistry
import app.stories.StoryManager
import app.stories.StoryProxy
import app.invite.link.InviteLinkResult
import analytics.EventData
import network.ApiResponse2

import java.io.File

import kotlinx.coroutines.launch

/*
 * Screen displaying content for Branded Stories (Lookbooks).
 */
@AndroidEntryPoint
class BrandedLookbookScreen :
    BrandedLookbookScreenHiltBase(),
    INotificationObserver,
    FeedRecyclerViewAdapter.PageSource,
    AutoplayTarget {
    /*
     * Class containing default spacing between items in the carousel.
     */
    class SpaceItemDecoration(
        private val space: Int,
        private val density: Float,
    ) : RecyclerView.ItemDecoration() {
        /**
         * Splits the spacing evenly between the two sides of every card. With space 5 and density
         * 3.0, each side gets (5 * 3.0 / 2).toInt() = 7 px, so neighbouring cards sit 14 px apart.
         * Top and bottom are not set here.
         */
        override fun getItemOffsets(
            outRect: Rect,
            view: View,
            parent: RecyclerView,
            state: RecyclerView.State,
        ) {
            // Truncation happens per side. At density 2.625, 5 * 2.625 / 2 = 6.5625 gives 6 px a
            // side, so the gap is 12 px rather than 13.
            outRect.left = (space * density / 2).toInt()
            outRect.right = (space * density / 2).toInt()
        }
    }

    companion object {
        /**
         * Spacing in dp. It is multiplied by density for the layout manager's spacing argument and
         * halved per side by SpaceItemDecoration.
         */
        const val ITEM_SPACING = 5
    }

    /**
     * notificationCenter, dialogsManager, videoController, storiesDataSource and appPreferences
     * are assigned in init, while the view fields are assigned in createScreen. createScreen
     * already reads storiesDataSource and notificationCenter, so init has to run before it.
     */
    private lateinit var notificationCenter: NotificationCenter
    private lateinit var container: ConstraintLayout
    private lateinit var recyclerView: SKRecyclerView
    private lateinit var adapter: FeedRecyclerViewAdapter
    private lateinit var dialogsManager: DialogsManager
    private lateinit var screenLoadingSpinner: ProgressBar
    private lateinit var videoController: VideoController
    private lateinit var videoRecyclerViewModule: InlineVideoController
    private lateinit var storiesDataSource: StoryManager

    /**
     * Nullable, so every reader goes through ?.; a null proxy skips tile loading, the save button
     * update and the expiry check.
     */
    private var storyProxy: StoryProxy? = null
    val lookbookName: String?
        get() = storyProxy?.name
    /**
     * These three come only from init's params. A null cache key is still passed on to the story
     * manager, the tile request and the short-link call.
     */
    private var storyCacheKey: String? = null
    private var storyCacheVersion: String? = null
    private var browseParam: String? = null
    /**
     * entityRequested guards the one-time fetch in onScreenDidShow. startedTracked and
     * finishedTracked let the start and finish events fire once each, and the finish event only
     * after the start event. createScreen resets all three.
     */
    private var entityRequested = false
    private var startedTracked = false
    private var finishedTracked = false
    /**
     * Holds the cover tile, then the loaded tiles, then the end tile, as built in onTilesLoaded.
     * Index 0 is therefore the cover tile, which is the tile updateShareImageUrl reads.
     */
    private var tiles: MutableList<TileInfoV2>? = null
    /**
     * Both are created in createScreen with only their type set. The storiesUpdatedEvent handler
     * fills in their images, token and tracking data from the proxy before the page is fetched.
     */
    private var coverTile: TileInfoV2? = null
    private var endTile: TileInfoV2? = null
    private lateinit var appPreferences: AppPreferences
    private var selectedStoryCardId: String? = null
    private lateinit var shareMenuItemView: View
    private lateinit var saveButton: SKButton

    /**
     * -1 means no page has been reported yet, which lets onPageChanged skip the swipe event on the
     * first report.
     */
    private var currentIndex = -1
    /**
     * Scoped to this fragment through viewModels(). It provides the short-link flow, share image
     * loading, and the app lists used to build share intents.
     */
    private val viewModel: LookbookViewModel by viewModels()
    /**
     * shareImageUrl is set at most once, from the first tile's image. shareImageFile is filled
     * later by prepareShareImage, so a share started before that finishes passes whatever file is
     * present, possibly null.
     */
    private var shareImageFile: File? = null
    private var shareImageUrl: String? = null
    /**
     * Non-null once the tooltip has been created, which stops showShareTooltip from building a
     * second one.
     */
    private var shareTooltip: ShareTooltip? = null

    /**
     * Builds the view tree and the carousel, then wires the adapter, the configurators, the proxy
     * and the notifications. It uses screenGlobals, storiesDataSource and notificationCenter, so
     * init must already have run.
     */
    override fun createScreen(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        setHasOptionsMenu(true)
        val root = inflater.inflate(R.layout.branded_lookbook_screen, container, false)
        this.container = root.findViewById(R.id.container_view)
        screenLoadingSpinner = root.findViewById(R.id.screen_loading_spinner)
        recyclerView = root.findViewById(R.id.branded_lookbook_recycler_view)
        saveButton = root.findViewById(R.id.save_button)
        // Save stays disabled until onTilesLoaded confirms that the proxy has config and user
        // data, and attaches the click listener.
        saveButton.isEnabled = false

        // Scale factor for the large story card, computed from density, screen size, card size and
        // the edge and top spacings. The same factor scales the card width passed to the layout
        // manager and the carousel height set below, so the two stay consistent.
        val aspectRatio =
            FrameConfigurator.getMaxScaleFactor(
                resources.displayMetrics.density,
                FrameConfigurator.getScreenWidth(context).toFloat(),
                FrameConfigurator.getScreenHeight(context).toFloat(),
                StoryCardLargeTileViewHolderConfigurator.STORY_CARD_WIDTH,
                StoryCardLargeTileViewHolderConfigurator.STORY_CARD_HEIGHT,
                StoryCardLargeTileViewHolderConfigurator.CARD_TO_SCREEN_EDGE_SPACING,
                StoryCardLargeTileViewHolderConfigurator.CARD_TO_SCREEN_TOP_SPACING,
                StoryCardLargeTileViewHolderConfigurator.CARD_TO_SCREEN_EDGE_SPACING,
                StoryCardLargeTileViewHolderConfigurator.CARD_TO_SCREEN_TOP_SPACING,
            )
        // Horizontal and not reversed. It receives the screen width, the scaled card width in px
        // and the item spacing in px; for example, density 3.0 gives 15 px of spacing.
        recyclerView.layoutManager =
            StoryCardLinearLayoutManager(
                null,
                LinearLayoutManager.HORIZONTAL,
                false,
                FrameConfigurator.getScreenWidth(context),
                (FrameConfigurator.dpToPx(StoryCardLargeTileViewHolderConfigurator.STORY_CARD_WIDTH, context) * aspectRatio).toInt(),
                (resources.displayMetrics.density * ITEM_SPACING).toInt(),
            )
        // The layout params are edited and then assigned back, so that the new fixed height is
        // applied to the view.
        val layoutParams = recyclerView.layoutParams
        layoutParams.height = StoryCardLargeTileViewHolderConfigurator.getTileHeight(resources.displayMetrics.density, aspectRatio).toInt()
        recyclerView.layoutParams = layoutParams
        recyclerView.addItemDecoration(SpaceItemDecoration(ITEM_SPACING, resources.displayMetrics.density))

        videoRecyclerViewModule =
            InlineVideoController(
                screenGlobals.videoController,
                context,
                0,
            )
        // The tile types this adapter is built with. 16 and -24 match the cover and end tiles
        // created below, and types 34, 35, 16 and -24 are looked up afterwards to receive the
        // story id.
        val viewHoldersWithTypes =
            hashSetOf(
                34,
                35,
                52,
                16,
                -24,
            )
        adapter = FeedRecyclerViewAdapter(screenGlobals, this, this, recyclerView, viewHoldersWithTypes, null)
        // The adapter registers the configurators of viewHoldersWithTypes as it is built.
        recyclerView.adapter = adapter
        recyclerView.addModule(this)
        recyclerView.addModule(videoRecyclerViewModule)

        // Created once per view. The adapter only sees them inside the list that onTilesLoaded
        // builds.
        coverTile = TileInfoV2().apply { type = 16 }
        endTile = TileInfoV2().apply { type = -24 }

        (adapter.getViewHolderConfigurator(35) as InstantBonusTileConfigurator).storyId = getStoryId()
        (adapter.getViewHolderConfigurator(34) as StoryCardTileConfigurator).setStoryId(getStoryId())
        (adapter.getViewHolderConfigurator(16) as BrandedLookbookCoverConfigurator).setStoryId(
            getStoryId(),
        )
        (adapter.getViewHolderConfigurator(-24) as BrandedLookbookEndTileConfigurator).setStoryId(getStoryId())

        // If the proxy already has a name, the title is set now; the storiesUpdatedEvent handler
        // sets it again later.
        storyProxy =
            storiesDataSource.getOrCreateStoryProxy(storyCacheKey)
        storyProxy?.name?.let { setAppScreenTitle(it) }

        viewModel.setEventLogger(getEventLogger())
        // Observe notifications from Centralized Data source - storiesDataSource
        notificationCenter.addObserver(this, "storiesUpdatedEvent", false)
        // onNotification matches "storesUpdateFailedEvent" by this exact string, so the two
        // spellings must stay identical.
        notificationCenter.addObserver(this, "storesUpdateFailedEvent", false)
        notificationCenter.addObserver(this, "emptyStoriesData", false)
        notificationCenter.addObserver(this, "storiesSavedStateUpdated", false)

        // Resetting here means a recreated view fetches the story again on its next
        // onScreenDidShow and can log start and finish once more.
        entityRequested = false
        startedTracked = false
        finishedTracked = false
        selectedStoryCardId = null
        currentIndex = -1

        // Each link emitted by the view model opens the share flow; collection is tied to the
        // view's lifecycle scope.
        viewLifecycleOwner.lifecycleScope.launch {
            viewModel.attributionFlow.collect { shareLink ->
                if (shareLink is InviteLinkResult.Success) shareStory(shareLink.link)
            }
        }
        return root
    }

    /**
     * Only stores references and params. A null params map leaves the key, the version and the
     * browse flag null.
     */
    override fun init(
        screenGlobals: ScreenGlobals,
        params: Map<String, String>?,
    ) {
        storiesDataSource = screenGlobals.storyManager
        notificationCenter = screenGlobals.notificationCenter
        params?.let {
            storyCacheKey = it["story_cache_key"]
            storyCacheVersion = it["story_cache_version"]
            browseParam = it["browse"]
        }
        dialogsManager = screenGlobals.dialogsManager
        videoController = screenGlobals.videoController
        appPreferences = screenGlobals.appPrefs
    }

    override fun onCreateOptionsMenu(
        menu: Menu,
        inflater: MenuInflater,
    ) {
        super.onCreateOptionsMenu(menu, inflater)
        // An inactive screen adds no menu items, so it never shows or handles the share action.
        if (!isActiveScreen) {
            return
        }

        if (FeatureFlagHelper.isShareLookbookEnabled()) {
            inflater.inflate(R.menu.branded_lookbook_screen_menu, menu)
            menu.findItem(R.id.action_share_lookbook).run {
                // Both callbacks return true, which lets the action view expand and collapse
                // normally.
                setOnActionExpandListener(
                    object : MenuItem.OnActionExpandListener {
                        override fun onMenuItemActionExpand(item: MenuItem): Boolean = true

                        override fun onMenuItemActionCollapse(item: MenuItem): Boolean = true
                    },
                )
                // shareMenuItemView is lateinit and only set here; showShareTooltip skips the
                // tooltip if the flag is on but no action view exists.
                actionView?.run { shareMenuItemView = this }
            }
            // Called here and again after the tiles load, because the tooltip needs both the
            // action view and the loaded data, and either one may arrive last.
            showShareTooltip()
        }
    }

    /**
     * Detaches the adapter's observers and every notification this screen subscribed to, including
     * storyCardUpdated added in onScreenDidShow.
     */
    override fun onDestroy() {
        adapter.unregisterObservers()
        notificationCenter.removeObserver(this)
        super.onDestroy()
    }

    override fun onOptionsItemSelected(menuItem: MenuItem): Boolean {
        // Any menu tap first hides a tooltip that is still showing.
        shareTooltip?.run {
            if (isShowing) {
                hide()
            }
        }
        val actionSelected = menuItem.itemId == R.id.action_share_lookbook
        if (actionSelected && isActiveScreen) {
            // Asks for a short link for this screen key and story. The result arrives later
            // through attributionFlow, collected in createScreen, and shareStory runs only on
            // Success.
            viewModel.getShortLinkByAppFlyer(ScreenRegistry.getInstance().getScreenKey(BrandedLookbookScreen::class.java), getStoryId(), storyCacheKey, storyCacheVersion)
            return true
        }
        return super.onOptionsItemSelected(menuItem)
    }

    override fun onPause() {
        super.onPause()
        // Marks the story read on pause. The isStoryRead check means it is only marked while it is
        // still unread.
        if (!storiesDataSource.isStoryRead(storyCacheKey)) {
            storiesDataSource.markStoryRead(storyCacheKey)
        }
    }

    /**
     * pageKey is ignored, so every page request asks for the tiles of the same story cache key.
     */
    override fun createRequest(pageKey: String?): IAPIObject? =
        GetBrandedStoryTilesRequest().apply {
            storyCacheKey = this@BrandedLookbookScreen.storyCacheKey
        }

    fun onPageChanged(
        view: SKRecyclerView?,
        child: View?,
        itemIndex: Int,
    ) {
        // A swipe is logged only when the index changes after a page has already been seen. For
        // example, -1 to 0 logs nothing, 0 to 1 logs Lookbook Swiped, and 1 to 1 logs nothing.
        if (currentIndex != itemIndex && currentIndex != -1) {
            AnalyticsTracker.logTapEvent("Lookbook Swiped", brandedLookbookProperties())
        }
        currentIndex = itemIndex

        // getTileAt may return null, which clears selectedStoryCardId.
        val feedTile = adapter.getTileAt(itemIndex)
        selectedStoryCardId = feedTile?.storyCardId

        // With the cover and end tiles added, the last index is the end tile. For 8 loaded tiles,
        // itemCount is 10 and the finish event fires on index 9, once, and only if the start event
        // was logged.
        val isLastItem = itemIndex == adapter.itemCount - 1
        if (isLastItem && startedTracked && !finishedTracked) {
            val finishedEvent =
                EventData().apply {
                    action = 33
                }
            getEventLogger().logEvent(finishedEvent)
            finishedTracked = true
            AnalyticsTracker.logTapEvent("Lookbook Finished", brandedLookbookProperties())
        }
    }

    fun onItemClick(
        view: SKRecyclerView?,
        child: View?,
        itemIndex: Int,
    ) {}

    override fun onRecyclerViewScrolled(
        view: SKRecyclerView?,
        dx: Int,
        dy: Int,
    ) {}

    override fun onRecyclerScrollStateChanged(
        view: SKRecyclerView?,
        newState: Int,
    ) {}

    /**
     * On success the data is cast to GetBrandedStoryTilesResponse, and its tiles reach
     * onTilesLoaded before the SUCCESS status is returned to the adapter.
     */
    override fun handleResponse(
        request: IAPIObject?,
        response: ApiResponse2?,
    ): FeedRecyclerViewAdapter.PageResponse {
        val pageResponse = FeedRecyclerViewAdapter.PageResponse()
        // A null, failed or data-less response only marks the page FAIL and leaves the tiles
        // untouched.
        if (response != null && response.success && response.data != null) {
            pageResponse.status = FeedRecyclerViewAdapter.PageStatus.SUCCESS
            onTilesLoaded(
                (response?.data as GetBrandedStoryTilesResponse).tiles,
            )
        } else {
            pageResponse.status = FeedRecyclerViewAdapter.PageStatus.FAIL
        }
        return pageResponse
    }

    override fun onRecyclerViewBound(view: SKRecyclerView?) {}

    override fun onViewRecycled(viewHolder: RecyclerView.ViewHolder) {}

    override fun onNotification(
        notificationName: String?,
        args: HashMap<String, Any>?,
    ) {
        // Handle notifications from Centralized Data source - storiesDataSource
        when (notificationName) {
            "storiesUpdatedEvent" -> {
                // Only updates whose key set contains this screen's cache key are handled; missing
                // args or keys are ignored.
                val keys = args?.get("updateStoriesKeys") as Set<String>?
                if (keys?.contains(storyCacheKey) == true) {
                    storyProxy = storiesDataSource.getOrCreateStoryProxy(storyCacheKey)
                    storyProxy?.run {
                        // An expired story shows the toast and navigates away without filling
                        // tiles or fetching a page.
                        if (isExpired()) {
                            showExpiredToast()
                            return
                        }
                        name?.run { setAppScreenTitle(this) }
                        updateShareImageUrl()

                        // Until the proxy has config and user data, the event changes only the
                        // title and share URL, and the observer stays registered so a later update
                        // can finish the load. Once the data is there, the observer is removed, so
                        // the tiles are filled and the page is fetched only once.
                        if (hasConfigAndUserData()) {
                            coverTile?.run {
                                mainImageUrl = getDisplayImageUrl()
                                chainImageUrl = getPartnerThumbnailUrl()
                                trackingUrl = getCoverCardTrackingUrl()
                                token = getToken()
                                viewabilityTrackingDetails = getCoverCardViewabilityTrackingDetails()
                            }
                            endTile?.run {
                                mainImageUrl = getImageUrl()
                                token = getToken()
                                trackingUrl = getEndCardTrackingUrl()
                                viewabilityTrackingDetails = getEndCardViewabilityTrackingDetails()
                            }
                            notificationCenter.removeObserverForEvent(this@BrandedLookbookScreen, "storiesUpdatedEvent")
                            adapter.fetchNextPage()
                        }
                    }
                }
            }
            "storesUpdateFailedEvent" -> {
                // A failed update hides the spinner. If the fragment still has a context, it shows
                // a one-button dialog whose button only dismisses it.
                screenLoadingSpinner.visibility = View.GONE
                if (!NullUtils.isContextNull(context)) {
                    val positiveButtonTitle = getString(R.string.common_alert_ok)
                    dialogsManager.createDialog(
                        false,
                        getString(R.string.common_alert_sorry),
                        getString(R.string.common_alert_generic),
                        positiveButtonTitle,
                        { dialog ->
                            SKDialogFragment.dismissDialog(dialog)
                        },
                        null,
                    )
                }
            }

            "emptyStoriesData" -> (requireActivity() as MultiScreenActivity).onBackPressed()

            "storiesSavedStateUpdated" -> updateSaveButton()

            else -> {
            }
        }
    }

    /**
     * The first show subscribes to storyCardUpdated and asks the story manager to fetch all
     * partitions for this key and version; later shows only refresh autoplay on the carousel.
     * Every show logs the screen origin and the screen view.
     */
    override fun onScreenDidShow() {
        // Request the story info only once
        if (!entityRequested) {
            notificationCenter.addObserver(this, "storyCardUpdated", false)
            val token = EntityToken()
            token.cacheKey = storyCacheKey
            token.cacheVersion = storyCacheVersion
            storiesDataSource.fetchAllPartitionsForToken(token)
            entityRequested = true
        } else {
            videoRecyclerViewModule.updateAutoplay(recyclerView)
        }

        // Log lookbook screen origin, depends on whether user entered from the Browse screen
        val lookbookScreenEvent = EventData(162, 3)
        // The param is compared to the literal string "true", so any other value, including null,
        // takes the else branch.
        if (browseParam == "true") {
            lookbookScreenEvent.originElement = 162
        } else {
            lookbookScreenEvent.originElement = 80
        }
        getEventLogger().logRecord(lookbookScreenEvent)
        AnalyticsTracker.logScreenView("Lookbook")
    }

    fun getSelectedStoryCardId(): String? {
        return selectedStoryCardId
    }

    override fun onScreenWillHide() {
        super.onScreenWillHide()
        // Pauses playback through the shared video controller as the screen hides.
        videoController.pauseForAd()
    }

    fun getStoryId(): String? {
        // Read from the screen params on every call, and null when no params or no story_id entry
        // exist.
        return getParams()?.run { this["story_id"] }
    }

    fun getCurrentIndex(): Int {
        return currentIndex
    }

    /**
     * Returns early, dropping the loaded tiles, unless the proxy has config and user data. It
     * rebuilds the whole list, so a second call replaces the tiles rather than appending to them.
     */
    private fun onTilesLoaded(tiles: List<TileInfoV2>) {
        storyProxy?.run {
            if (!hasConfigAndUserData()) {
                return
            }
            // Add the cover card as the first tile and the end card as the last tile
            this@BrandedLookbookScreen.tiles =
                mutableListOf<TileInfoV2>().apply {
                    coverTile?.let {
                        add(it)
                    }
                    addAll(tiles)
                    endTile?.let {
                        add(it)
                    }
                }
            // The save listener is attached only here, once the proxy is confirmed ready, because
            // it needs the proxy, the story manager and the event logger.
            saveButton.isEnabled = true
            updateSaveButton()
            saveButton.setOnClickListener(
                BrandedLookbookEndTileConfigurator.BrandedLookbookClickListener(storiesDataSource, storyProxy, getEventLogger(), this@BrandedLookbookScreen),
            )
            // Logged once per view, and always before any finish event.
            if (!startedTracked) {
                val startEvent =
                    EventData().apply {
                        action = 32
                    }
                getEventLogger().logEvent(startEvent)
                startedTracked = true
            }

            this@BrandedLookbookScreen.tiles?.run {
                // The list holds at least the cover and end tiles created in createScreen, so this
                // passes even when the response had no tiles.
                if (isNotEmpty()) {
                    adapter.updateTiles(this)
                    screenLoadingSpinner.visibility = View.GONE
                    // Runs after the list is built, so the first tile, the cover, supplies the
                    // share image URL.
                    updateShareImageUrl()

                    showShareTooltip()
                }
            }
        }
    }

    /**
     * Builds a long custom toast from ErrorToastBinding and shows it with the application context.
     * It then navigates to BrowseScreen in HomeActivity, and skips navigation when baseActivity is
     * null.
     */
    private fun showExpiredToast() {
        // Create custom toast with error text
        val binding: ErrorToastBinding = ErrorToastBinding.inflate(layoutInflater)
        binding.message.setText(R.string.lookbook_expired_error_toast_message)

        // Shows message
        val toast =
            Toast(SKApp.instance.applicationContext).apply {
                duration = Toast.LENGTH_LONG
                view = binding.customToastContainer
            }
        toast.show()
        baseActivity?.navigateTo(
            ScreenLink(
                HomeActivity::class.java,
                BrowseScreen::class.java,
                null,
            ),
        )
    }

    private fun showShareTooltip() {
        // Check if feature flag is on first
        if (!FeatureFlagHelper.isShareLookbookEnabled()) return

        // Returns early if the share menu item view has not been set yet
        if (!::shareMenuItemView.isInitialized) return

        if (shareTooltip != null) return
        // Check if we have shown this tooltip before, if we do, don't show it again
        if (appPreferences.isLookbookScreenShareTooltipShown()) return

        // Also verify the story proxy and tiles exist
        if (storyProxy?.hasConfigAndUserData() != true || tiles.isNullOrEmpty()) return

        // Initialize the ShareTooltip only once
        (object : ShareTooltip(container, shareMenuItemView) {
            override fun onDismissed(shareTooltip: ShareTooltip) {}
        }).apply {
            shareTooltip = this
            // The offset and the margins below are raw values of 16; this code applies no density
            // conversion to them.
            anchorOffset = 16
            // ShareTooltip always draws its arrow, above or below.
            setArrowGravity(Gravity.END)
            setTooltipText(getString(R.string.lookbook_screen_share_tooltip))
            // Touches on the share item, the container or the carousel are registered as touchable
            // views for the tooltip.
            addTouchableView(shareMenuItemView)
            addTouchableView(container)
            addTouchableView(recyclerView)
            setMargins(16, 0, 16, 0)
            show()
        }

        // Stored right after show(), so the preference check above prevents the tooltip from being
        // built again.
        appPreferences.setLookbookScreenShareTooltipShown()
    }

    private fun updateSaveButton() {
        val proxy = storyProxy ?: return
        // The shown state comes from the story manager for the proxy's cache key, with
        // proxy.isSaved passed in as well. storiesSavedStateUpdated reruns this method so the
        // button stays in sync.
        if (storiesDataSource.getSaveState(proxy.getToken().cacheKey, proxy.isSaved)) {
            saveButton.setButtonIcon(R.drawable.heart_icon_white_filled)
            saveButton.setButtonText(R.string.deal_details_save_button_saved_state_text)
            AnalyticsTracker.logTapEvent("Lookbook Favorited", brandedLookbookProperties())
        } else {
            saveButton.setButtonIcon(R.drawable.heart_icon_white_outline)
            saveButton.setButtonText(R.string.deal_details_save_button_unsaved_state_text)
        }
    }

    /**
     * Only a Success result sets shareImageFile; any other result leaves it unchanged, so sharing
     * goes ahead with whatever file is present. The observer is tied to the view lifecycle.
     */
    private fun prepareShareImage() {
        if (!FeatureFlagHelper.isShareLookbookEnabled()) return
        shareImageUrl?.run {
            if (StringUtils.isNullOrEmpty(this)) {
                return
            }
            viewModel.getShareImage(imageLink = this).observe(viewLifecycleOwner) { result ->
                when (result) {
                    is Result2.Success -> {
                        shareImageFile = result.value
                    }
                    else -> {
                        // Ignore
                    }
                }
            }
        }
    }

    /**
     * The link is appended directly after the formatted message, with no separator added here.
     */
    private fun shareStory(shareLink: String) {
        val shareText =
            getString(
                R.string.share_message_for_lookbook_screen,
                storyProxy?.name,
            )
        val shareSubject = getString(R.string.share_subject_for_lookbook_screen)
        val sharingContentWithUrls = shareText + shareLink

        context?.run {
            val possibleSharingIntents =
                createShareIntents(
                    this,
                    sharingContentWithUrls,
                    shareSubject,
                    shareImageFile,
                    excludeList = viewModel.excludedSharingApps,
                    textOnlySharingAppList = viewModel.textOnlySharingApps,
                )

            // createShareIntents is used here only to check that some app can take the share. When
            // the list is empty, nothing is launched or logged.
            if (possibleSharingIntents.isNotEmpty()) {
                // shareToApps builds the same intents and titles the chooser choose_app_to_share.
                this@BrandedLookbookScreen.shareToApps(
                    sharingContentWithUrls,
                    shareSubject,
                    shareImageFile,
                    viewModel.textOnlySharingApps,
                    viewModel.excludedSharingApps,
                    storyProxy?.name,
                )
                // Share analytics are logged when the chooser is requested, not when an app is
                // picked.
                val shareLookBookEvent = EventData(162, 30)
                getEventLogger().logRecord(shareLookBookEvent)
                AnalyticsTracker.logTapEvent("Lookbook Shared", brandedLookbookProperties())
            }
        }
    }

    private fun updateShareImageUrl() {
        // Runs at most once to completion: after shareImageUrl is set it never changes, while an
        // empty first-tile image leaves it null so a later call can try again.
        if (shareImageUrl == null && !tiles.isNullOrEmpty()) {
            if (!StringUtils.isNullOrEmpty(tiles!![0].mainImageUrl)) {
                shareImageUrl = tiles!![0].mainImageUrl
                prepareShareImage()
            }
        }
    }
}
