/*
 * Base for tiles drawn with Compose, where subclasses supply only the content lambda.
 * createViewHolder inflates the shared Compose layout and sets the content once, on the
 * ComposeView inside it. bindViewHolder does nothing, so whatever the tile shows comes from
 * content when the holder is created, not from the TileInfoV2 passed in later.
 */
package com.melmetro.app.tileViewHolderConfigurators

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.compose.runtime.Composable
import androidx.compose.ui.platform.ComposeView
import app.feed.decoration.TileViewHolder
import com.melmetro.app.R
import com.melmetro.app.fetchers.api.skapi.TileInfoV2

/**
 * Base configurator for Jetpack Compose tiles. Subclasses supply the
 * Composable body; it is mounted inside the ComposeView of
 * `R.layout.view_holder_compose_view`.
 */
abstract class ComposableSingleTileViewHolderConfigurator : TileViewHolderConfigurator() {

    abstract val content: @Composable () -> Unit

    override fun getLayoutId() = R.layout.view_holder_compose_view

    override fun bindViewHolder(viewHolder: TileViewHolder?, tileInfo: TileInfoV2?) {}

    override fun createViewHolder(parent: ViewGroup?): TileViewHolder {
        val context: Context? = parent?.context
        // With a null parent there is no context and no inflater, so the TileViewHolder is built
        // with a null view.
        val inflater =
            if (parent != null && context != null) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater?
            else null

        return TileViewHolder(inflater?.inflate(getLayoutId(), parent, false)?.apply {
            findViewById<ComposeView>(R.id.view_holder_compose_view)?.apply {
                // Qualified with the outer class so the configurator's content is read, not a
                // member of the ComposeView receiver.
                setContent { this@ComposableSingleTileViewHolderConfigurator.content() }
            }
        })
    }
}
