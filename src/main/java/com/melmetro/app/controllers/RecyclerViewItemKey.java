/*
 * Key for a recycler item built from either a position or a view holder, plus an item id. Equality
 * and hashing use all three fields, with the holder compared by identity.
 */
package com.melmetro.app.controllers;

import androidx.recyclerview.widget.RecyclerView;

import com.melmetro.app.adapter.ViewKey;

public class RecyclerViewItemKey {
    public int position;
    public ViewKey itemId;
    public RecyclerView.ViewHolder viewHolder;

    public RecyclerViewItemKey(int position, ViewKey itemId) {
        this.position = position;
        this.itemId = itemId;
    }

    @Override
    public boolean equals(Object o) {
        if(this == o) return true;
        if(!(o instanceof RecyclerViewItemKey)) return false;

        RecyclerViewItemKey that = (RecyclerViewItemKey) o;

        // Keys from the two constructors differ whenever the holder is non-null, since the
        // position constructor leaves viewHolder null. itemId must be non-null here and in
        // hashCode.
        return position == that.position &&
                itemId.equals(that.itemId) &&
                viewHolder == that.viewHolder;
    }

    @Override
    public int hashCode() {
        int result = 17;
        result = 31 * result + position;
        result = 31 * result + itemId.hashCode();
        result = 31 * result + (viewHolder != null ? viewHolder.hashCode() : 0);
        return result;
    }

    public RecyclerViewItemKey(RecyclerView.ViewHolder holder, ViewKey itemId) {
        this.viewHolder = holder;
        this.itemId = itemId;
    }
}
