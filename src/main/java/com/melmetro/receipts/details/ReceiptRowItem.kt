/*
 * Holds one receipt line for display; price is a ready-made string, and every field after price
 * defaults to null when not given.
 */
package com.melmetro.receipts.details

import com.melmetro.models.receipts.EngagementStatus

data class ReceiptRowItem(
    val name: String,
    val quantity: Int,
    val price: String,
    val award: String? = null,
    val errorMessage: String? = null,
    val engagementStatus: EngagementStatus? = null,
    val minQuantity: Int? = null,
    val maxQuantity: Int? = null,
    val image: String? = null,
)
