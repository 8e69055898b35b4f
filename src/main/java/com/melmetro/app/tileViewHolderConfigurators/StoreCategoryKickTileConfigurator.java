/*
 * Binds one store category row: the title, a kick-amount summary coloured by disabled state, and a
 * divider hidden when the tile has a layout version. It also binds a 376/4 logging event to the
 * row and sets a click handler. Disabled tiles get no handler and are made unclickable. Enabled
 * tiles either open the online offer through commerceManager or, when the tile has an skLink,
 * follow that link through urlDispatcher.
 */
package com.melmetro.app.tileViewHolderConfigurators;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.melmetro.app.R;
import com.melmetro.app.fetchers.api.skapi.TileInfoV2;
import com.melmetro.app.logging.ViewLoggable;
import com.melmetro.app.store.OnlineStoreVisitManager;
import com.melmetro.app.url.DeepLinkRouter;
import com.melmetro.app.util.CommonClickUtils;
import com.melmetro.app.util.TypeUtils;

import analytics.EventData;
import app.feed.decoration.TileViewHolder;

public class StoreCategoryKickTileConfigurator extends TileViewHolderConfigurator {

    public OnlineStoreVisitManager commerceManager;
    public DeepLinkRouter urlDispatcher;

    /**
     * Both dependencies are used only to build the enabled row's click listener.
     */
    public StoreCategoryKickTileConfigurator(OnlineStoreVisitManager commerceManager, DeepLinkRouter urlDispatcher) {
        this.commerceManager = commerceManager;
        this.urlDispatcher = urlDispatcher;
    }

    @Override
    public int getLayoutId() {
        return R.layout.store_details_screen_category_kick_tile_layout;
    }

    @Override
    public void bindViewHolder(TileViewHolder holder, TileInfoV2 tile) {
        if (!TypeUtils.isNullOrEmpty(tile.title)) {
            holder.findTextView(R.id.category_text).setText(tile.title);
        }
        TextView kicksAmtView = holder.findTextView(R.id.kicks_summary);
        if (!TypeUtils.isNullOrEmpty(tile.kickAmountText)) {
            kicksAmtView.setText(tile.kickAmountText);
            kicksAmtView.setVisibility(View.VISIBLE);
            // Enabled tiles show the amount in blue and disabled tiles in grey; the text itself is
            // the same.
            if (!TypeUtils.isTrue(tile.isDisabled)) {
                kicksAmtView.setTextColor(kicksAmtView.getResources().getColor(R.color.melmetroBlue));
            } else {
                kicksAmtView.setTextColor(kicksAmtView.getResources().getColor(R.color.gray_4_of_7));
            }
        } else {
            holder.findTextView(R.id.kicks_summary).setVisibility(View.GONE);
        }

        // A tile with a layout version hides the divider; one without it shows the divider.
        if (TypeUtils.hasValue(tile.layoutVersion)) {
            holder.findView(R.id.divider).setVisibility(View.GONE);
        } else {
            holder.findView(R.id.divider).setVisibility(View.VISIBLE);
        }

        // Event 376/4 carries the chain and retailer category ids and is bound to the whole row.
        EventData trackCategoryClickedEvent = new EventData(376, 4);
        trackCategoryClickedEvent.setChainId(tile.chainId);
        trackCategoryClickedEvent.setCategoryId(tile.retailerCategoryId);
        ViewLoggable.LogElementParams logElementParams = new ViewLoggable.LogElementParams();
        applyEventCoordinators(logElementParams);
        logElementParams.headerView = holder.itemView;
        // actionId is the holder's layout position at bind time.
        logElementParams.actionId = holder.getLayoutPosition();
        ((ViewLoggable)holder.itemView).bindElement(trackCategoryClickedEvent, eventLogger, logElementParams);

        // The listener stays null for disabled tiles, so setOnClickListener below also clears any
        // listener left from a previous bind.
        View.OnClickListener listener = null;
        if (!TypeUtils.isTrue(tile.isDisabled)) {
            holder.itemView.setClickable(true);
            holder.itemView.setEnabled(true);
            // An empty skLink falls back to the offer click through commerceManager. Otherwise the
            // link is dispatched through urlDispatcher with the screen enum and code 376.
            if(TypeUtils.isNullOrEmpty(tile.skLink)) {
                listener = new CommonClickUtils.OnlineOfferButtonClickListener(this.commerceManager, tile, null);
            } else{
                listener = new CommonClickUtils.SKLinkButtonClick(urlDispatcher, tile.skLink, eventLogger.screenEnum,null, 376, null);
            }
        } else {
            holder.itemView.setClickable(false);
            holder.itemView.setEnabled(false);
        }
        holder.itemView.setOnClickListener(listener);
    }

    @Override
    public TileViewHolder createViewHolder(ViewGroup parent) {
        TileViewHolder holder = super.createViewHolder(parent);
        setFullSpan(holder);
        return holder;
    }
}
