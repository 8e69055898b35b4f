/*
 * Shows one of two offer lists, chosen by the "filter_type" parameter: nearby in-store offers (0)
 * or online offers (1). init must run before createScreen, because createScreen reads the filter
 * type and the notification center that init stores. setupRecycler builds the adapter, which pulls
 * pages through createRequest and turns results into tiles through handleResponse. For the nearby
 * list, reloadTiles asks for a location first, and the listener's callback reloads once
 * coordinates arrive. handleNearbyResponse inserts group header tiles and records their positions,
 * which onRecyclerViewScrolled reads to drive a sticky header.
 */
package app.location2

import android.Manifest
import android.location.Location
import android.os.Bundle
import android.util.SparseArray
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ProgressBar
import androidx.recyclerview.widget.RecyclerView
import analytics.EventData
import com.melmetro.app.R
import com.melmetro.app.application.ScreenGlobals
import com.melmetro.app.application.dialog.DialogsManager
import app.device.PermissionsRequestController
import app.dialog.WidgetDataManager
import com.melmetro.app.feed.FeedAdapter
import com.melmetro.app.feed.FeedAdapter.DecorationRule
import com.melmetro.app.feed.FeedRecyclerViewAdapter
import com.melmetro.app.feed.FeedRecyclerViewAdapter.PageResponse
import com.melmetro.app.feed.FeedRecyclerViewAdapter.PageSource
import com.melmetro.app.feed.FeedRecyclerViewAdapter.PageStatus
import app.feed.decoration.AutoplayTarget
import app.feed.decoration.SpacingItemDecoration.DividerRule
import app.feed.decoration.TileViewHolder
import com.melmetro.app.fetchers.api.IAPIObject
import com.melmetro.app.fetchers.api.skapi.GetNearbyCPGFeedRequest
import com.melmetro.app.fetchers.api.skapi.GetNearbyCPGFeedResponse
import com.melmetro.app.fetchers.api.skapi.GetOnlineOffersRequest
import com.melmetro.app.fetchers.api.skapi.GetOnlineOffersResponse
import com.melmetro.app.fetchers.api.skapi.TileInfoV2
import com.melmetro.app.screens.AppScreen
import app.sdk.SdkHolder
import com.melmetro.app.tileViewHolderConfigurators.GroupHeaderTileViewHolderConfigurator
import com.melmetro.app.tileViewHolderConfigurators.NoContentViewHolderConfigurator
import com.melmetro.app.tileViewHolderConfigurators.TileViewHolderConfigurator
import com.melmetro.app.util.FrameConfigurator
import com.melmetro.app.util.INotificationObserver
import com.melmetro.app.util.NotificationCenter
import com.melmetro.app.util.TileUtils
import com.melmetro.app.view.recyclerView.SKRecyclerView
import com.melmetro.app.view.recyclerView.SmoothScrollingLinearLayoutManager
import network.ApiResponse2
import com.melmetro.sdk.presence.LocationUpdateListener

// Lists today's nearby in-store offers (filter type 0) or online offers (filter type 1).
class FilteredOffersScreen :
    AppScreen(),
    INotificationObserver,
    PageSource,
    DecorationRule,
    AutoplayTarget,
    NoContentViewHolderConfigurator.ReloadCallback {
    /**
     * Height of the sticky header in dips. setupRecycler converts it to pixels in
     * mStickyHeaderHeight, the distance at which the next header starts pushing the sticky one up.
     */
    private val mStickyHeaderDips = 53

    // ui elements
    private var mRecyclerView: SKRecyclerView? = null
    /**
     * Built in setupRecycler with this screen as its page source, so the adapter calls
     * createRequest and handleResponse.
     */
    private var mAdapter: FeedRecyclerViewAdapter? = null

    /**
     * 0 selects nearby offers and 1 selects online offers. createRequest returns null for any
     * other value, so nothing loads. Integer.valueOf in init throws NumberFormatException on a
     * non-numeric parameter.
     */
    private var mFilterType = 0
    /**
     * Sent only with online requests; null when the parameter is absent.
     */
    private var mChainId: String? = null
    private var mLocationId: String? = null
    /**
     * Set by init, by setupRecycler when it replaces an adapter, and by notifications.
     * onScreenDidShow reloads when it is set, and handleResponse clears it.
     */
    private var mShouldReload = false
    /**
     * These coordinates are valid only while mLocationResponseReceived is true; until then the
     * nearby request is not built.
     */
    private var mLatitude = 0.0
    private var mLongitude = 0.0
    private var mLocationResponseReceived = false

    /**
     * Assigned in setupRecycler, so handleNearbyResponse must not run before the view is created.
     */
    lateinit var supportedTileTypes: HashSet<Int>

    private var mStickyHeaderContainer: View? = null
    private var mStickyHeader: TileViewHolder? = null
    private var mStickyHeaderConfigurator: TileViewHolderConfigurator? = null
    private var mStickyHeaderHeight = 0

    /**
     * Header tile currently bound into the sticky header view. Comparing against it avoids
     * rebinding the same header on every scroll event.
     */
    private var mStickyTile: TileInfoV2? = null
    /**
     * Maps adapter position to group header tile. SparseArray keeps keys in ascending order, and
     * the backward walk in onRecyclerViewScrolled relies on that. Only the nearby list fills it.
     */
    private val mPositionedTiles = SparseArray<TileInfoV2>()

    private var mDialogManager: DialogsManager? = null
    private var mNotificationCenter: NotificationCenter? = null
    private var mOfferTracker: WidgetDataManager? = null
    private var mLocationPermissionHelper: PermissionsRequestController? = null
    private var mLoadingSpinner: ProgressBar? = null
    private lateinit var mainView: FrameLayout

    /**
     * Held in a field so onDestroy can cancel the same listener instance it registered.
     */
    private val locationListener =
        LocationUpdateListener { location ->
            onLocationReceived(location)
        }

    /**
     * A non-null fix stores the coordinates and sets the flag before reloading, so reloadTiles now
     * fetches instead of asking for location again. A null fix loads nothing and only removes both
     * spinners.
     */
    private fun onLocationReceived(location: Location?) {
        if (location != null) {
            mLatitude = location.latitude
            mLongitude = location.longitude
            mLocationResponseReceived = true
            reloadTiles()
        } else {
            onLocationUnavailable()
            mAdapter?.removeSpinnerTile()
            mLoadingSpinner?.visibility = View.GONE
        }
    }

    /**
     * Posted after an offline failure so the adapter shows its footer tile.
     */
    private fun retryLoad() {
        mAdapter?.addFooterTile()
    }

    private fun scrollToTop() {
        // scroll to top
        mRecyclerView?.scrollToPosition(0)
    }

    /**
     * Relies on init having run: without it mNotificationCenter is null, so no observers are
     * registered, and mFilterType stays at 0.
     */
    override fun createScreen(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        mainView =
            inflater.inflate(
                R.layout.filtered_offers_list_screen,
                container,
                false,
            ) as FrameLayout
        mLoadingSpinner =
            mainView.findViewById(R.id.screen_loading_spinner)
        mRecyclerView =
            mainView
                .findViewById(
                    R.id.recycler_view,
                )
        // Stays visible until handleResponse or a null location hides it.
        mLoadingSpinner?.visibility = View.VISIBLE

        // set up the sticky header
        mStickyHeaderContainer =
            mainView.findViewById<View>(
                R.id.sticky_header_container,
            )
        val stickyHeader =
            mainView
                .findViewById<View>(
                    R.id.sticky_header,
                )
        mStickyHeader = TileViewHolder(stickyHeader)

        setupRecycler()
        // Registered here for both list types and removed in onDestroy.
        mNotificationCenter?.addSyncObserver(
            this,
            "UserAccountIdChangedEvent",
        )

        if (mFilterType == 0) {
            // handle nearby cpg offers
            setAppScreenTitle(R.string.today_in_store_offers_widget_title_text)
            mNotificationCenter?.addSyncObserver(
                this,
                "ScanBCSucceeded",
            )
            mNotificationCenter?.addSyncObserver(
                this,
                "EventReceiptScanUploaded",
            )
            // Created only for the nearby list. onScreenDidShow refreshes the bound permission
            // view each time the screen shows.
            val permissionHelper = PermissionsRequestController(this, getEventLogger())
            mLocationPermissionHelper = permissionHelper
            permissionHelper.bindPermissionView(
                Manifest.permission.ACCESS_COARSE_LOCATION,
                mainView.findViewById<View>(
                    R.id.location_permission,
                ),
            )
        } else {
            // handle online widget offers
            setAppScreenTitle(R.string.today_online_offers_widget_title_text)
            mNotificationCenter?.addSyncObserver(
                this,
                "eventOnlineOfferClickSucceeded",
            )
        }
        return mainView
    }

    /**
     * pageKey is ignored, so every page gets the same request. A null return for nearby without a
     * fix means nothing is fetched yet; requestLocation's callback later starts the load.
     */
    override fun createRequest(pageKey: String?): IAPIObject? {
        return when (mFilterType) {
            0 -> {
                // check to see if location has been received
                if (mLocationResponseReceived) {
                    val request =
                        GetNearbyCPGFeedRequest()
                    request.latitude = mLatitude
                    request.longitude = mLongitude
                    // handleNearbyResponse reads the separate nonCpgTiles list as the retail
                    // group.
                    request.includeNonCpgSeparately = true
                    request
                } else {
                    null
                }
            }
            1 -> {
                val request = GetOnlineOffersRequest()
                request.chainId = mChainId
                request
            }
            else -> null
        }
    }

    /**
     * Rebuilds divider rules from scratch on each update. For tile types [65, -53, 4006, 65],
     * positions 0 to 3 each get DividerRule(i, 0), and the second 65 also adds DividerRule(2, 10)
     * for the tile just before it. A 65 at index 0 gets no preceding rule.
     */
    override fun onTilesUpdated(
        adapter: FeedAdapter?,
        tiles: ArrayList<TileInfoV2>?,
    ) {
        //  clear off previous decoration rules
        val decoration = adapter?.itemDecoration
        decoration?.clearRules()

        // apply new rules
        if (tiles != null) {
            for (idx in 0 until tiles.size) {
                val type = tiles[idx].type
                if (type == 4006 || type == -53) {
                    decoration?.addRule(DividerRule(idx, 0))
                } else if (type == 65) {
                    decoration?.addRule(DividerRule(idx, 0))
                    if (idx > 0) {
                        decoration?.addRule(DividerRule(idx - 1, 10))
                    }
                }
            }
        }
    }

    /**
     * Called by the no-content message tile, wired in setupRecycler.
     */
    override fun onReload() {
        reloadTiles()
    }

    override fun onRecyclerViewBound(recyclerView: SKRecyclerView?) {
    }

    override fun onChildViewAttachedToRecycler(
        recyclerView: SKRecyclerView?,
        childView: View?,
        adapterPosition: Int,
    ) {
    }

    override fun onChildViewRemoved(
        recyclerView: SKRecyclerView?,
        childView: View?,
        adapterPosition: Int,
    ) {
    }

    /**
     * Copies filter_type and chain_id into the log record only when the screen parameters contain
     * them.
     */
    override fun addLogFields(clientLogRecordToUpdate: EventData) {
        super.addLogFields(clientLogRecordToUpdate)
        if (params?.containsKey("filter_type") == true) {
            clientLogRecordToUpdate.setFilterType(params?.get("filter_type"))
        }
        if (params?.containsKey("chain_id") == true) {
            clientLogRecordToUpdate.setChainId(params?.get("chain_id"))
        }
    }

    override fun onViewRecycled(viewHolder: RecyclerView.ViewHolder) {
    }

    override fun onRecyclerScrollStateChanged(
        recyclerView: SKRecyclerView?,
        newState: Int,
    ) {
    }

    /**
     * Walks header positions from last to first and stops at the first one that applies. With
     * headers at 0 and 7, a header height of 150 px, first visible position 6, and child 1 at top
     * 100, the header at 0 is bound and the container moves to y = -50. At first visible position
     * 8, header 7 is bound at y = 0.
     */
    override fun onRecyclerViewScrolled(
        recyclerView: SKRecyclerView?,
        dx: Int,
        dy: Int,
    ) {
        // With no recorded headers (the online list, or an empty nearby list) the sticky header is
        // hidden and never bound.
        if (mPositionedTiles.size() == 0) {
            mStickyTile = null
            mStickyHeaderContainer?.visibility = View.GONE
            return
        } else {
            mStickyHeaderContainer?.visibility = View.VISIBLE
        }
        var setDefault = true
        if (recyclerView != null) {
            // Shift the view based on the position of the next header
            val firstPosition: Int = recyclerView.findFirstVisibleItemPosition()
            var i: Int = mPositionedTiles.size() - 1
            var pos: Int
            while (i >= 0) {
                pos = mPositionedTiles.keyAt(i)
                // The real header row sits exactly at the top, so the copy is hidden to avoid
                // drawing it twice.
                if (pos == firstPosition && recyclerView.getChildAt(0).top == 0) {
                    mStickyHeaderContainer?.visibility = View.GONE
                    break
                }
                if (pos <= firstPosition) {
                    if (mPositionedTiles.valueAt(i) != mStickyTile) {
                        mStickyTile = mPositionedTiles.valueAt(i)
                        mStickyHeaderConfigurator?.bindViewHolder(mStickyHeader, mStickyTile)
                    }
                    break
                }
                // The next header is the second visible child; once its top comes within the
                // header height, it pushes the previous header's copy upward.
                if (pos == firstPosition + 1) {
                    val top: Int = recyclerView.getChildAt(1).top
                    if (top < mStickyHeaderHeight) {
                        if (mPositionedTiles.valueAt(i - 1) != mStickyTile) {
                            mStickyTile = mPositionedTiles.valueAt(i - 1)
                            mStickyHeaderConfigurator?.bindViewHolder(mStickyHeader, mStickyTile)
                        }
                        mStickyHeaderContainer?.y = (top - mStickyHeaderHeight).toFloat()
                        setDefault = false
                    }
                    break
                }
                i--
            }
        }

        // Any case that did not push the header resets it to its resting position.
        if (setDefault) {
            mStickyHeaderContainer?.y = 0F
        }
    }

    /**
     * Marks the page SUCCESS_CLEAR and builds a new list. For tile types [23, 47, 1005] the result
     * is [65 header, -53, 4006, 1005]. Type 23 only switches the grocery group on; it is not in
     * supportedTileTypes, so it is not shown itself.
     */
    private fun handleNearbyResponse(
        pageResponse: PageResponse,
        response: ApiResponse2?,
    ) {
        val body = response?.data as GetNearbyCPGFeedResponse
        pageResponse.status = PageStatus.SUCCESS_CLEAR
        var haveGroceryOffer = false
        for (tile in body.tiles) {
            if (tile.type == 23) {
                haveGroceryOffer = true
                break
            }
        }
        val displayTiles = arrayListOf<TileInfoV2>()

        if (haveGroceryOffer) {
            val headerTile = TileInfoV2()
            headerTile.type = 65
            headerTile.title = getString(R.string.offers_screen_grocery_offer_title)
            displayTiles.add(headerTile)
            // The grocery header is always the first display tile, so its position is 0.
            mPositionedTiles.put(0, headerTile)
            var lastProductTile: TileInfoV2? = null
            for (i in 0 until body.tiles.size) {
                val widgetTile = body.tiles[i]
                // Each type 47 tile becomes two rows: a -53 copy followed by a new 4006 tile that
                // carries the tile's taxonomyNodeId. The offer tracker is told about each 4006
                // tile.
                if (widgetTile.type == 47) {
                    // start of a dealsummary tile
                    // one is for the details part, which shows up as multiple tiles
                    val startDetailsTile = TileUtils.copyTileInfo(widgetTile)
                    startDetailsTile.type = -53
                    displayTiles.add(startDetailsTile)

                    // and the other is the product header carrying the category id
                    lastProductTile = TileInfoV2()
                    lastProductTile.type = 4006
                    lastProductTile.productHierarchyId = widgetTile.taxonomyNodeId
                    displayTiles.add(lastProductTile)
                    mOfferTracker?.onTileResponse(lastProductTile, response)
                } else if (supportedTileTypes.contains(widgetTile.type)) {
                    displayTiles.add(widgetTile)
                }
            }

            // Only the final 4006 tile in the group gets layoutVersion 1.
            if (lastProductTile != null) {
                lastProductTile.layoutVersion = 1
            }
        }

        val haveRetailOffer = !body.nonCpgTiles.isNullOrEmpty()
        if (haveRetailOffer) {
            val headerTile = TileInfoV2()
            headerTile.type = 65
            headerTile.title = getString(R.string.offers_screen_retail_offer_title)
            displayTiles.add(headerTile)
            // The position equals the header's index in displayTiles. After the four grocery rows
            // in the example above, the retail header lands at 4.
            mPositionedTiles.put(displayTiles.size - 1, headerTile)
            // NON-CPG TILES
            var lastProductTile: TileInfoV2? = null
            for (i in 0 until body.nonCpgTiles.size) {
                val widgetTile = body.nonCpgTiles[i]
                if (widgetTile.type == 47) {
                    // start of a dealsummary tile
                    // one is for the details part, which shows up as multiple tiles
                    val startDetailsTile = widgetTile.cloneObject(false)
                    startDetailsTile.type = -53
                    startDetailsTile.widgetType = 4006
                    displayTiles.add(startDetailsTile)
                    // and the other is the product header carrying the category id
                    lastProductTile = TileInfoV2()
                    lastProductTile.type = 4006
                    lastProductTile.productHierarchyId = widgetTile.taxonomyNodeId
                    displayTiles.add(lastProductTile)
                    mOfferTracker?.onTileResponse(lastProductTile, response)
                } else if (supportedTileTypes.contains(widgetTile.type)) {
                    displayTiles.add(widgetTile)
                }
            }
            if (lastProductTile != null) {
                lastProductTile.layoutVersion = 1
            }
        }

        // Without either group, the message tile is appended to the response's own tiles list, and
        // that list is returned unfiltered. No header is recorded, so the sticky header stays
        // hidden.
        if (!haveGroceryOffer && !haveRetailOffer) {
            // Show a no results page if we have neither grocery nor retail
            val noNearby = getString(R.string.cpg_screen_no_nearby_offers)
            body.tiles.add(NoContentViewHolderConfigurator.createMessageTile(noNearby))
            pageResponse.tiles = body.tiles
        } else {
            pageResponse.tiles = displayTiles
        }
    }

    /**
     * An empty or null online list is replaced by a list holding only the no-offers message tile,
     * so the page always has at least one tile.
     */
    private fun handleOnlineResponse(
        pageResponse: PageResponse,
        response: ApiResponse2?,
    ) {
        val body = response?.data as GetOnlineOffersResponse
        pageResponse.status = PageStatus.SUCCESS_CLEAR
        if (body.onlineOfferTiles.isNullOrEmpty()) {
            // Show a no results page if we don't have any tiles
            val tiles = arrayListOf<TileInfoV2>()
            body.onlineOfferTiles = tiles
            tiles.add(NoContentViewHolderConfigurator.createMessageTile(getString(R.string.cpg_screen_no_nearby_offers)))
        }
        pageResponse.tiles = body.onlineOfferTiles
    }

    /**
     * Clears header positions before the type-specific handlers rebuild them. A null response
     * returns SUCCESS with no tiles set. A failure defaults to FAIL_RELOAD; errorCode 2 becomes
     * FAIL_OFFLINE_EDUCATION and posts the footer retry, and any other code shows a server-down
     * dialog.
     */
    override fun handleResponse(
        request: IAPIObject?,
        response: ApiResponse2?,
    ): PageResponse {
        mShouldReload = false

        mLoadingSpinner?.visibility = View.GONE

        val pageResponse = PageResponse()
        pageResponse.status = PageStatus.SUCCESS
        mPositionedTiles.clear()

        if (response != null) {
            if (response.success && response.data != null) {
                when (mFilterType) {
                    0 -> handleNearbyResponse(pageResponse, response)
                    1 -> handleOnlineResponse(pageResponse, response)
                }
                // Posted so the scroll runs after the new tiles are laid out.
                mRecyclerView?.post { scrollToTop() }
            } else {
                pageResponse.status = PageStatus.FAIL_RELOAD
                // offline
                if (response.errorCode == 2) {
                    pageResponse.status = PageStatus.FAIL_OFFLINE_EDUCATION
                    mRecyclerView?.post { retryLoad() }
                } else {
                    // show "server down" error
                    mDialogManager?.createOkDialog(
                        getString(R.string.common_alert_sorry),
                        getString(R.string.error_vc_widget_server_down_details),
                    )
                }
            }
        }
        return pageResponse
    }

    /**
     * None of these events reloads at once; they only set mShouldReload, which onScreenDidShow
     * acts on next time. An account change is handed to onUserAccountChanged instead.
     */
    override fun onNotification(
        event: String?,
        params: HashMap<String, Any>?,
    ) {
        when (event) {
            "UserAccountIdChangedEvent" -> {
                onUserAccountChanged()
                return
            }
            "ScanBCSucceeded" -> {
                // only reload while no list item is visible
                val recyclerView = mRecyclerView
                // A negative first visible position means no list item is showing.
                if (recyclerView != null && recyclerView.findFirstVisibleItemPosition() < 0) {
                    mShouldReload = true
                }
            }
            "EventReceiptScanUploaded",
            "eventOnlineOfferClickSucceeded",
            -> mShouldReload = true
            else -> return
        }
    }

    /**
     * Stores shared services and parameters. It sets mShouldReload, so the first onScreenDidShow
     * loads the list.
     */
    override fun init(
        screenGlobals: ScreenGlobals,
        params: Map<String, String>?,
    ) {
        mDialogManager = screenGlobals.dialogsManager
        mNotificationCenter = screenGlobals.notificationCenter
        mOfferTracker = screenGlobals.widgetDataManager
        params?.get("filter_type")?.let { Integer.valueOf(it) }?.let { filterType ->
            mFilterType = filterType
        }
        mChainId = params?.get("chain_id")
        mLocationId = params?.get("location_id")
        mShouldReload = true
    }

    /**
     * Resets the list, impressions and sticky state before loading. A nearby list with no fix asks
     * for location first; onLocationReceived then calls this again, and that call fetches.
     */
    private fun reloadTiles() {
        mAdapter?.clear()
        getEventLogger().clearImpressions()
        mPositionedTiles.clear()
        mStickyTile = null
        if (mFilterType == 0 && !mLocationResponseReceived) {
            requestLocation()
        } else {
            mAdapter?.fetchNextPage()
        }
    }

    /**
     * Refreshes the permission view every time because the location permission may change while
     * the screen is hidden.
     */
    override fun onScreenDidShow() {
        super.onScreenDidShow()
        if (mShouldReload) {
            reloadTiles()
        }
        mLocationPermissionHelper?.refreshPermissionViews()
    }

    /**
     * Cancelling with the same listener instance stops location callbacks after the screen is
     * gone.
     */
    override fun onDestroy() {
        mNotificationCenter?.removeObserver(this)
        mAdapter?.unregisterObservers()
        if (SdkHolder.getClient() != null) {
            SdkHolder.getClient().getLocationManager().cancelLocationUpdate(locationListener)
        }
        super.onDestroy()
    }

    /**
     * Clearing the flag makes createRequest return null until the listener delivers a new fix to
     * onLocationReceived.
     */
    private fun requestLocation() {
        // determine whether we already have a lat/lng and if so, reload
        mLocationResponseReceived = false
        if (SdkHolder.getClient() != null) {
            SdkHolder.getClient().getLocationManager().getLocationOrTriggerUpdate(locationListener)
        }
    }

    private fun setupRecycler() {
        // If the view is created again, the old adapter is released and the new list reloads.
        if (mAdapter != null) {
            mAdapter?.unregisterObservers()
            mShouldReload = true
        }
        mRecyclerView?.setLayoutManager(
            SmoothScrollingLinearLayoutManager(
                context,
            ),
        )
        // tile types this screen can display
        supportedTileTypes =
            HashSet(
                listOf(
                    1005,
                    65,
                    64,
                    4006,
                    -53,
                    -1,
                    -2,
                    -13,
                ),
            )
        mAdapter =
            FeedRecyclerViewAdapter(
                getScreenGlobals(),
                this,
                this,
                mRecyclerView,
                supportedTileTypes,
                null,
            )
        // The module is added only for the nearby list, the only one that records group headers.
        if (mFilterType == 0) {
            mRecyclerView?.addModule(this)
        }
        mRecyclerView?.setAdapter(mAdapter)
        mRecyclerView?.visibility = View.VISIBLE

        mAdapter?.setDecorationRule(this)

        // Its type 65 tiles are group headers, not the browse tab's promo carousel (FeedAdapter's 65).
        mAdapter?.configuratorMap?.put(65, GroupHeaderTileViewHolderConfigurator().apply {
            setEventLogger(getEventLogger())
            setUserEventCoordinator(mAdapter?.userEventCoordinator)
        })
        // hook up the no content callback to ourselves
        (mAdapter?.getViewHolderConfigurator(1005) as NoContentViewHolderConfigurator).setCallback(
            this,
        )

        // Read after the type 65 override, so the sticky header is bound by the same group header
        // configurator as the rows it mirrors.
        mStickyHeaderConfigurator =
            mAdapter?.getViewHolderConfigurator(65)
        mStickyHeaderHeight = FrameConfigurator.dipsToPixels(mStickyHeaderDips, context)
    }
}
