/*
 * Keeps one observable category view per chain and location pair, built from location feed
 * responses. Callers obtain a LiveData through getCategoryLiveData or fetch, the base manager
 * issues the request, and its response reaches onFailure, which turns it into a CategoryInfo and
 * posts it to that LiveData. For states 2 and 7, the feed is rebuilt from locally stored scan
 * infos. Notification events trigger refreshes of the cached requests held in dataMap.
 */
package com.melmetro.app.model

import androidx.annotation.VisibleForTesting
import androidx.lifecycle.MutableLiveData
import com.melmetro.app.application.SKApp
import com.melmetro.app.fetchers.api.IAPIObject
import com.melmetro.app.fetchers.api.skapi.GetCPGLocationFeedRequest
import com.melmetro.app.fetchers.api.skapi.GetCPGLocationFeedResponse
import com.melmetro.app.fetchers.api.skapi.ProductScanInfo
import com.melmetro.app.fetchers.api.skapi.TileInfoV2
import com.melmetro.app.util.INotificationObserver
import com.melmetro.app.util.TileUtils
import network.ApiResponse2
import kotlin.comparisons.compareBy

object ScanWithCategoryManager: BaseLocationRequestManager(), INotificationObserver {

    /**
     * Used as requestName and so doubles as this manager's request name.
     */
    private val tag = javaClass.simpleName
    // Key format: chainId, locationId
    private val categoryDataByKey = mutableMapOf<String, MutableLiveData<CategoryInfo?>>()

    /**
     * Subscribes to five events; if notificationCenter is null, none are registered and
     * onNotification never triggers refreshes.
     */
    init {
        val notificationCenter = notificationCenter
        if (notificationCenter != null) {
            notificationCenter.addObserver(
                this,
                "eventProductScanInfoUpdated",
                true
            )
            notificationCenter.addObserver(
                this,
                "offlineScanBarcodeEnqueued",
                true
            )
            notificationCenter.addObserver(
                this,
                "EventUpdateUI2DIRAndVideoFeature",
                true
            )
            notificationCenter.addObserver(
                this,
                "EventReceiptScanAwarded",
                true
            )
            notificationCenter.addObserver(
                this,
                "EventReceiptScanDeclined",
                true
            )
        }
    }

    /**
     * Returns the backing map itself rather than a snapshot, so tests see later insertions and
     * removals.
     */
    @VisibleForTesting(otherwise = VisibleForTesting.PRIVATE)
    val categoryDataMap: Map<String, MutableLiveData<CategoryInfo?>>
        get() = categoryDataByKey

    /**
     * Builds a feed from local scan infos for the chain of the cached request under id; if no
     * request or chainId is found, the response is returned without touching tiles.
     */
    private fun generateOfflineResponse(id: String): GetCPGLocationFeedResponse {
        val feedResponse = GetCPGLocationFeedResponse()
        val requestEntry = dataMap[id]
        val feedRequest = requestEntry?.request as GetCPGLocationFeedRequest?
        feedRequest?.chainId?.let { chainId ->
            feedResponse.tiles = mutableListOf()
            // Sorted by taxonomyNodeId, then completed scans before incomplete ones (false sorts
            // before true), then ascending barcodeScanKicks; e.g. A(x, done), B(x, not done), C(y)
            // yield header x, A, B, header y, C.
            SKApp.getInstance()?.scanDataSource?.getScanInfosForChain(chainId)?.let { unScannedInfos ->
                unScannedInfos.sortWith(
                    compareBy<ProductScanInfo> {
                        it.taxonomyNodeId
                    }.thenBy {
                        !it.barcodeScanCompleted
                    }.thenBy {
                        it.barcodeScanKicks
                    }
                )
                var currentTaxonomyNodeId: String? = null
                for (unscannedInfo in unScannedInfos) {
                    // A header tile starts each run of equal taxonomyNodeId; because the tracker
                    // starts at null, leading infos with a null node id get no header.
                    if (currentTaxonomyNodeId != unscannedInfo.taxonomyNodeId) {
                        val categoryTile = TileInfoV2()
                        categoryTile.type = 65
                        // The header title comes from the productFamilyId of the first info in the
                        // group.
                        categoryTile.title = SKApp.getInstance()?.screenGlobals?.productCategoryMap?.getCategoryName(unscannedInfo.productFamilyId)
                        currentTaxonomyNodeId = unscannedInfo.taxonomyNodeId
                        categoryTile.taxonomyNodeId = currentTaxonomyNodeId
                        feedResponse.tiles.add(categoryTile)
                    }
                    feedResponse.tiles.add(TileUtils.tileFromScanInfo(unscannedInfo))
                }
            }
        }

        return feedResponse
    }

    /**
     * Reuses the stored instance for a key so that observers keep receiving later posts until
     * clear removes it.
     */
    fun getCategoryLiveData(chainId: String?, locationId: String?): MutableLiveData<CategoryInfo?> {
        val key = buildKey(chainId, locationId)
        return categoryDataByKey[key] ?: MutableLiveData<CategoryInfo?>().also {
            categoryDataByKey[key] = it
        }
    }

    /**
     * Converts a response into a CategoryInfo, then posts it only if a LiveData still exists for
     * id; after clear, the result is dropped.
     */
    private fun updateCategoryData(
        id: String,
        request: GetCPGLocationFeedRequest,
        dataResponse: ApiResponse2?
    ) {
        val categoryInfo = CategoryInfo().apply {
            // A null dataResponse gives state 1, since null == false is false and the null data
            // check matches.
            state = when {
                dataResponse?.success == false ->  dataResponse.errorCode
                dataResponse?.data == null -> 1
                else -> 0
            }

            if (state == 2
                || state == 7
            ) {
                // offline
                dataResponse?.data = generateOfflineResponse(id)
            }
        }

        (dataResponse?.data as GetCPGLocationFeedResponse?)?.let { feedResponse ->
            SKApp.getInstance()?.screenGlobals?.productCategoryMap?.assignCategories(
                feedResponse.tiles
            )
            // A missing source is passed as 0.
            TileUtils.pruneExpiredForSource(
                dataResponse?.source ?: 0,
                feedResponse.tiles
            )
            categoryInfo.apply {
                // The chain and location ids are stored in categoryName and categoryKey
                // respectively.
                categoryName = request.chainId
                categoryKey = request.locationId
                groupTiles(feedResponse.tiles ?: listOf())
            }
        }

        (categoryDataByKey[id])?.postValue(categoryInfo)
    }

    /**
     * Refreshes each cached entry whose tiles include a type 23 tile with a productFamilyId in the
     * set; a null or empty set does nothing.
     */
    private fun refreshAffectedCategories(event: String?, productFamilyIdSet: Set<String>?) {
        if (productFamilyIdSet.isNullOrEmpty()) return
        dataMap.entries.forEach { entry ->
            val response = entry.value.response?.data as GetCPGLocationFeedResponse?
            response?.tiles?.let { tiles ->
                if (tiles.firstOrNull { tile ->
                    tile.type == 23 && tile.productFamilyId?.let {
                            productFamilyIdSet.contains(it) } ?: false } != null) {
                    refresh(entry.key)
                    logMessage("Update data from event: $event, id: ${entry.key}")
                }
            }
        }
    }

    /**
     * After the base clear, the LiveData is removed too, so a later getCategoryLiveData call hands
     * out a new instance.
     */
    override fun clear(vararg params: Any?) {
        super.clear(*params)
        categoryDataByKey.remove(buildKey(*params))
        logMessage("Cleared: categoryData size: ${categoryDataByKey.size}")
    }

    /**
     * Creates the LiveData only after the base fetch and leaves any existing instance in place.
     */
    override fun fetch(vararg params: Any?, forceNetwork: Boolean) {
        super.fetch(*params, forceNetwork = forceNetwork)
        val key = buildKey(*params)
        if (categoryDataByKey[key] == null) {
            categoryDataByKey[key] = MutableLiveData()
        }
    }

    override fun onNotification(event: String?, params: HashMap<String, Any>?) {
        logMessage("Get event: $event, params: $params")
        // The two scan events refresh only affected entries, while the other three pass true to
        // refresh for every id in dataMap.
        when (event) {
            "eventProductScanInfoUpdated" -> {
                refreshAffectedCategories(event, params?.get("paramProductFamilyIdSet") as Set<String>?)
            }
            "offlineScanBarcodeEnqueued" -> {
                refreshAffectedCategories(event, params?.get("paramProductFamilyIdSet") as Set<String>?)
            }
            "EventUpdateUI2DIRAndVideoFeature", "EventReceiptScanAwarded", "EventReceiptScanDeclined" -> {
                dataMap.keys.forEach { id ->
                    refresh(id, true)
                }
                logMessage("Refresh data from network from event: $event")
            }
        }
    }

    override val requestName: String get() = tag

    /**
     * params[0] and params[1] must be non-null Strings; other values make the casts throw.
     * Coordinates come from the base manager.
     */
    override fun createRequest(vararg params: Any?): IAPIObject {
        val category =  params[0] as String
        val googleSectionId =  params[1] as String
        val request = GetCPGLocationFeedRequest();
        request.chainId = category;
        request.locationId = googleSectionId;
        request.includeNonCpg = true
        request.latitude = latitude
        request.longitude = longitude
        return request
    }

    override fun onFailure(request: IAPIObject?, dataResponse: ApiResponse2?) {
        super.onFailure(request, dataResponse)
        // Requests not found in the cache are ignored.
        val id = findKeyByRequest(request)
        if (id != null) {
            logMessage("Add category tiles: $id")
            updateCategoryData(id, request as GetCPGLocationFeedRequest, dataResponse)
        }
    }

    /**
     * Joins the first two params with a comma, e.g. ("c1", "l2") gives "c1,l2"; a null param
     * becomes the text "null".
     */
    override fun buildKey(vararg params: Any?): String {
        val category =  params[0]
        val googleSectionId =  params[1]
        return "$category,$googleSectionId"
    }
}
