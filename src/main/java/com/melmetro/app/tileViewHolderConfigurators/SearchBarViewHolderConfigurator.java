/*
 * Binds the store search bar row: its placeholder text names the location selected on a weakly
 * held StoresScreen, and a tap calls onSearchBarActivated on that screen. setStoresScreenRef must
 * be called before binding. The last bound row view is kept so setSearchBarVisibility can show or
 * hide it later.
 */
package com.melmetro.app.tileViewHolderConfigurators;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.melmetro.app.R;
import com.melmetro.app.fetchers.api.SKAPI;
import com.melmetro.app.store.StoresScreen;
import app.feed.decoration.TileViewHolder;

import java.lang.ref.WeakReference;

import org.json.JSONException;
import org.json.JSONObject;
import com.melmetro.app.fetchers.api.skapi.TileInfoV2;

public class SearchBarViewHolderConfigurator extends TileViewHolderConfigurator
{
	private Context context;
	private WeakReference<StoresScreen> storesScreenRef;
	private View searchBar;
	
	public SearchBarViewHolderConfigurator(Context context)
	{
		this.context = context;
	}
	
	public void setStoresScreenRef(StoresScreen storesScreen)
	{
		storesScreenRef = new WeakReference<>(storesScreen);
	}
	
	public void setSearchBarVisibility(int visibility)
	{
		// Before any bind there is no view yet, so the call does nothing.
		if (searchBar != null)
			searchBar.setVisibility(visibility);
	}

	@Override
	public int getLayoutId()
	{
		return R.layout.store_search_bar;
	}

	public void bindViewHolder(TileViewHolder viewHolder, TileInfoV2 tileInfo)
	{
		searchBar = viewHolder.itemView;
		TextView searchFakeTextField = viewHolder.findTextView(R.id.store_search_dummy_field);
		StoresScreen storesScreen = storesScreenRef.get();
		// With the screen gone, the row keeps whatever text and listener it had before.
		if (storesScreen == null)
			return;
		JSONObject selectedLocation = storesScreen.getSelectedLocation();
		if (selectedLocation != null) {
			try {
				// A location without a "name" string throws JSONException, which leaves the text
				// unchanged.
				searchFakeTextField.setText(context.getString(R.string.stores_screen_search_bar_text,
						selectedLocation.getString("name")));
			}
			catch (JSONException e)
			{
				// do nothing
			}
		}
		else {
			searchFakeTextField.setText(context.getString(R.string.stores_screen_search_bar_text_default));
		}
		// The reference is read again on each tap, so a tap after the screen is collected is
		// ignored.
		viewHolder.itemView.setOnClickListener(v -> { StoresScreen screen = storesScreenRef.get(); if (screen != null) screen.onSearchBarActivated(); });
	}
}
