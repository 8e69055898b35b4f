/*
 * Binds an online offer tile inside a lookbook. It reuses the superclass binding but sizes the
 * tile to a single grid column, and replaces impression tracking with events that can carry a
 * story id. The story id is set from outside through setStoryId and is read on each later bind.
 * The root view must implement ViewLoggable, and the layout must contain the link button.
 */
package com.melmetro.app.tileViewHolderConfigurators;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import analytics.EventData;
import com.google.common.base.Preconditions;
import com.melmetro.app.R;
import com.melmetro.app.fetchers.api.skapi.TileInfoV2;
import com.melmetro.app.logging.ViewLoggable;
import com.melmetro.app.screens.AppScreen;
import com.melmetro.app.store.OnlineStoreVisitManager;
import com.melmetro.app.widget.SKButton;

import app.feed.decoration.TileViewHolder;

public class LookbookOnlineOfferTileViewHolderConfigurator extends OnlineOfferTileConfigurator2 {

    public String storyId;

    /**
     * Both arguments are checked for null after the superclass constructor has already received
     * them.
     */
    public LookbookOnlineOfferTileViewHolderConfigurator(@NonNull AppScreen screen, @NonNull OnlineStoreVisitManager commerceManager) {
        super(screen, commerceManager);
        Preconditions.checkNotNull(screen);
        Preconditions.checkNotNull(commerceManager);
    }

    @Override
    public int getLayoutId() {
        return R.layout.lookbook_online_offer_tile;
    }

    @Override
    public void bindViewHolder(TileViewHolder holder, final TileInfoV2 tileInfo) {
        // The superclass binds first, then full span is turned off, so in a staggered grid this
        // tile takes one column instead of the whole row.
        super.bindViewHolder(holder, tileInfo);

        if (holder.itemView.getLayoutParams() instanceof StaggeredGridLayoutManager.LayoutParams) {
            StaggeredGridLayoutManager.LayoutParams lp = ((StaggeredGridLayoutManager.LayoutParams) holder.itemView.getLayoutParams());
            lp.setFullSpan(false);
        }
    }

    /**
     * Binds two elements: the tile root with its data position and tracking details, and the link
     * button as a repeatable element without tracking details or data position.
     */
    @Override
    public void trackImpressions(final TileViewHolder holder, final TileInfoV2 tileInfo) {

        // log an event for the tile
        EventData eventData = new EventData(313, 4);
        eventData.setProductFamilyId(tileInfo.productFamilyId);
        eventData.setChainId(tileInfo.chainId);
        eventData.setVerticalListDataPos(tileInfo.dataPos);
        eventData.setIsOnlineOffer(true);

        // The story id is added only when one has been set, so tiles outside a story log without
        // it.
        if (storyId != null) {
            eventData.setStoryId(storyId);
        }

        ViewLoggable.LogElementParams logParams = new ViewLoggable.LogElementParams();
        applyEventCoordinators(logParams);
        logParams.headerView = holder.itemView;
        logParams.actionId = holder.getLayoutPosition();
        logParams.trackingDetails = tileInfo.viewabilityTrackingDetails;
        logParams.trackingKey = tileInfo.trackingUrl;
        ((ViewLoggable) holder.itemView).bindElement(eventData, eventLogger, logParams);

        // log an event for the link button
        SKButton linkBtn = holder.findButton(R.id.link_button);

        eventData = new EventData(306, 4);
        eventData.setChainId(tileInfo.chainId);
        eventData.setProductFamilyId(tileInfo.productFamilyId);
        eventData.setIsOnlineOffer(true);
        if (storyId != null) {
            eventData.setStoryId(storyId);
        }

        logParams = new ViewLoggable.LogElementParams();
        applyEventCoordinators(logParams);
        logParams.repeatable = true;
        logParams.headerView = holder.itemView;
        logParams.actionId = holder.getLayoutPosition();
        linkBtn.bindElement(eventData, eventLogger, logParams);
    }

    /**
     * Takes effect only on binds that run after this call.
     */
    public void setStoryId(String storyId) {
        this.storyId = storyId;
    }
}
