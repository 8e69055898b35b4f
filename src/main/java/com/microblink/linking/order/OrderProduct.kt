/*
 * Holds one product line of an order as read from or written to JSON with Gson. Every property is
 * nullable and defaults to null, so a JSON object that omits a key leaves that property null
 * rather than failing. The type can nest: possibleProducts and subProducts hold further
 * OrderProduct values, and additionalLines holds OrderAdditionalLine values, so one product may
 * carry a tree of alternatives and parts.
 */
package com.microblink.linking.order

import com.google.gson.annotations.SerializedName

data class OrderProduct(
    @SerializedName("productNumber")    val productNumber: String? = null,
    @SerializedName("productName")      val productName: String? = null,
    @SerializedName("size")             val size: String? = null,
    @SerializedName("upc")              val upc: String? = null,
    @SerializedName("shippingStatus")   val shippingStatus: String? = null,
    @SerializedName("quantity")         val quantity: Float? = null,
    @SerializedName("unitPrice")        val unitPrice: Float? = null,
    @SerializedName("totalPrice")       val totalPrice: Float? = null,
    @SerializedName("fullPrice")        val fullPrice: Float? = null,
    @SerializedName("imgUrl")           val imgUrl: String? = null,
    @SerializedName("brand")            val brand: String? = null,
    @SerializedName("productDescription") val productDescription: String? = null,
    @SerializedName("unitOfMeasure")    val unitOfMeasure: String? = null,
    @SerializedName("unit")             val unit: String? = null,
    @SerializedName("storeId")          val storeId: String? = null,
    @SerializedName("productId")        val productId: String? = null,
    @SerializedName("category")         val category: String? = null,
    @SerializedName("priceAfterCoupons") val priceAfterCoupons: Float? = null,
    @SerializedName("isVoided")         val voided: Boolean? = null,
    @SerializedName("fuelType")         val fuelType: String? = null,
    @SerializedName("sector")           val sector: String? = null,
    @SerializedName("department")       val department: String? = null,
    @SerializedName("subCategory")      val subCategory: String? = null,
    @SerializedName("majorCategory")    val majorCategory: String? = null,
    @SerializedName("itemType")         val itemType: String? = null,
    @SerializedName("probability")      val probability: Float? = null,
    @SerializedName("possibleProducts") val possibleProducts: List<OrderProduct>? = null,
    @SerializedName("subProducts")      val subProducts: List<OrderProduct>? = null,
    @SerializedName("additionalLines")  val additionalLines: List<OrderAdditionalLine>? = null,
    @SerializedName("isSensitive")      val sensitive: Boolean? = null,
    @SerializedName("prodDescPrefix")   val productDescriptionPrefix: String? = null,
    @SerializedName("prodDescPostfix")  val productDescriptionPostfix: String? = null,
    @SerializedName("prodNumPrefix")    val productNumberPrefix: String? = null,
    @SerializedName("prodNumPostfix")   val productNumberPostfix: String? = null,
    @SerializedName("extendedFields")   val extendedFields: Map<String, String>? = null,
    @SerializedName("attributes")       val attributes: List<Map<String, String>>? = null,
    @SerializedName("seller")           val seller: String? = null,
    @SerializedName("condition")        val condition: String? = null,
    @SerializedName("productUrl")       val productUrl: String? = null,
    @SerializedName("currencyCode")     val currencyCode: String? = null,
    @SerializedName("subscriptionFrequency") val subscriptionFrequency: String? = null
)
