/*
 * Shows a recycler list of tiles split into sections by header tiles, whose types come from
 * categoryTileTypes, and keeps a SparseArray that maps each shown position to the header above it.
 * Tiles arrive through insertTiles, replaceTiles or setTilesWithExtras. insertTiles and the
 * removal methods rebuild that index and notify the adapter, so getTileInfo stays in step with the
 * list. allTiles keeps every tile passed to insertTiles until replaceTiles clears it, and
 * getScanCount reads from it, while getTiles() holds only what is shown. Tag taps go to a weakly
 * held JumpCallback or, failing that, to the IItemStateCallback.
 */
package app.receipts.categoryjump

import android.util.SparseArray
import android.view.View
import com.melmetro.app.R
import com.melmetro.app.application.ScreenGlobals
import com.melmetro.app.feed.FeedRecyclerViewAdapter
import com.melmetro.app.fetchers.api.skapi.TileInfoV2
import com.melmetro.app.products.ProductTileProvider
import com.melmetro.app.receipts.JumpCapableScreen
import com.melmetro.app.screens.AppScreen
import com.melmetro.app.tileViewHolderConfigurators.ScanBarcodeTileConfigurator
import com.melmetro.app.tileViewHolderConfigurators.ScanMissionHeaderConfigurator
import com.melmetro.app.ui.receipts.ReceiptSelectorCallbacks
import com.melmetro.app.util.TileUtils
import com.melmetro.app.util.TypeUtils
import com.melmetro.app.view.recyclerView.SKRecyclerView
import java.lang.ref.WeakReference
import java.util.Collections

/**
 * Implements the configurator provider interfaces, so tile configurators can ask this adapter for
 * header tiles, shown tiles and scan counts.
 */
class GenericCategoryJumpAdapter : FeedRecyclerViewAdapter, ProductTileProvider, ScanBarcodeTileConfigurator.TileInfoProvider, CategoryJumpDelegate, ScanMissionHeaderConfigurator.ScanCountProvider {

    /**
     * insertTiles gives pinned tiles no dataPos, so the numbering counts only the other tiles.
     */
    override var pinnedTileTypes: Set<Int> = hashSetOf(22, 81, 24, 82)

    /**
     * isTileSaved treats these types as section headers. The set starts empty, so until
     * setCategoryTileTypes is called no tile opens a section and every position maps to null.
     */
    open var categoryTileTypes = HashSet<Int>(48)

    /**
     * In collectRemovablePositions, a header whose tiles are all of these types counts as having
     * no tiles and is marked for removal.
     */
    open var ignoredTileTypes = HashSet<Int>()
    private var location : String ?= null

    /**
     * Filled by rebuildCategoryIndex with one entry per shown position. Positions before the first
     * header map to null.
     */
    private var positionToCategoryTile : SparseArray<TileInfoV2>
    /**
     * A weak reference does not keep the screen reachable, so get() can return null and
     * setTilesWithExtras then notifies nobody.
     */
    private var screenRef2: WeakReference<AppScreen>
    /**
     * Tiles are appended here in arrival order whatever the insert position, and are never removed
     * by the tile-removal methods.
     */
    private var allTiles : MutableList<TileInfoV2>

    var locationHelper: JumpDataHelper
    /**
     * Stays null when no callback was passed. The dispatch methods then return false and
     * notifyCallbackCleared does nothing.
     */
    private var callbackRef: WeakReference<JumpCallback>? = null
    var itemStateCallbackRef: WeakReference<IItemStateCallback>? = null
    /**
     * Indexes into getTiles(). toggleSelection adds and removes them, and isSelected reads them.
     */
    private var selectedPositions : HashSet<Int>

    val recyclerView: SKRecyclerView

    constructor(
            screenGlobals: ScreenGlobals,
            appScreen: AppScreen,
            location: String?,
            recyclerView: SKRecyclerView,
            supportedTileTypes: Collection<Int>,
            onClickCallback : JumpCallback?
    ) : super(screenGlobals, appScreen, null, recyclerView, supportedTileTypes, null) {
        screenRef2 = WeakReference(appScreen)
        setTiles(ArrayList())
        allTiles = ArrayList()
        positionToCategoryTile = SparseArray<TileInfoV2>()
        this.recyclerView = recyclerView
        this.location = location
        // The helper receives this adapter and is also installed as pageSourceRef further down, so
        // paging goes through it.
        locationHelper = JumpDataHelper(this, location, supportedTileTypes)
        if (onClickCallback != null){
            callbackRef = WeakReference(onClickCallback)
        }
        pageSourceRef = WeakReference(locationHelper)
        selectedPositions = HashSet<Int>()
    }

    /**
     * Builds the helper from a chain and coordinates instead of a location id. The location field
     * stays null until setLocationId is called.
     */
    constructor(
            screenGlobals: ScreenGlobals,
            appScreen: AppScreen,
            chain: String?,
            longitude: Double?,
            latitude: Double?,
            recyclerView: SKRecyclerView,
            supportedTileTypes: Collection<Int>,
            onClickCallback : JumpCallback?
    ) : super(screenGlobals, appScreen, null, recyclerView, supportedTileTypes, null) {
        screenRef2 = WeakReference(appScreen)
        setTiles(ArrayList())
        allTiles = ArrayList()
        positionToCategoryTile = SparseArray<TileInfoV2>()
        this.recyclerView = recyclerView
        locationHelper = JumpDataHelper(this, chain, longitude, latitude, supportedTileTypes)
        if (onClickCallback != null){
            callbackRef = WeakReference(onClickCallback)
        }
        pageSourceRef = WeakReference(locationHelper)
        selectedPositions = HashSet<Int>()
    }

    /**
     * An empty list is ignored and sends no notifications. Numbering starts again at 0 on each
     * call. For example, for [pinned type 22, A, B], A gets dataPos 0 and B gets dataPos 1.
     */
    override fun insertTiles(tiles: ArrayList<TileInfoV2>, positionStart: Int) {
        if (tiles.isEmpty()) return

        allTiles.addAll(tiles)

        val supportedTiles = java.util.ArrayList<TileInfoV2>()
        var count = 0
        for (tile in tiles) {
            if (!isPinnedTile(tile)) {
                tile.dataPos = count++
            }
            if (supportedTileTypes.contains(tile.type)) supportedTiles.add(tile)
        }

        // index of the first header among the inserted tiles
        var tileIndex = 0
        while (tileIndex < tiles.size) {
            if (isTileSaved(tiles[tileIndex])) break
            tileIndex++
        }
        // The tiles are inserted into the shown list at positionStart, and the category index is
        // rebuilt before the adapter is notified, so rows bound during the notification see the
        // new headers.
        getTiles().addAll(positionStart, tiles)

        rebuildCategoryIndex()

        notifyItemRangeInserted(positionStart, tiles.size)
        // Every row from positionStart to the end is re-bound, because those rows now sit at new
        // positions and may fall under a different header.
        notifyItemRangeChanged(positionStart, getTiles().size - positionStart) // update all the positions, they may be different now
    }

    /**
     * Reads the SparseArray built by rebuildCategoryIndex. A position before the first header has
     * no header stored.
     */
    override fun getTileInfo(position: Int): TileInfoV2 {
        return this.positionToCategoryTile[position]
    }

    /**
     * The family key is the id joined directly to locationHelper.b(). This is the same form
     * collectRemovablePositions builds for each tile, so the two can match.
     */
    open fun findPositionsForFamily(productFamilyToRemove: String): HashSet<Int> {
        val productFamiliesSet = hashSetOf<String>()
        productFamiliesSet.add("$productFamilyToRemove${locationHelper.b()}")
        return collectRemovablePositions(productFamiliesSet, getTiles())
    }

    /**
     * A cleared weak reference counts the same as having no callback. The result is false when no
     * callback answers and the fallback finds no tile whose productFamilyId equals the tag.
     */
    open fun dispatchTagSelected(tag: String?, isBundle: Boolean): Boolean {
        val callbackReference: WeakReference<JumpCallback>? = this.callbackRef
        val localJumpCallback: JumpCallback?
        var result = false
        if (callbackReference != null) {
            localJumpCallback = callbackReference.get()
        } else {
            localJumpCallback = null
        }
        if (localJumpCallback != null) {
            result = localJumpCallback!!.onTagSelected(tag, isBundle)
        } else if (!isBundle && itemStateCallbackRef != null) {
            // A screen without a jump callback (the receipt's product selector) takes a product's tap with its kicks.
            getTiles().firstOrNull { it.productFamilyId == tag }?.let { result = getStateForID(tag, it.receiptScanKicks?.toString()) }
        }
        return result
    }

    // Whether a tile is left out when counting the tiles under a header
    open fun isIgnoredTile(tile: TileInfoV2): Boolean {
        return (this.ignoredTileTypes.contains(tile.type))
    }

    open fun isPinnedTile(tile: TileInfoV2): Boolean {
        return (this.pinnedTileTypes.contains(tile.type))
    }

    /**
     * Unlike dispatchTagSelected, there is no fallback to the item state callback, so without a
     * live JumpCallback the result is false.
     */
    open fun dispatchTagDeselected(tag: String?, isBundle: Boolean): Boolean {
        val callbackReference: WeakReference<JumpCallback>? = this.callbackRef
        val localJumpCallback: JumpCallback?
        var result = false
        if (callbackReference != null) {
            localJumpCallback = callbackReference.get()
        } else {
            localJumpCallback = null
        }
        if (localJumpCallback != null) {
            result = localJumpCallback!!.onTagDeselected(tag, isBundle)
        }
        return result
    }

    /**
     * Positions at or past the end are ignored, and so are tiles without a present
     * minimumPurchaseRequirement. notifyItemChanged re-binds the row so it can show the new
     * selected state.
     */
    open fun toggleSelection(position: Int) {
        if (position >= getTiles().size) {
            return
        }

        if (!TypeUtils.isPresent(getTiles()[position].minimumPurchaseRequirement)) {
            return
        }

        if (selectedPositions.contains(position)) {
            selectedPositions.remove(position)
        } else {
            selectedPositions.add(position)
        }

        notifyItemChanged(position)
    }

    /**
     * Does nothing when no callback is set or the callback has been collected.
     */
    open fun notifyCallbackCleared() {
        val callbackReference: WeakReference<JumpCallback>? = this.callbackRef
        val localJumpCallback: JumpCallback?
        if (callbackReference != null) {
            localJumpCallback = callbackReference.get()
        } else {
            localJumpCallback = null
        }
        if (localJumpCallback != null) {
            localJumpCallback!!.onCleared()
        }
    }

    /**
     * The count is clamped to the tiles available. For example, with 10 tiles, a start of 8 and a
     * count of 5, only 2 are removed, followed by removed(8, 2) and changed(8, 0).
     */
    override fun removeTileRange(positionStart: Int, numTiles: Int) {
        if (positionStart < 0 || numTiles < 0 || getTiles().size <= positionStart) {
            return
        }

        var actualCount = 0
        for (i in 0 until numTiles) {
            if (positionStart >= getTiles().size) break
            getTiles().removeAt(positionStart)
            actualCount++
        }

        rebuildCategoryIndex()
        notifyItemRangeRemoved(positionStart, actualCount)
        notifyItemRangeChanged(positionStart, getTiles().size - positionStart)
    }

    /**
     * Positions are removed in descending order, so removing a higher index never shifts a lower
     * index that is still waiting to be removed.
     */
    open fun removeTilesAt(positionsToRemove: Set<Int>) {
        val sortedPositions = ArrayList<Int>(positionsToRemove)
        Collections.sort(sortedPositions, Collections.reverseOrder())

        val configurator = configuratorMap[23] as ScanBarcodeTileConfigurator?
        val firstVisibleItem = recyclerView.findFirstVisibleItemPosition()
        val lastVisibleItem = recyclerView.findLastVisibleItemPosition()
        // Before anything is removed, each visible type-23 row below a removed position gets its
        // scan listener re-bound with its future index. For example, removing {2, 5} moves row 7
        // to index 5.
        for (i in firstVisibleItem..lastVisibleItem) {
            var count = 0
            sortedPositions.forEach { pos ->
                if (i > pos) count ++
            }

            val tile = getTiles()[i]
            if (count > 0 && tile.type == 23) {
                // Child views are taken as ordered from the first visible position, so the child
                // index is the row's offset from firstVisibleItem.
                val view = recyclerView.getChildAt(i - firstVisibleItem).findViewById<View>(R.id.scan_cell)
                // The listener is left alone for a finished scan that has no pending receipt kicks
                // or whose receipt scan is also complete.
                if (tile.scanCompleted && (!TileUtils.hasPendingReceiptKicks(tile) || tile.receiptScanCompleted)) {
                    // no action
                } else {
                    configurator?.setScanClickListener(view, getTiles()[i], i - count)
                }
            }
        }

        sortedPositions.forEach { pos ->
            getTiles().removeAt(pos)
            notifyItemRemoved(pos)
        }
        // Only per-item removal notices are sent here. Unlike removeTileRange, no range-changed
        // notice follows.
        rebuildCategoryIndex()

    }

    /**
     * The loop walks backwards so that removing a tile of type -40 never shifts an index it has
     * yet to visit.
     */
    open fun removeEmptyTiles() {
        for (i in getTiles().size - 1 downTo 0) {
            val tile = getTiles()[i]
            if (tile.type == -40) {
                getTiles().removeAt(i)
                notifyItemRemoved(i)
            }
        }
        rebuildCategoryIndex()
    }

    override fun isTileSaved(tile: TileInfoV2): Boolean {
        return categoryTileTypes.contains(tile.type)
    }

    // Collects scanned tiles of the given product families, plus headers left without any counted tile below them
    open fun collectRemovablePositions(productFamiliesToRemove: Set<String>, tiles: List<TileInfoV2>): HashSet<Int> {
        val toRemove = hashSetOf<Int>()
        var lastTileIndex = -1
        var allIgnored = true

        tiles.forEachIndexed { i, tile ->
            if (isTileSaved(tile)) {
                if (allIgnored && lastTileIndex >= 0) {
                    toRemove.add(lastTileIndex)
                } else {
                    allIgnored = true
                }
                lastTileIndex = i
            } else {
                if (productFamiliesToRemove.contains("${tile.productFamilyId}${locationHelper.b()}") && tile.receiptScanCompleted) {
                    toRemove.add(i)
                    return@forEachIndexed
                }

                if (!isIgnoredTile(tile)) allIgnored = false
            }
        }

        // Also checks the last section, which no later header closes.
        if (allIgnored && lastTileIndex >= 0) {
            toRemove.add(lastTileIndex)
        }
        return toRemove
    }

    override fun getTiles(): MutableList<TileInfoV2> {
        return super.getTiles()
    }

    /**
     * Returns null for an index past the end instead of throwing.
     */
    override fun getTileAt(index: Int): TileInfoV2? {
        return if (index < getTiles().size) getTiles()[index] else null
    }

    // Despite the name this calls toggle, so each call flips the state; false without a callback.
    open fun getStateForID(suffix: String?, receiptId: String?): Boolean {
        return itemStateCallbackRef?.get()?.toggle(suffix, receiptId) ?: false
    }

    /**
     * Silently does nothing without a live item state callback.
     */
    open fun addReceiptKicks(kicks: Int?) {
        itemStateCallbackRef?.get()?.setReceiptKicks(kicks)
    }

    open fun isSelected(index: Int): Boolean {
        return selectedPositions.contains(index)
    }

    /**
     * The screen, if still alive, is told once. A ReceiptSelectorCallbacks screen is checked
     * first, so a screen implementing both interfaces gets only that call.
     */
    override fun setTilesWithExtras(tiles: ArrayList<TileInfoV2>, extras: HashMap<String, Any>) {
        replaceTiles(tiles)

        val screen = screenRef2.get()
        if (screen is ReceiptSelectorCallbacks) {
            screen.onTilesLoaded(feedTiles, extras)
        } else if (screen is JumpCapableScreen) {
            screen.onTilesLoaded(feedTiles, extras)
        }
    }

    /**
     * For example, [H1, a, b, H2, c] maps positions 0 to 2 to H1 and positions 3 and 4 to H2.
     * Tiles before any header map to null.
     */
    open fun rebuildCategoryIndex() {
        positionToCategoryTile.clear()
        var currentCategory : TileInfoV2? = null
        getTiles().forEachIndexed { index, tile ->
            if (isTileSaved(tile)) {
                currentCategory = tile
            }
            positionToCategoryTile.put(index, currentCategory)
        }
    }

    open fun setLocation(longitude: Double?, lattitude : Double?){
        locationHelper.d(longitude, lattitude)
    }

    /**
     * The explicit JVM name keeps this method from clashing with the setter generated for the
     * ignoredTileTypes property, which has the same signature. The given set is stored itself, not
     * copied.
     */
    @JvmName("setCountIgnoredTileTypes1")
    open fun setIgnoredTileTypes(countIgnoredTileTypes: HashSet<Int>) {
        this.ignoredTileTypes = countIgnoredTileTypes
    }

    /**
     * Finds the first tile in allTiles with this mission id, then counts the unfinished type-23
     * tiles that follow it until the first tile of another type. For example, [M, open, done,
     * open, other] gives 2. An unknown id gives 0.
     */
    override fun getScanCount(scanMissionId: String): Int {
        var scans = 0
        var foundTile = false
        for (tile in allTiles) {
            if (!foundTile && tile.scanMissionId?.equals(scanMissionId) == true) {
                foundTile = true
                continue
            }

            if (!foundTile) continue

            if (tile.type == 23 && !tile.scanCompleted) {
                scans++
            } else if (tile.type == 23) {
                // completed scan, keep counting
            } else {
                // any other tile ends the mission's scan tiles
                break
            }
        }

        return scans
    }

    /**
     * Same JVM name workaround as setIgnoredTileTypes, this time for the categoryTileTypes
     * property setter.
     */
    @JvmName("setHeaderTileTypes1")
    open fun setCategoryTileTypes(tileTypes: HashSet<Int>) {
        this.categoryTileTypes = tileTypes
    }

    /**
     * Replaces any earlier callback. Passing null turns off the JumpCallback path in the dispatch
     * methods.
     */
    open fun setCallback(callback: WeakReference<JumpCallback>?) {
        this.callbackRef = callback
    }

    /**
     * Keeps the id locally and also hands it to locationHelper.e.
     */
    open fun setLocationId(locationId: String?){
        this.location = locationId
        locationHelper.e(locationId)
    }

    /**
     * The old size is read before clearing, so the removal notice covers every row that was shown.
     * A null list leaves the adapter empty.
     */
    open fun replaceTiles(tiles: kotlin.collections.ArrayList<TileInfoV2>?) {
        val shown = getTiles().size
        allTiles.clear()
        getTiles().clear()
        notifyItemRangeRemoved(0, shown)
        tiles?.let { appendTiles(it) }
    }

    /** Lets the screen toggle an item's selected state and add receipt-level kicks. */
    interface IItemStateCallback {
        fun toggle(suffix: String?, receiptId: String?): Boolean

        fun setReceiptKicks(receiptKicks: Int?)
    }

    /**
     * The Boolean results from onTagSelected and onTagDeselected are returned unchanged by
     * dispatchTagSelected and dispatchTagDeselected.
     */
    interface JumpCallback {
        open fun onTagSelected(tag: String?, isBundle: Boolean): Boolean

        open fun onCleared()

        open fun onTagDeselected(tag: String?, isBundle: Boolean): Boolean
    }
}
