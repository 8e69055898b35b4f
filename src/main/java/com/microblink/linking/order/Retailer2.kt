/*
 * Holds retailer metadata read by Gson, with the JSON key sdk_version mapped to version; every
 * property is nullable and defaults to null.
 */
package com.microblink.linking.order

import com.google.gson.annotations.SerializedName

data class Retailer2(
    @SerializedName("id") val id: Int? = null,
    @SerializedName("file") val file: String? = null,
    @SerializedName("name") val name: String? = null,
    @SerializedName("sdk_version") val version: String? = null,
    @SerializedName("config") val config: RetailerConfig2? = null,
) {
    override fun toString(): String =
        "Retailer(id=$id, file=$file, name=$name, version=$version, config=$config)"
}
