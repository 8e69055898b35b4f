/*
 * Shows the online store description text on a tile and binds the tile's root view for event
 * logging with the tile's chain id.
 */
package com.melmetro.app.tileViewHolderConfigurators;

import android.widget.TextView;

import analytics.EventData;
import app.feed.decoration.TileViewHolder;
import com.melmetro.app.R;
import com.melmetro.app.fetchers.api.skapi.TileInfoV2;
import com.melmetro.app.logging.ViewLoggable;
import com.melmetro.app.widget.UserEventLinearLayout;

public class OnlineStoreDescriptionTileConfigurator extends TileViewHolderConfigurator {

    @Override
    public int getLayoutId() {
        return R.layout.online_store_description_tile;
    }

    @Override
    public void bindViewHolder(TileViewHolder viewHolder, TileInfoV2 tileInfo) {
        setFullSpan(viewHolder);

        TextView descriptionTextView = viewHolder.findTextView(R.id.description_text);
        descriptionTextView.setText(tileInfo.onlineStoreDescription);

        EventData eventData = new EventData(308, 3);
        eventData.setChainId(tileInfo.chainId);

        ViewLoggable.LogElementParams params = new ViewLoggable.LogElementParams();
        applyEventCoordinators(params);
        params.headerView = viewHolder.itemView;
        // Keyed by the holder's layout position at the moment of binding.
        params.actionId = viewHolder.getLayoutPosition();
        // The layout's root must be a UserEventLinearLayout; any other root makes this cast throw
        // ClassCastException.
        UserEventLinearLayout loggableDescriptionTile =
                (UserEventLinearLayout) viewHolder.itemView;
        loggableDescriptionTile.bindElement(eventData, eventLogger, params);
    }
}
