package app.receipts.categoryjump

import com.melmetro.app.fetchers.api.skapi.TileInfoV2

/**
 * The adapter side of [JumpDataHelper]: which tile types stay pinned, and where a loaded page of
 * tiles goes together with the extras read from the response.
 */
interface CategoryJumpDelegate {
    var pinnedTileTypes: Set<Int>

    fun setTilesWithExtras(tiles: ArrayList<TileInfoV2>, extras: HashMap<String, Any>)
}
