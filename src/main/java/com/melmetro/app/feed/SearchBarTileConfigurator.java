/*
 * Binds a search bar tile and sends taps on the search view, and touches on its text field, to a
 * weakly held SearchBarCallback.
 */
package com.melmetro.app.feed;

import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.melmetro.app.R;
import com.melmetro.app.fetchers.api.skapi.TileInfoV2;
import com.melmetro.app.tileViewHolderConfigurators.TileViewHolderConfigurator;

import java.lang.ref.WeakReference;

import app.feed.decoration.TileViewHolder;

public class SearchBarTileConfigurator extends TileViewHolderConfigurator implements View.OnClickListener {

	public WeakReference<SearchBarCallback> callbackRef;

	public SearchBarTileConfigurator(SearchBarCallback callback) {
		// Held weakly so the configurator does not keep the screen alive; once the callback is
		// collected, taps are ignored.
		callbackRef = new WeakReference<>(callback);
	}

	@Override
	public int getLayoutId() {
		return R.layout.generic_search_bar;
	}

	@Override
	public void bindViewHolder(TileViewHolder viewHolder, TileInfoV2 tileInfo) {
		viewHolder.findView(R.id.search).setOnClickListener(this);

		((EditText) viewHolder.findView(R.id.search_text_field)).setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				onClick(v);
				return true;
			}
		});
	}

	@Override
	public void onClick(View view) {
		SearchBarCallback callback = callbackRef != null ? callbackRef.get() : null;
		if (callback != null) {
			callback.onSearchBarClicked();
		}
	}
}
