/*
 * Gson-mapped retailer login; toString prints the password as asterisks so logging the object does
 * not reveal it.
 */
package com.microblink.linking.order

import com.google.gson.annotations.SerializedName

data class Credentials2(
        @SerializedName("retailer") val retailer: Int,
        @SerializedName("username") val username: String,
        @SerializedName("password") val password: String
) {
    override fun toString(): String =
            "Credentials(retailer=$retailer, username=$username, password=****)"
}
