/*
 * Builds the discover feed as a flow that follows the device's last known location. Each location
 * is turned into a network-bound load: the cache is read from the DAO, and the coordinates are
 * sent to the discover API. The network response is saved through the legacy interop object. The
 * view model collects the result as Resource2 states.
 */
package com.melmetro.discover

import retrofit2.Response
import app.cache.DiscoverListingDao
import app.discover.DiscoverListing
import util.roundToPrecision
import com.melmetro.common.location.LocationRepository
import config.RemoteConfig
import com.melmetro.network.NetworkBoundResource
import com.melmetro.network.Resource2
import com.melmetro.network.api.MelmetroServiceV2
import com.melmetro.network.dto.discover.DiscoverResponseDto
import javax.inject.Inject
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.runBlocking

class DiscoverRepository @Inject constructor(
    private val api: MelmetroServiceV2,
    private val locationRepository: LocationRepository,
    private val remoteConfig: RemoteConfig,
    private val legacyDiscoverListInterop: LegacyDiscoverListInterop,
    private val discoverListingDao: DiscoverListingDao,
) {

    fun discoverDataFlow(): Flow<Resource2<List<DiscoverListing>>> {
        // Coordinate precision is read once from remote config, blocking the caller.
        val maxPrecision = runBlocking { remoteConfig.getLocationMaxDecimalPrecision().first() }
        // With flatMapLatest, each new location cancels the fetch flow for the previous one and
        // starts a new one. A null location emits a single Error("No location") instead of
        // fetching.
        return locationRepository.lastLocationFlow().flatMapLatest { location ->
            location?.let { fetchDiscoverFeed(it.latitude, it.longitude, maxPrecision) } ?: flowOf(Resource2.Error("No location"))
        }
    }

    fun fetchDiscoverFeed(
        latitude: Double,
        longitude: Double,
        precision: Int
    ): Flow<Resource2<List<DiscoverListing>>> {
        return object : NetworkBoundResource<List<DiscoverListing>, DiscoverResponseDto>() {

            /**
             * Both coordinates are passed through roundToPrecision with the precision read from
             * remote config before the request is made.
             */
            override suspend fun fetchFromNetwork(): Response<DiscoverResponseDto> {
                return api.getDiscoverScreenFeed(
                    latitude.roundToPrecision(precision),
                    longitude.roundToPrecision(precision))
            }

            /**
             * The DAO flow supplies the cached listings that the network-bound resource emits
             * alongside the fetch.
             */
            override fun loadFromDatabase(): Flow<List<DiscoverListing>> = discoverListingDao.getAll()

            /**
             * A failed fetch triggers no extra action here.
             */
            override fun onFetchFailed() {}

            override suspend fun saveCallResult(data: DiscoverResponseDto) {
                // The raw response DTO is handed to the interop object rather than mapped to
                // listings here.
                legacyDiscoverListInterop.save(data)
            }

            /**
             * Returning true means every new location triggers a network request, whatever the
             * cache holds.
             */
            override fun shouldFetch(data: List<DiscoverListing>?): Boolean = true
        }.asFlow()
    }
}
