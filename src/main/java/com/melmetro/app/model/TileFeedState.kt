/*
 * Mutable holder for one tile feed's query, grid size, tiles, paging values and display flags. The
 * only logic is the stage setter, which keeps exhausted in step with stage; every other field is
 * plain.
 */
package com.melmetro.app.model

import com.melmetro.app.fetchers.api.skapi.TileInfoV2

class TileFeedState {
    var query: String? = null
    var columns: Int = 0
    var rows: Int = 0
    var expanded: Boolean = false
    var pageToken: String? = null

    /**
     * Both lists are fixed references, so callers change their contents in place.
     */
    val tiles = mutableListOf<TileInfoV2>()
    val bonusTiles = mutableListOf<TileInfoV2>()
    var totalCount = 0

    /** Setting a different stage also updates [exhausted]; a stage of zero or less means nothing is left. */
    var stage: Int = 1
        set(value) {
            // Exhausted changes only on a real change of stage. If exhausted was set true directly
            // while stage is 1, assigning 1 again leaves it true.
            if (value != field) {
                field = value
                exhausted = value <= 0
            }
        }
    /**
     * Writable directly, without touching stage.
     */
    var exhausted: Boolean = false

    var retryCount: Int = 1

    var cursor: String? = null
    var title: String? = null
    var subtitle: String? = null
    var label: String? = null
    var featuredTile: TileInfoV2? = null
    var imageUrl: String? = null
    var rank: Int = 0
    var offset: Int = 0
    var badge: String? = null
    var selected: Boolean = false
    var caption: String? = null
    var pinned: Boolean = false
    var priority: Int = 0
    var detailUrl: String? = null

    var visible: Boolean = false
    var ready: Boolean = false
    var errorMessage: String? = null
    var position: Int = 0
    var loading: Boolean = false
    var fetching: Boolean = false
    var pageIndex: Int = 0
}
