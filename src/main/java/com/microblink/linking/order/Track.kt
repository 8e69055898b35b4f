/*
 * Tracking event serialized by Gson, with the SerializedName annotations fixing its JSON keys.
 * timestamp defaults to the current time in epoch milliseconds, taken when each instance is built.
 */
package com.microblink.linking.order

import com.google.gson.annotations.SerializedName
import com.microblink.linking.internal.UserInfo
import java.util.Date

data class Track(
    @SerializedName("name")
    val name: String?,
    @SerializedName("userInfo")
    val userInfo: UserInfo?,
    @SerializedName("sdk")
    val sdk: String? = null,
    @SerializedName("ota")
    val ota: String? = null,
    @SerializedName("uuid")
    val uuid: String? = null,
    @SerializedName("timestamp")
    val timestamp: Long = Date().time,
)
