/*
 * Adds prefix search to the feed adapter. Each appended tile is recorded once in a master list and
 * in a working filtered list. In store-selector mode, a Filter narrows the shown tiles by chain
 * name. Android's Filter runs performFiltering on a worker thread and publishResults on the UI
 * thread, so the lists are copied or swapped under the lock on allTiles. publishResults replaces
 * the adapter's tiles and stores them as the new filtered list, which the next narrower query then
 * searches.
 */
package com.melmetro.app.feed

import android.widget.Filter
import android.widget.Filterable
import com.melmetro.app.application.ScreenGlobals
import com.melmetro.app.fetchers.api.skapi.TileInfoV2
import com.melmetro.app.logging.ViewabilityListener
import com.melmetro.app.screens.AppScreen
import com.melmetro.app.view.recyclerView.SKRecyclerView
import java.util.Locale

class FilterableAdapter(
    screenGlobals: ScreenGlobals,
    appScreen: AppScreen,
    callback: FeedRecyclerViewAdapter.PageSource?,
    recyclerView: SKRecyclerView?,
    supportedTileTypes: Collection<Int>,
    additionalUserEventCoordinators: ArrayList<ViewabilityListener>?,
    filter: Int
    ) : FeedRecyclerViewAdapter(
    screenGlobals,
    appScreen,
    callback,
    recyclerView,
    supportedTileTypes,
    additionalUserEventCoordinators
), Filterable {

    companion object {
        const val STORE_SELECTOR_FILTER_MODE = 1
    }
    /**
     * Holds the results of the last published filter. publishResults reassigns it as a whole, so
     * readers copy it under the allTiles lock.
     */
    private var filteredTiles: MutableList<TileInfoV2> = ArrayList()
    /**
     * Holds every distinct tile appended so far; a query that does not extend the previous one
     * restarts from this list.
     */
    private val allTiles: MutableList<TileInfoV2> = ArrayList()
    private var filter: Filter? = null

    init {
        // Any mode other than STORE_SELECTOR_FILTER_MODE leaves no filter, so getFilter returns
        // null.
        this.filter =
            if (filter == STORE_SELECTOR_FILTER_MODE) StoreSelectorScreenFilter() else null
    }

    override fun getFilter(): Filter? {
        return filter
    }

    override fun appendTiles(tiles: ArrayList<TileInfoV2>) {
        super.appendTiles(tiles)
        synchronized(allTiles) {
            for (tile in tiles) {
                // Duplicates, judged by equals, are kept out of both lists, even though
                // super.appendTiles has already received the whole batch.
                if (!allTiles.contains(tile)) {
                    allTiles.add(tile)
                    filteredTiles.add(tile)
                }
            }
        }
    }

    fun removeLeadingPlaceholders() {
        // Two tiles are removed only when the first has type -46, and the removal of both
        // positions is reported to the view in one range.
        if (getTiles().get(0).type == -46) {
            // remove the two leading placeholder tiles
            getTiles().removeAt(0)
            getTiles().removeAt(0)
            notifyItemRangeRemoved(0, 2)
        }
    }

    private inner class StoreSelectorScreenFilter : Filter() {
        private var lastConstraint = ""
        /**
         * If the new query starts with the previous one, for example "tar" after "ta", it searches
         * only the current results; otherwise it restarts from all tiles.
         */
        override fun performFiltering(constraint: CharSequence): FilterResults {
            // lastConstraint starts empty, so the first query always searches the current filtered
            // list, which before any filtering holds every appended tile.
            if (constraint.toString().lowercase(Locale.getDefault())
                    .startsWith(
                        lastConstraint.lowercase(Locale.getDefault())
                    )
            ) {
                lastConstraint = constraint.toString()
                // The list is copied under the lock because this runs on a worker thread while
                // appendTiles and publishResults may change the lists.
                return filterTiles(constraint.toString(), synchronized(allTiles) { ArrayList(filteredTiles) })
            }
            lastConstraint = constraint.toString()
            return filterTiles(constraint.toString(), synchronized(allTiles) { ArrayList(allTiles) })
        }

        override fun publishResults(constraint: CharSequence, results: FilterResults) {
            setTiles(ArrayList(results.values as Collection<TileInfoV2>))
            // The shown tiles are copied into the filtered list, so a later narrower query
            // searches exactly what is on screen.
            synchronized(allTiles) { filteredTiles = ArrayList(getTiles()) }
            notifyDataSetChanged()
        }

        private fun filterTiles(constraint: String, filteredList: List<TileInfoV2>): FilterResults {
            val tiles: MutableList<TileInfoV2> = ArrayList()
            for (tile in filteredList) {
                // Only tiles of type 60 can match; every other tile is left out of the results.
                if (tile.type == 60) {
                    var match = tile.chainName.lowercase(Locale.getDefault())
                        .startsWith(constraint.lowercase(Locale.getDefault()))
                    if (!match) {
                        // For example, the chain name "Big Target Store" fails the full-name check
                        // for "ta" but matches on the word "Target"; splitting is on single spaces
                        // only.
                        for (word in tile.chainName.split(" ").toTypedArray()) {
                            if (word.lowercase(Locale.getDefault())
                                    .startsWith(constraint.lowercase(Locale.getDefault()))
                            ) {
                                match = true
                                break
                            }
                        }
                    }

                    if (match) {
                        tiles.add(tile)
                    }
                }
            }
            val filterResults = FilterResults()
            filterResults.values = tiles
            return filterResults
        }
    }
}
