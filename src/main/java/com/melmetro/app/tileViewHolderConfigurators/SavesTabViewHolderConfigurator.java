/*
 * Puts the saves tab strip into a full-width row and leaves drawing the tabs to a SavesTabAdapter.
 * setSavesTabAdapter must be called before the first bind, as binding uses the adapter without a
 * check.
 */
package com.melmetro.app.tileViewHolderConfigurators;

import com.melmetro.app.R;
import com.melmetro.app.fetchers.api.SKAPI;
import com.melmetro.app.saves.SavesTabAdapter;
import app.feed.decoration.TileViewHolder;
import com.melmetro.app.fetchers.api.skapi.TileInfoV2;

public class SavesTabViewHolderConfigurator extends TileViewHolderConfigurator
{
    private SavesTabAdapter savesTabAdapter;

    public void setSavesTabAdapter(SavesTabAdapter savesTabAdapter)
    {
        this.savesTabAdapter = savesTabAdapter;
    }
	@Override
	public int getLayoutId()
	{
		return R.layout.saves_tabs;
	}

	@Override
	public void bindViewHolder(TileViewHolder viewHolder, TileInfoV2 tileInfo)
	{
        setFullSpan(viewHolder);
        savesTabAdapter.getTabsView(viewHolder.itemView, null);
	}
}
