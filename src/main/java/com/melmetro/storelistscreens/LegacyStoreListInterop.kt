/*
 * Turns a store-list response into physical and virtual store listings, promo units, an
 * earn-bonus-kicks banner and location categories, and writes them through the injected DAOs. save
 * is the entry point. It stores physical tiles of type 46 together with distances from the given
 * latitude and longitude. It fills in featured order and category ids on virtual listings from a
 * second API call before storing them. Promo data is saved on both branches.
 */
package com.melmetro.storelistscreens

import app.cache.EarnBonusKicksBannerDao
import app.cache.LocationCategoryDao
import app.cache.PhysicalStoreListingDao
import app.cache.PromoUnitDao
import app.cache.VirtualStoreListingDao
import app.storelisting.PhysicalStoreListing
import app.storelisting.PromoUnit
import app.storelisting.VirtualStoreListing
import com.melmetro.network.api.MelmetroServiceV2
import com.melmetro.network.dto.refactor.toEarnBonusKicksBanner
import com.melmetro.network.dto.refactor.toPhysicalStoreListingDto
import com.melmetro.network.dto.refactor.toPromoTile
import com.melmetro.network.dto.refactor.toVirtualStoreListingDto
import com.melmetro.network.dto.storelist.LocationInformationResponseDto
import com.melmetro.network.dto.storelist.StoreListResponseDto
import javax.inject.Inject
import timber.log.Timber

/**
 * Mirrors the legacy store-list response into the local store listing, promo unit,
 * earn-bonus-kicks banner and location category tables.
 */
class LegacyStoreListInterop @Inject constructor(
    private val api: MelmetroServiceV2,
    private val physicalStoreListingDao: PhysicalStoreListingDao,
    private val virtualStoreListingDao: VirtualStoreListingDao,
    private val promoUnitDao: PromoUnitDao,
    private val earnBonusKicksBannerDao: EarnBonusKicksBannerDao,
    private val locationCategoryDao: LocationCategoryDao
) {

    val logTag = "LegacyStoreListInterop"

    /** Stores the physical and virtual store listings, location categories and promo tiles of the response. */
    suspend fun save(storeListResponseDto: StoreListResponseDto, latitude: Double, longitude: Double) {
        val physicalListings = extractPhysicalStoreListings(storeListResponseDto, latitude, longitude)
        // With no physical tiles, stale physical data is not deleted, so a missing or empty
        // storeTiles never wipes that table.
        if (physicalListings.isNotEmpty()) {
            physicalStoreListingDao.deleteStaleData()
            physicalStoreListingDao.insert(*physicalListings.toTypedArray())
        }

        val virtualListings = extractVirtualStoreListings(storeListResponseDto)
        if (virtualListings.isNotEmpty()) {
            // The location-information request is made only when at least one virtual listing
            // exists. A failed response or null body skips the enrichment and the category saving,
            // but the listings are still stored.
            val virtualLocationInformationResponse = api.getVirtualLocationInformation()
            if (virtualLocationInformationResponse.isSuccessful) {
                virtualLocationInformationResponse.body()?.let {
                    // Changes the listing objects in place, so it must run before the insert below
                    // for featuredOrder and categoryIds to be persisted.
                    attachVirtualStoreDetails(
                        locationInfoResponse = it,
                        virtualStores = virtualListings
                    )
                    saveLocationCategories(it)
                }
            }
            // Unlike the physical table, the virtual table is fully cleared before the insert.
            virtualStoreListingDao.deleteAll()
            virtualStoreListingDao.insert(*virtualListings.toTypedArray())
            savePromoUnits(storeListResponseDto)
        } else {
            savePromoUnits(storeListResponseDto)
        }
    }

    /**
     * Inserts the mapped categories without clearing the table first.
     */
    private fun saveLocationCategories(storeInfoDto: LocationInformationResponseDto) {

        val locationCategories = storeInfoDto.locationCategories.map { locationCategory ->
            locationCategory.toLocationCategory()
        }
        locationCategoryDao.insert(*locationCategories.toTypedArray())
    }

    /** Converts promo tiles into [PromoUnit]s and the earn-bonus-kicks banner, replacing the stored ones. */
    fun savePromoUnits(storeListResponseDto: StoreListResponseDto) {
        // A null promoTiles returns before either table is cleared, so the stored promo units and
        // banner stay. An empty list clears both.
        val promoTiles = storeListResponseDto.promoTiles ?: return
        // promo tile type
        val promoDtos = promoTiles.filter { it.type == 104 }
        val promoUnits = promoDtos.map { it.toPromoTile().toPromoUnit() }
        promoUnitDao.clear()
        Timber.d("Saving promo units[${promoUnits.size}]")
        promoUnitDao.insert(*promoUnits.toTypedArray())

        // earn-bonus-kicks banner tile type
        val kickRatePromoDtos = promoTiles.filter { it.type == 42 }
        val kickRates = kickRatePromoDtos.map { it.toEarnBonusKicksBanner().toEarnBonusKicksBanner() }
        // Only the first matching tile is kept. For example, two type-42 tiles yield one stored
        // banner.
        val kickRate = kickRates.firstOrNull()
        earnBonusKicksBannerDao.clear()
        Timber.d("Saving EarnBonusKicksBanner[$kickRate]")
        // don't bother storing if there is no kickrate banner to show
        kickRate?.let {
            earnBonusKicksBannerDao.insert(kickRate)
        }
    }

    private fun attachVirtualStoreDetails(
        locationInfoResponse: LocationInformationResponseDto,
        virtualStores: List<VirtualStoreListing>
    ) {
        // Entries without an onlineStoreMerchantId are skipped. Every virtual store with a
        // matching id takes the entry's values, so a store matched by several entries ends with
        // the last one's. Unmatched stores keep their existing values.
        locationInfoResponse.locationInformationList.forEach { locationInfo ->
            val onlineStoreMerchantId = locationInfo.onlineStoreMerchantId ?: return@forEach

            virtualStores.filter { it.onlineStoreMerchantId == onlineStoreMerchantId }.forEach { store ->
                store.featuredOrder = locationInfo.featuredOrder
                store.categoryIds = locationInfo.categoryIds
            }
        }
    }

    /**
     * Keeps storeTiles of type 46, maps them, then updates each listing's distance from the given
     * point in place. A null storeTiles gives an empty list.
     */
    fun extractPhysicalStoreListings(
        storeListResponseDto: StoreListResponseDto,
        latitude: Double,
        longitude: Double
    ): List<PhysicalStoreListing> {

        // store tile type
        return storeListResponseDto.storeTiles
            ?.filter { it.type == 46 }
            ?.map { tile -> tile.toPhysicalStoreListingDto().toPhysicalStoreListing() }
            ?.also { listings -> listings.updateDistances(latitude, longitude) }
            ?: emptyList()
    }

    /**
     * Same type-46 filter applied to onlineStoreTiles, but without any distance update. A null
     * list gives an empty list.
     */
    fun extractVirtualStoreListings(
        storeListResponseDto: StoreListResponseDto
    ): List<VirtualStoreListing> {

        // store tile type
        return storeListResponseDto.onlineStoreTiles
            ?.filter { it.type == 46 }
            ?.map { tile -> tile.toVirtualStoreListingDto().toVirtualStoreListing() }
            ?: emptyList()
    }

}
