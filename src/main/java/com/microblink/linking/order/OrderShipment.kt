package com.microblink.linking.order

import com.google.gson.annotations.SerializedName

/**
 * Order shipment
 */
data class OrderShipment(

    /** Shipment status */
    @SerializedName("status")
    val status: String? = null,

    /** List of products for this shipment */
    @SerializedName("products")
    val products: List<OrderProduct>? = null
)
