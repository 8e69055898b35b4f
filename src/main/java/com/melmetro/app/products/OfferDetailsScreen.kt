/*
 * Shows the details of one offer tile or offer bundle in a recycler list that ProductDetailAdapter
 * drives. init resolves the tile from the screen params: a cached-tile key or JSON under
 * "tile_info", a product family id whose scan info is fetched, or a bundle id. createScreen then
 * builds the views and starts the bundle fetch. Most data arrives later as NotificationCenter
 * events; onNotification rebuilds tileInfo, extraTiles and nearbyLocations and pushes them through
 * populateFeed, and drops many one-shot observers after the first delivery. Scan, receipt and
 * click events only set needsRefresh, and onScreenDidShow acts on it and on a pending video bonus
 * dialog. createScreen reads the fields that init fills, so init has to run first.
 */
package com.melmetro.app.products

import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.Toast
import com.melmetro.app.R
import com.melmetro.app.activities.ScreenLink
import com.melmetro.app.activities.home.HomeActivity
import com.melmetro.app.application.AppConfig
import com.melmetro.app.application.ScreenGlobals
import com.melmetro.app.application.dialog.DialogsManager
import com.melmetro.app.application.dialog.SKDialogFragment
import com.melmetro.app.feed.ClientExtendedTileInfoV2
import com.melmetro.app.feed.FeedAdapter
import com.melmetro.app.feed.FeedRecyclerViewAdapter
import com.melmetro.app.fetchers.api.IAPIObject
import com.melmetro.app.fetchers.api.skapi.BasicLocationInfoV2
import com.melmetro.app.fetchers.api.skapi.GetOfferBundleInfosResponse
import com.melmetro.app.fetchers.api.skapi.GetOnlineOffersResponse
import com.melmetro.app.fetchers.api.skapi.OfferBundleInfo
import com.melmetro.app.fetchers.api.skapi.OverlaySpec
import com.melmetro.app.fetchers.api.skapi.TileInfoV2
import com.melmetro.app.products.scanning.BundleInfoFetcher
import com.melmetro.app.screens.AppScreen
import com.melmetro.app.store.storerefactor.NearbyStoresScreen
import com.melmetro.app.ui.receipts.utils.UnlockReceiptManager
import com.melmetro.app.util.Affiliate
import com.melmetro.app.util.INotificationObserver
import com.melmetro.app.util.NotificationCenter
import com.melmetro.app.util.NullUtils
import com.melmetro.app.util.StringUtils
import com.melmetro.app.util.TileUtils
import com.melmetro.app.util.TypeUtils
import com.melmetro.app.util.analytics.extensions.tileLocationProperties
import com.melmetro.app.video.VideoBonusKicksDialogFragment
import com.melmetro.app.view.recyclerView.SKRecyclerView
import com.melmetro.app.view.recyclerView.SmoothScrollingLinearLayoutManager
import com.melmetro.app.widget.SKTextView
import app.overlay9.ServiceLocator
import analytics.EventData
import location.DistanceCalculator
import location.LocationComparator
import location.NearbyLocationsManager
import app.location2.LocationRepository2
import network.ApiResponse2
import app.overlay6.AbstractOverlay
import app.overlay6.OverlaysManager
import app.overlay.OverlayListener
import app.scanning.OfflineScanManager
import app.analytics.AnalyticsTracker
import app.telrito.ReceiptScanModule
import app.dialog.WidgetDataManager
import java.lang.ref.WeakReference
import java.util.Collections

/**
 * The two PageSource methods return null, so this screen hands the adapter no paged requests. Its
 * content is pushed in through populateFeed. Events arrive through the INotificationObserver
 * callback onNotification.
 */
class OfferDetailsScreen : AppScreen(), FeedRecyclerViewAdapter.PageSource, INotificationObserver {
    /**
     * The tile being shown. The tile_info parse, the online offer lookup, bundle conversion, a
     * reload from scan info or a matching ScanBCSucceeded payload can each replace it. It stays
     * null until one of them succeeds, and createScreen shows the progress bar in that case.
     */
    private var tileInfo: TileInfoV2? = null
    /**
     * Set first from the "product_family_id" param, then replaced with the tile's own id after a
     * parse or a scan reload. It is the key for every scan info lookup on the single-product path.
     */
    private var productFamilyId: String? = null
    /**
     * Comes from the "chain_id" param. In init, a non-empty value together with a product family
     * id and no tile_info switches the screen to the affiliate online-offer path.
     */
    private var chainId: String? = null
    /**
     * Events that change the tile while the screen may be hidden set this flag. onScreenDidShow
     * repopulates the feed once and then clears it.
     */
    private var needsRefresh = false
    /**
     * initScreenGlobals starts this as an empty list. parseTileInfo and refreshTileAfterScan adopt
     * the tile's list when it is non-null, and init appends a "bundle_id" param. Being empty is
     * what keeps scanOfferBundleProducts from fetching.
     */
    private var offerBundleIds: MutableList<String?>? = null
    /**
     * True when the tile is an offer bundle or a bundle_id param was given. It decides whether
     * bundle info replaces the tile (handleOfferBundleResponse) or is only attached to it
     * (setBundleTilesData). It also picks the branch taken in the scan update events.
     */
    private var hasBundleId = false
    /**
     * Holds the child tiles, one per product, that go to updateProgressTileData. Both builders
     * only append, so each run adds to what is already in the list.
     */
    private var extraTiles: MutableList<TileInfoV2?>? = null
    private var adapter: ProductDetailAdapter? = null
    private var rootView: View? = null
    private var recyclerView: SKRecyclerView? = null
    private var progressBar: ProgressBar? = null
    private var scanRepository: OfflineScanManager? = null
    private var locationsRepository: LocationRepository2? = null
    /**
     * A null value means a location lookup is still pending. An empty list means the tile has no
     * locations. The adapter gets the non-null entries only.
     */
    private var nearbyLocations: MutableList<BasicLocationInfoV2?>? = null
    private var notificationCenter: NotificationCenter? = null
    private var nearbyStoresRepository: NearbyLocationsManager? = null
    private var apiExecutor: WidgetDataManager? = null
    private var dialogManager: DialogsManager? = null
    private var isAffiliate = false
    private var unlockReceiptManager: UnlockReceiptManager? = null
    /**
     * Set when DoneScanningBarcodes arrives while the screen is not visible. onScreenDidShow
     * consumes it and shows the dialog then.
     */
    private var showVideoPending = false

    // video bonus kicks dialog
    private var videoBonusDialog: VideoBonusKicksDialogFragment? = null
    /**
     * Set in parseTileInfo to the tile's video kicks when they are positive and the video is not
     * completed, otherwise to 0.
     */
    private var videoKicksAmount = 0
    private var distanceProvider: DistanceCalculator? = null


    /**
     * Fetches bundle infos and announces the result as BUNDLE_INFO_READY on notificationCenter.
     * handleBundleInfoReady then reads the result back with getDataResponse.
     */
    private var barcodeScanner: BundleInfoFetcher? = null
    private var taxonomyResolver: ProductCategoryMap? = null

    /**
     * When init found no tile, no product family id and an empty bundle id list, the screen
     * navigates to nearby stores. It still builds its view afterwards. The check needs
     * offerBundleIds to be non-null, which initScreenGlobals ensures.
     */
    override fun createScreen(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        if (tileInfo == null && StringUtils.isNullOrEmpty(productFamilyId) && offerBundleIds != null && offerBundleIds!!.isEmpty() && baseActivity != null) {
            baseActivity?.navigateToPage(ScreenLink(
                HomeActivity::class.java,
                NearbyStoresScreen::class.java,
                HashMap<String, String?>()
            ))
        }

        // The progress bar and recycler view found here are the two views that every later handler
        // toggles between.
        rootView = inflater.inflate(R.layout.offer_details_screen, container, false)
        progressBar = rootView?.findViewById<View?>(R.id.progress_bar) as ProgressBar?
        recyclerView = rootView?.findViewById<View?>(R.id.offer_details_recyclerview) as SKRecyclerView?

        recyclerView?.layoutManager = SmoothScrollingLinearLayoutManager(context)
        // Limits the activity's toolbar title to one line with an end ellipsis. The casts expect
        // tool_bar_title in the activity layout to be an SKTextView.
        val appCompatActivity = baseActivity
        if (appCompatActivity != null) {
            (appCompatActivity.findViewById<View?>(R.id.tool_bar_title) as SKTextView).setEllipsize(TextUtils.TruncateAt.END)
            (appCompatActivity.findViewById<View?>(R.id.tool_bar_title) as SKTextView).setMaxLines(1)
        }

        // A set of tile type numbers passed to the adapter. Affiliate tiles add three more below.
        // 1035 is already in the set, so that add changes nothing.
        val hideMap: MutableSet<Int> = HashSet<Int>(
            listOf<Int>(
                -1,
                65,
                16,
                1035,
                1036,
                1037,
                1043,
                1038,
                1039,
                1041,
                1040,
                1046,
                1045,
                4009,
                -54,
                1014,
                1034,
                -64
            )
        )
        if (isAffiliate) {
            hideMap.add(63)
            hideMap.add(-57)
            hideMap.add(1035)
        }

        // The screen passes itself for two of the adapter's parameters.
        adapter = ProductDetailAdapter(
            screenGlobals, requireContext(), this, this, recyclerView, hideMap, null
        )
        recyclerView?.adapter = adapter

        // Runs only when the conditions in scanOfferBundleProducts hold. Any result comes back
        // later through BUNDLE_INFO_READY, which handleBundleInfoReady handles.
        scanOfferBundleProducts()

        // If init already resolved a tile, the feed and child tiles are shown at once. Otherwise
        // the progress bar stays up until an event handler fills the list and swaps the two views.
        if (tileInfo != null) {
            setAppScreenTitle(tileInfo?.title)
            adapter?.populateFeed(tileInfo, nearbyLocations?.filterNotNull())
            adapter?.updateProgressTileData(extraTiles?.filterNotNull())
            recyclerView?.visibility = View.VISIBLE
            progressBar?.visibility = View.GONE
        } else {
            progressBar?.visibility = View.VISIBLE
            recyclerView?.visibility = View.GONE
        }

        return rootView
    }

    /**
     * Returns no request, so the adapter never loads pages from this screen.
     */
    override fun createRequest(pageKey: String?): IAPIObject? {
        return null
    }

    /**
     * Always null, to match createRequest producing no requests.
     */
    override fun handleResponse(request: IAPIObject?, response: ApiResponse2?): FeedRecyclerViewAdapter.PageResponse? {
        return null
    }

    /**
     * Called first in init. It pulls the shared services from screenGlobals and resets the
     * per-screen state: the flags, an empty bundle id list and an empty extraTiles list.
     */
    private fun initScreenGlobals() {
        val screenGlobals = this.screenGlobals
        locationsRepository = screenGlobals.locationRepository2
        dialogManager = screenGlobals.dialogsManager
        offerBundleIds = ArrayList()
        notificationCenter = screenGlobals.notificationCenter
        distanceProvider = screenGlobals.distanceCalculator
        nearbyStoresRepository = screenGlobals.nearbyLocationsManager
        taxonomyResolver = screenGlobals.productCategoryMap
        scanRepository = screenGlobals.offlineScanManager
        this.needsRefresh = false
        hasBundleId = false
        extraTiles = ArrayList()
        // Read from getParams() here, while init reads tile_info and bundle_id from its
        // screenParams argument.
        productFamilyId = getParams()?.get("product_family_id")
        chainId = getParams()?.get("chain_id")
        apiExecutor = screenGlobals.widgetDataManager
        barcodeScanner = BundleInfoFetcher(notificationCenter)
        unlockReceiptManager = screenGlobals.unlockReceiptManager
    }

    /**
     * Looks up a category name by the tile's product family id. If that gives nothing, it uses the
     * first offer bundle id. Example: a family id with no entry and bundle ids ["b1","b2"] leads
     * to a lookup of "b1". A found name goes into clientData under
     * OFFER_HEADER_TILE_CATEGORY_NAME; if neither lookup finds one, clientData is left as it is.
     */
    private fun applyHeaderCategoryName() {
        if (tileInfo == null) return

        var categoryName: String? = null
        if (tileInfo!!.productFamilyId != null && taxonomyResolver != null) {
            categoryName = taxonomyResolver!!.getCategoryName(tileInfo!!.productFamilyId)
        }
        // if no direct match, use the first offer bundle id
        if (categoryName == null && tileInfo!!.offerBundleIds != null && !tileInfo!!.offerBundleIds.isEmpty()) {
            if (taxonomyResolver != null) {
                categoryName = taxonomyResolver!!.getCategoryName(tileInfo!!.offerBundleIds.get(0))
            }
        }

        if (categoryName != null) {
            tileInfo!!.clientData().put("OFFER_HEADER_TILE_CATEGORY_NAME", categoryName)
        }
    }

    /**
     * Returns null when there is no scan repository or no cached scan info for the id. Otherwise
     * it returns a tile built from that scan info.
     */
    private fun findTileInfoByProductFamilyId(productFamilyId: String?): ClientExtendedTileInfoV2? {
        val scanInfo = if (this.scanRepository != null) this.scanRepository!!.getScanInfo(productFamilyId) else null
        return if (scanInfo != null) TileUtils.tileFromScanInfo(scanInfo) else null
    }

    /**
     * Lists the tile's product family ids that have no cached scan info yet. Example: ids [a, b]
     * with only a cached gives [b]. Without a scan repository every id counts as missing, and
     * without a tile the list is empty.
     */
    private fun missingProductFamilyIds(): ArrayList<String?> {
        val missing = ArrayList<String?>()
        if (tileInfo != null) {
            for (productFamilyId in tileInfo!!.productFamilyIds) {
                val scanInfo = if (this.scanRepository != null) this.scanRepository!!.getScanInfo(productFamilyId) else null
                if (scanInfo == null) {
                    missing.add(productFamilyId)
                }
            }
        }
        return missing
    }

    /**
     * Shows the offer error prompt with one OK button. Pressing it dismisses the dialog and goes
     * to nearby stores. Nothing is shown when dialogManager is null.
     */
    private fun showOfferErrorDialog() {
        if (this.dialogManager != null) {
            val prompt = this.getString(R.string.deep_link_error_offer_prompt)
            val okText = this.getString(R.string.common_alert_ok)
            this.dialogManager!!.createDialog(
                false,
                null,
                prompt,
                okText,
                { weakReference: WeakReference<*>? -> navigateToNearbyStores(weakReference) },
                null
            )
        }
    }

    /**
     * Builds one child tile per product family id from its cached scan info. Callers run it only
     * after missingProductFamilyIds() came back empty, so each lookup should find scan info. Each
     * child gets the parent's chain and location fields, and takes a copy of the parent's bundle
     * ids when it has none of its own.
     */
    private fun buildChildTilesFromScans() {
        if (tileInfo != null) {
            for (productFamilyId in tileInfo!!.productFamilyIds) {
                val scanInfo = if (this.scanRepository != null) this.scanRepository!!.getScanInfo(productFamilyId) else null
                val childTile = TileUtils.tileFromScanInfo(scanInfo)
                childTile!!.chainId = tileInfo!!.chainId
                childTile.locationId = tileInfo!!.locationId
                childTile.locationIds = tileInfo!!.locationIds
                if (childTile.offerBundleIds == null || childTile.offerBundleIds.isEmpty()) {
                    childTile.offerBundleIds = ArrayList<String?>(tileInfo!!.offerBundleIds)
                }
                if (extraTiles != null) {
                    extraTiles!!.add(childTile)
                }
            }
        }
    }

    /**
     * Builds a display tile from bundle info. Null kick counts become 0, and the summed product
     * kicks fill both receiptScanKicks and baseReceiptKicks. Example: bonus null and sum 120 give
     * bonus 0, receipt 120 and base 120. Location fields come from tileInfo as it is at call time.
     * In handleOfferBundleResponse that is still the previous tile, because the assignment happens
     * after this returns.
     */
    private fun convertOfferBundleToTile(offerBundleInfo: OfferBundleInfo?): ClientExtendedTileInfoV2? {
        if (offerBundleInfo == null) {
            return null
        } else {
            val bundleTile = ClientExtendedTileInfoV2()
            bundleTile.title = offerBundleInfo.title
            bundleTile.type = 23
            bundleTile.isOfferBundle = true
            bundleTile.subtitle = offerBundleInfo.subtitle
            bundleTile.footerText = offerBundleInfo.additionalDetails
            bundleTile.mainImageUrl = offerBundleInfo.mainImageUrl
            bundleTile.largeImageUrl = offerBundleInfo.largeImageUrl
            bundleTile.bonusReceiptKicks = if (offerBundleInfo.bonusReceiptKicks != null) offerBundleInfo.bonusReceiptKicks else 0
            val baseKicks = if (offerBundleInfo.sumProductReceiptKicks != null) offerBundleInfo.sumProductReceiptKicks else 0
            bundleTile.receiptScanKicks = baseKicks
            bundleTile.baseReceiptKicks = baseKicks
            bundleTile.chainIds = offerBundleInfo.chainIds
            // The new tile's bundle id list holds just this bundle's id.
            bundleTile.offerBundleIds = ArrayList<String?>(listOf<String?>(offerBundleInfo.offerBundleId))
            bundleTile.taxonomyNodeId = offerBundleInfo.taxonomyNodeId

            val familyIds = ArrayList<String?>()
            if (offerBundleInfo.productScanInfos != null) {
                for (scanInfo in offerBundleInfo.productScanInfos) {
                    familyIds.add(scanInfo.productFamilyId)
                }
            }
            bundleTile.productFamilyIds = familyIds
            // A bundle that can no longer be claimed is shown as completed.
            bundleTile.receiptScanCompleted = !offerBundleInfo.currentlyClaimable
            bundleTile.dataPos = -1

            if (tileInfo != null) {
                bundleTile.chainId = tileInfo!!.chainId
                bundleTile.locationId = tileInfo!!.locationId
                bundleTile.locationIds = tileInfo!!.locationIds
            }
            return bundleTile
        }
    }

    /**
     * Takes one of three paths. With location ids on the tile, it reads them from the repository;
     * if they are not cached yet, it waits for EventLocationsUpdated, and if they are, it sorts
     * them by distance. With no ids and a non-empty chain list on an extended tile, it resolves
     * the nearest store per chain, either now or after the nearby-locations events. In every other
     * case the result is an empty list.
     */
    private fun loadNearbyLocationsForTile() {
        if (tileInfo?.locationIds != null) {
            nearbyLocations = this.locationsRepository?.getLocations(tileInfo?.locationIds)
            if (nearbyLocations == null) {
                notificationCenter?.addSyncObserver(this, "EventLocationsUpdated")
            } else {
                sortLocations(nearbyLocations)
            }
        } else {
            nearbyLocations = ArrayList()
            if (!(tileInfo is ClientExtendedTileInfoV2)) {
                return
            } else if ((tileInfo as ClientExtendedTileInfoV2).chainIds != null) {
                val chainIds = (tileInfo as ClientExtendedTileInfoV2).chainIds
                if (chainIds.isEmpty()) {
                    return
                } else {
                    // null marks the lookup as pending until loadNearbyLocations fills the list.
                    nearbyLocations = null
                    // When the current location already counts as nearby, the stores are resolved
                    // at once. Otherwise the manager is asked to load, and either of the two
                    // events finishes the work in onNotification.
                    if (nearbyStoresRepository != null && this.nearbyStoresRepository!!.isCurrentLocationNearby()) {
                        loadNearbyLocations()
                    } else {
                        this.nearbyStoresRepository?.loadNearbyLocations(null)
                        notificationCenter?.addObserver(this, "NearbyLocationsUpdated", false)
                        notificationCenter?.addObserver(this, "NearbyLocationsFailed", false)
                    }
                }
            } else {
                return
            }
        }
    }

    /**
     * Sorts the list in place with a LocationComparator that uses the distance provider.
     */
    private fun sortLocations(locations: MutableList<BasicLocationInfoV2?>?) {
        Collections.sort<BasicLocationInfoV2?>(locations, LocationComparator(distanceProvider))
    }

    /**
     * Rebuilds both nearbyLocations and the tile's locationIds from the nearest location found for
     * each chain, and clears the old ids first. Example: chains [c1, c2] where only c1 has a
     * location gives a single-entry list and locationIds [that location's id]. The cast expects
     * the extended tile type, which the chain-id branch of loadNearbyLocationsForTile checked
     * before it reached here, directly or through the events it subscribed to.
     */
    private fun loadNearbyLocations() {
        if (tileInfo?.locationIds == null && tileInfo != null) {
            tileInfo!!.locationIds = ArrayList<String?>()
        }
        tileInfo?.locationIds?.clear()

        nearbyLocations = ArrayList<BasicLocationInfoV2?>()
        val extendedTile = tileInfo as ClientExtendedTileInfoV2?
        if (extendedTile == null) return

        for (chainId in extendedTile.chainIds) {
            val location = if (this.nearbyStoresRepository != null) this.nearbyStoresRepository!!.findLocation(chainId, null) else null
            if (location != null) {
                nearbyLocations?.add(location)
                // Caches the whole list so far after each location is added.
                if (this.locationsRepository != null) this.locationsRepository!!.cacheLocations(nearbyLocations)
                if (tileInfo != null) tileInfo!!.locationIds?.add(location.locationId)
            }
        }
    }

    /**
     * Requests online offer data for chainId and waits for the result in the same call. The first
     * offer tile whose product family id matches is cloned and shown. With no match it falls back
     * to a tile from cached scan info. If that is also missing, or the response failed, the error
     * dialog is shown.
     */
    private fun loadOnlineOffer() {
        val response = if (this.apiExecutor != null)
            this.apiExecutor!!.getWidgetData(
                4005,
                chainId
            )
        else
            null
        if (response !is ApiResponse2 || !response.success) {
            showOfferErrorDialog()
        } else {
            val data = response.data
            val response45Data = data as GetOnlineOffersResponse
            var found = false

            if (response45Data.onlineOfferTiles != null && response45Data.onlineOfferTiles!!.size > 0) {
                for (tile in response45Data.onlineOfferTiles!!) {
                    // Only the first match is used; the loop stops at break.
                    if (tile.productFamilyId == productFamilyId) {
                        found = true
                        tileInfo = tile.cloneObject(false)
                        progressBar?.visibility = View.GONE
                        recyclerView?.visibility = View.VISIBLE
                        setAppScreenTitle(tileInfo?.title)
                        adapter?.populateFeed(tileInfo, nearbyLocations?.filterNotNull())
                        break
                    }
                }

                // The product tiles are refreshed only once a matching tile has been assigned.
                if (found && this.tileInfo != null) {
                    this.adapter?.refreshProductTiles(this.tileInfo!!)
                }
            }

            if (!found) {
                val scannedTile = findTileInfoByProductFamilyId(productFamilyId)
                if (scannedTile != null) {
                    tileInfo = scannedTile
                    progressBar?.visibility = View.GONE
                    recyclerView?.visibility = View.VISIBLE
                    setAppScreenTitle(tileInfo?.title)
                    adapter?.populateFeed(tileInfo, nearbyLocations?.filterNotNull())
                    if (tileInfo != null) {
                        adapter?.refreshProductTiles(tileInfo!!)
                    }
                    // Reloads the tile from scan info again, adopts its bundle ids and may start a
                    // bundle fetch.
                    refreshTileAfterScan()
                } else {
                    progressBar?.visibility = View.GONE
                    showOfferErrorDialog()
                }
            }
        }
    }

    /**
     * Replaces tileInfo with a tile built from the cached scan info for productFamilyId, then
     * adopts that tile's own family id. Locations and the header name are then worked out again
     * for the new tile.
     */
    private fun reloadTileFromScans() {
        tileInfo =
            TileUtils.tileFromScanInfo(if (this.scanRepository != null) this.scanRepository!!.getScanInfo(productFamilyId) else null)
        productFamilyId = tileInfo?.productFamilyId
        loadNearbyLocationsForTile()
        applyHeaderCategoryName()
    }

    /**
     * Fetches bundle infos only when the tile is not an affiliate, the bundle id list is not
     * empty, and the tile is not a bundle or has no tile yet. Example: a single-product tile with
     * bundle ids ["b1"] fetches, and the result is attached by setBundleTilesData. A bundle tile
     * already parsed from tile_info skips the fetch, because its children come from scan info.
     */
    private fun scanOfferBundleProducts() {
        if (!isAffiliate && (offerBundleIds == null || !offerBundleIds!!.isEmpty()) && (!hasBundleId || tileInfo == null)) {
            this.barcodeScanner?.fetchBundleInfos(ArrayList<String?>(offerBundleIds))
        }
    }

    /**
     * Uses only the first bundle in the response and replaces the current tile with it. Child
     * tiles come from the bundle's own product scan infos. The header name and locations are
     * computed after the replacement, so they belong to the new tile.
     */
    private fun handleOfferBundleResponse(data: GetOfferBundleInfosResponse) {
        if (data.offerBundleInfos != null && !data.offerBundleInfos!!.isEmpty()) {
            val bundleInfo = data.offerBundleInfos!!.get(0)
            tileInfo = convertOfferBundleToTile(bundleInfo)
            if (tileInfo != null) {
                for (productInfo in bundleInfo.productScanInfos) {
                    val childTile: ClientExtendedTileInfoV2 = TileUtils.tileFromScanInfo(productInfo)!!
                    childTile.chainId = tileInfo?.chainId
                    childTile.locationId = tileInfo?.locationId
                    childTile.locationIds = tileInfo?.locationIds
                    if (childTile.offerBundleIds == null || childTile.offerBundleIds.isEmpty()) {
                        childTile.offerBundleIds = ArrayList<String?>(tileInfo?.offerBundleIds)
                    }
                    if (extraTiles != null) {
                        extraTiles!!.add(childTile)
                    }
                }
                applyHeaderCategoryName()
                loadNearbyLocationsForTile()
                adapter?.populateFeed(tileInfo, nearbyLocations?.filterNotNull())
                adapter?.updateProgressTileData(extraTiles?.filterNotNull())
            }
        }
    }

    /**
     * Swaps the progress bar for the list. It then either replaces the tile with the bundle
     * (hasBundleId) or attaches bundle tiles to the current tile. A failed response or missing
     * data adds a progress tile when the adapter is a FeedAdapter. Either way the adapter is told
     * its data changed.
     */
    private fun handleBundleInfoReady() {
        recyclerView?.visibility = View.VISIBLE
        progressBar?.visibility = View.GONE
        val response = if (this.barcodeScanner != null) this.barcodeScanner!!.getDataResponse() else null
        val data: Any? = if (response != null) response.data else null
        if (response != null && response.success && data != null) {
            if (hasBundleId) {
                handleOfferBundleResponse(data as GetOfferBundleInfosResponse)
            } else {
                setBundleTilesData(data as GetOfferBundleInfosResponse)
            }
        } else {
            if (adapter is FeedAdapter) {
                ((adapter as FeedAdapter?)!!).addProgressTile()
            }
        }
        adapter?.notifyDataSetChanged()
    }

    /**
     * Converts every bundle in the response and stores the list in the current tile's clientData
     * under BUNDLE_INFO_TILES. If there is no tile yet, the list is dropped, though populateFeed
     * still runs.
     */
    private fun setBundleTilesData(data: GetOfferBundleInfosResponse) {
        if (data.offerBundleInfos != null && !data.offerBundleInfos!!.isEmpty()) {
            val tiles: MutableList<ClientExtendedTileInfoV2?> = ArrayList<ClientExtendedTileInfoV2?>()
            for (bundleInfo in data.offerBundleInfos!!) {
                tiles.add(this.convertOfferBundleToTile(bundleInfo))
            }
            if (tileInfo != null) {
                tileInfo!!.clientData().put("BUNDLE_INFO_TILES", tiles)
            }
            adapter?.populateFeed(tileInfo, nearbyLocations?.filterNotNull())
        }
    }

    /**
     * Returns early while a dialog is visible, when image recognition scans are off, or when the
     * tile's video is completed or lacks kicks, URL or URL type. Otherwise it hands the dialog a
     * fresh tile that carries only the video fields. The completion and error observers are
     * registered before the dialog opens. Without an activity the dialog is not shown and a
     * refresh error toast appears.
     */
    private fun showVideoBonusDialog() {
        if (videoBonusDialog != null && videoBonusDialog!!.isVisible) return
        if (!TypeUtils.isTrue(AppConfig.getInstance().enableImageRecognitionScans)) return

        if (tileInfo != null) {
            if (TypeUtils.isTrue(tileInfo!!.programmaticVideoCompleted)) return
            if (!TypeUtils.isNotNull(tileInfo!!.videoKicks)) return
            if (TypeUtils.isNullOrEmpty(tileInfo!!.videoUrl)) return
            if (tileInfo!!.videoUrlType == null) return

            videoBonusDialog = VideoBonusKicksDialogFragment()
            val tile = TileInfoV2()
            // The dialog receives this fixed type instead of the offer tile's own type.
            tile.type = -58
            tile.productFamilyId = tileInfo?.productFamilyId
            tile.videoUrlType = tileInfo?.videoUrlType
            tile.videoId = tileInfo?.videoId
            tile.videoUrl = tileInfo?.videoUrl
            tile.videoKicks = tileInfo?.videoKicks
            tile.videoThumbnailImageUrl = tileInfo?.videoThumbnailImageUrl
            tile.videoDescriptionText = tileInfo?.videoDescriptionText

            // Each call that gets past the guards registers these two observers again.
            notificationCenter?.addObserver(this, "EventVideoBonusKicksCompleted", false)
            notificationCenter?.addObserver(this, "EventVideoBonusKicksError", false)

            val activity = this.baseActivity
            if (activity != null) {
                videoBonusDialog?.initialize(this.screenGlobals, this.dialogManager, getEventLogger(), tile)
                activity.showDialogFragment(videoBonusDialog)

                // log map for analytics
                val eventMap = if (tileInfo != null) tileInfo!!.tileLocationProperties() else null
                if (eventMap != null) {
                    eventMap.put("kicks_amount", tileInfo?.videoKicks)
                    eventMap.put("video_id", tileInfo?.videoId)
                    eventMap.put(
                        "video_name",
                        if (tileInfo != null) tileInfo!!.videoDescriptionText else null
                    )
                    AnalyticsTracker.logTapEvent("Post Scan Video Started", eventMap)
                }
            } else {
                val view = rootView
                val context = if (view != null) view.getContext() else null
                if (context != null) {
                    Toast.makeText(context, R.string.refresh_error, Toast.LENGTH_LONG).show()
                }
            }
        }
    }

    /**
     * Only increments the unlock manager's scan count. DoneScanningBarcodes checks the remaining
     * count afterwards.
     */
    private fun dismissReceiptUnlock() {
        if (this.unlockReceiptManager != null) {
            this.unlockReceiptManager!!.incrementScanCount()
        }
    }

    // affiliate tiles re-request their widget data
    private fun refreshAffiliateModules() {
        if (isAffiliate) {
            if (tileInfo != null) {
                if (apiExecutor?.getWidgetData(4005, tileInfo?.chainId) != null) {
                    adapter?.refreshProductTiles(tileInfo!!)
                }
            } else if (!StringUtils.isNullOrEmpty(chainId)) {
                if (apiExecutor?.getWidgetData(4005, chainId) != null) {
                    loadOnlineOffer()
                }
            } else {
                showOfferErrorDialog()
            }
        }
    }

    /**
     * Steps run in this order: screen analytics, closing a video dialog that is still open (which
     * forces a refresh), the refresh itself or a notify for tiles of type 1045, and then any
     * pending video dialog.
     */
    override fun onScreenDidShow() {
        super.onScreenDidShow()
        // log screen view event for analytics
        if (tileInfo != null) {
            val eventMap = tileInfo!!.tileLocationProperties()
            AnalyticsTracker.logScreenViewWithProps("Product Details", eventMap)
        }

        // close a still visible video dialog and force a refresh
        if (videoBonusDialog != null && videoBonusDialog!!.isVisible) {
            videoBonusDialog!!.dismiss()
            getVideoController().stopPlayback()
            this.needsRefresh = true
        }

        // The refresh is consumed once here and cleared, so later shows without new events take
        // the notify branch instead.
        if (this.needsRefresh) {
            if (tileInfo != null) {
                setAppScreenTitle(tileInfo!!.title)
                adapter?.populateFeed(tileInfo, nearbyLocations?.filterNotNull())
            }
            refreshAffiliateModules()
            this.needsRefresh = false
        } else {
            adapter?.notifyTilesOfType(1045)
        }

        // If an overlay dialog is on screen, the video dialog waits for its dismissal. The
        // listener keeps only a weak reference and checks isAdded, so it neither holds the screen
        // alive nor shows a dialog on a detached screen.
        if (showVideoPending) {
            showVideoPending = false
            val overlays = OverlaysManager.getInstance()
            if (overlays == null || overlays.getDialog() == null) {
                showVideoBonusDialog()
            } else if (!overlays.getDialog().isShowing()) {
                showVideoBonusDialog()
            } else {
                val screenRef = WeakReference(this)
                overlays.setListener(object : OverlayListener {
                    override fun onOverlayShown(spec: OverlaySpec, overlay: AbstractOverlay) {
                    }

                    override fun onOverlayDismissed(spec: OverlaySpec, overlay: AbstractOverlay) {
                        val screen = screenRef.get()
                        if (screen != null && screen.isAdded) {
                            screen.showVideoBonusDialog()
                        }
                    }
                })
            }
        }
    }

    /**
     * Called last in init. The module request events are subscribed only for affiliate tiles, and
     * moduleRequestTail handles them.
     */
    private fun registerNotificationObservers() {
        notificationCenter?.addSyncObserver(this, "ScanBCSucceeded")
        notificationCenter?.addSyncObserver(this, "offlineScanBarcodeReady")
        notificationCenter?.addSyncObserver(this, "offlineScanFailed")
        notificationCenter?.addSyncObserver(this, "offlineScanBarcodeEnqueued")
        notificationCenter?.addSyncObserver(this, "EventReceiptScanUploaded")
        notificationCenter?.addSyncObserver(this, "eventOnlineOfferClickSucceeded")
        notificationCenter?.addSyncObserver(this, "ShowVideoBonusKicksDialogFragment")
        notificationCenter?.addSyncObserver(this, "DoneScanningBarcodes")
        notificationCenter?.addSyncObserver(this, "EventUpdateUI2DIRAndVideoFeature")
        notificationCenter?.addSyncObserver(this, "BUNDLE_INFO_READY")
        if (isAffiliate) {
            notificationCenter?.addSyncObserver(this, "EventModuleRequestSuccess")
            notificationCenter?.addSyncObserver(this, "EventModuleRequestFailed")
        }
    }

    /**
     * Dispatches on the event name. One-shot events remove their own observers after they are
     * handled. Events that only set needsRefresh leave the feed as it is until the next
     * onScreenDidShow.
     */
    override fun onNotification(notification: String?, payload: HashMap<String, Any>?) {
        when (notification) {
            "NearbyLocationsUpdated", "NearbyLocationsFailed" -> {
                loadNearbyLocations()
                adapter?.populateFeed(tileInfo, nearbyLocations?.filterNotNull())
                notificationCenter?.removeObserverForEvent(this, "NearbyLocationsUpdated")
                notificationCenter?.removeObserverForEvent(this, "NearbyLocationsFailed")
            }

            "DoneScanningBarcodes" -> {
                // Uses the same tile checks as showVideoBonusDialog. When the screen is not
                // visible, the dialog is deferred through showVideoPending instead of being shown.
                if (tileInfo != null && !TypeUtils.isTrue(tileInfo!!.programmaticVideoCompleted) && TypeUtils.isNotNull(tileInfo!!.videoKicks) && !TypeUtils.isNullOrEmpty(tileInfo!!.videoUrl) && tileInfo!!.videoUrlType != null) {
                    if (this.isVisible) {
                        showVideoBonusDialog()
                    } else {
                        this.showVideoPending = true
                    }
                }
                // Counts one scan toward receipt unlock. When exactly zero scans remain, a
                // ReceiptScanModule overlay is queued.
                if (this.unlockReceiptManager != null && this.unlockReceiptManager!!.isUnlockEnabled()) {
                    this.dismissReceiptUnlock()
                    // The fallback of 1 only matters without a manager, and then it keeps the
                    // overlay from being queued.
                    if ((if (this.unlockReceiptManager != null) this.unlockReceiptManager!!.getRemainingScans() else 1) == 0) {
                        val spec = OverlaySpec()
                        spec.overlayType = ServiceLocator.getInstance().getNameForClass(ReceiptScanModule::class.java)
                        OverlaysManager.getInstance().enqueue(spec)
                    }
                }
                notificationCenter?.removeObserverForEvent(this, "DoneScanningBarcodes")
            }

            "BUNDLE_INFO_READY" -> {
                // One-shot: the observer is removed after the first delivery.
                this.handleBundleInfoReady()
                notificationCenter?.removeObserverForEvent(this, "BUNDLE_INFO_READY")
            }

            "EventModuleRequestSuccess" -> this.moduleRequestTail()
            "EventModuleRequestFailed" -> this.moduleRequestTail()
            "EventVideoBonusKicksError" -> {}
            "EventVideoBonusKicksCompleted" -> {
                // Marking the video completed makes the video checks here and in
                // showVideoBonusDialog fail from now on. Later requests to show the dialog are no
                // longer observed.
                if (tileInfo != null) {
                    tileInfo!!.programmaticVideoCompleted = true
                }
                adapter?.populateFeed(tileInfo, nearbyLocations?.filterNotNull())
                notificationCenter?.removeObserverForEvent(this, "ShowVideoBonusKicksDialogFragment")
                notificationCenter?.removeObserverForEvent(this, "EventVideoBonusKicksCompleted")
            }

            "offlineScanFailed" -> this.needsRefresh = true
            "offlineScanBarcodeEnqueued" -> this.needsRefresh = true
            "offlineScanBarcodeReady" -> this.needsRefresh = true
            "EventReceiptScanUploaded" -> {
                // Marks the receipt scan as done on the tile before the deferred refresh.
                if (tileInfo != null) {
                    tileInfo!!.receiptScanCompleted = true
                }
                this.needsRefresh = true
            }

            "EventUpdateUI2DIRAndVideoFeature" -> this.needsRefresh = true
            "eventOnlineOfferClickSucceeded" -> {
                // Marks the online-offer click kick as done on the tile before the deferred
                // refresh.
                if (tileInfo != null) {
                    tileInfo!!.onlineOfferClickKickCompleted = true
                }
                this.needsRefresh = true
            }

            "EventLocationsUpdated" -> {
                // Retries the lookup. The observer stays registered until the repository returns a
                // list, and only then is it removed.
                if (this.locationsRepository != null) {
                    var locations: MutableList<BasicLocationInfoV2?>? = this.locationsRepository!!.getLocations(
                        if (tileInfo != null) tileInfo!!.locationIds else null
                    )
                    if (locations != null) {
                        nearbyLocations = locations
                        sortLocations(nearbyLocations)
                        adapter?.populateFeed(tileInfo, nearbyLocations?.filterNotNull())
                        notificationCenter?.removeObserverForEvent(this, "EventLocationsUpdated")
                    }
                }
            }

            "ScanBCSucceeded" -> {
                // Reacts only to a payload tile with the same product family id. That tile
                // replaces the current one, a refresh is flagged and a scan event with action 46
                // is logged.
                val selectedOfferTileInfo = payload?.get("scanTileInfo") as TileInfoV2?
                if (selectedOfferTileInfo != null && selectedOfferTileInfo.productFamilyId != null && selectedOfferTileInfo.productFamilyId == tileInfo?.productFamilyId) {
                    tileInfo = selectedOfferTileInfo
                    this.needsRefresh = true
                    val event = EventData()
                    event.setAction(46)
                    event.setProductFamilyId(selectedOfferTileInfo.productFamilyId)
                    if (selectedOfferTileInfo.productHierarchyId != null) {
                        event.setProductHierarchyId(selectedOfferTileInfo.productHierarchyId)
                    }
                    event.setScanMissionId(selectedOfferTileInfo.scanMissionId)
                    event.setNumKicks(selectedOfferTileInfo.kickAmount)
                    if (selectedOfferTileInfo.displayTaxonomyNodeId != null) {
                        event.setCategoryId(selectedOfferTileInfo.displayTaxonomyNodeId)
                    } else {
                        // A fixed category id is logged when the tile has no display taxonomy
                        // node.
                        event.setCategoryId("TaxonomyNodeIdOther")
                    }
                    getEventLogger().logRecord(event)
                }
            }

            "scansBarcodeUpdatedEvent" -> {
                // Subscribed in init, not in registerNotificationObservers. On the single-product
                // path the event is ignored until scan info for productFamilyId exists, and the
                // observers stay registered until then.
                if (hasBundleId || this.scanRepository != null && this.scanRepository!!.getScanInfo(
                        productFamilyId
                    ) != null
                ) {
                    // A bundle builds its child tiles only once every product family id has scan
                    // info.
                    if (hasBundleId && this.missingProductFamilyIds().isEmpty()) {
                        this.buildChildTilesFromScans()
                        adapter?.populateFeed(tileInfo, nearbyLocations?.filterNotNull())
                        adapter?.updateProgressTileData(extraTiles?.filterNotNull())
                    } else if (!hasBundleId) {
                        this.refreshTileAfterScan()
                    }
                    notificationCenter?.removeObserverForEvent(this, "scansBarcodeUpdatedEvent")
                    notificationCenter?.removeObserverForEvent(this, "scansBarcodeUpdateFailedEvent")
                    progressBar?.visibility = View.GONE
                    if (recyclerView == null) {
                        return
                    }

                    recyclerView?.visibility = View.VISIBLE
                }
            }

            "scansBarcodeUpdateFailedEvent" -> {
                // On failure, a single-product screen still uses any cached scan info. Otherwise a
                // progress tile is added when the adapter is a FeedAdapter.
                var updated = false
                if (!hasBundleId && this.scanRepository != null && this.scanRepository!!.getScanInfo(
                        productFamilyId
                    ) != null
                ) {
                    this.refreshTileAfterScan()
                    updated = true
                }
                if (!updated && adapter is FeedAdapter) {
                    ((adapter as FeedAdapter?)!!).addProgressTile()
                }
                notificationCenter?.removeObserverForEvent(this, "scansBarcodeUpdatedEvent")
                notificationCenter?.removeObserverForEvent(this, "scansBarcodeUpdateFailedEvent")
                progressBar?.visibility = View.GONE
                if (recyclerView == null) {
                    return
                }

                recyclerView?.visibility = View.VISIBLE
            }

            "ShowVideoBonusKicksDialogFragment" -> showVideoBonusDialog()
        }
    }

    /**
     * Shared end of both module request outcomes. It refreshes the existing tile or, with none,
     * loads the online offer, and then drops both observers.
     */
    private fun moduleRequestTail() {
        if (tileInfo != null) {
            adapter?.refreshProductTiles(tileInfo!!)
        } else {
            loadOnlineOffer()
        }
        notificationCenter?.removeObserverForEvent(this, "EventModuleRequestSuccess")
        notificationCenter?.removeObserverForEvent(this, "EventModuleRequestFailed")
    }

    /**
     * Steps run in this order: reload the tile from scan info, adopt its bundle ids (keeping the
     * old list when the tile has none), start a bundle fetch if allowed, repopulate and set the
     * title.
     */
    private fun refreshTileAfterScan() {
        reloadTileFromScans()
        offerBundleIds = if (tileInfo?.offerBundleIds == null) offerBundleIds else tileInfo?.offerBundleIds
        this.scanOfferBundleProducts()
        adapter?.populateFeed(tileInfo, nearbyLocations?.filterNotNull())
        setAppScreenTitle(tileInfo?.title)
    }

    /**
     * Dismisses the dialog through its weak reference. It then navigates only when the activity
     * exists and is not finishing.
     */
    private fun navigateToNearbyStores(ref: WeakReference<*>?) {
        SKDialogFragment.dismissDialog(ref)
        if (!NullUtils.isActivityNullOrFinishing(baseActivity)) {
            baseActivity?.navigateToPage(ScreenLink(
                HomeActivity::class.java,
                NearbyStoresScreen::class.java,
                HashMap<String, String?>()
            ))
        }
    }

    /**
     * A string starting with a digit is treated as a key for TileUtils.takeCachedTile; any other
     * string is parsed as JSON. init calls this only with a non-empty string, so index 0 exists.
     * The affiliate flag also sets needsRefresh, so affiliate tiles refresh on their first show.
     */
    private fun parseTileInfo(tileInfoStr: String?) {
        val parsedTile: TileInfoV2?
        val extendedTile: ClientExtendedTileInfoV2

        if (tileInfoStr != null && Character.isDigit(tileInfoStr[0])) {
            extendedTile = TileUtils.takeCachedTile(tileInfoStr)
            tileInfo = extendedTile
        } else {
            parsedTile = TileInfoV2.fromJson(tileInfoStr, true)
            tileInfo = parsedTile
            extendedTile = ClientExtendedTileInfoV2.extend(parsedTile)
        }
        // The family id, bundle flag and bundle id list all follow the newly resolved tile.
        productFamilyId = tileInfo?.productFamilyId
        hasBundleId = TypeUtils.isTrue(tileInfo?.isOfferBundle)
        offerBundleIds = if (tileInfo?.offerBundleIds == null) offerBundleIds else tileInfo?.offerBundleIds
        isAffiliate = Affiliate.isAffiliate(extendedTile)
        this.needsRefresh = isAffiliate
        this.showVideoPending = false
        // Example: 25 video kicks on a video that is not completed give 25; a completed video or 0
        // kicks give 0.
        val kicks = if (TypeUtils.isNotNull(tileInfo?.videoKicks)) tileInfo?.videoKicks else 0
        videoKicksAmount =
            if (kicks != null && !TypeUtils.isTrue(tileInfo?.programmaticVideoCompleted) && kicks > 0) {
                kicks
            } else {
                0
            }
        // A set baseReceiptKicks restores receiptScanKicks. Otherwise the bonus is subtracted when
        // receipt kicks are greater. Example: receipt 150, bonus 50, base null gives 100. Receipt
        // 40 and bonus 50 stays 40.
        if (tileInfo != null) {
            if (TypeUtils.isNotNull(tileInfo!!.baseReceiptKicks)) {
                tileInfo!!.receiptScanKicks = tileInfo!!.baseReceiptKicks
            } else {
                if (TypeUtils.isNotNull(tileInfo!!.receiptScanKicks) && TypeUtils.isNotNull(
                        tileInfo!!.bonusReceiptKicks
                    ) && tileInfo!!.receiptScanKicks!! >
                    tileInfo!!.bonusReceiptKicks!!
                ) {
                    tileInfo!!.receiptScanKicks = tileInfo!!.receiptScanKicks!! -
                            tileInfo!!.bonusReceiptKicks!!
                }
            }
        }
    }


    /**
     * Drops every observer this screen registered, and the adapter's own, before the fragment is
     * destroyed.
     */
    override fun onDestroy() {
        notificationCenter?.removeObserver(this)
        if (adapter != null) {
            adapter!!.unregisterObservers()
        }
        super.onDestroy()
    }

    /**
     * Steps run in this order: reset state and services, resolve the tile from tile_info or from a
     * product family id, apply any bundle_id, fetch missing child scan info, and finally subscribe
     * to the shared events.
     */
    override fun init(
        screenGlobals: ScreenGlobals,
        screenParams: Map<String, String>?
    ) {
        initScreenGlobals()
        val tileInfoStr = screenParams?.get("tile_info")
        if (!StringUtils.isNullOrEmpty(tileInfoStr)) {
            try {
                // A failed parse is only logged. Location and header setup still run with whatever
                // tileInfo was set before the failure.
                parseTileInfo(tileInfoStr)
            } catch (e: Throwable) {
                Log.e("OfferDetailsScreen", "could not parse input json for tile info")
            }
            if (!isAffiliate) loadNearbyLocationsForTile()
            applyHeaderCategoryName()
        } else if (!StringUtils.isNullOrEmpty(productFamilyId)) {
            if (!StringUtils.isNullOrEmpty(chainId)) {
                this.tileInfo = null
                this.needsRefresh = true
                isAffiliate = true
            }
            if (scanRepository != null) {
                scanRepository!!.fetchProductScanInfos(ArrayList<String?>(listOf<String?>(productFamilyId)))
            }
            notificationCenter?.addSyncObserver(this, "scansBarcodeUpdatedEvent")
            notificationCenter?.addSyncObserver(this, "scansBarcodeUpdateFailedEvent")
            this.hasBundleId = false
        }

        // The bundle id is appended to the current list, which may already hold ids taken from the
        // tile.
        if (!StringUtils.isNullOrEmpty(screenParams?.get("bundle_id"))) {
            hasBundleId = true
            offerBundleIds?.add(screenParams?.get("bundle_id"))
        }

        // For a bundle tile, child tiles are built at once when all scan infos are cached.
        // Otherwise the missing ones are fetched, and scansBarcodeUpdatedEvent builds the children
        // later.
        if (hasBundleId && tileInfo != null) {
            val missingIds: MutableList<String?> = missingProductFamilyIds()
            if (!missingIds.isEmpty()) {
                this.notificationCenter?.addSyncObserver(this, "scansBarcodeUpdatedEvent")
                this.scanRepository?.fetchProductScanInfos(missingIds)
            } else {
                buildChildTilesFromScans()
            }
        }
        this.registerNotificationObservers()
    }

    companion object {
        const val TAG = "OfferDetailsScreen"
    }
}
