/*
 * Binds a full-span tile whose only content is the tile's descriptionText, shown in the
 * description_text view of the lookbook description layout.
 */
package com.melmetro.app.tileViewHolderConfigurators;

import android.widget.TextView;

import com.melmetro.app.R;
import com.melmetro.app.fetchers.api.skapi.TileInfoV2;
import app.feed.decoration.TileViewHolder;

public class LookbookDescriptionConfigurator extends TileViewHolderConfigurator {

	public LookbookDescriptionConfigurator() {}
	
	@Override
	public int getLayoutId() {
		return R.layout.lookbook_description_tile;
	}

	@Override
	public void bindViewHolder(TileViewHolder viewHolder, TileInfoV2 tileInfo) {
		//This is a full-span tile
		setFullSpan(viewHolder);
		
		//Set the description text
		TextView descTxt = viewHolder.findTextView(R.id.description_text);
		// A null descriptionText is passed to setText unchanged, and TextView displays null as
		// empty text.
		descTxt.setText(tileInfo.descriptionText);
	}
	
}
