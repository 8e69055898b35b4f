/*
 * Drives a debug screen that shows stored visits and the device's current place through a single
 * state flow. On creation it starts collecting every stored visit from the repository, sorted
 * newest arrival first, and also requests the current location. Every update replaces the state
 * with a copy of the latest value, so the visit list and the current visit only change their own
 * fields. Saving the current visit and inserting fake data both go through the same repository.
 */
package com.melmetro.app.location.foursquare

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.ixtaren.api.FoursquareLocation
import com.ixtaren.api.types.Venue
import com.ixtaren.internal.api.types.StopDetectionAlgorithm
import com.ixtaren.movement.Confidence
import com.ixtaren.movement.LocationType
import com.ixtaren.movement.Visit
import com.melmetro.app.location.tracker.FourSquareLocationTracker
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch
import sampledata.SampleData
import app.lookbook.model.FourSquareViewState

@HiltViewModel
class FourSquareDebugViewModel  @Inject constructor(
    private val repository: MelmetroVisitRepository,
    private val locationTracker: FourSquareLocationTracker,
) : ViewModel() {

    private val mutableUiState = MutableStateFlow(FourSquareViewState())
    /**
     * Read-only view for the UI; only this class writes to mutableUiState.
     */
    val uiState: StateFlow<FourSquareViewState> = mutableUiState

    init {
        viewModelScope.launch {
            // This collection runs for the life of viewModelScope; arrivals 5 and 9 are listed as
            // 9, then 5.
            repository.observeAllVisits().collect { visits ->
                mutableUiState.value = mutableUiState.value.copy(visits = visits.sortedByDescending { it.arrivalTimestamp })
            }
        }

        // Called after the visit collector is launched, so both coroutines run side by side.
        getCurrentLocation()
    }

    fun createFakeData(){
        // One coroutine runs all the saves, so the hand-built visit is saved before each sample
        // store, in list order.
        viewModelScope.launch {

            repository.saveVisit(
                Visit(
                    "test",
                    Venue("test place 1", "Test Store", Venue.Location(1.0, 1.0)),
                    LocationType.VENUE,
                    0,
                    Confidence.HIGH,
                    FoursquareLocation(1.0, 1.0),
                    null,
                    emptyList(),
                    StopDetectionAlgorithm.EMA,
                    emptyList(),
                    null,
                    1,
                    true
                ).toMelmetroVisit()
            )

            SampleData.sampleStores.forEach {
                repository.saveVisit(
                    it
                )
            }
        }
    }

    /**
     * Marks the state as refreshing, then shows each place the tracker reports as the current visit.
     */
    fun getCurrentLocation() {
        viewModelScope.launch {
                // isRefreshing stays true until the tracker's first emission; if the flow emits
                // nothing, it is never cleared.
                mutableUiState.value = mutableUiState.value.copy(
                    currentVisit = null,
                    isRefreshing = true
                )

                locationTracker.getCurrentLocation().collect { location ->

                    mutableUiState.value = mutableUiState.value.copy(
                        currentVisit = location.currentPlace.toMelmetroVisit(),
                        isRefreshing = false
                    )
                }
            }
    }

    fun saveCurrentLocation() {
        // Returns without saving when there is no current visit, for example during a refresh,
        // which sets it to null.
        val visit = mutableUiState.value.currentVisit?:return
        viewModelScope.launch {
            repository.saveVisit(
                visit
            )
        }
    }

}
