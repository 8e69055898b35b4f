/*
 * Callback contract for when a RecyclerView view holder is attached or detached.
 */
package com.melmetro.app.controllers

import androidx.recyclerview.widget.RecyclerView

interface ViewHolderListener {
    fun onViewAttached(viewHolder: RecyclerView.ViewHolder?)
    fun onViewDetached(viewHolder: RecyclerView.ViewHolder?)
}
