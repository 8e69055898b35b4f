/*
 * Holds the receipt details screen state and fills it from the receipt scan repository flows.
 * Loading a receipt collects a flow of results, turns a successful scan into display rows through
 * mapItems and getStatusMessage, and sets the loading and error flags. Submitting requests the
 * accepted status and, on success, turns on the awarding animation flag. Every change goes through
 * _state.update on a copy and is exposed read-only as state. Each request runs in viewModelScope,
 * so it stops when the view model is cleared.
 */
package com.melmetro.receipts.details

import dorlavel.ReceiptReward
import dorlavel.ReceiptScan
import dorlavel.toDisplayText
import android.util.Log
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.melmetro.models.receipts.EngagementStatus
import com.melmetro.models.receipts.ReceiptScanStatus
import com.melmetro.network.Resource2
import com.melmetro.receipts.R
import com.melmetro.receipts.ReceiptScanApi
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import app.util.ResourceProvider
import com.melmetro.compose.common.formatDate

@HiltViewModel
class ReceiptsDetailsViewModel @Inject constructor(
    val repository: ReceiptScanApi,
    val stringResources: ResourceProvider,
) : ViewModel() {
    val tag = "ReceiptsDetailsViewModel"

    /**
     * Starts from the default screen state, and each flow result replaces it with a copy that
     * changes only the fields it concerns.
     */
    private val _state = MutableStateFlow(ReceiptsDetailsScreenState())
    val state: StateFlow<ReceiptsDetailsScreenState> = _state

    /**
     * Builds rows in two passes. The first makes one row per scan item, paired with the first
     * recognized product whose associatedAds contains that item's id. The second adds one row per
     * product with no associated ads. A product linked only to ids that match no scan item gets no
     * row.
     */
    private fun mapItems(scan: ReceiptScan): List<ReceiptRowItem> {
        val list = mutableListOf<ReceiptRowItem>()
        scan.scanItems?.forEach { item ->
            val product = scan.recognizedProducts?.firstOrNull() { product ->
                product.associatedAds?.contains(item.id) ?: false
            }
            // With no matching product, the row shows quantity 0 and price "$0", and a price of 3
            // renders as "$3". Min and max quantity are filled only for ProductReceipt items and
            // stay null for anything else.
            val receiptRowItem = ReceiptRowItem(
                name = item.name,
                quantity = product?.quantity ?: 0,
                price = "$${product?.price ?: 0}",
                award = "+${item.awards.firstOrNull()?.toDisplayText()}",
                errorMessage = getStatusMessage(item),
                image = item.images.productFamilyImage,
                engagementStatus = item.engagementStatus,
                minQuantity = (item as? ReceiptReward.ProductReceipt)?.minQuantity,
                maxQuantity = (item as? ReceiptReward.ProductReceipt)?.maxQuantity,
            )
            list.add(receiptRowItem)
        }
        scan.recognizedProducts?.filter {
            // isNullOrEmpty treats a missing ad list and an empty one alike as unmatched.
            it.associatedAds.isNullOrEmpty()
        }?.forEach { unmatchedItem ->
            list.add(
                ReceiptRowItem(
                    name = unmatchedItem.name ?: "unknown",
                    quantity = unmatchedItem.quantity,
                    price = "$${unmatchedItem.price}",
                )
            )
        }
        return list
    }

    /**
     * Turns the item's engagement status into row text. A date status puts the range's end or
     * start date into the message, and a quantity status puts in the product's min or max
     * quantity. A bundle under a quantity status, or an incomplete bundle, gets an empty string.
     */
    private fun getStatusMessage(item: ReceiptReward): String? {
        return when (item.engagementStatus) {
            EngagementStatus.MUST_BUY_QUANTITY_NOT_MET -> {
                // Used as an expression, this when must cover every ReceiptReward subtype, so
                // adding a subtype stops this from compiling.
                when (item) {
                    is ReceiptReward.Bundle -> ""
                    is ReceiptReward.ProductReceipt -> stringResources.getFormattedString(
                        R.string.receipts_engagement_status_must_buy,
                        (item as ReceiptReward.ProductReceipt).minQuantity
                    )
                }
            }
            EngagementStatus.AFTER_DATE_RANGE -> {
                stringResources.getFormattedString(
                    R.string.receipts_engagement_status_after_date_range,
                    item.timeRange.end.time.formatDate()
                )
            }
            EngagementStatus.BEFORE_DATE_RANGE -> {
                stringResources.getFormattedString(
                    R.string.receipts_engagement_status_before_date_range,
                    item.timeRange.start.time.formatDate()
                )
            }
            EngagementStatus.INCOMPLETE_BUNDLE -> {
                ""
            }
            EngagementStatus.ENGAGEMENT_LIMIT_EXCEEDED -> {
                stringResources.getString(
                    R.string.receipts_engagement_status_engagement_limit
                )
            }
            EngagementStatus.LIMIT_QUANTITY_EXCEEDED -> {
                when (item) {
                    is ReceiptReward.Bundle -> ""
                    is ReceiptReward.ProductReceipt -> stringResources.getFormattedString(
                        R.string.receipts_engagement_status_limit_quantity,
                        (item as ReceiptReward.ProductReceipt).maxQuantity
                    )
                }
            }
            // A missing status gives null, which is distinct from the empty string used for
            // bundles.
            null -> {
                null
            }
        }
    }

    /**
     * Returns once the coroutine is launched, and results reach the UI only through state. Empty
     * counts as still loading, and any Resource2 kind other than Success, Empty or Error is
     * ignored.
     */
    suspend fun loadReceipt(receiptId: Long) {
        Log.d(tag, "Loading receipt: $receiptId")
        viewModelScope.launch {
            repository.deleteReceipt(receiptId).collect { result ->
                when (result) {
                    is Resource2.Success -> {
                        Log.d(tag, "Receipt: ${result.data}")
                        _state.update {
                            // A success carrying null data gives an empty row list and a null
                            // receiptScan.
                            val rewards = result.data?.let { mapItems(it) } ?: emptyList()
                            it.copy(
                                receiptRowItems = rewards,
                                receiptScan = result.data,
                                networkLoading = false,
                                networkError = false,
                            )
                        }
                    }
                    is Resource2.Empty -> _state.update {
                        it.copy(
                            networkLoading = true,
                            networkError = false,
                        )
                    }
                    is Resource2.Error -> _state.update {
                        it.copy(
                            networkLoading = false,
                            networkError = true,
                        )
                    }
                    else -> {}
                }
            }
        }
    }

    /**
     * Success sets showAwardingAnimation and error sets submissionError. Neither branch touches
     * networkError.
     */
    fun submitReceipt(receiptId: Long) {
        viewModelScope.launch {
            repository.updateReceiptStatus(receiptId, ReceiptScanStatus.ACCEPTED).collect { result ->
                when (result) {
                    is Resource2.Success -> _state.update {
                        it.copy(
                            showAwardingAnimation = true,
                            networkLoading = false,
                        )
                    }
                    is Resource2.Empty -> _state.update {
                        it.copy(
                            networkLoading = true,
                        )
                    }
                    is Resource2.Error -> _state.update {
                        it.copy(
                            networkLoading = false,
                            submissionError = true,
                        )
                    }
                    else -> {}
                }
            }
        }
    }
}
