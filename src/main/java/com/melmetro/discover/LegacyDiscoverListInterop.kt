package com.melmetro.discover

import app.cache.DiscoverListingDao
import app.cache.DiscoverPromoUnitDao
import app.discover.DiscoverListing
import com.melmetro.network.dto.discover.DiscoverResponseDto
import javax.inject.Inject

/**
 * Interop bridge for legacy-returned data to map old paradigm to new data models while
 * supporting the new data models.
 */
class LegacyDiscoverListInterop @Inject constructor(
    private val promoUnitDao: DiscoverPromoUnitDao,
    private val discoverListingDao: DiscoverListingDao
) {

    /**
     * The DiscoverListing data model is built by cherry-picking the values needed from both
     * the response's widget tiles and its subtiles.
     */
    fun buildWidgets(data: DiscoverResponseDto): List<DiscoverListing> {
        // Both tiles and subtiles are required, so a response lacking either one yields no
        // listings and save() leaves the cached widgets untouched.
        if (data.tiles.isNullOrEmpty() || data.subtiles.isNullOrEmpty()) return emptyList()

        val discoverListings = mutableMapOf<Int, DiscoverListing>()

        // First pass, build widgets from the widget tiles.
        data.tiles?.forEach { tileDefinitionDto ->
            val (objectId, objectKey, position, trackingKey) = tileDefinitionDto
            // Several tiles may share a widgetId, and they merge into one listing; a later tile
            // overwrites trackingKey and whichever position field it sets.
            val listing = if (discoverListings.containsKey(tileDefinitionDto.widgetId)) {
                discoverListings[tileDefinitionDto.widgetId] ?: DiscoverListing()
            } else {
                DiscoverListing()
            }

            // Piece-wise, take from the widget tile.
            if (tileDefinitionDto.title.isNullOrEmpty()) {
                // Only a titled tile supplies objectKey and objectId, so an untitled tile records
                // just its position.
                listing.untitledPosition = position
            } else {
                listing.titledPosition = position
                listing.objectKey = objectKey ?: ""
                listing.objectId = objectId
            }
            listing.trackingKey = trackingKey
            discoverListings[tileDefinitionDto.widgetId] = listing
        }

        // Second pass, add widgets information using subtiles.
        data.subtiles?.forEach { widgetBaseInfoDto ->
            discoverListings[widgetBaseInfoDto.widgetId]?.apply {
                // Piece-wise, take from the subtile.
                tiles = widgetBaseInfoDto.tiles.map {
                    // Subtiles whose widgetId has no tile are dropped; a repeated widgetId
                    // replaces the earlier tiles list.
                    it.toDiscoverTile()
                }
            }
        }

        // Finally, lift the now updated widgets from the map.
        val widgets = ArrayList<DiscoverListing>()
        // Iterating the original tiles keeps response order, and removing from the map emits each
        // widgetId once even when tiles repeat it.
        data.tiles?.forEach {
            val widget = discoverListings.remove(it.widgetId)
            if (widget != null) {
                widgets.add(widget)
            }
        }
        return widgets
    }

    fun save(data: DiscoverResponseDto) {
        // All of these are to be cached in the database.
        val widgets = buildWidgets(data)
        // The table is replaced only when there is something to insert, so an empty build keeps
        // the previous cache.
        if (widgets.isEmpty().not()) {
            discoverListingDao.deleteAll()
            discoverListingDao.insert(*widgets.toTypedArray())
        }

        // Promo units follow the same rule: null or empty promoTiles leave the stored units in
        // place.
        data.promoTiles?.map { it.toDiscoverPromoUnit() }?.takeIf { it.isNotEmpty() }?.let {
            promoUnitDao.clear()
            promoUnitDao.insert(*it.toTypedArray())
        }
    }
}
