/*
 * Binds a gray section header with the tile's title and, for extended tiles carrying a background
 * colour, that colour. The header's background is captured once, on the first bind and before any
 * recolouring, so later binds can restore it on views that an earlier bind recoloured.
 */
package com.melmetro.app.tileViewHolderConfigurators;

import com.melmetro.app.feed.ClientExtendedTileInfoV2;
import android.graphics.drawable.Drawable;
import android.widget.TextView;

import com.melmetro.app.R;
import com.melmetro.app.feed.FeedRecyclerViewAdapter;
import com.melmetro.app.fetchers.api.SKAPI;
import com.melmetro.app.view.SKRecyclerView.RecyclerViewHolder;
import com.melmetro.app.fetchers.api.skapi.TileInfoV2;

public class SectionHeaderGrayViewHolderConfigurator extends ViewHolderConfigurator
{
	private Drawable.ConstantState defaultBackground;
	/**
	 * A separate flag is needed because the captured background may itself be null, and a null
	 * must not trigger another capture.
	 */
	private boolean defaultBackgroundCaptured;
	@Override
	public int getLayout()
	{
		return R.layout.section_header_gray;
	}

	@Override
	public void onBindViewHolder(RecyclerViewHolder viewHolder, TileInfoV2 clientTileInfo)
	{
		fillRow(viewHolder);
		TextView headerText = viewHolder.getTextView(R.id.section_header_title);
		if (!defaultBackgroundCaptured) {
			Drawable background = headerText.getBackground();
			defaultBackground = background != null ? background.getConstantState() : null;
			defaultBackgroundCaptured = true;
		}
		headerText.setText(clientTileInfo.title);
        // Only extended tiles can carry a background colour; without one the layout's colour
        // is restored, even on a recycled view.
        if (clientTileInfo instanceof ClientExtendedTileInfoV2 &&
                ((ClientExtendedTileInfoV2) clientTileInfo).backgroundColor != null) {
            headerText.setBackgroundColor(((ClientExtendedTileInfoV2) clientTileInfo).backgroundColor);
        } else {
            // newDrawable gives each header its own Drawable from the shared state instead of one
            // instance used across views.
            headerText.setBackground(defaultBackground != null ? defaultBackground.newDrawable() : null);
        }
	}
}
