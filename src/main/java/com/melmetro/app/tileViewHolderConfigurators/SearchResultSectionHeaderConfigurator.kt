/*
 * Shows the tile's headerText in the section header's category_name view.
 */
package com.melmetro.app.tileViewHolderConfigurators

import app.feed.decoration.TileViewHolder
import com.melmetro.app.R
import com.melmetro.app.fetchers.api.skapi.TileInfoV2

class SearchResultSectionHeaderConfigurator : TileViewHolderConfigurator() {

    override fun getLayoutId() = R.layout.search_result_section_header

    override fun bindViewHolder(viewHolder: TileViewHolder?, tileInfo: TileInfoV2?) {
        // When the tile or its headerText is null, the fixed label "Category Name" is shown
        // instead.
        val headerText = tileInfo?.headerText ?: "Category Name"

        viewHolder?.findTextView(R.id.category_name)?.let {
            it.text = headerText
        }
    }
}
