/*
 * Immutable snapshot of the screen: rewards grouped under headings, all and chosen category
 * filters, chosen reward ids, and an error flag.
 */
package com.melmetro.receipts.reportproblem

import dorlavel.ReceiptReward
import androidx.compose.runtime.Stable

@Stable
data class ReceiptsReportProblemScreenState(
    val ads: Map<String, List<ReceiptReward>> = mapOf(),
    val userSpecifiedAdIds: List<String> = emptyList(),
    val selectedCategoryFilters: List<String> = emptyList<String>(),
    val categoryFilters: List<String> = emptyList<String>(),
    val error: Boolean = false
)
