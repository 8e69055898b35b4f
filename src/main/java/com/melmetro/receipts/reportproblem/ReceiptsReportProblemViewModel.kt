/*
 * Holds the screen state for picking rewards on a receipt and sending the picked ids back for that
 * receipt. The init block combines the repository's receipt stream with the selected category
 * filters. Each emission from either one either rebuilds the state through buildState or keeps the
 * current state, with the error flag set on Error. toggleAdSelection and updateCategoryFilter are
 * the screen's inputs. A filter change flows back through the combine, while selections only patch
 * the current state until the next rebuild clears them. claimSelectedKicks sends the current
 * selection and reports success through its callback.
 */
package com.melmetro.receipts.reportproblem

import dorlavel.ReceiptReward
import android.util.Log
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import dagger.hilt.android.lifecycle.HiltViewModel
import com.melmetro.network.Resource2
import com.melmetro.receipts.ReceiptScanApi
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

@HiltViewModel
class ReceiptsReportProblemViewModel @Inject constructor(repository: ReceiptScanApi): ViewModel() {

    val repository: ReceiptScanApi = repository
    val tag: String = "ReceiptsReportProblemViewModel"
    /**
     * Single writable state, set by the combine collector, toggleAdSelection and the error path of
     * claimSelectedKicks; state exposes it read-only.
     */
    private val uiState = MutableStateFlow(ReceiptsReportProblemScreenState())
    val state: StateFlow<ReceiptsReportProblemScreenState> get() = uiState
    /**
     * Working list of chosen ids; the state only ever gets a snapshot of it.
     */
    private val userSpecifiedAdIds = mutableListOf<String>()
    private val selectedFilters = MutableStateFlow<List<String>>(emptyList())
    /**
     * Data from the last Success, reused when an Initial arrives; empty until the first Success.
     */
    private var ads: List<ReceiptReward> = emptyList()

    fun claimSelectedKicks(receiptId: Long, onCompleted: () -> Unit) {
        viewModelScope.launch {
            Log.d(tag, "Updating receipt[$receiptId] with ads[$userSpecifiedAdIds]")
            // Only Success and Error are acted on; other resources are ignored. An error flag set
            // here stays until the next rebuild.
            repository.updateAds(receiptId, userSpecifiedAdIds).collect { resource ->
                if (resource is Resource2.Success) {
                    onCompleted.invoke()
                } else if (resource is Resource2.Error) {
                    uiState.update { state -> state.copy(error = true) }
                }
            }
        }
    }

    init {
        viewModelScope.launch {
            // combine re-runs this block with the latest receipt resource whenever the filters
            // change, so a filter change also rebuilds and clears the current selection.
            repository.getReceipts().combine(selectedFilters) { resource, filters ->
                Log.d(tag, "Selected Filter: $filters AdsResource[$resource]")
                when (resource) {
                    is Resource2.Success -> {
                        ads = resource.data
                        // Success and Initial both rebuild from scratch, so the state's
                        // userSpecifiedAdIds and error are reset; the ids held in
                        // userSpecifiedAdIds are cleared with them, so claimSelectedKicks
                        // sends only ids the screen shows.
                        buildState(ads, filters)
                    }
                    is Resource2.Initial -> {
                        buildState(ads, filters)
                    }
                    else -> {
                        // Resources other than Success and Initial keep the current grouping
                        // untouched; only Error marks it.
                        if (resource is Resource2.Error) {
                            uiState.value.copy(
                                error = true
                            )
                        } else {
                            uiState.value
                        }
                    }
                }
            }.collect {
                state -> uiState.value = state
            }
        }
    }

    /**
     * Rewards that are neither Bundle nor ProductReceipt are dropped. Keys keep insertion order,
     * with "Bundles" first and then categories in order of first appearance. An empty filter list
     * shows every group. Example: a bundle b1, p1 in "Dairy" and p2 with no category, with filters
     * ["Dairy"], gives ads {"Dairy": [p1]} and categoryFilters ["Bundles", "Dairy"].
     */
    private fun buildState(ads: List<ReceiptReward>, selectedFilters: List<String>): ReceiptsReportProblemScreenState {
        val adsTempState = mutableMapOf<String, List<ReceiptReward>>()
        val bundles = ads.filterIsInstance<ReceiptReward.Bundle>()
        val productReceipts = ads.filterIsInstance<ReceiptReward.ProductReceipt>()
        if (bundles.isNotEmpty()) {
            adsTempState["Bundles"] = bundles
        }
        // Product ads are grouped by their category name; ads without a category are left out
        productReceipts.groupBy { ad ->
            ad.ontologyNode?.name
        }.forEach { entry ->
            if (entry.key != null) {
                adsTempState[entry.key!!] = entry.value
            }
        }
        val adsState: MutableMap<String, List<ReceiptReward>> = mutableMapOf()
        adsTempState.forEach { entry ->
            if (selectedFilters.isEmpty() || selectedFilters.contains(entry.key)) {
                adsState[entry.key] = entry.value
            }
        }
        // Cleared together with the emptyList passed below, so the working list and the state
        // agree after every rebuild.
        userSpecifiedAdIds.clear()
        return ReceiptsReportProblemScreenState(
            ads = adsState,
            userSpecifiedAdIds = emptyList(),
            selectedCategoryFilters = selectedFilters,
            categoryFilters = adsTempState.keys.toList(),
            error = false
        )
    }

    fun toggleAdSelection(adId: String) {
        // An id is added only when absent, so the list never holds duplicates.
        if (userSpecifiedAdIds.contains(adId)) {
            userSpecifiedAdIds.remove(adId)
        } else {
            userSpecifiedAdIds.add(adId)
        }
        // toList gives the state its own copy, so later edits to the working list cannot change a
        // state that was already emitted.
        uiState.update { state -> state.copy(
            userSpecifiedAdIds = userSpecifiedAdIds.toList()
        ) }
    }

    fun updateCategoryFilter(filter: String, isSelected: Boolean) {
        Log.d(tag, "selected[$filter] value[$isSelected]")
        // A fresh list is assigned so the StateFlow sees a new value. If the result equals the
        // current list, nothing is emitted and no rebuild happens. removeAll drops every copy of
        // the filter.
        val filters = selectedFilters.value.toMutableList()
        if (isSelected) {
            filters.add(filter)
        } else {
            filters.removeAll { it == filter }
        }

        selectedFilters.value = filters
    }

}
