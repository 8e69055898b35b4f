/*
 * Builds the store search UI state by recombining the query, both store listing DAO flows and the
 * last known location whenever any of them emits. Each emission filters both store kinds by chain
 * name and writes a new state into mutableState, which callers read through state. setQuery drives
 * the filtering, while setVisible edits visibility directly.
 */
package com.melmetro.storelistscreens.search

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.cache.PhysicalStoreListingDao
import app.cache.VirtualStoreListingDao
import dagger.hilt.android.lifecycle.HiltViewModel
import com.melmetro.common.location.LocationRepository
import com.melmetro.storelistscreens.updateDistances
import java.util.Locale
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.launch

@HiltViewModel
class StoreListSearchViewModel @Inject constructor(
  private val physicalStoreListingDao: PhysicalStoreListingDao,
    private val virtualStoreListingDao: VirtualStoreListingDao,
    private val locationRepository: LocationRepository,
) :
    ViewModel() {
    private val mutableState = MutableStateFlow(StoreListSearchState())

    private val query: MutableStateFlow<String> = MutableStateFlow("")
    val state: StateFlow<StoreListSearchState> = mutableState

    init {
        // combine emits nothing until all four flows have produced a first value, so state stays
        // at its defaults until then.
        viewModelScope.launch {
            // flows of stores
            combine(
                query,
                physicalStoreListingDao.getAll(),
                virtualStoreListingDao.getAll(),
                locationRepository.lastLocationFlow()
            ) { query, physicalStores, virtualStores, location ->
                val currentUiState = mutableState.value
                // Suggestions ignore the query and are the first three virtual stores, or fewer if
                // the list is shorter.
                val suggestedStores = virtualStores.take(3)

                val physicalStoresMatching = physicalStores.filter {
                    // Lowercasing both sides makes matching case-insensitive, and an empty query
                    // matches every store because contains("") is true.
                    it.chainName.lowercase(Locale.getDefault()).contains(query.lowercase(Locale.getDefault()))
                }
                // Distances are updated only when a location is known.
                location?.let {
                    physicalStoresMatching.updateDistances(it.latitude, it.longitude)
                }

                val virtualStoresMatching = virtualStores.filter {
                    it.chainName.lowercase(Locale.getDefault()).contains(query.lowercase(Locale.getDefault()))
                }

                // Copying the current value keeps the visible flag set by setVisible.
                currentUiState.copy(
                    searchText = query,
                    suggestedStores = suggestedStores,
                    physicalStores = physicalStoresMatching,
                    virtualStores = virtualStoresMatching
                )
            }.collect { newState ->
                mutableState.value = newState
            }
        }
    }

    /**
     * Setting the same text again emits nothing, since MutableStateFlow skips equal values.
     */
    fun setQuery(text: String) {
        query.value = text
    }

    fun setVisible(visible: Boolean) {
        mutableState.value = mutableState.value.copy(visible = visible)
    }
}
