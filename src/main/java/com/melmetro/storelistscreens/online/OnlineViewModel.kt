/*
 * Backs an online store list screen. loadAll starts collectors that fill two state flows:
 * OnlineScreenState gets categories, a video offset and a store list, and NetworkLoadState gets
 * the load status. The store list comes from the DAO, combined with the chosen sort type and
 * categories, then filtered and sorted. The first successful load stops the video overlay once.
 * Until loadAll runs, the state holds only defaults, and category or sort choices take effect only
 * while observeState collects.
 */
package com.melmetro.storelistscreens.online

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.cache.VirtualStoreListingDao
import dagger.hilt.android.lifecycle.HiltViewModel
import config.RemoteConfig
import app.enums.VideoEventListener
import app.storelisting.LocationCategory
import app.storelisting.VirtualStoreListing
import com.melmetro.compose.network.NetworkLoadState
import com.melmetro.network.Resource2
import com.melmetro.storelistscreens.StoreListRepository
import javax.inject.Inject
import kotlinx.coroutines.cancelChildren
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

@HiltViewModel
class OnlineViewModel @Inject constructor(
    val storeListRepository: StoreListRepository,
    private val virtualStoreListingDao: VirtualStoreListingDao,
    private val remoteConfig: RemoteConfig,
    private val overlayManager: VideoEventListener
) : ViewModel() {

    val tag = "OnlineViewModel"
    private val _state = MutableStateFlow(OnlineScreenState())
    private val _networkState = MutableStateFlow(NetworkLoadState())
    /**
     * Starts at SortByDefault, so the first combined emission is sorted before the user picks
     * anything.
     */
    private val _sortType: MutableStateFlow<SortType> = MutableStateFlow(SortType.SortByDefault)
    private val _selectedCategories: MutableStateFlow<List<LocationCategory>> = MutableStateFlow(emptyList())

    /**
     * Never reset in this class, so onStop runs at most once per view model, even across several
     * loadAll calls.
     */
    var isStopped = false

    // state flow variables
    val networkState: StateFlow<NetworkLoadState> = _networkState
    val state: StateFlow<OnlineScreenState> = _state
    val sortOptions = SortOptions.options

    fun selectCategory(filter: LocationCategory, isSelected: Boolean) {
        DEBUG(tag) { "selected[$filter] value[$isSelected]" }

        // A new list is built and assigned, so the StateFlow sees a changed value and combine
        // re-filters. Selecting the same category twice adds it twice.
        _selectedCategories.value = _selectedCategories.value.toMutableList().apply {
            if (isSelected) {
                add(filter)
            } else {
                // Removes by categoryId, so every copy of that category goes, even duplicates.
                removeIf { it.categoryId == filter.categoryId }
            }
        }
    }

    fun selectSortType(filter: SortType) {
        DEBUG(tag) { "selected filter: $filter" }
        // StateFlow skips a value equal to the current one, so picking the current sort emits
        // nothing new.
        _sortType.value = filter
    }


    // INFO stopping the video overlay animation
    private fun stop() {
        if (!isStopped) {
            isStopped = true

            overlayManager.onStop()
        }
    }

    // CLEANUP

    fun clearCategories() {
        // Empty selection makes filterStores keep every store.
        _selectedCategories.value = emptyList()
    }

    // FILTERING

    // a store is kept when it is tagged with any selected category
    private fun filterStores(stores: List<VirtualStoreListing>, categories: List<LocationCategory>): List<VirtualStoreListing> {
        return stores.filter { store ->
            var include = true
            if (categories.isNotEmpty()) {
                include = false
                // With categories [A, B] a store tagged A or B is kept. An empty list keeps every
                // store.
                categories.forEach {
                    // Once include is true it stays true for the rest of the categories.
                    include = include || store.categoryIds.contains(it.categoryId)
                }
            }
            include
        }
    }
    // DATA LOAD

    private fun loadCategoryFilters() {
        // load category filters
        viewModelScope.launch {
            // update changes only categoryFilters, so stores and the video offset written by the
            // other collectors are kept.
            storeListRepository.locationCategories.collect { categories ->
                _state.update { it.copy(categoryFilters = categories) }
            }
        }
    }

    /**
     * Each call cancels the collectors of the previous call (the only coroutines in viewModelScope)
     * and launches the four anew, so a resume or a refresh reloads without piling them up.
     */
    fun loadAll() {
        // Also cancels a load still in flight, so its late results cannot overwrite the new ones.
        viewModelScope.coroutineContext.cancelChildren()
        loadOnlineStores()
        loadCategoryFilters()
        loadRemoteConfig()
        observeState()
    }

    private fun loadOnlineStores() {
        // load stores list
        viewModelScope.launch {
            storeListRepository.onlineStoresFlow()
                .collect { onlineStores ->
                    when (onlineStores) {
                        is Resource2.Loading ->  {}
                        is Resource2.Empty -> {
                            tag.TRACE()
                            // An Empty result is shown as still loading rather than as an empty
                            // list.
                            _networkState.value = _networkState.value.copy(isNetworkLoading = true, hasLoadingError = false)
                        }
                        is Resource2.Initial -> {
                            tag.TRACE()
                            _networkState.value = _networkState.value.copy(isNetworkLoading = false,  hasLoadingError = false)
                        }
                        is Resource2.Error -> {
                            tag.TRACE().ERROR { "Error ${onlineStores.message}" }

                            // Error keeps the repository's errorCode so the screen can show it,
                            // and it clears the loading flag.
                            _networkState.value = _networkState.value.copy(isNetworkLoading = false,
                                    hasLoadingError = true,
                                    networkErrorCode = onlineStores.errorCode)
                        }
                        is Resource2.Success -> {
                            // Success clears both flags and then calls stop, which runs the
                            // overlay stop only on the first success.
                            _networkState.value = _networkState.value.copy(isNetworkLoading = false, hasLoadingError = false)
                            // once hitting first online store, stop video animation
                            stop()
                        }
                    }
                }
        }
    }


    private fun loadRemoteConfig() {
        // INFO remote config for video offset
        viewModelScope.launch {
            // Each new offset from remote config replaces videoOffsetIndex, and other fields are
            // left as they are.
            remoteConfig.getInlineVideoOffset().collect { offset ->
                DEBUG(tag) { "video offset: $offset" }
                // update offset
                _state.update { it.copy(videoOffsetIndex = offset) }

            }
        }

    }

    private fun observeState() {
        // starts all observations that contribute to the view model state
        viewModelScope.launch {
            // combine waits until every source has emitted once. The two MutableStateFlows start
            // with values, so the first result waits only on the DAO. After that, any change in
            // stores, sort or categories re-runs the filter and sort.
            combine(
                virtualStoreListingDao.getAll(),
                _sortType,
                _selectedCategories
            ) { stores, sortType, categories ->
                // filter
                val filteredStores = filterStores(stores, categories)
                // sort
                val sortedStores = filteredStores.sortedWith(StoreComparator(sortType))
                // Copies the current state so categoryFilters and videoOffsetIndex survive, and it
                // replaces only the list and the two selections.
                _state.value.copy(stores = sortedStores, selectedSortType = sortType, selectedCategoryFilters = categories)
            }.collect {
                    _state.value = it
                }
        }
    }
}
