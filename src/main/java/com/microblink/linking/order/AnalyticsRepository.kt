/*
 * Defines the per-retailer order store interface and a factory for its concrete form. create
 * builds a RecentOrderHistory from an OrdersDataStore over the context's ordersDataStore and a
 * LegacyOrderHistory over the application context, and returns it as the base type. In the base
 * class, getOrders returns an empty list and the other methods throw, so a subclass must override
 * them to be usable.
 */
package com.microblink.linking.order

import android.content.Context
import com.microblink.linking.retailer.RetailerType
import com.microblink.linking.internal.Sdk

open class AnalyticsRepository {
    companion object Factory {
        /** Builds the repository backed by the preferences store and the legacy order history. */
        fun create(context: Context, sdk: Sdk): AnalyticsRepository {
            val ordersDataStore = OrdersDataStore(
                context.ordersDataStore,
            )

            val legacyOrderHistory = LegacyOrderHistory(
                context.applicationContext,
                sdk,
            )

            return RecentOrderHistory(ordersDataStore, legacyOrderHistory)
        }
    }

    open suspend fun updateOrder(type: RetailerType, order: Order) {
        throw NullPointerException()
    }

    open suspend fun getOrders(type: RetailerType): List<Order> {
        return emptyList()
    }

    open suspend fun isSynced(type: RetailerType): Boolean {
        throw NullPointerException()
    }

    open suspend fun reset(type: RetailerType): Boolean {
        throw NullPointerException()
    }

    open suspend fun getStatus(type: RetailerType): String? {
        throw NullPointerException()
    }
}
