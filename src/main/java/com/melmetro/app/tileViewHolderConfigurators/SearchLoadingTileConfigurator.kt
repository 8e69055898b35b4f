/*
 * Fills the search loading tile with a progress message that includes the keyword stored in the
 * tile's client data under PARAM_SEARCH_KEYWORD.
 */
package com.melmetro.app.tileViewHolderConfigurators

import app.feed.decoration.TileViewHolder
import com.melmetro.app.R
import com.melmetro.app.fetchers.api.skapi.TileInfoV2

class SearchLoadingTileConfigurator : TileViewHolderConfigurator() {

    override fun getLayoutId() = R.layout.search_loading_tile

    override fun bindViewHolder(viewHolder: TileViewHolder?, tileInfo: TileInfoV2?) {
        // The cast to non-null String throws when tileInfo is null or the keyword entry is missing
        // or not a String.
        val searchKeyword = tileInfo?.clientData()?.get(PARAM_SEARCH_KEYWORD) as String

        viewHolder?.findTextView(R.id.search_progress_text)?.let {
            it.text = it.context?.getString(R.string.earn_screen_searching_text,
                searchKeyword)
        }
    }

    companion object {
        const val PARAM_SEARCH_KEYWORD = "ParamSearchKeyword"
    }
}
