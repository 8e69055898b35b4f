/*
 * Shows a header tile by writing the tile's title into the header_text view of a fixed layout.
 * This binding sets no click, image or logging.
 */
package com.melmetro.app.tileViewHolderConfigurators;

import android.widget.TextView;

import com.melmetro.app.R;
import com.melmetro.app.fetchers.api.SKAPI;
import com.melmetro.app.view.SKRecyclerView.RecyclerViewHolder;
import com.melmetro.app.fetchers.api.skapi.TileInfoV2;

public class ReceiptKicksCategoryHeaderTileViewHolderConfigurator extends ViewHolderConfigurator {
	@Override
	public int getLayout() {
		return R.layout.receipt_product_selector_header_tile;
	}

	@Override
	public void onBindViewHolder(RecyclerViewHolder viewHolder, TileInfoV2 tileInfo) {
		TextView headerTextView = viewHolder.getTextView(R.id.header_text);
		headerTextView.setText(tileInfo.title);
	}
}
