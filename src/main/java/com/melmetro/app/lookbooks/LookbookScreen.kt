/*
 * Shows one lookbook story as a two-column staggered grid of tiles loaded page by page, with a
 * header tile and an optional description tile in front and a share button behind a feature flag.
 * The host must call init before the view is created, because onCreateView reads the story token.
 * onScreenDidShow then starts two fetches: the story configuration through StoryManager and the
 * first tile page through FeedRecyclerViewAdapter, which calls back into createRequest and
 * handleResponse. Tiles and configuration can arrive in either order, so the first page waits in
 * storyTiles until the story proxy has its data and is appended by whichever callback finishes
 * second. Sharing gets a short link and a share image from LookbookViewModel and opens a system
 * chooser.
 */
package com.melmetro.app.lookbooks

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.Toast
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.fragment.app.viewModels
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import analytics.EventData
import com.melmetro.app.R
import com.melmetro.app.activities.ScreenLink
import com.melmetro.app.activities.home.HomeActivity
import com.melmetro.app.application.AppConfig
import com.melmetro.app.application.AppPreferences
import com.melmetro.app.application.SKApp
import com.melmetro.app.application.ScreenGlobals
import com.melmetro.app.browse.BrowseScreen
import com.melmetro.app.feed.FeedRecyclerViewAdapter
import com.melmetro.app.fetchers.api.IAPIObject
import com.melmetro.app.fetchers.api.skapi.EntityToken
import com.melmetro.app.fetchers.api.skapi.GetStoryTilesRequest
import com.melmetro.app.fetchers.api.skapi.GetStoryTilesResponse
import com.melmetro.app.fetchers.api.skapi.TileInfoV2
import com.melmetro.app.tileViewHolderConfigurators.SponsorBannerConfigurator
import com.melmetro.app.tileViewHolderConfigurators.InstantBonusTileConfigurator2
import com.melmetro.app.tileViewHolderConfigurators.LookbookTileConfigurator
import com.melmetro.app.tileViewHolderConfigurators.LookbookOnlineOfferTileViewHolderConfigurator
import com.melmetro.app.tileViewHolderConfigurators.ProductTileConfigurator
import com.melmetro.app.util.FeatureFlagHelper
import com.melmetro.app.util.INotificationObserver
import com.melmetro.app.util.NotificationCenter
import com.melmetro.app.util.NullUtils
import com.melmetro.app.util.StringUtils
import com.melmetro.app.util.createShareIntents
import com.melmetro.app.util.dpToPx
import com.melmetro.app.util.analytics.extensions.lookbookScreenProperties
import com.melmetro.app.view.recyclerView.SKRecyclerView
import dagger.hilt.android.AndroidEntryPoint
import app.databinding.ErrorToastBinding
import app.databinding.LookbookScreenBinding
import network.ApiResponse2
import app.screen.registry.ScreenRegistry
import app.result2.Result2
import app.stories.StoryManager
import app.stories.StoryProxy
import app.dialog.ShareTooltip
import app.analytics.AnalyticsTracker
import java.io.File

/**
 * The fragment is both the page source for its feed adapter and an observer of NotificationCenter
 * events, so the fields below are state shared between those callbacks.
 */
@AndroidEntryPoint
class LookbookScreen : LookbookScreenHiltBase(), FeedRecyclerViewAdapter.PageSource, INotificationObserver {
    companion object {
        /**
         * Number of columns in the staggered grid.
         */
        const val SPAN_COUNT = 2
        /**
         * Tile height given to the type-12 configurator when the story type is 7 or 8.
         */
        const val LARGE_TILE_SIZE = 328
    }
    lateinit var notificationCenter: NotificationCenter
    lateinit var appPreferences: AppPreferences
    /**
     * Filled from the screen params in init and read in onCreateView, so init must run first or
     * this lateinit access throws.
     */
    private lateinit var storyToken: EntityToken
    lateinit var container: ConstraintLayout
    lateinit var recyclerView: SKRecyclerView
    lateinit var adapter: FeedRecyclerViewAdapter
    lateinit var screenLoadingSpinner: ProgressBar
    lateinit var shareLookbookBtn: View

    /**
     * Makes onScreenDidShow register observers and start the fetches only once per instance.
     */
    private var initialized = false
    /**
     * Set after a failed stories update so the next createRequest also refetches the story
     * partitions.
     */
    private var needsRefresh = false
    /**
     * True when the first page came back null or empty; the storiesUpdatedEvent handler then shows
     * the no-content tile instead of story tiles.
     */
    private var feedEmpty = false
    private var headerTile: TileInfoV2? = null
    private var onlineOfferTile: TileInfoV2? = null
    private var shareTooltip: ShareTooltip? = null
    /**
     * First-page tiles waiting for the story configuration; set back to null once appended so they
     * are never added twice.
     */
    private var storyTiles: MutableList<TileInfoV2>? = null
    /**
     * While true, the first page is appended directly by showStoryTiles with the header tiles in
     * front instead of being returned to the adapter.
     */
    private var includeHeaderTiles = false
    private var shareUri: Uri? = null
    /**
     * Set once, from the first non-empty display image URL, and used to fetch the share image.
     */
    private var mainImageUrl: String? = null
    private var shareImageFile: File? = null

    private var browseSource: String? = null

    /**
     * Limits the Lookbook Finished event to one per instance; nothing resets it.
     */
    private var scrollFinished = false

    /**
     * Assigned only in onNotification, so it stays null until a storiesUpdatedEvent has been
     * handled.
     */
    private var storyProxy: StoryProxy? = null
    val lookbookName: String?
        get() = storyProxy?.name
    lateinit var storiesDataSource: StoryManager

    private val viewModel: LookbookViewModel by viewModels()
    lateinit var screenBinding: LookbookScreenBinding

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        screenBinding = LookbookScreenBinding.inflate(inflater, container, false)
        screenLoadingSpinner = screenBinding.screenLoadingSpinner
        val view = screenBinding.root
        this.container = screenBinding.containerView
        //recyclerview setup
        recyclerView = view.findViewById(R.id.recycler_view)
        val layoutManager = StaggeredGridLayoutManager(SPAN_COUNT, StaggeredGridLayoutManager.VERTICAL)
        recyclerView.layoutManager = layoutManager

        //adapter setup
        adapter = FeedRecyclerViewAdapter(
            screenGlobals, this, this, recyclerView, HashSet(
                listOf(
                    18,
                    0,
                    27,
                    71,
                    12,
                    30,
                    31,
                    1005,
                    -1,
                    -2,
                    -55,
                    -22,
                )
            ),
            null
        )
        // The adapter is built with this fragment as its page source and with a set of tile type
        // codes; every code later passed to getViewHolderConfigurator or put on a built tile is in
        // that set.
        recyclerView.adapter = adapter

        // The first page will carry the header tiles; handleResponse checks this flag.
        includeHeaderTiles = true

        //sets the story id
        val sponsorBannerConfigurator = adapter.getViewHolderConfigurator(30) as SponsorBannerConfigurator
        // These casts assume the adapter holds these configurator classes for types 30, 27 and 71;
        // a different class here would throw ClassCastException.
        sponsorBannerConfigurator.setStoryId(storyToken.entityId)

        // pass storyId to the product tile configurator
        val productConfigurator = adapter.getViewHolderConfigurator(27) as ProductTileConfigurator
        productConfigurator.storyId = storyToken.entityId

        val onlineOfferTileViewHolderConfigurator = adapter.getViewHolderConfigurator(71) as LookbookOnlineOfferTileViewHolderConfigurator
        onlineOfferTileViewHolderConfigurator.storyId = storyToken.entityId

        //share button logic
        shareLookbookBtn = view.findViewById(R.id.share_lookbook_button)

        viewModel.setEventLogger(getEventLogger())
        if (FeatureFlagHelper.isShareLookbookEnabled()) {
            shareLookbookBtn.visibility = View.VISIBLE
            shareLookbookBtn.setOnClickListener {
                createShortLinkAndShareLookbook()
            }
            // Keeps the share button below the status bar; the listener runs again whenever new
            // insets are dispatched.
            ViewCompat.setOnApplyWindowInsetsListener(shareLookbookBtn) { v: View, insets: WindowInsetsCompat ->
                applyTopInset(v, insets)
            }
        } else {
            shareLookbookBtn.visibility = View.GONE
        }



        addScrollListener()

        return screenBinding.root
    }

    /**
     * Called by the adapter for each page with the previous page key, which is null for the first
     * page. For example, pc = null builds a first-page request for the story's cache key with
     * homeScreenFeedTilesPageSize tiles. If the last stories update failed, this also retries the
     * partitions fetch.
     */
    override fun createRequest(pc: String?): IAPIObject? {
        if (needsRefresh) {
            storiesDataSource.fetchAllPartitionsForToken(storyToken)
        }
        val request = GetStoryTilesRequest()
        request.storyCacheKey = storyToken.cacheKey
        val pageSize = AppConfig.getInstance().homeScreenFeedTilesPageSize
        request.pageSize = pageSize
        request.previousPageKey = pc
        return request
    }

    fun isPullToRefreshEnabled(): Boolean {
        return false
    }

    /**
     * Handles the observers registered in onScreenDidShow, plus the online offer click event.
     */
    override fun onNotification(type: String?, info: HashMap<String, Any>?) {
        when (type) {
            "storiesUpdatedEvent" -> {
                info ?: return

                //get the story proxy
                storyProxy = storiesDataSource.getOrCreateStoryProxy(storyToken.cacheKey)
                val story = storyProxy

                //if I have the configuration data for this story, proceed with bindingTiles
                if (story != null && story.hasConfigAndUserData()) {
                    // An expired story shows the error toast and leaves the screen without binding
                    // tiles.
                    if(story.isExpired){
                        showExpiredError()
                        return
                    }
                    bindTiles()
                    initMainImageUrl()

                    // remove observer when have necessary information
                    notificationCenter.removeObserverForEvent(this, "storiesUpdatedEvent")
                    needsRefresh = false

                    // If tiles have not arrived yet, showStoryTiles finds storyTiles null and
                    // returns, and handleResponse shows them later. If an empty first page came
                    // first, this is where the header tiles join the no-content tile.
                    if (!feedEmpty) {
                        showStoryTiles()
                    } else {
                        showNoContentTile()
                    }
                }
            }
            "storesUpdateFailedEvent" -> {
                // Failure: the feed is reduced to a footer tile and needsRefresh makes the next
                // page request retry the partitions fetch.
                screenLoadingSpinner.visibility = View.GONE
                resetFeed()
                needsRefresh = true
            }
            "eventOnlineOfferClickSucceeded" -> {
                // Restarts the feed from the first page with the header tiles, so handleResponse
                // appends them in front again.
                includeHeaderTiles = true
                adapter.clear()
                adapter.fetchNextPage()
            }
        }
    }

    /**
     * Only stores dependencies and builds the token from the params; with null params the token
     * fields stay unset and nothing is fetched here.
     */
    override fun init(screenGlobals: ScreenGlobals, params: Map<String, String>?) {
        storiesDataSource = screenGlobals.storyManager
        notificationCenter = screenGlobals.notificationCenter
        appPreferences = screenGlobals.appPrefs
        storyToken = EntityToken()
        if (params != null) {
            storyToken.cacheKey = params["story_cache_key"]
            storyToken.cacheVersion = params["story_cache_version"]
            storyToken.entityId = params["story_id"]
            browseSource = params["browse"]
        }
    }

    override fun onDestroy() {
        // Both unregistrations come before super.onDestroy so that no notification or adapter
        // callback reaches the destroyed fragment.
        adapter.unregisterObservers()
        notificationCenter.removeObserver(this)
        super.onDestroy()
    }

    override fun onPause() {
        super.onPause()

        // mark story as seen
        if (!storiesDataSource.isStoryRead(storyToken.cacheKey)) {
            storiesDataSource.markStoryRead(storyToken.cacheKey)
        }
    }

    private fun addScrollListener() {
        recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)

                // canScrollVertically(1) is false at the bottom of the list, and idle means the
                // scroll has settled, so the event fires once the user stops at the end.
                if (!recyclerView.canScrollVertically(1) && (newState == RecyclerView.SCROLL_STATE_IDLE) && !scrollFinished ) {
                    scrollFinished = true
                    AnalyticsTracker.logTapEvent("Lookbook Finished",
                        this@LookbookScreen.lookbookScreenProperties())
                }
            }
        })
    }

    /**
     * Sets the top margin to the system inset plus 8dp. For example, a 24px inset and 16px from
     * dpToPx(8) give a 40px margin. Views without margin params are left unchanged, and the insets
     * are returned unconsumed.
     */
    private fun applyTopInset(v: View, insets: WindowInsetsCompat): WindowInsetsCompat {
            val r = insets.systemWindowInsetTop
            if(v.layoutParams is ViewGroup.MarginLayoutParams) {
                val params = v.layoutParams as ViewGroup.MarginLayoutParams
                params.topMargin = r + dpToPx(8)
                v.layoutParams = params
            }
            return insets
        }

    /**
     * Replaces the whole feed with the header tiles and a type-1005 message tile. The header tiles
     * are added only once the story has its config data, and includeHeaderTiles is then cleared so
     * that they are not prepended again.
     */
    private fun showNoContentTile() {
        if (adapter.hasTileType(-2)) {
            return
        }
        screenLoadingSpinner.visibility = View.GONE
        val noContentTile = TileInfoV2()
        noContentTile.type = 1005
        noContentTile.title = resources.getString(R.string.store_feed_screen_no_content_message)
        val tiles: ArrayList<TileInfoV2> = ArrayList()

        //add headerTiles only if storyProxy has configuration data
        val story = storyProxy
        if (story != null && story.hasConfigAndUserData()) {
            if (headerTile != null) {
                tiles.add(headerTile!!)
            }
            if (onlineOfferTile != null) {
                tiles.add(onlineOfferTile!!)
            }
            includeHeaderTiles = false
        }
        tiles.add(noContentTile)
        adapter.clear()
        adapter.appendTiles(tiles)
    }

    /**
     * When the no-content tile is already shown, the feed is left alone. Otherwise it is emptied
     * down to a footer tile.
     */
    private fun resetFeed() {
        if (adapter.hasTileType(1005)) {
            return
        }
        adapter.clear()
        adapter.addFooterTile()
    }

    /**
     * Runs from both handleResponse and the storiesUpdatedEvent handler. It appends only when the
     * story has config data and tiles are waiting, so whichever callback comes second does the
     * work.
     */
    private fun showStoryTiles() {
        //if I have the configuration data for this story, proceed with showing the story tiles
        val story = storyProxy
        if (story != null && story.hasConfigAndUserData()) {
            if (storyTiles == null) {
                return
            }
            if (storyTiles!!.isEmpty()) {
                return
            }
            screenLoadingSpinner.visibility = View.GONE
            // Copied so that storyTiles can be set to null below without touching the list handed
            // to the adapter.
            val tiles: ArrayList<TileInfoV2> = ArrayList(storyTiles!!)
            if (includeHeaderTiles) {
                if (headerTile != null) {
                    // The header tile goes at index 0 and the description tile at index 1, ahead
                    // of the story tiles.
                    tiles.add(0, headerTile!!)
                }
                if (onlineOfferTile != null) {
                    tiles.add(1, onlineOfferTile!!)
                }
                includeHeaderTiles = false
            }
            showShareTooltip()
            adapter.appendTiles(tiles)
            storyTiles = null
        }
    }

    /**
     * Loads the share image in the background. A failed result leaves shareImageFile null, and
     * shareLink then passes null to createShareIntents.
     */
    private fun prepareShareImage() {
        if(!FeatureFlagHelper.isShareLookbookEnabled()){
            return
        }
        if(mainImageUrl.isNullOrEmpty()){
            return
        }

        // Observed with the view's lifecycle, so the result is dropped if the view is destroyed
        // first.
        mainImageUrl?.let { imageUrl ->
            viewModel.getShareImage(imageUrl).observe(viewLifecycleOwner) { result ->
                if (result is Result2.Success) {
                    shareImageFile = result.value
                }
            }
        }
    }

    private fun initMainImageUrl() {
        val story = storyProxy
        // The mainImageUrl == null check lets the image URL be taken, and the share image be
        // requested, only once, although this runs from both handleResponse and onNotification.
        if (story != null && mainImageUrl == null && !StringUtils.isNullOrEmpty(story.displayImageUrl)) {
            mainImageUrl = story.displayImageUrl
            prepareShareImage()
        }
    }

    //creates the tile info
    private fun createHeaderTile() {
        val headerTile = TileInfoV2()
        headerTile.token = storyToken
        headerTile.dataPos = 0
        val story = storyProxy
        if (story != null) {
            headerTile.mainImageUrl = story.displayImageUrl
            headerTile.skLink = story.skLink
            headerTile.chainImageUrl = story.partnerThumbnailUrl
            headerTile.profileImageUrl = story.ownerThumbnailUrl
            // Size 2 when the story has a tile image URL, otherwise 1.
            headerTile.lookbookTileImageSize = if (story.tileImageUrl != null) 2 else 1
            headerTile.trackingUrl = story.coverCardTrackingUrl
            headerTile.isSaved = story.isSaved
            headerTile.chainId = story.partnerChainId
            headerTile.chainName = story.partnerChainName
        }
        // Without a base activity, the padding is 0.
        headerTile.verticalPadding = if (baseActivity != null) baseActivity?.contentTopPadding else 0
        headerTile.type = -22
        this.headerTile = headerTile
    }

    /**
     * Without a story description, any earlier description tile is cleared, so the description
     * tile appears only when the story has text.
     */
    private fun createOnlineOfferTile() {
        if (storyProxy?.storyDescription == null) {
            onlineOfferTile = null
            return
        }
        val onlineOfferTile = TileInfoV2()
        onlineOfferTile.token = storyToken
        onlineOfferTile.type = -55
        onlineOfferTile.descriptionText = storyProxy?.storyDescription
        this.onlineOfferTile = onlineOfferTile
    }

    //binds the tile data
    private fun bindTiles() {
        //binds info to the headerTile and onlineOfferTile
        createHeaderTile()
        // Both header tiles are rebuilt from the current proxy each time bindTiles runs.
        createOnlineOfferTile()
        (adapter.getViewHolderConfigurator(-22) as LookbookTileConfigurator)
            .setStoryType(
                storyProxy?.storyType)

        //passes the story to the instant bonus configurator
        val instantBonusContentTileInfoV2ViewHolderConfigurator = adapter.getViewHolderConfigurator(
            12) as InstantBonusTileConfigurator2
        instantBonusContentTileInfoV2ViewHolderConfigurator.setStoryProxy(storyProxy)
        // Story types 8 and 7 get the fixed LARGE_TILE_SIZE height; the others pass null to
        // setTileHeight.
        if (storyProxy?.storyType == 8 || storyProxy?.storyType == 7) {
            instantBonusContentTileInfoV2ViewHolderConfigurator.setTileHeight(LARGE_TILE_SIZE)
        } else {
            instantBonusContentTileInfoV2ViewHolderConfigurator.setTileHeight(null)
        }
        // Rebinds type-12 tiles already in the list so that they pick up the new proxy and height.
        adapter.notifyTilesOfType(12)
    }

    /**
     * The share text is the formatted lookbook message followed directly by the short link.
     */
    private fun shareLink(urlLink: String) {
        val defaultShareText = getString(R.string.share_message_for_lookbook_screen, storyProxy?.name)
        val shareSubJect = getString(R.string.share_subject_for_lookbook_screen)
        val shareText = defaultShareText + urlLink
        // The context check comes after getString, so only the intent building and chooser below
        // are skipped.
        if (NullUtils.isContextNull(context)) {
            return
        }

        val lookbookShareIntents =
            createShareIntents(
            requireContext(),
            shareText,
            shareSubJect,
            shareImageFile,
            viewModel.textOnlySharingApps,
            viewModel.excludedSharingApps
        )

        if(lookbookShareIntents.isNotEmpty()){
            // The first share intent becomes the chooser's target, and the remaining ones are
            // passed as extra initial intents. For example, three intents give one target and two
            // extras.
            val chooserIntent =
                Intent.createChooser(
                    lookbookShareIntents.removeAt(0),
                    requireContext().getString(R.string.choose_app_to_share)
                )
            val story = storyProxy
            if (story != null) {
                chooserIntent.putExtra(Intent.EXTRA_TITLE, story.name)
            }
            chooserIntent.putExtra(
                Intent.EXTRA_INITIAL_INTENTS,
                lookbookShareIntents.toTypedArray()
            )
            startActivity(chooserIntent)
            // The event record and the analytics event are logged only when a chooser was started.
            val eventData = EventData(41, 30)
            getEventLogger().logRecord(eventData)
            AnalyticsTracker.logTapEvent("Lookbook Shared",
                lookbookScreenProperties()
            )
        }
    }

    /**
     * Shows an error toast, finishes the current activity and navigates to BrowseScreen inside
     * HomeActivity.
     */
    private fun showExpiredError() {
        val layoutInflater: LayoutInflater = this.layoutInflater
        val errorToastBinding = ErrorToastBinding.inflate(layoutInflater)
        val message = errorToastBinding.message
        message.setText(R.string.lookbook_expired_error_toast_message)

        // The toast is built on the application context rather than the activity, which is
        // finished right after.
        val customToast = Toast(SKApp.getInstance().applicationContext)
        customToast.duration = Toast.LENGTH_LONG
        customToast.view = errorToastBinding.customToastContainer
        customToast.show()

        baseActivity?.finish()

        val screenLink = ScreenLink(
            HomeActivity::class.java,
            BrowseScreen::class.java, null
        )
        baseActivity?.navigateTo(screenLink)
    }

    private fun showShareTooltip() {
        if (!FeatureFlagHelper.isShareLookbookEnabled()) {
            return
        }
        // The preference is set before showing, so the tooltip appears at most once across
        // launches. The isShowing check prevents a second tooltip while one is visible.
        if (!appPreferences.isLookbookScreenShareTooltipShown) {
            if (shareTooltip != null && shareTooltip!!.isShowing) {
                return
            }
            appPreferences.setLookbookScreenShareTooltipShown()
            shareTooltip = object : ShareTooltip(container, shareLookbookBtn) {
                override fun onDismissed(shareTooltip: ShareTooltip) {}
            }
            shareTooltip?.anchorOffset = 16
            // Not cancelable: ShareTooltip.isDismissibleOnTouch() is false.
            shareTooltip?.setTooltipText(getString(R.string.lookbook_screen_share_tooltip))
            // Touches on the share button and the list pass through while the tooltip is shown.
            shareTooltip?.addTouchableView(shareLookbookBtn)
            shareTooltip?.addTouchableView(recyclerView)
            shareTooltip?.setMargins(16, 0, 16, 0)
            shareTooltip?.show()
        }
    }

    /**
     * Each tap starts a new short-link request and observes it with the fragment's lifecycle.
     */
    private fun createShortLinkAndShareLookbook() {
        viewModel.getShortLink(ScreenRegistry.getInstance().getScreenKey(LookbookScreen::class.java), storyToken.entityId, storyToken.cacheKey, storyToken.cacheVersion)
            .observe(this) { result ->
                if (result is Result2.Success) {
                    // Any visible tooltip is hidden before the chooser opens.
                    if (shareTooltip != null && shareTooltip!!.isShowing) {
                        shareTooltip!!.hide()
                    }
                    shareLink(result.value.toString())
                }
            }
    }

    /**
     * First call: binds tiles if the story already has config data; otherwise it registers for
     * story update events and requests the partitions. In both cases the first tile page is
     * requested.
     */
    override fun onScreenDidShow() {
        if (!initialized) {
            //if I have the configuration data for this story, proceed with bindingTiles
            val story = storyProxy
            if (story != null && story.hasConfigAndUserData()) {
                bindTiles()
            } else {
                // setup handler for when we get necessary information
                notificationCenter.addSyncObserver(
                    this, "storiesUpdatedEvent"
                )
                notificationCenter.addSyncObserver(
                    this, "storesUpdateFailedEvent"
                )
                screenGlobals.storyManager.fetchAllPartitionsForToken(storyToken)
            }
            adapter.fetchNextPage()
            initialized = true
        }
        val eventData = EventData(41, 3)
        // The origin element is 41 when the screen was opened with browse set to "true", and 80 in
        // every other case, including a missing param.
        if (browseSource == "true") {
            eventData.originElement = 41
        } else {
            eventData.originElement = 80
        }
        getEventLogger().logRecord(eventData)

        AnalyticsTracker.logScreenView("Lookbook")
    }

    /**
     * Turns a page of story tiles into the adapter's page response. On the first page, tiles are
     * appended through showStoryTiles and pageResponse.tiles stays unset. Later pages are returned
     * in pageResponse.tiles for the adapter to append.
     */
    override fun handleResponse(
        request: IAPIObject?,
        response: ApiResponse2?,
    ): FeedRecyclerViewAdapter.PageResponse {
        val pageResponse = FeedRecyclerViewAdapter.PageResponse()

        //if response is valid, save the page key and tiles and proceed with binding tiles
        if (response != null && response.success) {
            val apiObject = response.data
            if (apiObject != null) {
                val storyTilesResponse = apiObject as GetStoryTilesResponse

                // Stored before the checks so that showStoryTiles, or the notification handler
                // later, can use these tiles.
                storyTiles = storyTilesResponse.storyTiles

                initMainImageUrl()

                pageResponse.pageKey = storyTilesResponse.pageKey
                pageResponse.status = FeedRecyclerViewAdapter.PageStatus.SUCCESS
                val storyRequest = request as GetStoryTilesRequest?

                if (storyRequest?.previousPageKey == null) {
                    // Only the first page can mark the feed empty; an empty later page falls
                    // through with no tiles to add.
                    if (storyTiles == null) {
                        feedEmpty = true
                        showNoContentTile()
                        return pageResponse
                    }

                    if (storyTiles!!.isEmpty()) {
                        feedEmpty = true
                        showNoContentTile()
                        return pageResponse
                    }
                }

                //valid response and contains tiles for this story
                if (includeHeaderTiles) {
                    // A type -1 tile is added at the end only when there is a next page key and
                    // this page has tiles. For example, pageKey "p2" with 10 tiles gives 11 tiles
                    // after the header tiles.
                    if (storyTilesResponse.pageKey != null && storyTilesResponse.pageKey.isNotEmpty() && storyTilesResponse.storyTiles != null && storyTilesResponse.storyTiles.isNotEmpty()) {
                        val loadingSentinelTile = TileInfoV2()
                        loadingSentinelTile.type = -1
                        storyTiles?.add(loadingSentinelTile)
                    }
                    feedEmpty = false
                    showStoryTiles()
                } else {
                    pageResponse.tiles = storyTilesResponse.storyTiles
                }

                return pageResponse
            }
        }

        //response wasn't valid
        pageResponse.status = FeedRecyclerViewAdapter.PageStatus.FAIL_RELOAD
        // Null, unsuccessful or data-less responses report FAIL_RELOAD and stop the loading
        // spinner.
        screenLoadingSpinner.visibility = View.GONE
        return pageResponse
    }
}
