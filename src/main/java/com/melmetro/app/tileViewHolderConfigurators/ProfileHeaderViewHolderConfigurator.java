package com.melmetro.app.tileViewHolderConfigurators;

import com.melmetro.app.R;
import com.melmetro.app.adapter.ViewId;
import com.melmetro.app.fetchers.api.SKAPI;
import com.melmetro.app.profile.ProfileHeaderAdapter;
import com.melmetro.app.view.SKRecyclerView.RecyclerViewHolder;

import java.util.HashMap;
import com.melmetro.app.fetchers.api.skapi.TileInfoV2;

/**
 * Delegates the header view and its image URLs to a ProfileHeaderAdapter that must be set before
 * binding.
 */
public class ProfileHeaderViewHolderConfigurator extends ViewHolderConfigurator {

	private ProfileHeaderAdapter profileHeaderAdapter;

	public void setProfileHeaderAdapter(ProfileHeaderAdapter profileHeaderAdapter) {
		this.profileHeaderAdapter = profileHeaderAdapter;
	}

	@Override
	public int getLayout() {
		return R.layout.profile_header;
	}

	@Override
	public void onBindViewHolder(RecyclerViewHolder viewHolder, TileInfoV2 tileInfo) {
		fillRow(viewHolder);
		// Throws if setProfileHeaderAdapter was never called.
		this.profileHeaderAdapter.getProfileHeaderView(viewHolder.itemView, null);
	}

	@Override
	public HashMap<ViewId, String> urlsForViewHolder(RecyclerViewHolder viewHolder, TileInfoV2 tileInfo) {
		return this.profileHeaderAdapter.urlsForProfileHeader();
	}
}
