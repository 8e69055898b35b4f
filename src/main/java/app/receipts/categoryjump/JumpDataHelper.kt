package app.receipts.categoryjump

import com.melmetro.app.feed.FeedRecyclerViewAdapter.PageResponse
import com.melmetro.app.feed.FeedRecyclerViewAdapter.PageSource
import com.melmetro.app.feed.FeedRecyclerViewAdapter.PageStatus
import com.melmetro.app.fetchers.api.IAPIObject
import com.melmetro.app.fetchers.api.skapi.GetSelectableReceiptScanItemsRequest
import com.melmetro.app.fetchers.api.skapi.GetSelectableReceiptScanItemsResponse
import com.melmetro.app.fetchers.api.skapi.ProductScanInfo
import com.melmetro.app.fetchers.api.skapi.TileInfoV2
import com.melmetro.app.ui.receipts.ProductSelectorScreen
import com.melmetro.app.util.TileUtils
import network.ApiResponse2

/**
 * Pages the selectable receipt-scan items of a store (by location id) or of a chain near a point,
 * and hands each page's tiles to the [CategoryJumpDelegate] (header, rules, items, terms), with
 * the weekly submission limits, the chain id and the product selector's tables (each bundle's
 * product tiles, the products' receipt kicks, the bundles' bonus kicks, the products with various
 * receipt rates) as extras.
 */
class JumpDataHelper private constructor(
    private val delegate: CategoryJumpDelegate,
    private var location: String?,
    private val chain: String?,
    private var longitude: Double?,
    private var latitude: Double?,
    supportedTiles: Collection<Int>
) : PageSource {

    private val supportedTileTypes = HashSet(supportedTiles)
    private var suffix: String? = null

    constructor(delegate: CategoryJumpDelegate, locationId: String?, supportedTiles: Collection<Int>) :
            this(delegate, if (locationId.isNullOrEmpty()) null else locationId, null, null, null, supportedTiles)

    constructor(delegate: CategoryJumpDelegate, chain: String?, longitude: Double?, latitude: Double?, supportedTiles: Collection<Int>) :
            this(delegate, null, chain, longitude, latitude, supportedTiles)

    /** The suffix appended to product family ids of receipt tiles (type 44), or null. */
    fun b(): String? = suffix

    /** Sets the point the chain's items are asked for. */
    fun d(longitude: Double?, latitude: Double?) {
        this.longitude = longitude
        this.latitude = latitude
    }

    /** Sets the store whose items are asked for. */
    fun e(locationId: String?) {
        location = locationId
    }

    override fun createRequest(pageKey: String?): IAPIObject? {
        check(!location.isNullOrEmpty() || !chain.isNullOrEmpty()) { "JumpDataHelper requires a location_id or a chain_id." }
        return GetSelectableReceiptScanItemsRequest().apply {
            locationId = location
            chainId = chain
            longitude = this@JumpDataHelper.longitude
            latitude = this@JumpDataHelper.latitude
            previousPageKey = pageKey
        }
    }

    override fun handleResponse(request: IAPIObject?, response: ApiResponse2?): PageResponse {
        val result = PageResponse()
        val data = response?.data as? GetSelectableReceiptScanItemsResponse
        if (response == null || !response.success || data == null) {
            result.status = PageStatus.FAIL_RELOAD
            return result
        }
        val tiles = ArrayList<TileInfoV2>()
        if (supportedTileTypes.contains(-34)) {
            tiles.add(TileInfoV2().apply { type = -34; chainName = data.chainName })
        }
        if (supportedTileTypes.contains(-36)) {
            tiles.add(TileInfoV2().apply {
                type = -36
                clientData()["RULES"] = data.receiptRules
                chainImageUrl = data.chainLogoImageUrl
                footerText = data.restrictionsText
            })
        }
        val extras = HashMap<String, Any>()
        if (data.maxNumWeeklySubmissions != null) {
            extras["MAX_WEEKLY_SUBMISSIONS"] = data.maxNumWeeklySubmissions
            data.numSubmissionsThisWeek?.let { extras["SUBMISSIONS_THIS_WEEK"] = it }
        }
        data.chainId?.let { extras["CHAIN_ID"] = it }
        val bundleProducts = HashMap<String, ArrayList<TileInfoV2>>()
        val offerKicks = HashMap<String?, Int>()
        val bundleKicks = HashMap<String, Int>()
        val variousRates = HashSet<String?>()
        // a product's receipt kicks, or only its rate text: various receipt rates
        fun product(tile: TileInfoV2) = tile.apply {
            if (TileUtils.isReceiptAmountTextOnly(this)) variousRates.add(productFamilyId)
            else receiptScanKicks?.let { offerKicks[productFamilyId] = it }
        }
        for (item in data.receiptScanItems) {
            when (item.type) {
                1 -> if (supportedTileTypes.contains(item.tile.type)) {
                    tiles.add(item.tile)
                    if (item.tile.productFamilyId != null) product(item.tile)
                }
                2 -> tiles.add(product(scanTile(item.productScanInfo)))
                3 -> item.offerBundleInfo.let { bundle ->
                    tiles.add(TileInfoV2().apply {
                        receiptTileType()
                        isOfferBundle = true
                        offerBundleIds = listOf(bundle.offerBundleId)
                        title = bundle.title
                        subtitle = bundle.subtitle
                        mainImageUrl = bundle.mainImageUrl
                        receiptScanKicks = bundle.sumProductReceiptKicks ?: 0
                        bonusReceiptKicks = bundle.bonusReceiptKicks ?: 0
                        productFamilyIds = bundle.productScanInfos.map { it.productFamilyId }
                        receiptScanCompleted = !bundle.currentlyClaimable
                    })
                    // the rows a picked bundle shows under it
                    bundleProducts[bundle.offerBundleId] = bundle.productScanInfos.mapTo(ArrayList()) { product(scanTile(it)).apply { type = -56 } }
                    bundleKicks[bundle.offerBundleId] = bundle.bonusReceiptKicks ?: 0
                }
                else -> throw IndexOutOfBoundsException("TileType ${item.type} invalid.")
            }
        }
        extras[ProductSelectorScreen.PRODUCT_MAP_KEY_NAME] = bundleProducts
        extras[ProductSelectorScreen.OFFER_KICKS_KEY_NAME] = offerKicks
        extras[ProductSelectorScreen.BUNDLE_KICKS_KEY_NAME] = bundleKicks
        extras[ProductSelectorScreen.VARIOUS_RATE_KEY_NAME] = variousRates
        if (supportedTileTypes.contains(-37)) {
            tiles.add(TileInfoV2().apply {
                type = -37
                data.learnMoreWebview?.let { clientData()["LEARN_MORE"] = it.url }
            })
        }
        delegate.setTilesWithExtras(tiles, extras)
        result.status = PageStatus.SUCCESS
        result.pageKey = data.pageKey
        return result
    }

    /** The selector's tile for a receipt product (50, else 44 with the suffix; else its default type). */
    private fun TileInfoV2.receiptTileType() {
        if (supportedTileTypes.contains(50)) {
            type = 50
        } else if (supportedTileTypes.contains(44)) {
            type = 44
            suffix = RECEIPT_TILE_SUFFIX
        }
    }

    private fun scanTile(info: ProductScanInfo) = TileInfoV2().apply {
        receiptTileType()
        title = info.title
        subtitle = info.subtitle
        mainImageUrl = info.smallImageUrl
        receiptScanKicks = info.receiptScanKicks
        receiptKickAmountText = info.receiptScanKicksText
        productFamilyId = info.productFamilyId
        receiptScanCompleted = info.receiptScanCompleted
        isExpired = info.expirationTimestamp?.let { System.currentTimeMillis() >= it } ?: false
    }

    private companion object {
        const val RECEIPT_TILE_SUFFIX = "_K4R"
    }
}
