/*
 * Models one order promotion for Gson; every field is nullable, so a key missing from the JSON
 * leaves its property null.
 */
package com.microblink.linking.order

import com.google.gson.annotations.SerializedName

/**
 * The property reward maps to the JSON key rewardValue, and qualifications nests further
 * OrderPromotion values, so promotions can form a tree.
 */
data class OrderPromotion(
    @SerializedName("id") val id: Long? = null,
    @SerializedName("slug") val slug: String? = null,
    @SerializedName("rewardValue") val reward: Float? = null,
    @SerializedName("rewardCurrency") val rewardCurrency: String? = null,
    @SerializedName("errorCode") val errorCode: Int? = null,
    @SerializedName("errorMessage") val errorMessage: String? = null,
    @SerializedName("relatedProductIndexes") val relatedProductIndexes: List<Int>? = null,
    @SerializedName("qualifications") val qualifications: List<OrderPromotion>? = null
)
