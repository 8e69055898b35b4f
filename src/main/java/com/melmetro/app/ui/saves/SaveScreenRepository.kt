/*
 * Exposes saved branded lookbooks from the DAO as a flow of feed tiles, converting each emitted
 * list into TileInfoV2 entries flagged as saved lookbooks.
 */
package com.melmetro.app.ui.saves

import app.cache.BrandedLookbookDao
import app.lookbook.model.BrandedLookbookModel
import com.melmetro.app.fetchers.api.skapi.AdInfo
import com.melmetro.app.fetchers.api.skapi.TileInfoV2
import javax.inject.Inject
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

class SaveScreenRepository @Inject constructor(dao: BrandedLookbookDao) {

    val tiles: Flow<List<TileInfoV2>> =
        dao.getSaved(System.currentTimeMillis() / 1000).map(::convertSavedItems)

    private fun convertSavedItems(lookbooks: List<BrandedLookbookModel>): List<TileInfoV2> {
        val tiles = ArrayList<TileInfoV2>()
        for (lookbook in lookbooks) {
            val tile = TileInfoV2()
            // Each tile wraps an AdInfo that carries the lookbook id and a fixed type string, and
            // tiles keep the input order.
            val ad = AdInfo()
            ad.id = lookbook.id
            ad.type = "BRANDED_LOOKBOOK"
            tile.adInfo = ad
            tile.type = 28
            tile.title = lookbook.name
            tile.subtitle = lookbook.subtitle
            tile.mainImageUrl = lookbook.coverImage
            tile.isSavedNewLookbook = true
            tile.displayBackgroundImage = true
            tiles.add(tile)
        }
        return tiles
    }
}
