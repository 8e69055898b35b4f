/*
 * Starts collecting the repository's discover flow in viewModelScope and hands each emission to a
 * DiscoverDataCollector. The scope stops collection when the view model is cleared.
 */
package com.melmetro.discover

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

@HiltViewModel
class DiscoverViewModel @Inject constructor(
    private val discoverRepository: DiscoverRepository,
) : ViewModel() {

    val tag = "DiscoverViewModel"

    private var loadJob: Job? = null

    fun loadDiscoverData() {
        // Cancelling the previous job first keeps only one collection running if loading is
        // requested again.
        loadJob?.cancel()
        loadJob = viewModelScope.launch {
            discoverRepository.discoverDataFlow().collect(DiscoverDataCollector(this@DiscoverViewModel))
        }
    }
}
