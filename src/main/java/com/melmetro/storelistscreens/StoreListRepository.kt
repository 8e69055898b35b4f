/*
 * Supplies store-listing data to the screens. Nearby physical stores and online virtual stores
 * follow the last known location, and each non-null location builds a NetworkBoundResource that
 * reads a DAO flow, always calls the API with coordinates rounded to a remotely configured
 * precision, and saves the response through legacyStoreListInterop. Banner, promo-unit and
 * location-category flows come straight from their DAOs. Both fetch paths share the mutable
 * pageKey: every saved response overwrites it, the nearby request sends it back, and a refresh
 * clears it.
 */
package com.melmetro.storelistscreens

import app.cache.EarnBonusKicksBannerDao
import app.cache.LocationCategoryDao
import app.cache.PhysicalStoreListingDao
import app.cache.PromoUnitDao
import app.cache.VirtualStoreListingDao
import com.melmetro.common.location.LocationRepository
import com.melmetro.network.NetworkBoundResource
import com.melmetro.network.Resource2
import com.melmetro.network.api.MelmetroServiceV2
import com.melmetro.network.dto.storelist.StoreListResponseDto
import config.RemoteConfig
import javax.inject.Inject
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.runBlocking
import app.storelisting.EarnBonusKicksBanner
import app.storelisting.LocationCategory
import app.storelisting.PhysicalStoreListing
import app.storelisting.PromoUnit
import app.storelisting.VirtualStoreListing
import timber.log.Timber
import util.roundToPrecision

class StoreListRepository @Inject constructor(
    private val api: MelmetroServiceV2,
    private val locationRepository: LocationRepository,
    private val legacyStoreListInterop: LegacyStoreListInterop,
    private val physicalStoreListingDao: PhysicalStoreListingDao,
    private val virtualStoreListingDao: VirtualStoreListingDao,
    private val promoUnitDao: PromoUnitDao,
    private val locationCategoryDao: LocationCategoryDao,
    private val earnBonusKicksBannerDao: EarnBonusKicksBannerDao,
    private val remoteConfig: RemoteConfig
) {
    /**
     * Cursor from the most recently saved response of either fetch path; it is null until the
     * first save and after a refresh.
     */
    private var pageKey: String? = null
    val TAG = "StoreListRepository"

    val locationCategories: Flow<List<LocationCategory>>
        get() = locationCategoryDao.getAll()

    val promoUnits: Flow<List<PromoUnit>>
        get() = promoUnitDao.getAll()

    val earnBonusKicksBanner: Flow<EarnBonusKicksBanner?>
        get() = earnBonusKicksBannerDao.get()

    /**
     * Passing refresh=true drops the cursor before the flow is built, so the first nearby request
     * goes out without a page key.
     */
    fun nearbyStoresFlow(refresh: Boolean = false): Flow<Resource2<List<PhysicalStoreListing>>> {
        if (refresh) {
            pageKey = null
        }
        // Blocks the calling thread until the remote config flow emits, and reads the precision
        // only once, so a config change does not reach a flow that already exists.
        val maxPrecision = runBlocking { remoteConfig.getLocationMaxDecimalPrecision().first() }
        // flatMapLatest cancels the resource for the previous location when a new one arrives; a
        // null location yields a single Error instead of a request.
        return locationRepository.lastLocationFlow().flatMapLatest { location ->
            location?.let { loc ->
                Timber.tag(TAG).d("getNearbyStores for Location[$location]")
                // The pageKey field is read each time a location is handled, so each later
                // location continues from the last saved cursor.
                fetchNearbyStores(loc.latitude, loc.longitude, maxPrecision, pageKey)
            } ?: flowOf(Resource2.Error("No location"))
        }
    }

    fun onlineStoresFlow(): Flow<Resource2<List<VirtualStoreListing>>> {
        val maxPrecision = runBlocking { remoteConfig.getLocationMaxDecimalPrecision().first() }
        return locationRepository.lastLocationFlow().flatMapLatest { location ->
            location?.let { loc ->
                Timber.tag(TAG).d("getNearbyStores for Location[$location]")
                fetchOnlineStores(loc.latitude, loc.longitude, maxPrecision)
            } ?: flowOf(Resource2.Error("No location"))
        }
    }

    suspend fun fetchNearbyStores(
        latitude: Double,
        longitude: Double,
        precision: Int,
        pageKey: String? = null
    ): Flow<Resource2<List<PhysicalStoreListing>>> =
        object : NetworkBoundResource<List<PhysicalStoreListing>, StoreListResponseDto>() {
            override suspend fun saveCallResult(item: StoreListResponseDto) {
                Timber.tag(TAG).d("saveCallResult $item")
                // The cursor is stored before the listing is saved, so it is already updated when
                // the saved data reaches the database flow.
                this@StoreListRepository.pageKey = item.pageKey
                legacyStoreListInterop.save(item, latitude, longitude)
            }

            // Always true, so every collection hits the network even when cached listings exist.
            override fun shouldFetch(data: List<PhysicalStoreListing>?): Boolean = true

            override fun loadFromDatabase(): Flow<List<PhysicalStoreListing>> =
                physicalStoreListingDao.getAll().map { physicalStoreListings ->
                    physicalStoreListings.updateDistances(latitude, longitude)
                    physicalStoreListings
                }

            // Coordinates are rounded to the remotely configured precision before being sent.
            override suspend fun fetchFromNetwork() =
                api.getStoreList(
                    latitude.roundToPrecision(precision),
                    longitude.roundToPrecision(precision),
                    ListingMode.ListingModeOne.value,
                    pageKey
                )

            // A failed fetch is only logged, and pageKey keeps its previous value.
            override fun onFetchFailed() {
                Timber.tag(TAG).d("onFetchFailed")
            }
        }.asFlow()

    fun fetchOnlineStores(latitude: Double, longitude: Double, precision: Int):
    Flow<Resource2<List<VirtualStoreListing>>> =
        object : NetworkBoundResource<List<VirtualStoreListing>, StoreListResponseDto>() {
            override suspend fun saveCallResult(item: StoreListResponseDto) {
                Timber.tag(TAG).d("saveCallResult $item")
                // An online response also overwrites the shared cursor, which the next nearby
                // request then sends.
                this@StoreListRepository.pageKey = item.pageKey
                legacyStoreListInterop.save(item, latitude, longitude)
            }

            override fun shouldFetch(data: List<VirtualStoreListing>?): Boolean = true

            // Unlike the nearby path, these rows are emitted without any distance update.
            override fun loadFromDatabase(): Flow<List<VirtualStoreListing>> = virtualStoreListingDao.getAll()

            // No page key is passed, so every online request starts without a cursor and uses
            // ListingModeTwo.
            override suspend fun fetchFromNetwork() =
                api.getStoreList(
                    latitude.roundToPrecision(precision),
                    longitude.roundToPrecision(precision),
                    ListingMode.ListingModeTwo.value
                )
        }.asFlow()
}
