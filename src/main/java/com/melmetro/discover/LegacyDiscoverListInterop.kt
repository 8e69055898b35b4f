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

        val discoverListings = mutableMapOf<String, DiscoverListing>()

        // First pass, build widgets from the widget tiles.
        data.tiles?.forEach { tileDefinitionDto ->
            val (refreshTimestamp, title, type, widgetId) = tileDefinitionDto
            // Several tiles may share a widgetId, and they merge into one listing; a later tile
            // overwrites refreshTimestamp and the header and content type.
            var listing = if (discoverListings.containsKey(tileDefinitionDto.widgetId)) {
                discoverListings[tileDefinitionDto.widgetId] ?: DiscoverListing(widgetId, UNTITLED_HEADER, "", type, emptyList(), refreshTimestamp)
            } else {
                DiscoverListing(widgetId, UNTITLED_HEADER, "", type, emptyList(), refreshTimestamp)
            }

            // Piece-wise, take from the widget tile.
            if (tileDefinitionDto.title.isNullOrEmpty()) {
                // Only a titled tile supplies the title, so an untitled tile records just its
                // header and content type.
                listing = listing.copy(headerType = UNTITLED_HEADER, contentType = type)
            } else {
                listing = listing.copy(headerType = TITLED_HEADER, contentType = type)
                listing = listing.copy(title = title ?: "")
            }
            listing = listing.copy(refreshTimestamp = refreshTimestamp)
            discoverListings[tileDefinitionDto.widgetId] = listing
        }

        // Second pass, add widgets information using subtiles.
        data.subtiles?.forEach { widgetBaseInfoDto ->
            discoverListings[widgetBaseInfoDto.widgetId ?: ""]?.let { listing ->
                // Piece-wise, take from the subtile.
                discoverListings[listing.widgetId] = listing.copy(tiles = widgetBaseInfoDto.tiles.map {
                    // Subtiles whose widgetId has no tile are dropped; a repeated widgetId
                    // replaces the earlier tiles list.
                    it.toDiscoverTile()
                })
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

    private companion object {
        /** headerType of a widget shown without a title row, and of one with a title. */
        const val UNTITLED_HEADER = 0
        const val TITLED_HEADER = 1
    }
}
