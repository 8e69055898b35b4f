package com.melmetro.app.store

import android.content.Context
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.melmetro.app.R
import com.melmetro.app.activities.DetailsActivity
import com.melmetro.app.activities.ScreenLink
import com.melmetro.app.application.AppConfig.getFlags
import com.melmetro.app.application.ScreenGlobals
import com.melmetro.app.feed.DataFeedRecyclerViewAdapter
import com.melmetro.app.fetchers.api.skapi.GetCPGCategoryFeedResponse
import com.melmetro.app.fetchers.api.skapi.GetCPGLocationFeedResponse
import com.melmetro.app.fetchers.api.skapi.GetOnlineOffersResponse
import com.melmetro.app.fetchers.api.skapi.GetStoreDetailsResponse
import com.melmetro.app.fetchers.api.skapi.TileInfoV2
import com.melmetro.app.screens.AppScreen
import com.melmetro.app.tileViewHolderConfigurators.LoadingTileConfigurator
import com.melmetro.app.tileViewHolderConfigurators.PromoCarouselConfigurator
import com.melmetro.app.tileViewHolderConfigurators.ScanBarcodeTileConfigurator
import com.melmetro.app.tileViewHolderConfigurators.StoreDetailsAddressTileViewHolderConfigurator
import com.melmetro.app.tileViewHolderConfigurators.StoreDetailsKicksTileConfigurator
import com.melmetro.app.ui.receipts.utils.UnlockReceiptManager
import com.melmetro.app.util.FeatureFlagHelper
import com.melmetro.app.util.NullUtils
import com.melmetro.app.util.TileUtils
import com.melmetro.app.util.TypeUtils
import com.melmetro.app.view.recyclerView.SKRecyclerView
import app.feed.decoration.AutoplayTarget
import app.feed.decoration.SpacingItemDecoration.DividerRule
import app.util.hasKickRate
import com.melmetro.app.products.ScanDataSource
import network.ApiResponse2
import app.location2.FilteredOffersScreen
import java.lang.ref.WeakReference
import java.util.ArrayList
import java.util.HashMap
import java.util.HashSet

class StoreDetailsAdapter(
    screenGlobals: ScreenGlobals, callback: DataFeedRecyclerViewAdapter.FetchListener?,
    appScreen: AppScreen?,
    skRecyclerView: SKRecyclerView,
    supportedTileTypes: Collection<Int>?,
    private val locationId: String?,
    private val chainId: String?,
    private val isOnlineStore: Boolean,
    private val context: Context
) : DataFeedRecyclerViewAdapter(
    screenGlobals,
    appScreen,
    callback,
    skRecyclerView,
    supportedTileTypes,
    null,
    DataFeedRecyclerViewAdapter.DataFetcherType.GPSFailback
), ScanBarcodeTileConfigurator.TileInfoProvider {
    private var storeDetails: GetStoreDetailsResponse? = null
    private val unlockReceiptManager: UnlockReceiptManager

    // Whether kicks were earned today while this page was open
    var isEarnedToday: Boolean = false
        private set

    private var carouselPromoController: CarouselPromoController? = null

    // Tracks whether the CPG client-side quantity intro render tiles have already been inserted
    private var quantityIntroShown = false

    // Whether the coins reward tile is showing at the top of the feed
    private var pendingCoinReward = false

    // Index of the promo tile in the tile list. -1 means the promo tile has not been repositioned.
    private var promoTileIndex = -1

    // Extra params of the store feed request; when set, the feed's online kicks and share tiles
    // are dropped in mergeFeedTiles.
    var feedParams: String? = null

    private val coinsConfigurator: StoreDetailsKicksTileConfigurator?
    private var loadingConfigurator: LoadingTileConfigurator? = null

    // Scans made offline that are still pending, whose kicks the coins tile no longer offers.
    private val scanDataSource: ScanDataSource = screenGlobals.scanDataSource

    private val ftueStateManager = screenGlobals.ftueStateManager

    // Held weakly, like the base adapter's own reference, for the visible-edge queries.
    private val listRef = WeakReference(skRecyclerView)

    init {
        // The listener gets only a weak reference to this adapter.
        skRecyclerView.addModule(StoreDetailsTouchListener(this))
        widgetDataSource = screenGlobals.widgetDataManager
        unlockReceiptManager = screenGlobals.unlockReceiptManager
        // Here -14 is the promo carousel tile (the feed's offline education tile elsewhere).
        configuratorMap[-14] = PromoCarouselConfigurator()
        coinsConfigurator =
            this.getViewHolderConfigurator(-35) as StoreDetailsKicksTileConfigurator?
        if (FeatureFlagHelper.isNewOnlineKicksUnitEnabled()) {
            loadingConfigurator =
                getViewHolderConfigurator(1048) as LoadingTileConfigurator?
        }
    }

    /**
     * Adds the coins tile, the promo carousel tile or the large promo tile at the top of the feed
     */
    private fun updatePromoTiles() {
        if (storeDetails == null) {
            return
        }

        // Any coins reward tile is removed first, so calling this again never stacks a second one.
        // Its old index is reused below as the promo slot.
        val existingCoinsTileIndex = indexOfTileType(-30)
        if (existingCoinsTileIndex >= 0) {
            tiles.removeAt(existingCoinsTileIndex)
        }
        val coinsTile = TileInfoV2()
        // While a coin reward is pending, only the reward tile is shown at the top and no promo
        // tile is added.
        if (pendingCoinReward) {
            coinsTile.type = -30
            tiles.add(0, coinsTile)
            return
        }

        val insertPromoIndex = existingCoinsTileIndex.coerceAtLeast(0)
        val index = findPromoTileIndex()
        if (index >= 0) {
            val lastTile = TileInfoV2()
            lastTile.type = 1014
            val existingCarouselIndex = indexOfTileType(-14)

            if (existingCarouselIndex < 0) {
                // Add promo carousel tile
                coinsTile.type = -14
                if (isGpsFailbackOffline()) {
                    // Add the type 1014 tile unless it was added before
                    val promoTiles = storeDetails?.promoTiles
                    // Prepending the 1014 tile is skipped when the list already contains it, so
                    // repeated calls do not add more copies.
                    if (promoTiles != null && promoTiles.none { it.type == 1014 }) {
                        promoTiles.add(0, lastTile)
                    }
                }

                carouselPromoController?.setPromoTiles(storeDetails?.promoTiles)
                tiles.add(insertPromoIndex, coinsTile)
            } else {
                // The carousel tile is already in the list, so the 1014 tile goes to the
                // controller directly, and only once.
                if (isGpsFailbackOffline()) {
                    val controller = carouselPromoController
                    if (controller != null && !controller.hasTileOfType(1014)) {
                        controller.addPromoTile(lastTile)
                    }
                }
            }
        } else if (storeDetails != null && storeDetails!!.largePromoTileInfo != null) {
            // The large promo tile is added once; a later call finds it still in the list.
            if (!tiles.contains(storeDetails!!.largePromoTileInfo!!)) {
                tiles.add(insertPromoIndex, storeDetails!!.largePromoTileInfo!!)
            }
        } else {
            if (storeDetails == null) {
                coinsTile.type = -30
                tiles.add(insertPromoIndex, coinsTile)
            } else {
                // With neither promo tiles nor a large promo tile, the carousel controller is
                // dropped.
                carouselPromoController = null
            }
        }
    }

    /**
     * Adds the store kicks tile, or the online kicks tile for online stores
     */
    private fun updateCoinTiles() {
        val response = storeDetails ?: return

        if (!isOnlineStore) {
            if (coinsConfigurator != null) {
                coinsConfigurator.setKicksSummary(
                    response.walkinCoinsAvailable.toInt(),
                    response.totalWalkinCoins.toInt(), response.walkedInToday,
                    response.daysUntilNextWalkin?.toInt() ?: 0,
                    response.scanCoinsAvailable.toInt(),
                    response.totalScanCoins.toInt(), response.scannedToday,
                    response.hasBnc, response.purchasesKicksAvailable,
                    response.linkedCardPriceHighlight, response.linkedCardStrikePrice,
                    response.isVisaOnly, response.hasReceiptKicks,
                    response.receiptKicksAvailable, response.coinsGrantedToday.toInt(),
                    response.walkinBubbleSkLink, response.scanBubbleSkLink,
                    response.bncBubbleSkLink, response.receiptBubbleSkLink,
                    response.userReachedReceiptScanLimit, response.chainId,
                    response.locationId, response.locationName, response.address,
                    response.bonusWalkinKicksAvailable
                )
            }

            // The coins tile is appended at most once. It shows if kicks were earned today or the
            // configurator has something to show.
            if (indexOfTileType(-35) < 0) {
                // Add Coins tile
                if (isEarnedToday || (coinsConfigurator != null && coinsConfigurator.hasAnyKicksToShow())) {
                    val tileInfoV2 = TileInfoV2()
                    tileInfoV2.type = -35
                    tiles.add(tileInfoV2)
                }
            }
        } else {
            // && binds tighter than ||. The tile shows if there is receipt kick text, or a
            // positive click kick not completed today or ever, or purchase kick text that is
            // non-empty and not "0".
            if (response.productReceiptKickAmountText != null || response.retailerReceiptKickAmountText != null ||
                TypeUtils.isPositive(response.onlineStoreClickKickAmount) && !TypeUtils.isTrue(
                    response.onlineStoreClickKickTodayCompleted
                ) && !TypeUtils.isTrue(
                    response.onlineStoreClickKickCompleted
                ) || !TypeUtils.isNullOrEmpty(response.onlineStorePurchaseKickAmountText) && "0" != response.onlineStorePurchaseKickAmountText
            ) {
                // Without the loading configurator, which exists only when the new online kicks
                // flag is on, the online kicks tile is never added. An existing one is never added
                // twice.
                if (indexOfTileType(1048) < 0 && loadingConfigurator != null) {
                    val tileInfoV2 = TileUtils.tileFromStoreDetails(response)

                    val feedTiles = response.tiles
                    if (feedTiles != null) {
                        val containsType63Tile = feedTiles.any { v -> v.type == 63 }

                        // layoutVersion is 1 when the store's feed holds a type 63 tile, 0 when it
                        // does not, and left unset when the feed is null.
                        tileInfoV2.layoutVersion = if (containsType63Tile) 1 else 0
                    }

                    tiles.add(tileInfoV2)
                }
            }
        }
    }

    /**
     * Loads tiles for CPG Location Feed and determines if we should show CPG category or widget
     */
    private fun loadCpgLocationFeed() {
        if (storeDetails == null) {
            return
        }

        if (isOnlineStore) {
            addOnlineOffersTile()
        } else if (!FeatureFlagHelper.isPhysicalStoreDetailRedesignEnabled()) {
            addWidgetTile()
        } else {
            // Widget coordinates from the store's client data are used only when both latitude and
            // longitude are present. Otherwise the request goes by location id and chain id.
            val response: Any =
                if (storeDetails != null && storeDetails!!.clientData()["WIDGET_LATITUDE"] != null && storeDetails!!.clientData()["WIDGET_LONGITUDE"] != null) widgetDataSource.getWidgetData(
                    4001,
                    this.chainId,
                    storeDetails!!.clientData()["WIDGET_LONGITUDE"],
                    storeDetails!!.clientData()["WIDGET_LATITUDE"], true
                ) else widgetDataSource.getWidgetData(
                    4001, this.locationId, this.chainId, true
                )
            // If the response is not an ApiResponse2, failed, or has no tiles, the feed's widget
            // tiles are left as they are.
            if (response is ApiResponse2) {
                if (response.success && response.data != null && (response.data as GetCPGLocationFeedResponse).tiles != null) {
                    val cpgLocationFeedResponseTiles = (response.data as GetCPGLocationFeedResponse).tiles

                    if (hasEnoughCpgTiles(cpgLocationFeedResponseTiles)) {
                        // Show CPG Category Unit
                        reorderCpgTiles(ArrayList(cpgLocationFeedResponseTiles))
                        insertCpgCategoryTiles(cpgLocationFeedResponseTiles)
                        // remove the widget tile
                        removeWidgetTile()
                    } else {
                        // Show widget
                        addWidgetTile()
                    }
                }
            }
        }
    }

    /**
     * Passes the loading state to the loading tile configurator
     *
     * @param isLoading Loading state
     */
    fun setLoadingState(isLoading: Boolean?) {
        this.loadingConfigurator?.setCheckPelmedorLoading(isLoading)
    }

    /**
     * Updates scans available on coins tile
     */
    fun updateScanCoins() {
        if (this.storeDetails?.chainId == null) {
            return
        }
        val scanKicksAvailable: Number? = storeDetails?.scanCoinsAvailable
        var activeScanWindows = 0
        for (scanWindow in scanDataSource.getScanInfosForChain(this.storeDetails?.chainId)) {
            // Kicks from scan windows whose product family was already scanned are subtracted.
            // Example: 10 available, with scanned windows of 3 and 2, shows 5.
            if (scanWindow.barcodeScanKicks != null && scanDataSource.isPending(scanWindow.productFamilyId)) {
                activeScanWindows += scanWindow.barcodeScanKicks.toInt()
            }
        }
        if (scanKicksAvailable != null) {
            this.coinsConfigurator?.setScanKicksAvailable(scanKicksAvailable.toInt() - activeScanWindows)
        }
        val numTiles = this.tiles.size
        for (i in 0..<numTiles) {
            val mTileInfo: TileInfoV2 = this.tiles[i]
            val tileType: Int? = mTileInfo.type
            // Only the first coins tile is refreshed, and the method returns after it.
            if (tileType != null && tileType == -35) {
                notifyItemChanged(i)
                return
            }
        }
    }

    public override fun unbindTiles() {
        if (tiles.isNotEmpty()) {
            for (i in tiles) {
                widgetDataSource.updateTile(i)
            }
        }
        if (!isOnlineStore) {
            widgetDataSource.updateWidget(4001, locationId, chainId, true)
            // The location-keyed widget is always updated. The coordinate-keyed widget is also
            // updated when both coordinates are present, matching the two request forms used
            // elsewhere.
            if (storeDetails != null && storeDetails!!.clientData()["WIDGET_LATITUDE"] != null && storeDetails!!.clientData()["WIDGET_LONGITUDE"] != null) {
                widgetDataSource.updateWidget(
                    4001,
                    chainId,
                    storeDetails!!.clientData()["WIDGET_LONGITUDE"],
                    storeDetails!!.clientData()["WIDGET_LATITUDE"], true
                )
            }
        }
    }

    override fun unregisterObservers() {
        unbindTiles()

        super.unregisterObservers()
    }

    override fun getTileAt(position: Int): TileInfoV2? {
        // Adapter position n is tiles[n], as the row's view type is; anything past tiles.size is null.
        return tiles.getOrNull(position)
    }

    /**
     * Adds address display tile to tiles list
     */
    private fun addAddressTile() {
        if (storeDetails == null) {
            return
        }
        if (!isOnlineStore && indexOfTileType(-32) < 0) {
            val configurator = this.getViewHolderConfigurator(-32) as StoreDetailsAddressTileViewHolderConfigurator?
            // Place the address tile after the promo tile, if there is one
            var position = 0
            // The address tile follows the promo tile at index 1 when a large promo tile or promo
            // tiles exist. Otherwise it goes first.
            if (storeDetails!!.largePromoTileInfo != null || findPromoTileIndex() >= 0) {
                position = 1
            }
            val addressTile = TileInfoV2()
            addressTile.type = -32
            addressTile.chainImageUrl = storeDetails!!.chainLogoImageUrl
            addressTile.subtitle = storeDetails!!.address
            addressTile.latitude = storeDetails!!.latitude
            addressTile.longitude = storeDetails!!.longitude
            addressTile.locationId = this.locationId
            addressTile.chainName = storeDetails!!.locationName
            addressTile.chainId = storeDetails!!.chainId
            tiles.add(position, addressTile)
        }
    }

    public override fun clear() {
        // The controller's promo tiles are emptied before the base class clears the list, so a
        // stale carousel keeps no old tiles.
        if (carouselPromoController != null) {
            // clear out old promo tiles
            carouselPromoController!!.setPromoTiles(null)
        }
        super.clear()
    }

    /**
     * Replaces the CPG location widget tile with the tiles built from the CPG Location Feed and adds a title tile.
     *
     * @param cpgLocationFeedResponseTiles Result from CPG Location Feed Response Tiles
     */
    private fun insertCpgCategoryTiles(cpgLocationFeedResponseTiles: List<TileInfoV2>) {
        val indexToAddTiles = this.tiles.indexOfLast { it.type == 4001 }
        if (indexToAddTiles < 0) {
            return
        }

        val sameDayTileTypes: Set<Int?> = HashSet(listOf<Int?>(22, 65))
        val sameDayTiles = ArrayList<TileInfoV2>()
        val widgetTitleTile = TileInfoV2()
        var cpgCategoryFeedResponse = GetCPGCategoryFeedResponse()
        cpgCategoryFeedResponse.tiles = ArrayList()
        var containsTubeTile = false
        // Walking backwards, type 23 tiles pile up in front of the current bucket. When a type 22
        // or 65 tile is reached, everything collected so far (the tiles after it in feed order)
        // becomes its category, and a fresh bucket starts.
        for (tileInfoV2 in cpgLocationFeedResponseTiles.asReversed()) {
            if (tileInfoV2.type == 23) {
                cpgCategoryFeedResponse.tiles.add(0, tileInfoV2)
            } else if (sameDayTileTypes.contains(tileInfoV2.type)) {
                val cpgTile = TileUtils.copyTileInfo(tileInfoV2)
                cpgTile.type = -53
                cpgTile.buttonTitle = tileInfoV2.buttonTitle
                cpgTile.skLink = tileInfoV2.skLink

                // With that flag on and this chain id, the kick amount is cleared from the copied
                // header tile.
                if (getFlags().limitBbyScans && "40560331" == this.chainId) {
                    cpgTile.kickAmount = null
                }

                // Because tiles are added at indexes 0 and 1 while walking backwards, the final
                // order is each -53 header followed by its 4006 subcategory tile, in the original
                // section order.
                sameDayTiles.add(0, cpgTile)
                val subcategoryTile = TileInfoV2()
                subcategoryTile.type = 4006
                subcategoryTile.productHierarchyId = TileUtils.generateUniqueId()
                subcategoryTile.layoutVersion = 1

                sameDayTiles.add(1, subcategoryTile)

                var foundQuantity = false

                // The quantity intro is set on at most one category: the first one met in reverse
                // order whose first two tiles both have a kick rate. containsTubeTile blocks every
                // later match.
                if (!containsTubeTile && cpgCategoryFeedResponse.tiles.size > 1) {
                    val first = cpgCategoryFeedResponse.tiles[0]
                    val second = cpgCategoryFeedResponse.tiles[1]
                    if (first.hasKickRate && second.hasKickRate) {
                        subcategoryTile.isQuantityAwardingIntro = true
                        first.isQuantityAwardingIntro = true
                        second.isQuantityAwardingIntro = true
                        quantityIntroShown = true
                        // the quantity intro has been set up
                        foundQuantity = true
                    }
                }

                val data = ApiResponse2(
                    true, 0, 0, cpgCategoryFeedResponse
                )
                widgetDataSource.handleTileResponse(subcategoryTile, data, false)

                cpgCategoryFeedResponse = GetCPGCategoryFeedResponse()
                cpgCategoryFeedResponse.tiles = ArrayList()

                if (foundQuantity) {
                    containsTubeTile = true
                }
            }
        }

        // Only the last type 4001 tile is replaced. If there is none, the method returns above and
        // nothing is inserted.
        tiles.removeAt(indexToAddTiles)
        tiles.addAll(indexToAddTiles, sameDayTiles)
        // Widget Header Tile
        widgetTitleTile.type = 65
        widgetTitleTile.title =
            context.resources.getString(R.string.today_in_store_offers_widget_title_text)
        // The title goes right after the coins tile. If there is no coins tile, -1 + 1 puts it at
        // index 0.
        val coinsTileIndex = indexOfTileType(-35) + 1
        tiles.add(coinsTileIndex, widgetTitleTile)
    }

    /** The tile at the adapter position, for the scan barcode tile's configurator. */
    override fun getTileInfo(position: Int): TileInfoV2? = getTileAt(position)

    fun onResume() {
        // Tiles are unbound before the widget data is requested again.
        unbindTiles()
        requestWidgetData()
    }

    /**
     * Merges location tiles with the tiles we create here
     *
     * @param tilesData Tiles that need to be added to the feed
     */
    private fun mergeFeedTiles(tilesData: List<TileInfoV2>?) {
        // A null tilesData adds no feed tiles. The list is copied so removals below leave the
        // response's own list untouched.
        val newTiles = ArrayList(tilesData.orEmpty())

        // Find online kicks tile if available
        var onlineTileIndex = -1
        val sz = tiles.size
        for (i in 0..<sz) {
            val type = tiles[i].type
            if (type != null && type == 1048) {
                onlineTileIndex = i
                break
            }
        }

        // When feed params are set, online kicks (1048) and share (85) tiles from the feed are
        // discarded rather than merged.
        if (!NullUtils.isNullOrEmpty(this.feedParams)) {
            // Drop the online kicks tiles
            var j = 0
            while (j < newTiles.size) {
                val type = newTiles[j].type
                if (type != null && (type == 1048 || type == 85)) {
                    // Decrementing before j++ keeps j on the element that slid into the removed
                    // slot, so back-to-back matches are not skipped.
                    newTiles.removeAt(j--)
                }
                j++
            }
        } else {
            var clientKey = 0
            var i = 0
            while (i < newTiles.size) {
                val type = newTiles[i].type
                if (type != null && type == 1048) {
                    if (onlineTileIndex > -1) {
                        tiles[onlineTileIndex] = newTiles[i]
                    }
                } else if (type != null && type == 85) {
                    // Move the tile into the client data of the online kicks tile
                    if (onlineTileIndex > -1) {
                        // Each type 85 tile is stored in the online kicks tile's client data under
                        // keys "0", "1", "2" and so on, in feed order, and is then dropped from
                        // the list. With no online kicks tile in the list, type 85 tiles stay in
                        // the feed and type 1048 tiles are appended as is.
                        val shareTileMap = tiles[onlineTileIndex].clientData()
                        shareTileMap[clientKey.toString()] = newTiles[i]
                        ++clientKey
                        newTiles.removeAt(i--)
                    }
                }
                i++
            }
        }
        tiles.addAll(newTiles)
    }

    fun setStoreDetails(response: GetStoreDetailsResponse) {
        // The order matters here. Promo and address tiles take the top slots, coins and feed tiles
        // are appended after them, and then the CPG widget and promo repositioning work on that
        // list. Sticky headers are computed last, from the final positions.
        this.tiles.clear()
        this.storeDetails = response
        if (response.largePromoTileInfo != null) {
            // The large promo tile is stamped with data position 0 before it is inserted.
            response.largePromoTileInfo!!.dataPos = 0
        }
        updatePromoTiles()
        addAddressTile()
        updateCoinTiles()
        mergeFeedTiles(response.tiles)

        if (FeatureFlagHelper.isStoreDetailsGroceryOffersWidgetEnabled()) {
            // Load CPG widget
            loadCpgLocationFeed()
        }

        if (isPromoUnitUnpaid()) {
            repositionPromoTile()
        }

        updateStickyHeaders()
        this.notifyDataSetChanged()
    }

    /**
     * Moves the first type 22 tile that is followed by a type 67 tile, together with that tile,
     * from the CPG Location Feed into the feed after the first type 16 tile
     *
     * @param cpgLocationFeedResponseTiles Results from CPG Location Feed Response
     */
    private fun reorderCpgTiles(cpgLocationFeedResponseTiles: ArrayList<TileInfoV2>) {
        if (cpgLocationFeedResponseTiles.size <= 1) {
            return
        }
        var subtitleSubcatTile: TileInfoV2? = null
        var plainSubcatTile: TileInfoV2? = null
        // find a type 22 tile followed immediately by a type 67 tile
        for (i in 1..<cpgLocationFeedResponseTiles.size) {
            val test = cpgLocationFeedResponseTiles[i - 1]
            val test2 = cpgLocationFeedResponseTiles[i]
            if (test2.type == 67 && test.type == 22) {
                // The later index is removed first, so index i - 1 still points at the type 22
                // tile.
                cpgLocationFeedResponseTiles.removeAt(i)
                cpgLocationFeedResponseTiles.removeAt(i - 1)

                test.type = -53
                test2.type = 68
                subtitleSubcatTile = test
                plainSubcatTile = test2
                break
            }
        }

        if (subtitleSubcatTile != null && plainSubcatTile != null) {
            for (i in tiles.indices) {
                if (tiles[i].type == 16) {
                    // Both inserts use i + 1, so the subtitle tile (-53) ends up in front of the
                    // plain tile (68), directly after the first type 16 tile. If there is no type
                    // 16 tile, the pair has already been removed from the copy and is dropped.
                    tiles.add(i + 1, plainSubcatTile)
                    tiles.add(i + 1, subtitleSubcatTile)
                    return
                }
            }
        }
    }

    fun onCoinsEarned(coinsEarned: Int) {
        // This does nothing unless a reward is pending, so repeated calls do not animate twice.
        if (pendingCoinReward) {
            pendingCoinReward = false
            updatePromoTiles()
            if (coinsConfigurator != null) {
                coinsConfigurator.animateCoinsEarned(coinsEarned)
            }
            if (isPromoUnitUnpaid()) {
                repositionPromoTile()
                updateStickyHeaders()
            }
            this.notifyDataSetChanged()
        }
    }

    /**
     * Hides the coins reward tile
     *
     * @param offline if true the promo tiles are not updated
     */
    fun onCoinRewardDismissed(offline: Boolean) {
        if (pendingCoinReward) {
            pendingCoinReward = false
            // When offline, only the reward state and walk-in kicks are cleared, and the promo
            // tiles are left as they were.
            if (!offline) {
                updatePromoTiles()
                if (isPromoUnitUnpaid()) {
                    repositionPromoTile()
                    updateStickyHeaders()
                }
            }
            coinsConfigurator?.clearWalkinKicks()
            this.notifyDataSetChanged()
        }
    }

    /**
     * Finds the index of the promo tile, if available, else returns -1
     */
    fun findPromoTileIndex(): Int {
        if (storeDetails != null) {
            if (isGpsFailbackOffline()) {
                // Unless repositionPromoTile has moved it, the promo tile is taken to be at index
                // 0.
                return if (promoTileIndex != -1) promoTileIndex else 0
            }
            // The carousel counts only when there is no large promo tile and the promo list is
            // non-empty.
            if (storeDetails!!.largePromoTileInfo == null && storeDetails!!.promoTiles != null && storeDetails!!.promoTiles!!.size > 0) {
                return if (promoTileIndex == -1) 0 else promoTileIndex
            }
        }
        return -1
    }

    /**
     * Returns the index of the tile type provided or -1 if not found.
     *
     * @param tileType Tile type to find index for
     * @return Returns the index of the tile type provided or -1
     */
    fun indexOfTileType(tileType: Int): Int {
        val sz = tiles.size
        for (i in 0..<sz) {
            val type = tiles[i].type
            if (type != null && type == tileType) {
                return i
            }
        }

        return -1
    }

    /**
     * Forgets what the last load set up (earned kicks, pending coin reward, promo position,
     * quantity intro), so a reload starts from the next store details response alone.
     */
    fun resetState() {
        storeDetails = null
        isEarnedToday = false
        pendingCoinReward = false
        promoTileIndex = -1
        quantityIntroShown = false
    }

    /** Rebinds the kicks tile after a walk-in, so it shows the walk-in as done. */
    fun onWalkinSucceeded() {
        val index = indexOfTileType(-35)
        if (index >= 0) {
            notifyItemChanged(index)
        }
    }

    /** True while the store lesson runs on the kicks tile of this list. */
    fun isShowingFtue(): Boolean {
        return ftueStateManager.isFtueActive() && indexOfTileType(-35) >= 0
    }

    /**
     * A failed load ends the loading state of the online kicks tile; the feed itself adds its
     * reload tile from the FAIL_RELOAD page status.
     */
    fun showError() {
        setLoadingState(false)
    }

    /** The view type of the first visible tile and its distance from the top of the list. */
    fun firstVisibleTypeAndPadding(): IntArray? = visibleTypeAndPadding(true)

    /** The view type of the last visible tile and its distance from the bottom of the list. */
    fun lastVisibleTypeAndPadding(): IntArray? = visibleTypeAndPadding(false)

    private fun visibleTypeAndPadding(first: Boolean): IntArray? {
        val list = listRef.get() ?: return null
        val position = if (first) list.findFirstVisibleItemPosition() else list.findLastVisibleItemPosition()
        if (position < 0 || position >= itemCount) {
            return null
        }
        val child = list.layoutManager?.findViewByPosition(position) ?: return null
        val padding = if (first) child.top else list.height - child.bottom
        return intArrayOf(getItemViewType(position), padding)
    }

    fun isQuantityIntroShown(): Boolean {
        return quantityIntroShown
    }

    /**
     * Add widget tile for generic CPG category feed
     */
    private fun addWidgetTile() {
        // Find Starting Position
        var addPos = this.tiles.indexOfLast { it.type == 4001 }
        if (addPos < 0) {
            return
        }

        // Walk back from the widget tile, removing tiles until a type 16 tile is found
        while (addPos > -1) {
            // Walking back from the last 4001 tile, every tile until a type 16 view type is found
            // is removed, including that 4001 tile. If no type 16 is found, every tile from that
            // point down to index 0 is removed.
            if (getItemViewType(addPos) == 16) {
                val genericWidgetCardTile: TileInfoV2 = this.tiles[addPos]
                genericWidgetCardTile.widgetType = 4001
                if (FeatureFlagHelper.isPhysicalStoreDetailRedesignEnabled()) {
                    // Use the generic widget tile as the title tile
                    genericWidgetCardTile.type = 65
                    genericWidgetCardTile.title =
                        context.resources.getString(R.string.today_in_store_offers_widget_title_text)
                }
                val cpgLocationFeedTile = TileInfoV2()
                cpgLocationFeedTile.type = 4001
                val data = cpgLocationFeedTile.clientData()
                // enable the see all link
                data["ENABLE_SEE_ALL_LINK_CPGLOCATIONFEED_REQUEST"] = true
                cpgLocationFeedTile.chainId = this.chainId
                if (storeDetails != null && storeDetails!!.clientData()["WIDGET_LONGITUDE"] != null) {
                    if (storeDetails!!.clientData()["WIDGET_LATITUDE"] != null) {
                        // With both coordinates present, the new tile is keyed by coordinates and
                        // its location id is cleared. If either is missing, the location id is
                        // used instead.
                        cpgLocationFeedTile.locationId = null
                        cpgLocationFeedTile.longitude =
                            storeDetails!!.clientData()["WIDGET_LONGITUDE"] as Double?
                        cpgLocationFeedTile.latitude =
                            storeDetails!!.clientData()["WIDGET_LATITUDE"] as Double?
                    } else {
                        cpgLocationFeedTile.locationId = this.locationId
                    }
                } else {
                    cpgLocationFeedTile.locationId = this.locationId
                }
                cpgLocationFeedTile.buttonTitle = genericWidgetCardTile.buttonTitle
                cpgLocationFeedTile.skLink = genericWidgetCardTile.skLink
                this.tiles.add(addPos + 1, cpgLocationFeedTile)
                break
            } else {
                tiles.removeAt(addPos)
                addPos--
                continue
            }
        }
    }

    /**
     * Add widget header tile for online offers
     */
    private fun addOnlineOffersTile() {
        // Find Starting Position
        var genericWidgetCardTile: TileInfoV2? = null
        var addPos = this.tiles.size - 1
        while (addPos >= 0) {
            genericWidgetCardTile = this.tiles[addPos]
            if (genericWidgetCardTile.type == 4014) {
                break
            }
            addPos--
        }

        if (addPos < 0) {
            return
        }

        val widgetResponse =
            this.widgetDataSource.getWidgetData(4014, this.chainId)
        // The type 4014 placeholder tile is removed when there is no usable response or no offer
        // tiles, so an empty widget is never shown.
        if (widgetResponse !is ApiResponse2) {
            tiles.removeAt(addPos)
            return
        }
        val tileList: List<TileInfoV2>? =
            (widgetResponse.data as GetOnlineOffersResponse?)?.onlineOfferTiles
        if (tileList == null || tileList.size <= 0) {
            tiles.removeAt(addPos)
            return
        }
        genericWidgetCardTile!!.title =
            context.resources.getString(R.string.today_online_offers_widget_title_text)
        genericWidgetCardTile.buttonTitle =
            context.resources.getString(R.string.common_button_see_all)
        genericWidgetCardTile.chainId = this.chainId
        val filterParams: MutableMap<String, String> = HashMap()
        filterParams["filter_type"] = "1"
        // chain_id is set only when there is a chain id. filter_type is always "1".
        if (this.chainId != null) {
            filterParams["chain_id"] = chainId
        }
        val s = ScreenLink(
            DetailsActivity::class.java,
            FilteredOffersScreen::class.java,
            filterParams
        )
        val widgetHeader = TileUtils.createWidgetHeaderTile(genericWidgetCardTile)
        widgetHeader.type = 16
        widgetHeader.skLink = s.toUriString()
        // The header is inserted at the placeholder's index, so it sits directly in front of the
        // 4014 tile.
        this.tiles.add(addPos, widgetHeader)
    }

    /**
     * Forces an update to the carousel view
     */
    fun forceCarouselRefresh() {
        // Force a refresh by pretending the carousel just came into view
        if (carouselPromoController != null) {
            // Marking the carousel visible makes the controller refresh as if it had just scrolled
            // into view.
            carouselPromoController!!.isVisible = true
        }
        super.notifyDataSetChanged()
    }

    /**
     * Called when the user has earned kicks today
     */
    fun onKicksEarnedToday(kicksEarnedToday: Int?) {
        isEarnedToday = true
        // The reward tile is put at the top by updatePromoTiles, which runs before
        // updateCoinTiles. onCoinsEarned and onCoinRewardDismissed clear it again.
        pendingCoinReward = true
        if (coinsConfigurator != null) {
            coinsConfigurator.onKicksEarned(kicksEarnedToday)
        }
        updatePromoTiles()
        updateCoinTiles()
        if (isPromoUnitUnpaid()) {
            repositionPromoTile()
            updateStickyHeaders()
        }
        this.notifyDataSetChanged()
    }

    fun getCarouselOffset(): Float {
        if (carouselPromoController != null) {
            return carouselPromoController!!.computeCarouselHeight()
        }
        return 0f
    }

    /**
     * Remove the widget tile.
     */
    private fun removeWidgetTile() {
        var tileIndex: Int =
            this.tiles.indexOfFirst { it.type == 16 }
        // Only the first type 16 header tile is removed.
        if (tileIndex > -1) {
            this.tiles.removeAt(tileIndex)
        }
    }

    fun getCoinStartPositions(): IntArray? {
        if (coinsConfigurator != null) {
            return coinsConfigurator.getWalkinContainerLocation()
        }
        return null
    }

    /**
     * @return the size of the walkin container, or null if there is no kicks configurator
     */
    fun getCoinEndPositions(): IntArray? {
        if (coinsConfigurator != null) {
            return coinsConfigurator.getWalkinContainerSize()
        }
        return null
    }

    /**
     * Sets the carousel promo controller on the offers carousel view holder
     */
    fun setCarouselPromoController(carouselPromoController: CarouselPromoController?) {
        this@StoreDetailsAdapter.carouselPromoController = carouselPromoController
        val ctVHCarousel =
            this.getViewHolderConfigurator(-14) as PromoCarouselConfigurator?
        if (ctVHCarousel != null) {
            ctVHCarousel.setCarouselPromoController(carouselPromoController)
        }
    }

    /**
     * Updates the sticky headers and separator decorations correctly
     */
    fun updateStickyHeaders() {
        val headerTypes = ArrayList<Int>()
        val sz = tiles.size

        // Set padding and determine headers and dividers
        for (i in 0..<sz) {
            val tile = tiles[i]
            val type = tile.type

            // Title and header tiles get padding 8. An address tile (-32) gets a divider rule at
            // its own position, while the listed types get one on the tile before them. When such
            // a tile is first, that position is -1.
            if (type == 65 || type == 16) {
                tiles[i].verticalPadding = 8
            } else if (type != null && type == -32) {
                headerTypes.add(i)
            } else if (type == 68 ||
                type == 4006 ||
                type == 63 ||
                type == 4014 ||
                type == 17 ||
                type == 85 ||
                type == 4001 ||
                type == -64
            ) {
                headerTypes.add(i - 1)
            }
        }
        val itemDecoration = this.itemDecoration
        itemDecoration!!.clearRules()

        // Insert headers into data recycler
        for (pos in headerTypes) {
            itemDecoration.addRule(DividerRule(pos, 0))
        }

        // Add dividers around the promo carousel and the title tile for physical stores
        if (FeatureFlagHelper.isPhysicalStoreDetailRedesignEnabled()) {
            // These two rules are added even when the tile is missing. In that case
            // indexOfTileType returns -1, so the positions become -2 and -1.
            var headerPosition: Int = indexOfTileType(-14) - 1
            itemDecoration.addRule(DividerRule(headerPosition, 8))
            headerPosition = indexOfTileType(65)
            itemDecoration.addRule(DividerRule(headerPosition, 0))
        }
    }

    fun setQuantityIntroShown(quantityIntroShown: Boolean) {
        this.quantityIntroShown = quantityIntroShown
    }

    /**
     * Requests the widget data for this store.
     */
    private fun requestWidgetData() {
        if (isOnlineStore) {
            widgetDataSource.getWidgetData(4014, chainId)
        } else if (FeatureFlagHelper.isStoreDetailsGroceryOffersWidgetEnabled()) {
            if (this.storeDetails != null && this.storeDetails!!.clientData()["WIDGET_LATITUDE"] != null && this.storeDetails!!.clientData()["WIDGET_LONGITUDE"] != null) {
                widgetDataSource.getWidgetData(
                    4001, this.chainId,
                    this.storeDetails!!.clientData()["WIDGET_LONGITUDE"],
                    this.storeDetails!!.clientData()["WIDGET_LATITUDE"], true
                )
            } else {
                widgetDataSource.getWidgetData(
                    4001, this.locationId, this.chainId, true
                )
            }
        }
    }

    /**
     * Moves the promo tile in front of the widget title tile, or to the end of the feed
     */
    private fun repositionPromoTile() {
        val promoIndex: Int = indexOfTileType(-14)
        val widgetIndex: Int = indexOfTileType(16)

        if (promoIndex >= 0) {
            val promoTile = this.tiles.get(promoIndex)
            if (widgetIndex >= 0) {
                promoTileIndex = widgetIndex - 1
                tiles.add(widgetIndex, promoTile)
                tiles.removeAt(promoIndex)
            } else if (widgetIndex == -1) {
                // With no widget header, the promo goes to the end of the list. The index is read
                // after the removal, so it points at the moved tile.
                tiles.add(promoTile)
                tiles.removeAt(promoIndex)
                promoTileIndex = tiles.size - 1
            }
        }
    }

    /**
     * Returns true if the CPG Location Feed response has more than MIN_TILE_COUNT tiles of type 23.
     *
     * @param cpgLocationFeedResponseTiles Results from CPG Location Feed
     * @return Whether the CPG Location Feed response has enough tiles
     */
    private fun hasEnoughCpgTiles(cpgLocationFeedResponseTiles: List<TileInfoV2>): Boolean {
        var count = 0
        for (tileInfoV2 in cpgLocationFeedResponseTiles) {
            if (tileInfoV2.type == 23) {
                ++count
            }
            // The check is strictly greater than, so at least MIN_TILE_COUNT + 1 (6) type 23 tiles
            // are needed. The loop stops as soon as the sixth is counted.
            if (count > MIN_TILE_COUNT) {
                return true
            }
        }
        return false
    }

    /**
     * Determines if the promo unit is paid for or not.
     *
     * @return true if unpaid
     */
    private fun isPromoUnitUnpaid(): Boolean {
        // This is true only when the redesign flag is on and the response explicitly says the unit
        // is unpaid. Null counts as paid.
        return (storeDetails != null && storeDetails!!.isPromoUnitUnpaid != null && FeatureFlagHelper.isPhysicalStoreDetailRedesignEnabled() && (storeDetails!!.isPromoUnitUnpaid == true))
    }

    class StoreDetailsTouchListener(adapter: StoreDetailsAdapter) : AutoplayTarget {
        /**
         * The reference is weak so the listener held by the recycler view does not keep the
         * adapter alive. The callbacks below do nothing once it is collected.
         */
        val adapterRef: WeakReference<StoreDetailsAdapter>

        init {
            adapterRef = WeakReference<StoreDetailsAdapter>(adapter)
        }

        override fun onRecyclerViewScrolled(recyclerView: SKRecyclerView?, dx: Int, dy: Int) {
        }

        override fun onRecyclerScrollStateChanged(recyclerView: SKRecyclerView?, newState: Int) {
        }

        override fun onChildViewAttachedToRecycler(recyclerView: SKRecyclerView?, childView: View?, index: Int) {
            val a = adapterRef.get()
            // Promo controller exists and the coins tile is not shown
            if (a != null && a.indexOfTileType(-30) < 0 && index == a.findPromoTileIndex() && a.carouselPromoController != null) {
                // Mark carousel as visible to user
                val controller = a.carouselPromoController
                controller?.onShown()
            }
        }

        override fun onChildViewRemoved(recyclerView: SKRecyclerView?, childView: View?, index: Int) {
            val a = adapterRef.get()
            if (a != null && a.indexOfTileType(-30) < 0 && index == a.findPromoTileIndex() && a.carouselPromoController != null) {
                val controller = a.carouselPromoController
                // Mark as not visible
                controller?.onHidden()
            }
        }

        override fun onViewRecycled(viewHolder: RecyclerView.ViewHolder) {
        }

        override fun onRecyclerViewBound(recyclerView: SKRecyclerView?) {
        }
    }

    companion object {
        const val SPAN_COUNT_DEFAULT: Int = 8
        const val MIN_TILE_COUNT = 5
    }
}
