/*
 * Gson model of paging metadata: the page position, page count and valid order count, plus flags
 * for a complete-order detail page and an orders stream.
 */
package com.microblink.linking.order

import com.google.gson.annotations.SerializedName

internal data class Meta(
    @SerializedName("currentPage")
    val currentPage: Int,

    @SerializedName("totalPages")
    val totalPages: Int,

    @SerializedName("validOrdersCount")
    val validOrdersCount: Int,

    /**
     * Is a detail page (receipt)
     */
    @SerializedName("containsCompleteOrder")
    val containsCompleteOrder: Boolean,

    /**
     * Contains stream of update orders.
     */
    @SerializedName("isOrdersStream")
    val ordersStream: Boolean
)
