/*
 * Implements OrderStore by forwarding each call, keyed by retailer type, to an
 * AnalyticsRepository. By default that repository is created from the application context and the
 * given Sdk. The adapter keeps no state of its own.
 */
package com.microblink.linking.order

import android.content.Context
import com.microblink.linking.retailer.RetailerType
import com.microblink.linking.internal.Sdk

class OrderStoreAdapter(
    private val context: Context,
    private val sdk: Sdk,
    private val orderStore: AnalyticsRepository = AnalyticsRepository.create(context.applicationContext, sdk)
) : OrderStore {

    override suspend fun saveOrder(retailerType: RetailerType, order: Order) {
        orderStore.updateOrder(retailerType, order)
    }

    override suspend fun readOrders(retailerType: RetailerType): List<Order> {
        return orderStore.getOrders(retailerType)
    }

    /**
     * The answer is the repository's isSynced result for that retailer.
     */
    override suspend fun hasOrders(retailerType: RetailerType): Boolean {
        return orderStore.isSynced(retailerType)
    }

    /**
     * Returns the repository's status string for the retailer, which may be null.
     */
    override suspend fun readValue(retailerType: RetailerType): String? {
        return orderStore.getStatus(retailerType)
    }

    override suspend fun reset(retailerType: RetailerType): Boolean = orderStore.reset(retailerType)
}
