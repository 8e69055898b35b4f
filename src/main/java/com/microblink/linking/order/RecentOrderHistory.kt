package com.microblink.linking.order

import com.microblink.core.Timberland
import com.microblink.linking.retailer.RetailerType
import kotlin.coroutines.cancellation.CancellationException

internal class RecentOrderHistory(
    private val dataStore: OrdersDataStore,
    private val legacy: AnalyticsRepository,
) : AnalyticsRepository() {

    /**
     * Storage failures other than cancellation are logged and swallowed, so a failed write leaves
     * callers unaware and the order unsaved.
     */
    override suspend fun updateOrder(type: RetailerType, order: Order) {
        runCatching {
            dataStore.storeOrder(type, order)
        }.onFailure {
            if (it is CancellationException) throw it
            Timberland.e(it)
        }
    }

    /**
     * Newest first; any load or parse failure yields an empty list rather than throwing.
     */
    override suspend fun getOrders(type: RetailerType): List<Order> = runCatching {
        dataStore.loadOrders(type).sortedWith(OrderByDateAlt()).toList()
    }.onFailure { Timberland.e(it) }.getOrDefault(emptyList())

    // Reports the data store's result; the legacy store is cleared as well.
    override suspend fun isSynced(type: RetailerType): Boolean = runCatching {
        // The data store is cleared before the legacy call, so a legacy failure still leaves it
        // cleared but reports false.
        val removed = dataStore.removeOrders(type)
        legacy.isSynced(type)
        removed
    }.onFailure { Timberland.e(it) }.getOrDefault(false)

    /**
     * Takes the newest order's cache identifier, falling back to the legacy store only when none
     * is found; failures give null.
     */
    override suspend fun getStatus(type: RetailerType): String? = runCatching {
        dataStore.loadOrders(type).sortedWith(OrderByDate()).firstOrNull()?.cacheObject?.get("cacheIdentifier") ?: legacy.getStatus(type)
    }.onFailure { Timberland.e(it) }.getOrNull()

    override suspend fun reset(type: RetailerType): Boolean = dataStore.removeOrders(type)
}
