/*
 * Mutable holder pairing optional tile info with a selected index that starts at -1.
 */
package shop.tile

import com.melmetro.app.fetchers.api.skapi.TileInfoV2

class TileState {

    var tileInfo: TileInfoV2? = null
    var selectedIndex: Int = -1
}
