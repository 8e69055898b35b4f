/*
 * Fills and empties the local store-listing table with generated test rows, and starts the offer
 * source's deep-link test. Database work is launched in viewModelScope on Dispatchers.IO, so it
 * leaves the caller's thread and is cancelled if the view model is cleared.
 */
package com.melmetro.storelistscreens

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.melmetro.common.coroutines.MainDispatcher
import com.melmetro.common.location.LocationRepository
import app.cache.PhysicalStoreListingDao
import dagger.hilt.android.lifecycle.HiltViewModel
import java.util.Date
import java.util.UUID
import javax.inject.Inject
import kotlin.random.Random
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import app.offers.OfferSource
import app.storelisting.PhysicalStoreListing

@HiltViewModel
class StoreListDebugViewModel @Inject constructor(
  private val locationRepository: LocationRepository,
  private val physicalStoreListingDao: PhysicalStoreListingDao,
  @MainDispatcher val backgroundDispatcher: CoroutineDispatcher,
  private val offerDetailsInterop: OfferSource
) : ViewModel() {
  fun addFakeStoresToDatabase(count: Int) {
    viewModelScope.launch(Dispatchers.IO) {
      // Waits for the first location the flow emits; if that value is null, the whole insert is
      // skipped.
      val location = locationRepository.lastLocationFlow().first()

      if (location != null) {
        val storesToInsert = mutableListOf<PhysicalStoreListing>()

        // Builds every row before one insert; a count of zero or less leaves the list empty.
        for (i in 0 until count) {
          val storeIndex = Random.nextLong()
          val processedTimestamp = Date().time
          val storeId = Random.nextLong()

          storesToInsert +=
            PhysicalStoreListing(
              storeIndex,
              processedTimestamp,
              storeId,
              "http://cdn.example/store-logo.png#2x&1_5x",
              UUID.randomUUID().toString(),
              false,
              false,
              Random.nextDouble(-90.0, 90.0),
              Random.nextDouble(-180.0, 180.0),
              null,
              "41,938",
              1465,
              10,
              500.0f,
              null,
              null,
              false
            )
        }
        // Fake stores sit at random coordinates; distances are measured from the current location
        storesToInsert.updateDistances(location.latitude, location.longitude)
        // The spread passes the whole list as varargs in a single DAO call.
        physicalStoreListingDao.insert(*storesToInsert.toTypedArray())
      }
    }
  }

  fun clearStoresInDatabase() {
    viewModelScope.launch(Dispatchers.IO) { physicalStoreListingDao.deleteAll() }
  }

  fun releaseOfferDetailsInterop() {
    // Runs directly on the calling thread, unlike the database methods above.
    offerDetailsInterop.testDeepLink()
  }
}
