/*
 * Creates view holders by inflating `getLayoutId()` through data binding, without attaching to the
 * parent, and wrapping the binding in a `TileViewHolder`.
 */
package com.melmetro.app.tileViewHolderConfigurators

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.databinding.DataBindingUtil
import androidx.databinding.ViewDataBinding
import app.feed.decoration.TileViewHolder

abstract class DataBindingTileViewHolderConfigurator : TileViewHolderConfigurator() {

    override fun createViewHolder(parent: ViewGroup): TileViewHolder {
        val inflater = parent.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        // `DataBindingUtil.inflate` returns null for a layout without data binding, and the cast
        // then throws.
        val binding = DataBindingUtil.inflate<ViewDataBinding>(inflater, getLayoutId(), parent, false) as ViewDataBinding
        return TileViewHolder(binding)
    }
}
