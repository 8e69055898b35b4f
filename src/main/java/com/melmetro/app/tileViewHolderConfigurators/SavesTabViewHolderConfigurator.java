package com.melmetro.app.tileViewHolderConfigurators;

import com.melmetro.app.R;
import com.melmetro.app.fetchers.api.SKAPI;
import com.melmetro.app.saves.SavesTabAdapter;
import com.melmetro.app.view.SKRecyclerView.RecyclerViewHolder;
import com.melmetro.app.fetchers.api.skapi.TileInfoV2;

/**
 * Row that hosts the saves tabs; the adapter draws the tabs into the row's view.
 */
public class SavesTabViewHolderConfigurator extends ViewHolderConfigurator
{
    private SavesTabAdapter savesTabAdapter;

    public void setSavesTabAdapter(SavesTabAdapter savesTabAdapter)
    {
        this.savesTabAdapter = savesTabAdapter;
    }
	@Override
	public int getLayout()
	{
		return R.layout.saves_tabs;
	}

	@Override
	public void onBindViewHolder(RecyclerViewHolder viewHolder, TileInfoV2 tileInfo)
	{
        fillRow(viewHolder);
        // setSavesTabAdapter must be called before the first bind or this throws.
        savesTabAdapter.getTabsView(viewHolder.itemView, null);
	}
}
