/*
 * Gives Compose-based tiles a fixed layout and view holder creation. `createViewHolder` inflates
 * that layout and records its `ComposeView`, while `bindViewHolder` does nothing, so subclasses
 * supply `content` and render it themselves.
 */
package com.melmetro.app.tileViewHolderConfigurators

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.compose.runtime.Composable
import androidx.compose.ui.platform.ComposeView
import com.melmetro.app.R
import com.melmetro.app.fetchers.api.skapi.TileInfoV2
import app.feed.decoration.TileViewHolder

/**
 * Base for tiles whose content is a composable lambda taking [T]; the [ComposeView] of the inflated
 * layout is kept in [composeView].
 */
abstract class ComposeTileViewHolderConfigurator<T> : TileViewHolderConfigurator() {
    abstract val content: @Composable (T) -> Unit
    /**
     * Holds only the view from the latest `createViewHolder` call; each call replaces it, even
     * when several holders exist.
     */
    var composeView: ComposeView? = null

    override fun getLayoutId(): Int {
        return R.layout.view_holder_compose_view
    }

    override fun bindViewHolder(viewHolder: TileViewHolder?, tileInfo: TileInfoV2?) {}
    override fun createViewHolder(parent: ViewGroup?): TileViewHolder {
        // A null parent gives a null inflater and a null item view, and that null is passed to
        // `TileViewHolder`.
        val inflater = parent?.context?.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater?
        val itemView = inflater?.inflate(getLayoutId(), parent, false)
        composeView = itemView?.findViewById(R.id.view_holder_compose_view)
        return TileViewHolder(itemView)
    }
}
