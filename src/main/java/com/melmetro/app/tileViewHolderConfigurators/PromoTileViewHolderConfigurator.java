/*
 * Binds promotional tiles whose layout depends on the tile type given at construction. Binding
 * attaches impression and click logging to the promo key view. When that view is an image, binding
 * also clears it and shows a background and a loading spinner. responseReceived then sets the
 * loaded bitmap and hides the spinner. It also hides the background for every type except 105.
 */
package com.melmetro.app.tileViewHolderConfigurators;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import com.melmetro.app.R;
import com.melmetro.app.adapter.ViewId;
import com.melmetro.app.fetchers.api.SKAPI;
import com.melmetro.app.logging.IUserEventView;
import com.melmetro.app.url.DeepLinkRouter;
import com.melmetro.app.util.CommonClickUtils;
import com.melmetro.app.view.SKRecyclerView.RecyclerViewHolder;

import java.util.ArrayList;
import java.util.HashMap;
import com.melmetro.app.fetchers.api.skapi.TileInfoV2;

public class PromoTileViewHolderConfigurator extends ViewHolderConfigurator {
	private DeepLinkRouter urlDispatcher;
	private int tileType;

	public PromoTileViewHolderConfigurator(DeepLinkRouter urlDispatcher, int tileType) {
		this.urlDispatcher = urlDispatcher;
		this.tileType = tileType;
	}

	private int getPromoLayoutId(int tileType) {
		// Types 100 to 103 and 105 each map to a layout, and any other type returns -1.
		int promoLayoutId = -1;
		switch(tileType) {
		case 103:
			promoLayoutId = R.layout.home_feed_promo_300x450;
			break;
		case 102:
			promoLayoutId = R.layout.home_feed_promo_300x260;
			break;
		case 101:
			promoLayoutId = R.layout.home_feed_promo_300x190;
			break;
		case 100:
			promoLayoutId = R.layout.home_feed_promo_300x90;
			break;
		case 105:
			promoLayoutId = R.layout.promo_tile_320x320;
			break;
		}
		return promoLayoutId;
	}
	
	@Override
	public int getLayout() {
		return getPromoLayoutId(tileType);
	}

	@Override
	public void onBindViewHolder(RecyclerViewHolder viewHolder, TileInfoV2 tileInfo) {
		fillRow(viewHolder);
		// The view with promo_key_view must implement IUserEventView, or the cast below throws.
		View keyView = viewHolder.getView(R.id.promo_key_view);

		SKAPI.ClientLogRecord clientLogRecord = new SKAPI.ClientLogRecord();
		clientLogRecord.action = 4;
		clientLogRecord.element = 19;
		clientLogRecord.bannerId = tileInfo.promoUnitId;
		clientLogRecord.title = tileInfo.title;
		// The list position is taken from the holder's current layout position, not from a data
		// position on the tile.
		clientLogRecord.verticalListDataPos = viewHolder.getLayoutPosition();

		IUserEventView.OptionalSetupParams optionalSetupParams = new IUserEventView.OptionalSetupParams();
		setOptionalSetupParamsCoordinators(optionalSetupParams);
		optionalSetupParams.extraImpressionConstraintKeys = new ArrayList<String>();
		// The extra key ties the impression to the image as well as the cell.
		optionalSetupParams.extraImpressionConstraintKeys.add("ImageConstraintKey");
		optionalSetupParams.verticalListViewCell = viewHolder.itemView;
		optionalSetupParams.verticalListDisplayPos = viewHolder.getLayoutPosition();
		optionalSetupParams.trackingUrl = tileInfo.trackingUrl;
		optionalSetupParams.viewabilityTrackingDetails = tileInfo.viewabilityTrackingDetails;
		((IUserEventView)keyView).setupEventLog(clientLogRecord, eventLogger, optionalSetupParams);

		// A recycled image view is cleared, and the background and spinner are shown until
		// responseReceived arrives.
		if(keyView instanceof ImageView) {
			((ImageView) keyView).setImageDrawable(null);
			viewHolder.getView(R.id.background).setVisibility(View.VISIBLE);
			viewHolder.getView(R.id.loading_spinner).setVisibility(View.VISIBLE);
		}
		if(tileInfo.skLink != null) {
			keyView.setOnClickListener(new CommonClickUtils.SKLinkButtonClick(urlDispatcher, tileInfo.skLink,
					eventLogger.screenEnum,
					null,
					19,
					tileInfo.promoUnitId));
		} else {
			// Setting the listener to null removes a handler that a recycled view may still carry
			// from an earlier promo.
			keyView.setOnClickListener(null);
		}
	}

	@Override
	public HashMap<ViewId, String> urlsForViewHolder(RecyclerViewHolder viewHolder, TileInfoV2 tileInfo) {
		HashMap<ViewId, String> idToUrlMap = new HashMap<ViewId, String>();
		idToUrlMap.put(new ViewId(R.id.promo_key_view), tileInfo.mainImageUrl);
		return idToUrlMap;
	}

	@Override
	public void responseReceived(String url, RecyclerViewHolder viewHolder, 
			ViewId viewId, Bitmap bitmat) {
		ImageView imageKey = viewHolder.getImageView(viewId.intValue());
		imageKey.setImageBitmap(bitmat);
		//remove the background when the image is loaded:
		if(tileType != 105) {
			viewHolder.getView(R.id.background).setVisibility(View.GONE);
		}
		viewHolder.getView(R.id.loading_spinner).setVisibility(View.GONE);
	}
}
