/*
 * Gson model for an order response, holding a status code, message, the order and optional user
 * info.
 */
package com.microblink.linking.order

import com.google.gson.annotations.SerializedName
import com.microblink.linking.internal.UserInfo

data class OrderDetails(
        @SerializedName("code") var code: Int,
        @SerializedName("message") var message: String,
        @SerializedName("order") var order: Order,
        @SerializedName("userInfo") var userInfo: UserInfo?) {

    /**
     * Only an exact 200 counts as success; any other code, such as 201, yields false.
     */
    val isSuccessful: Boolean
        get() = code == 200

}
