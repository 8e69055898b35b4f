/*
 * Binds the store-details loading placeholder row by supplying its layout and, on bind, only
 * passing the holder to the inherited fillRow, without using the tile data.
 */
package com.melmetro.app.tileViewHolderConfigurators;

import com.melmetro.app.R;
import com.melmetro.app.fetchers.api.SKAPI;
import com.melmetro.app.view.SKRecyclerView.RecyclerViewHolder;
import com.melmetro.app.fetchers.api.skapi.TileInfoV2;

public class StoreDetailsLoadingPlaceHolderTileViewHolderConfigurator extends ViewHolderConfigurator {

	@Override
	public int getLayout() {
		return R.layout.store_details_loading_placeholder;
	}

	@Override
	public void onBindViewHolder(RecyclerViewHolder viewHolder, TileInfoV2 tileInfo) {
		fillRow(viewHolder);
	}
}
