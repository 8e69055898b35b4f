/*
 * Maps subcategory header tiles to the scan tiles listed after them and keeps counts over the
 * groups. groupTiles walks the tiles backwards so each header closes the scans gathered after it,
 * then restores tile order.
 */
package com.melmetro.app.model

import com.melmetro.app.fetchers.api.skapi.TileInfoV2

/**
 * Groups product tiles into the subcategories of a category.
 */
class CategoryInfo {
    var exhausted = false

    var categoryName: String? = null

    var categoryKey: String? = null

    var totalScans = 0

    var itemCount = 0

    var subcategoryCount = 0

    /**
     * Setting state to zero or below marks the category exhausted; the flag is only recomputed
     * when the value changes.
     */
    var state: Int = 1
        set(value) {
            if (value != field) {
                field = value
                this.exhausted = value <= 0
            }
        }

    val scanItemMap = LinkedHashMap<CategoryItemInfo, List<ScanItem>>()

    fun groupTiles(tiles: List<TileInfoV2>) {
        // Tile types that close a subcategory of the product tiles before them
        val productTypes = setOf(22, 65)
        val scanItemMapReverse = mutableMapOf<CategoryItemInfo, List<ScanItem>>()
        var subcategoryScans = mutableListOf<ScanItem>()
        var totalScans = 0
        var itemCount = 0
        // Example: headers H1 at 0 and H2 at 3, with scans at 1, 2 and 4, give H1 two scans and H2
        // one; scans before the first header are dropped.
        for (tileInfo in tiles.asReversed()) {
            if (tileInfo.type == 23) {
                subcategoryScans.add(0, ScanItem(tileInfo))
            } else if (productTypes.contains(tileInfo.type)) {
                if (subcategoryScans.isNotEmpty()) {
                    // A header without its own scan count takes its group's size.
                    tileInfo.numScans = tileInfo.numScans ?: subcategoryScans.size
                    val key = CategoryItemInfo(tileInfo)
                    key.itemCount = subcategoryScans.size
                    scanItemMapReverse[key] = subcategoryScans
                    subcategoryScans.forEach { if (it.productHierarchyId == null) it.productHierarchyId = key.productHierarchyId }
                    totalScans += key.totalScans ?: 0
                    itemCount += subcategoryScans.size
                }
                subcategoryScans = mutableListOf()
            }
        }

        // The reverse map keeps insertion order, so reading its keys backwards puts headers back
        // in tile order.
        scanItemMapReverse.keys.reversed().forEach { categoryItemInfo ->
            scanItemMapReverse[categoryItemInfo]?.let { scanItemMap.put(categoryItemInfo, it) }
        }
        this.totalScans = totalScans
        this.itemCount = itemCount
        this.subcategoryCount = scanItemMap.size
    }
}
