/*
 * Binds a profile header that spans the full row width. The header view is filled by a
 * ProfileHeaderAdapter, and bindImage loads each header image with Glide from the adapter's map of
 * view ids to URLs. setProfileHeaderAdapter must be called before either bind method, because both
 * use the adapter without a null check.
 */
package com.melmetro.app.tileViewHolderConfigurators;

import com.melmetro.app.R;
import com.melmetro.app.adapter.ViewId;
import com.melmetro.app.fetchers.api.SKAPI;
import com.melmetro.app.profile.ProfileHeaderAdapter;
import com.melmetro.app.util.GlideApp;
import app.feed.decoration.TileViewHolder;

import java.util.Map;
import com.melmetro.app.fetchers.api.skapi.TileInfoV2;

public class ProfileHeaderViewHolderConfigurator extends TileViewHolderConfigurator {

	private ProfileHeaderAdapter profileHeaderAdapter;

	public void setProfileHeaderAdapter(ProfileHeaderAdapter profileHeaderAdapter) {
		this.profileHeaderAdapter = profileHeaderAdapter;
	}

	@Override
	public int getLayoutId() {
		return R.layout.profile_header;
	}

	@Override
	public void bindViewHolder(TileViewHolder viewHolder, TileInfoV2 tileInfo) {
		setFullSpan(viewHolder);
		this.profileHeaderAdapter.getProfileHeaderView(viewHolder.itemView, null);
	}

	@Override
	public void bindImage(TileViewHolder viewHolder, TileInfoV2 tileInfo) {
		for (Map.Entry<ViewId, String> url : this.profileHeaderAdapter.urlsForProfileHeader().entrySet())
			GlideApp.withView(viewHolder.itemView).load(url.getValue()).into(viewHolder.findImageView(url.getKey().intValue()));
	}
}
