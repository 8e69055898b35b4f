/*
 * Lets DiffUtil compare two nullable lists of chain entries. A null list counts as empty, and both
 * identity and content are decided by equality of the entries themselves.
 */
package com.melmetro.app.store

import androidx.recyclerview.widget.DiffUtil
import com.melmetro.app.database.chainInfo.ChainInfo2

/** Helper class used to diff chain lists. */
class ChainListDiffCallback(private val oldList: MutableList<ChainInfo2?>?, private val newList: MutableList<ChainInfo2?>?) : DiffUtil.Callback() {

    /** Overrides for diff util */
    override fun getOldListSize(): Int {
        return oldList?.size ?: 0
    }

    override fun getNewListSize(): Int {
        return newList?.size ?: 0
    }

    override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
        return oldList != null && newList != null && oldList[oldItemPosition] == newList[newItemPosition]
    }

    override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
        val old = oldList?.get(oldItemPosition)
        val new = newList?.get(newItemPosition)
        // Unlike areItemsTheSame, where two null entries compare equal, a null on either side here
        // reports changed content.
        return old != null && new != null && new == old
    }
}
