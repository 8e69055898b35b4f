/*
 * Evicts cached network responses for chosen API endpoints when certain app events are broadcast.
 * The object registers for five event names on first access. onNotification turns the event into
 * request ids, resolves each through SKAPIEndpointsMap to a path, and evicts cached entries
 * matching it. Apart from the receipt-scan items request, each id is the store-details request,
 * added only while the V2 store-details flag is off.
 */
package app.offline

import com.melmetro.app.application.SKApp
import com.melmetro.app.fetchers.api.SKAPIEndpoints
import com.melmetro.app.util.FeatureFlagHelper
import com.melmetro.app.util.INotificationObserver
import com.melmetro.app.util.RetrofitUtils

/**
 * ClearCacheHandler is used to clear specific endpoints in response to various frontend interations.
 */
object ClearCacheHandler : INotificationObserver {
    val tag = this::class.java.simpleName
    val notificationCenter = SKApp.getAppComponent().notificationCenter
    fun log(message: String) {}

    /**
     * Runs once, on first access to the object, so after unregister these observers are never
     * added again in that process.
     */
    init {
        notificationCenter.addObserver(this, "EventReceiptScanUploaded", true)
        notificationCenter.addObserver(this, "offlineScanBarcodeReady", true)
        notificationCenter.addObserver(this, "ScanBCSucceeded", true)
        notificationCenter.addObserver(this, "EventVideoBonusKicksCompleted", true)
        notificationCenter.addObserver(this, "WalkinControllerWalkinSucceededEvent", true)
    }

    fun unregister() {
        notificationCenter.removeObserver(this)
    }

    override fun onNotification(event: String?, params: HashMap<String, Any>?) {
        // A null or unlisted event leaves this empty, so nothing is evicted.
        val requestIds = mutableListOf<String>()
        when (event) {
            "EventReceiptScanUploaded" -> {
                if (!FeatureFlagHelper.isStoreDetailsScreenV2Enabled()) {
                    requestIds.add("GetStoreDetailsRequest")
                }
                requestIds.add("GetSelectableReceiptScanItemsRequest")
            }
            "offlineScanBarcodeReady", "ScanBCSucceeded"-> {
                if (!FeatureFlagHelper.isStoreDetailsScreenV2Enabled())
                requestIds.add("GetStoreDetailsRequest")
            }
            "EventVideoBonusKicksCompleted" -> {
                if (!FeatureFlagHelper.isStoreDetailsScreenV2Enabled())
                requestIds.add("GetStoreDetailsRequest")
            }
            "WalkinControllerWalkinSucceededEvent" -> {
                if (!FeatureFlagHelper.isStoreDetailsScreenV2Enabled())
                requestIds.add("GetStoreDetailsRequest")
            }
        }

        for(id in requestIds) {
            // Ids missing from the map, or with a null path, are skipped.
            SKAPIEndpoints.SKAPIEndpointsMap[id]?.path?.let { endpoint ->
                log("Cache cleared - event: $event, path:$endpoint")
                RetrofitUtils.evictCacheMatching(endpoint)
            }
        }
    }
}
