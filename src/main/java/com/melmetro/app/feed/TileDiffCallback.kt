/*
 * Tells DiffUtil how two tile lists differ, treating a null list as empty.
 */
package com.melmetro.app.feed

import androidx.recyclerview.widget.DiffUtil
import com.melmetro.app.fetchers.api.skapi.TileInfoV2

class TileDiffCallback(
    val oldTileList: List<TileInfoV2?>?,
    val newTileList: List<TileInfoV2?>?
) : DiffUtil.Callback() {
    override fun getOldListSize(): Int {
        var size = 0
        if (oldTileList != null) {
            size = oldTileList.size
        }
        return size
    }

    override fun getNewListSize(): Int {
        var size = 0
        if (newTileList != null) {
            size = newTileList.size
        }
        return size
    }

    override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
        // Both checks compare tiles with equals, so a tile whose data changed counts as a
        // different item; DiffUtil then reports a removal and an insertion rather than a change.
        // Two null tiles count as the same item here.
        if (oldTileList != null && newTileList != null) {
            val old = oldTileList.get(oldItemPosition)
            val new = newTileList.get(newItemPosition)
            return old == new
        }
        return false
    }

    override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
        // Unlike areItemsTheSame, contents are reported as different whenever either tile is null.
        var same = false
        if (oldTileList != null) {
            val oldTile = oldTileList.get(oldItemPosition)
            if (oldTile == null) {
                return same
            }

            if (newTileList != null) {
                val newItem = newTileList.get(newItemPosition)
                if (newItem == null) {
                    return same
                }
                same = newItem == oldTile
            }

            return same
        }
        return same
    }
}
