package com.microblink.linking.order

import android.content.Context
import com.microblink.core.Timberland
import com.microblink.linking.AccountLinkingException
import com.microblink.linking.BlinkReceiptLinkingSdk
import com.microblink.linking.internal.Results
import com.microblink.linking.internal.UserInfo
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class WebLinkingClient(
    configuration: OrderConfiguration,
    accountStore: AccountStore,
    context: Context,
) : RetailerLinkingClient(configuration, accountStore, context) {

    /**
     * Marks orders Started, then fails Rejected (1007) without a loaded core script, or Unexpected
     * (1003) without stored credentials; otherwise injects the orders script.
     */
    private suspend fun locateOrders(
        page: Int,
        orderDayCutoff: Long? = null,
        mostRecentFetchedOrderId: String? = null,
        fetchedOrders: List<Order>? = null
    ) {
        Timberland.d("start locating orders $page")

        _ordersState.value = Results.Started

        val userInfo = UserInfo(
            debug = configuration.debug,
            timeout = configuration.timeout,
            orderDayCutoff = orderDayCutoff,
            latestOrdersOnly = configuration.latestOrdersOnly,
            webNavigationEnabled = configuration.webNavigationEnabled,
            nativeCacheEnabled = configuration.nativeCacheEnabled,
            displayWidthPixels = configuration.display?.widthPixels,
            displayHeightPixels = configuration.display?.heightPixels
        )

        analytics.add(
            Track(
                name = "GetOrders Started",
                userInfo = userInfo,
                bundle = configuration.bundle,
                ota = BlinkReceiptLinkingSdk.ota(),
                deviceId = configuration.uuid
            )
        )

        val coreJs = scriptsState.value
        // Smart cast: past this check coreJs.data is the loaded core script.
        if (coreJs !is Results.Success) {
            val error = AccountLinkingException(
                reason = 1007,
                message = "orders unable to find core javascript",
                deviceId = configuration.uuid
            )
            _ordersState.value = Results.Failure.Rejected(error)
            return
        }

        val account = accountStore.account(configuration.retailer)
        // A missing account and an account without credentials both fail with 1003.
        if (account?.credentials() == null) {
            val error = AccountLinkingException(
                reason = 1003,
                message = "orders unable to find account by retailer id ${configuration.retailer.retailerId}",
                deviceId = configuration.uuid
            )
            _ordersState.value = Results.Failure.Unexpected(error)
            return
        }

        // Only the first page reports Started; later pages go straight to InProgress.
        if (page == 1) {
            _verifyAction.value = Results.Started
        }

        _verifyAction.value = Results.InProgress

        // Stays null when no orders were fetched earlier, so the tile gets no cache entries.
        val orderFetchEntry = fetchedOrders?.let { toCacheEntries(it) }?.let {
            toJson(it)
        }

        val tile = ReceiptTileConfigurator(
            type = "GetOrders",
            page = page,
            orderCutoff = orderDayCutoff,
            mostRecentOrderFetchedId = mostRecentFetchedOrderId,
            debug = configuration.debug,
            country = configuration.countryCode,
            latestOrdersOnly = configuration.latestOrdersOnly,
            linkingSdk = configuration.sdk,
            webNavigation = configuration.webNavigationEnabled,
            nativeCache = configuration.nativeCacheEnabled,
            orderIdsOrdersFetched = orderFetchEntry
        ).also {
            _verifyAction.value = Results.Success(it)
        }

        // Tile setup, a newline, the core script and then the orders call appended directly after it
        val script = buildString {
            append(tile.toScript())
            append("\n")
            append(coreJs.data.script)
            // The page is passed as a quoted string, e.g. page 2 gives brcjs.getUserOrders('2').
            append("brcjs.getUserOrders('$page')")
        }

        Timberland.d("start locating orders action")

        // WebView calls must run on the main thread.
        withContext(Dispatchers.Main) {
            injectOrdersScript(this@WebLinkingClient, script)
        }
    }

    /**
     * Does nothing while webView is null; the script result is only logged.
     */
    private fun injectVerifyScript(script: String) {
        webView?.evaluateJavascript(script) {
            Timberland.d("verification script injection")
        }
    }
}
