/*
 * Renders a feed row holding one offer card for the tile's offer, or a loading spinner while that
 * offer cannot be displayed yet. The card view is built by OfferCardController, which is handed
 * any existing card to reuse. urlsForFeedRow lists the images a displayable offer needs, and
 * responseReceived places them, searching inside a parent view for nested ids. Both rendering and
 * URL listing look the offer up by the tile token's cache key, so it must be cached before either
 * runs.
 */
package com.melmetro.app.tileViewConfigurators;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.melmetro.app.R;
import com.melmetro.app.adapter.ViewId;
import com.melmetro.app.feed.FeedAdapter;
import com.melmetro.app.fetchers.api.SKAPI;
import com.melmetro.app.fetchers.image.ImageManager;
import com.melmetro.app.logging.UserEventListViewCoordinator;
import com.melmetro.app.logging.UserEventLogger;
import com.melmetro.app.offers.OfferCardController;
import com.melmetro.app.offers.OfferCardToastController;
import com.melmetro.app.offers.OfferProxy;
import com.melmetro.app.offers.OffersDataSource;
import com.melmetro.app.screens.AppScreen;
import com.melmetro.app.url.URLDispatcher;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import com.melmetro.app.fetchers.api.skapi.BasicLocationInfoV2;
import com.melmetro.app.fetchers.api.skapi.TileInfoV2;

public class ExpandedOfferTileConfigurator extends TileConfigurator {
	
	private ImageManager imageManager;
	private WeakReference<AppScreen> appScreenRef;
	private OffersDataSource offersDataSource;
	private OfferCardToastController offerCardToastController;
	private OfferCardController offerCardController;
	private WeakReference<URLDispatcher> dispatcherRef;
	public BasicLocationInfoV2 locationInfo;
	public String districtId;
	
	public ExpandedOfferTileConfigurator(
			Context context,
			ImageManager imageManager,
			UserEventLogger userEventLogger,
			UserEventListViewCoordinator listViewCoordinator,
			AppScreen appScreen,
			OffersDataSource offersDataSource,
			OfferCardToastController offerCardToastController,
			URLDispatcher dispatcher,
			OfferCardController offerCardController) {
		
		super(context, userEventLogger, listViewCoordinator);
		this.imageManager = imageManager;
		this.appScreenRef = new WeakReference<AppScreen>(appScreen);
		this.offersDataSource = offersDataSource;
		this.offerCardController = offerCardController;
		this.offerCardToastController = offerCardToastController;
		this.dispatcherRef = new WeakReference<URLDispatcher>(dispatcher);
	}

	@Override
	public View getFeedRow(FeedAdapter.FeedRow row, int position, int verticalListDataPos, int extraDataPos, View viewToReuse, ViewGroup parent) {

		// Created before the null check because the card controller and the spinner both need it.
		LayoutInflater inflater = LayoutInflater.from(context);
		View convertView = viewToReuse;
		if (convertView == null) {
			// Inflated with no parent and no ViewHolder, so children are found by id on every
			// bind.
			convertView = inflater.inflate(R.layout.expanding_offers_expanded_row, null);
		}

		TileInfoV2 tile = row.firstTile;
		// The result is used without a null check, so an offer proxy must exist for this cache
		// key.
		OfferProxy offerProxy = this.offersDataSource.getOfferProxyFromCache(tile.token.cacheKey);

		RelativeLayout offerCardContainer = (RelativeLayout) convertView.findViewById(R.id.offer_card_wrapper);
		
		if (offerProxy.canBeDisplayed()) {
			// A card is missing when the row is new or a spinner replaced it. In that case the
			// card returned below is placed into the wrapper; otherwise the existing card is
			// reused in place.
			boolean fixViewHolder = false;
			View offerCardHolder = offerCardContainer.findViewById(R.id.offer_card);
			if (offerCardHolder==null) {
				fixViewHolder = true;
			}
			
			// Receives the existing card, or null, so the controller can reuse it.
			offerCardHolder = this.offerCardController.getOfferView(inflater, parent, offerProxy, convertView, position, tile.dataPos, offerCardHolder,null, null, tile);
			
			if (fixViewHolder) {
				offerCardContainer.removeAllViews();
				offerCardContainer.addView(offerCardHolder);
			}
		} else {
			// remove what is there, and stick on the spinner
			offerCardContainer.removeAllViews();
			// A new spinner is inflated on every bind while the offer is not displayable.
			View offerLoading = inflater.inflate(R.layout.offer_card_loading, parent, false);
			offerCardContainer.addView(offerLoading); 
		}

		return convertView;
	}

	@Override
	public HashMap<ViewId, String> urlsForFeedRow(FeedAdapter.FeedRow row) {
		HashMap<ViewId, String> result = new HashMap<ViewId, String>();

		TileInfoV2 tile = row.firstTile;
		OfferProxy offer = this.offersDataSource.getOfferProxyFromCache(tile.token.cacheKey);
		// Offers that cannot be displayed request no images, so spinner rows fetch nothing.
		if (offer.canBeDisplayed()) {
			result.put(new ViewId(R.id.offer_image), offer.getOfferImageUrlToShow());
			result.put(new ViewId(R.id.chain_logo), this.offerCardController.getChainLogoImageUrlForOffer(offer));

			if (offer.usageInfo() != null) {
				// A two-id key means the button icon is nested inside the use button;
				// responseReceived resolves it through the parent.
				result.put(new ViewId(R.id.use_button, R.id.button_icon), offer.usageInfo().iconUrl);
			}
		}

		return result;
	}

	@Override
	public void responseReceived(FeedAdapter.FeedRow row, ViewId elemId, View convertView,
			String url, Bitmap imageBitmap) {
		ImageView imageView;
		// if the id has a parentId, the image view is looked up inside that parent view
		
		if (elemId.parentId() != null) {
			// If the parent view is absent, the bitmap is dropped.
			View parent = convertView.findViewById(elemId.parentId());
			if (parent != null) {
				imageView = (ImageView)parent.findViewById(elemId.viewId());
				imageView.setImageBitmap(imageBitmap);
			}
		} else {
			imageView = (ImageView)convertView.findViewById(elemId.intValue());
			// An id not found in this row is ignored.
			if (imageView!=null) {
				imageView.setImageBitmap(imageBitmap);
			}
		}
	}
}
