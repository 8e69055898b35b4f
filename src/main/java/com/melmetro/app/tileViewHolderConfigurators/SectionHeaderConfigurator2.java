/*
 * Binds a section header through BaseLinkTileConfigurator and adds a "new" label only when the
 * tile's layoutVersion equals NEW_LAYOUT_VERSION.
 */
package com.melmetro.app.tileViewHolderConfigurators;

import android.view.View;

import com.melmetro.app.R;
import com.melmetro.app.fetchers.api.skapi.TileInfoV2;
import com.melmetro.app.url.DeepLinkRouter;
import app.feed.decoration.TileViewHolder;

public class SectionHeaderConfigurator2 extends BaseLinkTileConfigurator {

    public static final int NEW_LAYOUT_VERSION = 1;

    public SectionHeaderConfigurator2(DeepLinkRouter urlDispatcher) {
        super(urlDispatcher);
    }

    @Override
    public int getLayoutId() {
        return R.layout.section_header_v3;
    }

    @Override
    public void bindViewHolder(TileViewHolder viewHolder, TileInfoV2 tileInfo) {
        super.bindViewHolder(viewHolder, tileInfo);

        Integer version = tileInfo.layoutVersion;

        // The null check comes before the Integer is unboxed for the comparison. For example, a
        // version of 2 or null takes the else branch. Both branches set the visibility, so a
        // recycled header does not keep an old label.
        if (version != null && version == NEW_LAYOUT_VERSION) {
            View newLabel = viewHolder.findView(R.id.section_header_new_label);
            newLabel.setVisibility(View.VISIBLE);

        } else {
            View newLabel = viewHolder.findView(R.id.section_header_new_label);
            newLabel.setVisibility(View.GONE);
        }
    }

}
