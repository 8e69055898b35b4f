/*
 * Declares suspending order storage in which every operation is scoped by a RetailerType.
 */
package com.microblink.linking.order

import com.microblink.linking.retailer.RetailerType

/**
 * Storage for orders, accessed per retailer type.
 */
interface OrderStore {

    /**
     * Being suspend, these must be called from a coroutine or another suspend function.
     */
    suspend fun saveOrder(
        type: RetailerType,
        order: Order
    )

    /**
     * Unlike readOrders, gives a single nullable String for the type.
     */
    suspend fun readValue(
        type: RetailerType,
    ): String?

    suspend fun readOrders(
        type: RetailerType
    ): List<Order>?

    suspend fun hasOrders(
        type: RetailerType
    ): Boolean?

    suspend fun reset(type: RetailerType): Boolean
}
