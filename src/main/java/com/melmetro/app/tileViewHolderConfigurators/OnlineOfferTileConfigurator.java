/*
 * Reuses OnlineOfferTileConfigurator2 with a different layout and its own impression tracking for
 * online offers. trackImpressions binds two logging events to the holder: an impression on the
 * whole tile view and a repeatable event on the link button. Both events carry the chain, the
 * product family and the widget code, and both are flagged as online offers.
 */
package com.melmetro.app.tileViewHolderConfigurators;

import androidx.annotation.NonNull;

import analytics.EventData;
import app.util.TypeMapper;
import app.feed.decoration.TileViewHolder;

import com.google.common.base.Preconditions;
import com.melmetro.app.R;
import com.melmetro.app.fetchers.api.skapi.TileInfoV2;
import com.melmetro.app.logging.ViewLoggable;
import com.melmetro.app.screens.AppScreen;
import com.melmetro.app.store.OnlineStoreVisitManager;
import com.melmetro.app.widget.SKButton;

public class OnlineOfferTileConfigurator extends OnlineOfferTileConfigurator2 {	

	public OnlineOfferTileConfigurator(@NonNull AppScreen screen,
			@NonNull OnlineStoreVisitManager commerceManager) {
		super(screen, commerceManager);

		// Both arguments are checked after super has received them; a null throws
		// NullPointerException from this constructor.
		Preconditions.checkNotNull(screen);
		Preconditions.checkNotNull(commerceManager);
	}

	@Override
	public int getLayoutId() {
		return R.layout.horizontal_online_offer_tile_v2;
	}
	
	@Override
	public void trackImpressions(TileViewHolder holder, TileInfoV2 tileInfo) {
		// impression tracking
		EventData event = new EventData(313, 4);
		event.setProductFamilyId(tileInfo.productFamilyId);
		event.setChainId(tileInfo.chainId);
		event.setHorizontalListDataPos(tileInfo.dataPos);
		event.setIsOnlineOffer(Boolean.TRUE);
		event.setWidgetType(TypeMapper.mapTypeToCode(tileInfo.widgetType));

		ViewLoggable.LogElementParams params = new ViewLoggable.LogElementParams();
		applyEventCoordinators(params);
		params.headerView = holder.itemView;
		params.actionId = holder.getLayoutPosition();
		params.trackingDetails = tileInfo.viewabilityTrackingDetails;
		params.trackingKey = tileInfo.trackingUrl;
		// The tile's root view must implement ViewLoggable, or this cast throws
		// ClassCastException.
		ViewLoggable loggable = (ViewLoggable) holder.itemView;
		loggable.bindElement(event, eventLogger, params);

		SKButton button = holder.findButton(R.id.link_button);

		event = new EventData(306, 4);
		event.setChainId(tileInfo.chainId);
		event.setProductFamilyId(tileInfo.productFamilyId);
		// The exploded chain and product family ids are added only when both the product and the
		// retailer kick texts exist.
		if (tileInfo.productReceiptKickAmountText != null
				&& tileInfo.retailerReceiptKickAmountText != null) {
			event.setExplodedEventChainId(tileInfo.chainId);
			event.setExplodedEventProductFamilyId(tileInfo.productFamilyId);
		}
		event.setIsOnlineOffer(Boolean.TRUE);
		event.setWidgetType(TypeMapper.mapTypeToCode(tileInfo.widgetType));

		ViewLoggable.LogElementParams linkButtonLogParams = new ViewLoggable.LogElementParams();
		applyEventCoordinators(linkButtonLogParams);
		// Marked repeatable, unlike the tile impression, and given no tracking key or viewability
		// details.
		linkButtonLogParams.repeatable = true;
		linkButtonLogParams.headerView = holder.itemView;
		linkButtonLogParams.actionId = holder.getLayoutPosition();
		button.bindElement(event, eventLogger, linkButtonLogParams);
	}

}
