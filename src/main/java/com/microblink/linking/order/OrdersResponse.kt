package com.microblink.linking.order

import com.google.gson.annotations.SerializedName
import com.microblink.linking.internal.UserInfo

/**
 * Result of request of a Re-Sources retrieval
 */
internal class OrdersResponse {

    /** Status code of an operation. */
    @SerializedName("code")
    var code: Int = 0
        /**
         * Setters are private so only Gson, through reflection, fills these fields from the
         * response JSON.
         */
        private set

    /** Code of the success or failure status of fetching orders or check the status of a request. */
    @SerializedName("meta")
    lateinit var meta: Meta
        /**
         * Gson skips constructors, so a lateinit field whose key is absent stays unset and throws
         * on first read.
         */
        private set

    /** Mirrored email and userId information. */
    @SerializedName("userInfo")
    var userInfo: UserInfo? = null
        private set

    /** Orders result message. */
    @SerializedName("message")
    lateinit var message: String
        private set

    /** The list of orders. */
    @SerializedName("orders")
    lateinit var orders: List<Order>
        private set

    // implementation defined convenience properties
    val isSuccess: Boolean get() = (code == 200)

    /**
     * Equality compares every field; reading an unset lateinit field here throws, so only compare
     * fully parsed responses.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is OrdersResponse) return false

        if (code != other.code) return false
        if (message != other.message) return false
        if (meta != other.meta) return false
        if (orders != other.orders) return false
        if (userInfo != other.userInfo) return false

        return true
    }

    override fun hashCode(): Int {
        // Uses the same fields as equals so equal responses hash alike; a null userInfo counts as
        // zero.
        var result = code
        result = 31 * result + message.hashCode()
        result = 31 * result + meta.hashCode()
        result = 31 * result + orders.hashCode()
        result = 31 * result + (userInfo?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "Orders(code=$code, message=$message, meta=$meta, orders=$orders, userInfo=$userInfo)"
    }
}
