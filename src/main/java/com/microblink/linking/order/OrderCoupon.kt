/*
 * Gson model for a coupon on an order, mapping JSON keys that start with "coupon" to shorter
 * property names where they differ. Every field is nullable with a null default, so any key absent
 * from the JSON leaves its property null.
 */
package com.microblink.linking.order

import com.google.gson.annotations.SerializedName

data class OrderCoupon(

        @SerializedName("couponType") val type: String?=null,

        @SerializedName("couponAmount") val amount: Float ?=null,

        @SerializedName("couponSku") val sku: String ?=null,

        @SerializedName("couponDesc") val description: String ?=null,

        @SerializedName("couponDescPrefix") val couponDescPrefix: String? = null,

        @SerializedName("couponDescPostfix") val couponDescPostfix: String? = null,

        @SerializedName("couponSkuPrefix") val couponSkuPrefix: String? = null,

        @SerializedName("couponSkuPostfix") val couponSkuPostfix: String? = null,

        @SerializedName("relatedProductIndex") val relatedProductIndex: Int? = null
)
