/*
 * Holds a subcategory header taken from a tile, with its item and scan counts.
 */
package com.melmetro.app.model

import com.melmetro.app.fetchers.api.skapi.TileInfoV2
import kotlin.math.max

class CategoryItemInfo() {
    var taxonomyNodeId: String? = null
    var productHierarchyId: String? = null
    var title: String? = null
    var itemCount = 0
        set(value) {
            if (value != field) {
                field = value
                this.totalScans = max(totalScans, value)
            }
        }
    var totalScans = 0
    var skLink: String? = null

    constructor(tileInfo: TileInfoV2) : this() {
        taxonomyNodeId = tileInfo.taxonomyNodeId
        productHierarchyId = tileInfo.productHierarchyId
        title = tileInfo.title
        totalScans = tileInfo.numScans ?: 0
        skLink = tileInfo.skLink
    }
}
