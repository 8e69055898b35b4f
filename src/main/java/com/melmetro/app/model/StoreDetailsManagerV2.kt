/*
 * Singleton that loads store details for a chain id, location id and online-store flag and
 * publishes each result as a TileFeedState in LiveData under the same key buildKey makes. Callers
 * get the LiveData from getLiveData or fetch, the base class sends the request (waiting for a
 * location only when there is no location id), and onResponse or onFailure turns the ApiResponse2
 * into a TileFeedState. The response's fields are copied into the state's general-purpose fields.
 * Walk-in and receipt-scan notifications refresh cached entries whose stored response matches.
 */
package com.melmetro.app.model

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.melmetro.app.application.SKApp
import com.melmetro.app.database.chainInfo.ChainInfoManager
import com.melmetro.app.fetchers.api.IAPIObject
import com.melmetro.app.fetchers.api.skapi.GetStoreDetailsRequest
import com.melmetro.app.fetchers.api.skapi.GetStoreDetailsResponse
import com.melmetro.app.util.INotificationObserver
import network.ApiResponse2

object StoreDetailsManagerV2 : BaseLocationRequestManager(), INotificationObserver {

    /**
     * Also returned as requestName.
     */
    private val tag = javaClass.simpleName

    /**
     * Visible for tests but otherwise meant to be private; holds one LiveData per request key.
     */
    @androidx.annotation.VisibleForTesting(otherwise = 2)
    val storeData = mutableMapOf<String, MutableLiveData<TileFeedState>>()

    /**
     * Registers for the four events handled in onNotification; if notificationCenter is null,
     * nothing is registered.
     */
    init {
        notificationCenter?.apply {
            addObserver(StoreDetailsManagerV2, "WalkinControllerWalkinSucceededEvent", true)
            addObserver(StoreDetailsManagerV2, "EventReceiptScanAwarded", true)
            addObserver(StoreDetailsManagerV2, "EventReceiptScanDeclined", true)
            addObserver(StoreDetailsManagerV2, "EventReceiptScanUploaded", true)
        }
    }

    /**
     * Creates an empty slot when missing, so observers can subscribe before any fetch; the key
     * matches the one fetch and onResponse use.
     */
    fun getLiveData(
        chainId: String?,
        locationId: String?,
        isOnlineStore: Boolean?
    ): LiveData<TileFeedState> {
        val key = buildKey(chainId, locationId, isOnlineStore)
        return storeData.getOrPut(key) { MutableLiveData() }
    }

    override val requestName: String
        get() = tag

    /**
     * Example: ("c1", null, false) with no known location waits; ("c1", "l9", false) or ("c1",
     * null, true) sends at once.
     */
    override fun shouldRequest(vararg params: Any?): Boolean =
        params.getOrNull(1) == null
                &&
                params.getOrNull(2) != true
                &&
                !locationAvailable.get()

    /**
     * Parameters are ordered chain id, location id, online flag; the flag counts only when it is
     * exactly true.
     */
    override fun createRequest(vararg params: Any?): IAPIObject {
        val request = GetStoreDetailsRequest()
        request.chainId = params[0] as String?
        request.locationId = params[1] as String?
        request.forOnlineStore = params.getOrNull(2) == true
        // Coordinates are sent only when no location id is given, to find the store by position.
        if (request.locationId == null) {
            request.latitude = latitude
            request.longitude = longitude
        }
        return request
    }

    /**
     * Builds a response locally from the stored request's chain and location ids, the chain title
     * and the scan data. Example: two scan items with 10 kicks (completed) and 5 kicks (not
     * completed) give totalScanCoins 15 and scanCoinsAvailable 5. Receipt kicks are summed the
     * same way over uncompleted receipt scans.
     */
    fun buildResponse(id: String): GetStoreDetailsResponse {
        val response = GetStoreDetailsResponse()
        val dataRequest = dataMap[id]
        val request = dataRequest?.request as GetStoreDetailsRequest?
        request?.apply {
            response.chainId = chainId
            response.locationId = locationId
        }
        val chainInfo = ChainInfoManager.getChainInfo(response.chainId)
        response.locationName = chainInfo?.chainTitle
        response.totalScanCoins = 0
        response.scanCoinsAvailable = 0
        var receiptKicksAvailable = 0
        response.chainId?.let {
            SKApp.instance.component.scanDataSource?.getScanInfosForChain(response.chainId)
                ?.let { chainsForScan ->
                    for (item in chainsForScan) {
                        response.totalScanCoins =
                            (response.totalScanCoins ?: 0) + (item.barcodeScanKicks ?: 0)
                        response.scanCoinsAvailable = (response.scanCoinsAvailable ?: 0) +
                                if (item.barcodeScanCompleted != true) {
                                    item.barcodeScanKicks ?: 0
                                } else {
                                    0
                                }

                        receiptKicksAvailable += if (item.receiptScanCompleted != true) {
                            item.receiptScanKicks ?: 0
                        } else {
                            0
                        }
                    }
                }
        }
        // Stored as text, with hasReceiptKicks true only when the sum is above zero.
        response.receiptKicksAvailable = receiptKicksAvailable.toString()
        response.hasReceiptKicks = receiptKicksAvailable > 0
        return response
    }

    /**
     * Example: a successful response with data gives stage 0; a failed one with error code 7 gives
     * stage 7, and its data is then rebuilt locally.
     */
    fun onResponse(id: String, dataResponse: ApiResponse2?) {
        var l = TileFeedState()

        // 0 when data arrived, 1 when there is no response or no data, else the response's own code
        var code = if (dataResponse != null) {
            if (!dataResponse.success) {
                dataResponse.errorCode
            } else if (dataResponse.data == null) {
                1
            } else {
                0
            }
        } else {
            1
        }

        l.stage = code

        // For these stages the details are rebuilt from the request, chain info and scan data
        if ((l.stage == 2 || l.stage == 7) && dataResponse != null) {
            @Suppress("UNCHECKED_CAST")
            (dataResponse as ApiResponse2).data = buildResponse(id)
        }

        // When data is still null, only the stage is posted.
        val response = dataResponse?.data as GetStoreDetailsResponse?
        response?.apply {
            l.cursor = chainId
            l.title = locationId
            l.subtitle = locationName
            // Line breaks in the address become spaces.
            l.label = address?.replace("\n", " ")
            l.featuredTile = largePromoTileInfo
            promoTiles?.let { l.tiles.addAll(it) }
            tiles?.let { l.bonusTiles.addAll(it) }
            l.query = walkinBubbleSkLink
            l.imageUrl = scanBubbleSkLink
            l.columns = totalWalkinCoins ?: 0
            l.rows = walkinCoinsAvailable ?: 0
            l.expanded = walkedInToday == true
            l.priority = daysUntilNextWalkin ?: 0
            // Walk-in state derived from the walk-in coins and today's walk-in
            l.retryCount =
                if (l.columns > 0) {
                    if (l.rows > 0 && l.expanded) {
                        3
                    } else if (l.rows > 0 && !l.expanded) {
                        2
                    } else if (l.expanded) {
                        4
                    } else {
                        5
                    }
                } else {
                    1
                }
            l.rank = totalScanCoins ?: 0
            l.offset = scanCoinsAvailable ?: 0
            l.badge = receiptBubbleSkLink
            l.selected = hasReceiptKicks == true
            l.caption = receiptKicksAvailable
            l.visible = userReachedReceiptScanLimit == true
            l.errorMessage = bncBubbleSkLink
            l.ready = hasBnc == true
            l.pinned = isVisaOnly == true
            l.detailUrl = purchasesKicksAvailable
            l.pageToken = linkedCardStrikePrice
            l.fetching = linkedCardPriceHighlight == true
            l.pageIndex = userWalkinCount ?: 0
            l.totalCount = userScanCount ?: 0
        }

        // Posts only if a slot exists for this key; postValue can be called from any thread.
        storeData[id]?.postValue(l)
    }

    /**
     * Receipt events refresh every entry with a location id; a walk-in refreshes only entries of
     * the chain in paramChainId and is ignored without one.
     */
    override fun onNotification(
        name: String?,
        userInfo: HashMap<String, Any>?,
    ) {
        logMessage("Get event: $name, params: $userInfo")
        when (name) {
            "EventReceiptScanAwarded",
            "EventReceiptScanDeclined",
            "EventReceiptScanUploaded",
                -> {
                refreshMatching(name) { it.locationId != null }
            }

            "WalkinControllerWalkinSucceededEvent" -> {
                (userInfo?.get("paramChainId") as String?)?.apply {
                    refreshMatching(name) { it.chainId == this }
                }
            }
        }
    }

    /**
     * Entries with no parsed response are skipped; each match is refreshed with the second
     * argument set to true.
     */
    fun refreshMatching(event: String?, predicate: (GetStoreDetailsResponse) -> Boolean) {
        for ((k, v) in dataMap) {
            val response = (v.response?.data as GetStoreDetailsResponse?)
            if (response != null && predicate(response)) {
                refresh(k, true)
                logMessage("Refresh data from event: $event, id: $k")
            }
        }
    }

    /**
     * Also drops the LiveData, so a later getLiveData returns a new, empty one.
     */
    override fun clear(vararg params: Any?) {
        super.clear(*params)
        storeData.remove(buildKey(*params))
        logMessage("Cleared: storeData size: ${storeData.size}")
    }

    /**
     * Posts a failure stage only for keys that already have a LiveData slot.
     */
    override fun onFailure(request: IAPIObject?, dataResponse: ApiResponse2?) {
        super.onFailure(request, dataResponse)
        findKeyByRequest(request)?.let {
            if (storeData.containsKey(it)) {
                onResponse(it, dataResponse)
            }
        }
    }

    /**
     * Makes sure a slot exists after the base fetch, so later results have somewhere to go.
     */
    override fun fetch(vararg params: Any?, forceNetwork: Boolean) {
        super.fetch(*params, forceNetwork = forceNetwork)
        val key = buildKey(*params)
        if (storeData[key] == null) {
            storeData[key] = MutableLiveData()
        }
    }

    /**
     * Example: ("c1", null, null) gives "GetStoreDetailsRequest-c1,null,false", so a null and a
     * false online flag share one key; the first two parameters must be present.
     */
    override fun buildKey(vararg params: Any?): String =
        "${GetStoreDetailsRequest::class.java.simpleName}-${params[0]},${params[1]},${params.getOrNull(2) == true}"
}
