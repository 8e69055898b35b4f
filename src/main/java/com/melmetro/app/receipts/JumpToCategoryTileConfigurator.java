/*
 * Binds a tile layout whose container, when tapped, asks the owning screen to show its
 * jump-to-category view. The screen is held weakly so the configurator does not keep it alive.
 */
package com.melmetro.app.receipts;

import android.view.View;

import com.melmetro.app.R;
import com.melmetro.app.fetchers.api.SKAPI;
import com.melmetro.app.tileViewHolderConfigurators.ViewHolderConfigurator;
import com.melmetro.app.view.SKRecyclerView.RecyclerViewHolder;

import java.lang.ref.WeakReference;
import com.melmetro.app.fetchers.api.skapi.TileInfoV2;

public class JumpToCategoryTileConfigurator extends ViewHolderConfigurator
		implements View.OnClickListener {

	@Override
	public void onClick(View v) {
		// Does nothing once the screen has been garbage-collected or if null was passed to the
		// constructor.
		if (screenWeakReference != null && screenWeakReference.get() != null) {
			screenWeakReference.get().showJumpToCategory();
		}
	}

	private WeakReference<JumpCapableScreen> screenWeakReference;

	public JumpToCategoryTileConfigurator(JumpCapableScreen screen) {
		screenWeakReference = new WeakReference<JumpCapableScreen>(screen);
	}

	@Override
	public int getLayout() {
		return R.layout.jump_to_category_kickbate_tile;
	}

	@Override
	public void onBindViewHolder(RecyclerViewHolder viewHolder,
			final TileInfoV2 tileInfo) {
		View layout = viewHolder.getView(R.id.jump_header_container);
		// The configurator itself is the listener, so every bound tile sends taps to the same
		// screen.
		layout.setOnClickListener(this);
	}
}
