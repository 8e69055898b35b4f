/*
 * Holds one receipt or order record that Gson reads from or writes to JSON, with each property
 * bound to a fixed key by its @SerializedName annotation. Every property is nullable and defaults
 * to null, so a key missing from the JSON is left null and callers must check before use. The
 * product, payment, coupon, promotion and shipment lists hold other types. pelmeDorComponentEmails
 * holds further Order values, so one record can nest whole orders inside it.
 */
package com.microblink.linking.order

import com.google.gson.annotations.SerializedName

/**
 * The JSON key comes from the annotation, not from the property name. For example, duplicate and
 * fraudulent read isDuplicate and isFraudulent, and each pelmeDor property reads a key spelled
 * pelmedor. Renaming a Kotlin property therefore keeps the wire format, while changing an
 * annotation string changes which key is read and written. Because every constructor parameter has
 * a default, Kotlin also generates a no-argument constructor. The generated equals, hashCode and
 * copy cover all fields, including the nested lists and the string-to-string maps extendedFields,
 * cacheObject and pelmeDorAdditionalFees. Amounts such as subtotal, taxes, total and
 * pelmeDorShippingCosts are Float, while receiptDate and receiptTime stay as plain strings.
 */
data class Order(
    @SerializedName("retailerId")
    val retailerId: Int? = null,
    @SerializedName("blinkReceiptId")
    val blinkReceiptId: String? = null,
    @SerializedName("merchantName")
    val merchantName: String? = null,
    @SerializedName("transactionId")
    val transactionId: String? = null,
    @SerializedName("cacheIdentifier")
    val cacheIdentifier: String? = null,
    @SerializedName("receiptDate")
    val receiptDate: String? = null,
    @SerializedName("receiptTime")
    val receiptTime: String? = null,
    @SerializedName("subtotal")
    val subtotal: Float? = null,
    @SerializedName("taxes")
    val taxes: Float? = null,
    @SerializedName("total")
    val total: Float? = null,
    @SerializedName("barcode")
    val barcode: String? = null,
    @SerializedName("last4CC")
    val last4CC: String? = null,
    @SerializedName("products")
    val products: List<OrderProduct>? = null,
    @SerializedName("paymentMethods")
    val paymentMethods: List<OrderPayment>? = null,
    @SerializedName("storeNumber")
    val storeNumber: String? = null,
    @SerializedName("storePhone")
    val storePhone: String? = null,
    @SerializedName("pelmedorPurchaseType")
    val pelmeDorPurchaseType: String? = null,
    @SerializedName("storeAddress")
    val storeAddress: String? = null,
    @SerializedName("storeCity")
    val storeCity: String? = null,
    @SerializedName("storeState")
    val storeState: String? = null,
    @SerializedName("storeZip")
    val storeZip: String? = null,
    @SerializedName("registerId")
    val registerId: String? = null,
    @SerializedName("coupons")
    val coupons: List<OrderCoupon>? = null,
    @SerializedName("receiptText")
    val receiptText: String? = null,
    @SerializedName("orderType")
    val orderType: String? = null,
    @SerializedName("pelmedorSubMerchant")
    val pelmeDorSubMerchant: String? = null,
    @SerializedName("pelmedorOrderNumber")
    val pelmeDorOrderNumber: String? = null,
    @SerializedName("clientMerchantName")
    val clientMerchantName: String? = null,
    @SerializedName("merchantSources")
    val merchantSources: List<Int>? = null,
    @SerializedName("merchantGuess")
    val merchantGuess: String? = null,
    @SerializedName("mallName")
    val mallName: String? = null,
    @SerializedName("cashierId")
    val cashierId: String? = null,
    @SerializedName("longTransactionId")
    val longTransactionId: String? = null,
    @SerializedName("taxId")
    val taxId: String? = null,
    @SerializedName("channel")
    val channel: String? = null,
    @SerializedName("loyaltyProgram")
    val loyaltyProgram: Boolean? = null,
    @SerializedName("subtotalMatches")
    val subtotalMatches: Boolean? = null,
    @SerializedName("currencyCode")
    val currencyCode: String? = null,
    @SerializedName("isDuplicate")
    val duplicate: Boolean? = null,
    @SerializedName("isFraudulent")
    val fraudulent: Boolean? = null,
    @SerializedName("duplicateBlinkReceiptIds")
    val duplicateBlinkReceiptIds: List<String>? = null,
    @SerializedName("qualifiedPromotions")
    val qualifiedPromotions: List<OrderPromotion>? = null,
    @SerializedName("unqualifiedPromotions")
    val unqualifiedPromotions: List<OrderPromotion>? = null,
    @SerializedName("extendedFields")
    val extendedFields: Map<String, String>? = null,
    @SerializedName("pelmedorOrderStatus")
    val pelmeDorOrderStatus: String? = null,
    @SerializedName("pelmedorRawHTML")
    val pelmeDorRawHTML: String? = null,
    @SerializedName("pelmedorEmailProvider")
    val pelmeDorEmailProvider: String? = null,
    @SerializedName("pelmedorMerchantEmail")
    val pelmeDorMerchantEmail: String? = null,
    @SerializedName("pelmedorEmailSubject")
    val pelmeDorEmailSubject: String? = null,
    @SerializedName("pelmedorComponentEmails")
    val pelmeDorComponentEmails: List<Order>? = null,
    @SerializedName("pelmedorFulfilledBy")
    val pelmeDorFulfilledBy: String? = null,
    @SerializedName("pelmedorPOSSystem")
    val pelmeDorPOSSystem: String? = null,
    @SerializedName("pelmedorEmailId")
    val pelmeDorEmailId: String? = null,
    @SerializedName("pelmedorShippingCosts")
    val pelmeDorShippingCosts: Float? = null,
    @SerializedName("pelmedorAuthenticated")
    val pelmeDorAuthenticated: Boolean? = null,
    @SerializedName("shipments")
    val shipments: List<OrderShipment>? = null,
    @SerializedName("cacheObject")
    val cacheObject: Map<String, String>? = null,
    @SerializedName("paymentTerminalId")
    val paymentTerminalId: String? = null,
    @SerializedName("paymentTransactionId")
    val paymentTransactionId: String? = null,
    @SerializedName("pelmedorAdditionalFees")
    val pelmeDorAdditionalFees: Map<String, String>? = null
)
