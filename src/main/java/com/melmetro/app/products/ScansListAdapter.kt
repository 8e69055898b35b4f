/*
 * Backs a RecyclerView list of scan tiles that are grouped under header tiles, and can remove
 * finished scans and the sections they leave empty. Each insertTiles batch is either numbered and
 * filtered, or grouped through TileUtils, before it goes into feedTiles. The whole batch is also
 * added to allTiles. Every change to feedTiles is followed by rebuildTileIndex, which maps each
 * position to its governing header and, when a decoration was given, redraws the scan mission
 * outlines. Header lookups, product-family position queries and scan counts all read this shared
 * state, so the index must be rebuilt before views are bound.
 */
package com.melmetro.app.products

import android.text.TextUtils
import android.util.SparseArray
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.melmetro.app.R
import com.melmetro.app.application.ScreenGlobals
import com.melmetro.app.controllers.ViewHolderListener
import com.melmetro.app.feed.DataFeedRecyclerViewAdapter
import com.melmetro.app.fetchers.api.skapi.GetCPGCategoryFeedResponse
import com.melmetro.app.fetchers.api.skapi.TileInfoV2
import com.melmetro.app.screens.AppScreen
import com.melmetro.app.tileViewHolderConfigurators.ScanBarcodeTileConfigurator
import com.melmetro.app.tileViewHolderConfigurators.ScanMissionHeaderConfigurator
import com.melmetro.app.tileViewHolderConfigurators.TileViewHolderConfigurator
import com.melmetro.app.util.TileUtils
import com.melmetro.app.util.TypeUtils
import com.melmetro.app.view.SKRecyclerView.ScanMissionItemDecoration
import com.melmetro.app.view.recyclerView.SKRecyclerView
import network.ApiResponse2
import java.util.Collections

/**
 * Adapter that also serves the configurators' lookups for headers, tiles and scan counts through
 * the interfaces it implements.
 */
@Suppress("UNCHECKED_CAST")
class ScansListAdapter(screenGlobals: ScreenGlobals?,
                       appScreen: AppScreen?,
                       callback: Any?,
                       skRecyclerView: SKRecyclerView,
                       supportedTileTypes: Collection<Int>?,
                       dataFetcherType: DataFeedRecyclerViewAdapter.DataFetcherType?
) : DataFeedRecyclerViewAdapter(screenGlobals, appScreen, callback, skRecyclerView, supportedTileTypes, null, dataFetcherType), ViewHolderListener, ScanBarcodeTileConfigurator.TileInfoProvider, ProductTileProvider, ScanMissionHeaderConfigurator.ScanCountProvider, JumpCapableAdapter {
    /**
     * Header used for positions before the first header tile in feedTiles; insertTiles sets it
     * when a batch holds exactly one header-type tile whose productHierarchyId is empty or
     * "UNCATEGORIZED".
     */
    var uncategorizedTile: TileInfoV2? = null
    /**
     * Reset by every non-empty insertTiles call, so it reflects the latest batch only; it gates
     * category removal in getPositionsToRemove and updateTile.
     */
    var containsType24Tile = false
    /**
     * Selects the grouping branch of insertTiles and, in updateTile, whether widget tile lists are
     * also refreshed.
     */
    var categorized = false
    /**
     * Supported tiles of these types receive no dataPos in insertTiles.
     */
    var scanTileTypes: Set<Int> =
            HashSet(listOf(22, 65, 24))
    /**
     * Membership here is what isTileSaved treats as a header, so adding a type makes it start a
     * section.
     */
    var headerTileTypes: MutableSet<Int> = HashSet(listOf(22, 65, 24, -64))
    /**
     * Tiles of these types do not count toward keeping a header in getPositionsToRemove.
     */
    var countIgnoredTileTypes: HashSet<Int> = HashSet()
    // Scan mission sections are outlined only when a decoration is given.
    private var scanMissionDecoration: ScanMissionItemDecoration? = null

    constructor(screenGlobals: ScreenGlobals?, appScreen: AppScreen?, callback: Any?, skRecyclerView: SKRecyclerView,
                decoration: ScanMissionItemDecoration?, supportedTileTypes: Collection<Int>?,
                dataFetcherType: DataFeedRecyclerViewAdapter.DataFetcherType?
    ) : this(screenGlobals, appScreen, callback, skRecyclerView, supportedTileTypes, dataFetcherType) {
        // Assigned after the primary constructor and init block finish, so it is still null while
        // they run.
        scanMissionDecoration = decoration
    }

    init {
        feedTiles = ArrayList()
    }

    /**
     * Every tile passed to insertTiles, before filtering or grouping; getScanCount walks this list
     * rather than feedTiles.
     */
    val allTiles: MutableList<TileInfoV2> = ArrayList()
    /**
     * Position to nearest header tile at or before that position, or uncategorizedTile when no
     * header precedes it.
     */
    private val tilesByPosition = SparseArray<TileInfoV2?>()
    val recyclerView: SKRecyclerView = skRecyclerView
    /**
     * Returns null past the end instead of throwing; a negative index still throws.
     */
    fun getFeedTile(index: Int): TileInfoV2? {
        return if (index < feedTiles.size) {
            feedTiles[index]
        } else null
    }

    override fun getTileInfo(position: Int): TileInfoV2? {
        return tilesByPosition[position]
    }

    override fun getCategoryTileForPosition(pos: Int): TileInfoV2? = tilesByPosition[pos]

    override fun getFilteredTiles(): List<TileInfoV2> = feedTiles

    override fun isHeaderTile(tile: TileInfoV2): Boolean = isTileSaved(tile)

    /**
     * Scans keys 0 to size-1 and returns the first non-null header. For example, with feed [23,
     * 22, 23] and no uncategorizedTile, position 0 maps to null and the type 22 tile at position 1
     * is returned.
     */
    val firstTile: TileInfoV2?
        get() {
            val size = tilesByPosition.size()
            var tile: TileInfoV2? = null
            for (i in 0 until size) {
                tile = tilesByPosition[i]
                if (tile != null) {
                    break
                }
            }
            return tile
        }

    override fun clear() {
        // allTiles is emptied here because the superclass clear does not know about it.
        allTiles.clear()
        super.clear()
    }

    override fun insertTiles(tiles: ArrayList<TileInfoV2>, positionStart: Int) {
        // An empty batch leaves containsType24Tile and all lists untouched and sends no
        // notification.
        if (tiles.isEmpty()) {
            return
        }

        containsType24Tile = false
        for (tile in tiles) {
            if (tile.type != 24) {
                continue
            }
            containsType24Tile = true
            break
        }
        // allTiles takes the whole batch, including tiles whose type is not supported.
        allTiles.addAll(tiles)
        val insertedTiles: ArrayList<TileInfoV2>
        if (! categorized) {
            // Numbering resumes after the last feed tile that has a dataPos. If that value is 4,
            // the next supported tile outside scanTileTypes gets 5, the one after it 6, and so on.
            var dataPos = 0

            // continue numbering after the last tile that already has a data position
            for (i in feedTiles.indices.reversed()) {
                val tile = feedTiles[i]
                if (tile.dataPos != null) {
                    dataPos = tile.dataPos + 1
                    break
                }
            }
            insertedTiles = ArrayList()
            // Counts header-type tiles in the batch, whether or not their type is supported.
            var numRealTiles = 0
            for (tile in tiles) {
                if (isTileSaved(tile)) {
                    numRealTiles++
                }
                if (supportedTileTypes.contains(tile.type)) {
                    insertedTiles.add(tile)
                    if (!scanTileTypes
                                    .contains(tile.type)) {
                        tile.dataPos = dataPos
                        dataPos++
                    }
                }
            }
            var tileIndex: Int
            tileIndex = 0
            while (tileIndex < tiles.size) {
                if (isTileSaved(tiles[tileIndex])) {
                    break
                }
                tileIndex++
            }
            // The tile is taken out of the passed list only, because insertedTiles was filled
            // before this step.
            if (tileIndex < tiles.size && numRealTiles == 1) {
                if (TextUtils.isEmpty(tiles[tileIndex].productHierarchyId) || "UNCATEGORIZED" == tiles[tileIndex].productHierarchyId) {
                    uncategorizedTile = tiles.removeAt(tileIndex)
                }
            }
        } else {
            // categorize
            insertedTiles = TileUtils.groupTilesByHeader(widgetDataSource,
                                                                        ArrayList(tiles),
                                                                        headerTileTypes,
                                                                        true)
        }
        feedTiles.addAll(positionStart, insertedTiles)
        // The index is rebuilt before notifying so that rebound views see the new header mapping.
        rebuildTileIndex()
        decorationRule?.onTilesUpdated(this, feedTiles)
        notifyItemRangeInserted(positionStart, insertedTiles.size)
        // Every row from positionStart to the end is marked changed because the insert shifts
        // their positions and headers.
        notifyItemRangeChanged(positionStart, feedTiles.size - positionStart)
    }

    /**
     * Only computes positions; it removes nothing.
     */
    fun getPositionsForProductFamily(productFamilyToRemove: String?): HashSet<Int> {
        val productFamiliesToRemove = HashSet<String?>()
        productFamiliesToRemove.add(productFamilyToRemove)
        return getPositionsToRemove(productFamiliesToRemove, feedTiles)
    }

    // loop through the tiles to get positions
    private fun getPositionsToRemove(productFamiliesToRemove: Set<String?>, tiles: List<TileInfoV2>): HashSet<Int> {
        val positions = HashSet<Int>()
        var caratPosition = -1
        // number of counted tiles seen since the last header tile
        var nonTiles = 0
        // determine which positions to remove from the adapter
        for ((i, tile) in tiles.withIndex()) {
            if (isTileSaved(tile)) {
                // a header without counted tiles after it is removed as well
                if (nonTiles == 0 && caratPosition >= 0) {
                    positions.add(caratPosition)
                } else {
                    nonTiles = 0
                }
                caratPosition = i
            } else {
                if (productFamiliesToRemove.contains(tile.productFamilyId)) {
                    // A tile goes only when its scan is complete and it either has no pending
                    // receipt kicks or its receipt scan is also complete.
                    if (tile.scanCompleted) {
                        if (! TileUtils.hasPendingReceiptKicks(tile)
                                || tile.receiptScanCompleted) {
                            // just magic-wand the tile
                            positions.add(i)
                            // and skip to the next tile
                            continue
                        }
                    }
                }
                // Count-ignored tiles do not keep a header alive.
                if (!isCountIgnored(tile)) {
                    nonTiles ++
                }
            }
        }
        // The last header has no following header to check it, so it is checked here.
        if (nonTiles == 0 && caratPosition >= 0) {
            positions.add(caratPosition)
        }

        if (containsType24Tile) {
            positions.addAll(getWidgetCategoryPositions(tiles))
        }
        return positions
    }

    /**
     * return the HashSet of index of positions for categories supposed to be removed
     */
    private fun getWidgetCategoryPositions(tiles: List<TileInfoV2>): Set<Int> {
        val positionsToRemove: MutableSet<Int> = HashSet()
        // A category is a run of continuous tiles that starts with a type24 tile.
        // If all the feed tiles in the category have been magic wanded, we need to remove the whole category
        // the list saving the continuous feedTiles indexes
        val feedTilesIndexInCategoryTile = ArrayList<Int>()
        var enableWidgetCategorization = false
        var currentCategoryValid = false
        var currentCategoryAllFeedTilesHasBeenMagicWanded = true
        // A category starts at a type 24 tile and collects the following categorizable tiles. When
        // a non-categorizable tile closes a category whose tiles are all completed, the category's
        // indexes, including the type 24 tile, are marked for removal. A category still open at
        // the end of the list is checked after the loop.
        for ((i, fullTile) in tiles.withIndex()) {
            // This check runs before the type 24 test, so a new type 24 tile also closes the
            // previous category.
            if (! isCategorizableTile(fullTile,
                                      enableWidgetCategorization) && currentCategoryValid && currentCategoryAllFeedTilesHasBeenMagicWanded) {
                positionsToRemove.addAll(feedTilesIndexInCategoryTile)
            }
            if (fullTile.type == 24) {
                // This flag decides what belongs to the category: type 23 tiles when it is off,
                // type 4006 tiles when it is on.
                enableWidgetCategorization = TypeUtils.isWidgetCategorizationEnabled(
                        fullTile.widgetType)
                // a new category with a categoryTile at the head, while the data tiles shall follow it
                currentCategoryValid = true
                currentCategoryAllFeedTilesHasBeenMagicWanded = true
                feedTilesIndexInCategoryTile.clear()
                // the first tile in a category is a categoryTile, lets set it to removable and put it into removable list,
                // so if all the follow feed tiles has been removed, we can remove both the categoryTile and the feed tiles
                feedTilesIndexInCategoryTile.add(i)
                // start a new category and continue
                continue
            }
            if (! isCategorizableTile(fullTile,
                                      enableWidgetCategorization)) {
                currentCategoryValid = false
                continue
            }
            if (! currentCategoryValid) {
                continue
            }
            feedTilesIndexInCategoryTile.add(i)
            // we need check if the feed tiles inside the category tile has been magic wanded
            if (fullTile.type == 23
                    && (!fullTile.scanCompleted || TileUtils.hasPendingReceiptKicks(fullTile) && !fullTile.receiptScanCompleted)) {
                currentCategoryAllFeedTilesHasBeenMagicWanded = false
            }
            if (fullTile.type == 4006) {
                // get fresh tiles from widget data source
                val widgetTiles = getWidgetTiles(fullTile)
                // The flag is set from this widget's own tiles, replacing what earlier tiles set;
                // a null list counts as done.
                currentCategoryAllFeedTilesHasBeenMagicWanded = widgetTiles == null || widgetTiles.all { widgetFullTile: TileInfoV2 ->
                    (widgetFullTile.type == 23
                            && widgetFullTile.scanCompleted)
                }
            }
        }
        if (currentCategoryValid && currentCategoryAllFeedTilesHasBeenMagicWanded) {
            positionsToRemove.addAll(feedTilesIndexInCategoryTile)
        }
        return positionsToRemove
    }

    override fun getViewHolderConfigurator(type: Int): TileViewHolderConfigurator? {
        return super.getViewHolderConfigurator(type)
    }

    override fun getItemViewType(index: Int): Int {
        return super.getItemViewType(index)
    }

    /**
     * Returns the position of the last header at or before the first tile of the family. It
     * returns -1 if the family is absent or appears before any header; for [H, 23 of X], X gives
     * 0.
     */
    fun getPositionOfProductFamily(productFamilyId: String?): Int {
        var seenProduct = false
        var lastPosition = -1
        for (i in feedTiles.indices) {
            val tile = feedTiles[i]
            if (isTileSaved(tile)) {
                lastPosition = i
            }
            if (tile.productFamilyId != null && tile.productFamilyId == productFamilyId) {
                seenProduct = true
                break
            }
        }
        return if (seenProduct) lastPosition else - 1
    }

    private fun getWidgetTiles(
            widgetTile: TileInfoV2): MutableList<TileInfoV2>? {
        // Only type 4006 tiles have a nested list, read from widgetDataSource as a
        // GetCPGCategoryFeedResponse; every other tile, and a null data field, gives null.
        if (widgetTile.type == 4006) {
            val dataResponse = widgetDataSource.getTileData(widgetTile) as ApiResponse2
            val response = dataResponse.data
            if (response != null) {
                return (response as GetCPGCategoryFeedResponse).tiles
            }
        }
        return null
    }

    override fun getTiles(): MutableList<TileInfoV2> {
        return feedTiles
    }

    private fun removePositions(positionsToRemove: Set<Int>) {
        val itemsRemoved: MutableList<Int> = ArrayList(positionsToRemove)
        // Removing in descending order keeps the lower indexes valid, so {2, 5} is removed as 5
        // and then 2.
        Collections.sort(itemsRemoved, Collections.reverseOrder())
        val scanBarcodeTileConfigurator = configuratorMap[23] as ScanBarcodeTileConfigurator?
        val firstVisiblePosition = Math.max(0, recyclerView.findFirstVisibleItemPosition())
        val lastVisiblePosition = Math.min(feedTiles.size - 1, recyclerView
                .findLastVisibleItemPosition())
        // Visible type 23 tiles below removed rows get their click listener rebound to the
        // position they will have. With removals {2, 5}, the tile at 7 is bound to 5.
        for (i in firstVisiblePosition..lastVisiblePosition) {
            var removedIterations = 0
            for (removedPosition in itemsRemoved) {
                if (i > removedPosition) {
                    removedIterations++
                }
            }
            val tileInfo = feedTiles[i]
            if (removedIterations > 0) {
                if (tileInfo.type == 23) {
                    // Child views are taken to run in order from the first visible position.
                    val scanActionHolder = recyclerView.getChildAt(i - firstVisiblePosition).findViewById<View>(
                            R.id.scan_cell)
                    if ((!tileInfo.scanCompleted || TileUtils.hasPendingReceiptKicks(tileInfo) && !tileInfo.receiptScanCompleted) && scanBarcodeTileConfigurator != null) {
                        scanBarcodeTileConfigurator
                                .setScanClickListener(scanActionHolder, feedTiles[i],
                                                      i - removedIterations)
                    }
                }
            }
        }
        // Only updateTile calls this, and it rebuilds the index afterwards.
        for (itemsToRemove in itemsRemoved) {
            feedTiles.removeAt(itemsToRemove)
            notifyItemRemoved(itemsToRemove)
        }
    }

    /**
     * Carries the last header forward. With uncategorizedTile U and feed [23, H, 23], this gives
     * {0: U, 1: H, 2: H}.
     */
    private fun rebuildTileIndex() {
        var lastSeenSavedTile = uncategorizedTile
        tilesByPosition.clear()
        for (i in feedTiles.indices) {
            val currentTile = feedTiles[i]
            if (isTileSaved(currentTile)) {
                lastSeenSavedTile = currentTile
            }
            tilesByPosition.put(i, lastSeenSavedTile)
        }
        scanMissionDecoration?.let { resetScanMissionDecoration(it) }
    }

    /**
     * A rule spans the scans after a type 24 header up to the tile before the next non-scan tile;
     * a type 22 header ends the section.
     */
    private fun resetScanMissionDecoration(decoration: ScanMissionItemDecoration) {
        var currentHeaderIndex = -1
        val rules = ArrayList<ScanMissionItemDecoration.ScanMissionRule>()
        // For feed [24, 23, 23, 22], the type 22 tile at 3 closes the section with a rule for 1 to
        // 2. For [22, 24, 23, 23], the rule for 2 to 3 is added after the loop.
        for ((i, tile) in feedTiles.withIndex()) {
            if (tile.type != 23 && currentHeaderIndex > -1) {
                rules.add(ScanMissionItemDecoration.ScanMissionRule(currentHeaderIndex + 1, i - 1))
                currentHeaderIndex = -1
            }
            if (tile.type == 24) {
                currentHeaderIndex = i
            } else if (tile.type == 22) {
                currentHeaderIndex = -1
            }
        }
        if (currentHeaderIndex > -1) {
            rules.add(ScanMissionItemDecoration.ScanMissionRule(currentHeaderIndex + 1, feedTiles.size - 1))
        }
        decoration.setScanMissionRules(rules)
    }

    fun isScanTile(tile: TileInfoV2): Boolean {
        return scanTileTypes.contains(
                tile.type)
    }

    private fun isCategorizableTile(tileInfo: TileInfoV2,
                                    enableWidgetCategorization: Boolean): Boolean {
        // True only for type 23 when widget categorization is off, and only for type 4006 when it
        // is on.
        return ! ((! enableWidgetCategorization && tileInfo.type != 23)
                || (enableWidgetCategorization && tileInfo.type != 4006))
    }

    private fun isCountIgnored(tileInfo: TileInfoV2): Boolean {
        return countIgnoredTileTypes.contains(tileInfo.type)
    }

    override fun isTileSaved(tile: TileInfoV2): Boolean {
        // This is the header test used by the index, removal and position lookups.
        return tile.type in headerTileTypes
    }

    fun setCountIgnoredTileTypesFromSet(countIgnoredTileTypes: Set<Int>) {
        // The set passed in must be a HashSet or the cast throws; it is kept by reference, not
        // copied.
        this.countIgnoredTileTypes = countIgnoredTileTypes as HashSet<Int>
    }

    override fun registerAdapterDataObserver(observer: RecyclerView.AdapterDataObserver) {
        super.registerAdapterDataObserver(observer)
    }

    /**
     * Counts unscanned type 23 tiles after the first tile carrying the mission id and stops at the
     * first tile that is not type 23. [M, open, done, open, 22] gives 2, and a missing mission
     * gives 0.
     */
    override fun getScanCount(scanMissionId: String): Int {
        var seenMission = false
        var scanCount = 0
        for (tile in allTiles) {
            if (!seenMission && scanMissionId == tile.scanMissionId) {
                seenMission = true
                continue
            }
            if (!seenMission) {
                continue
            }
            if (tile.type == 23 && !tile.scanCompleted) {
                scanCount++
            } else if (tile.type == 23) {
                // noop
            } else {
                break
            }
        }
        return scanCount
    }

    fun replaceTiles(tiles: ArrayList<TileInfoV2>) {
        allTiles.clear()
        feedTiles.clear()
        // A full reset is announced before the new tiles are handed to appendTiles.
        notifyDataSetChanged()

        appendTiles(tiles)
    }

    /**
     * Swaps in the updated tile in feedTiles and allTiles, and in widget lists when categorized.
     * It then drops completed categories, rebuilds the index and redraws everything.
     */
    fun updateTile(updatedTile: TileInfoV2) {
        replaceMatchingTiles(updatedTile, feedTiles)
        replaceMatchingTiles(updatedTile, allTiles)

        if (categorized) {
            for (tileInfo in feedTiles) {
                val widgetTiles = getWidgetTiles(tileInfo)
                if (widgetTiles != null) {
                    replaceMatchingTiles(updatedTile, widgetTiles)
                }
            }
        }
        if (containsType24Tile) {
            removePositions(getWidgetCategoryPositions(feedTiles))
        }
        rebuildTileIndex()
        notifyDataSetChanged()
    }

    private fun replaceMatchingTiles(updatedTile: TileInfoV2,
                                     tiles: MutableList<TileInfoV2>) {
        // Without a productFamilyId nothing is replaced.
        if (updatedTile.productFamilyId == null) {
            return
        }
        for (i in 0 until tiles.size) {
            val tileInfo = tiles[i]
            if (tileInfo.type == 23 && updatedTile.productFamilyId== tileInfo.productFamilyId) {
                // The caller's object is given the matched type and placed in every matching slot,
                // so all the lists share that one instance.
                updatedTile.type = tileInfo.type
                tiles[i] = updatedTile
            }
        }
    }

    companion object {
        const val DEFAULT_LIMIT = 30
    }
}
