/*
 * Builds and keeps one carousel cell for a promo tile. loadLayout inflates the cell, tags it with
 * its position, fills the optional reward text, hands the tile's main image URL to the
 * superclass's loadImage for the key view, and then adds the cell to the parent. The other methods
 * look up the same key view by R.id.promo_key_view, so impression logging, impression keys and
 * image refreshes all act on that one child. Click logging is attached to the cell's root layout
 * instead. Animation and teardown add nothing beyond the superclass.
 */
package com.melmetro.app.store;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.melmetro.app.R;
import com.melmetro.app.fetchers.api.SKAPI;
import com.melmetro.app.logging.IUserEventCoordinator;
import com.melmetro.app.logging.IUserEventView;
import com.melmetro.app.logging.UserEventImageView;
import com.melmetro.app.logging.UserEventLogger;
import com.melmetro.app.widget.UserEventFrameLayout;
import com.melmetro.app.fetchers.api.skapi.TileInfoV2;

public class SimplePromoConfigurator extends PromoConfigurator {

	public SimplePromoConfigurator(Context context, UserEventLogger eventLogger, IUserEventCoordinator coordinator) {
		super(context, eventLogger, coordinator);
	}
	
	@Override
	public ViewGroup loadLayout(CarouselPromoController carouselPromoController, ViewGroup parentView, int position, TileInfoV2 tile) {
		// Inflated with attachToRoot false, so parentView supplies the layout params but the cell
		// is only added at the end, after its contents are set.
		UserEventFrameLayout promoLayout = (UserEventFrameLayout) LayoutInflater.from(context).inflate(R.layout.promo_carousel_cell, parentView, false);
		promoLayout.setTag(CarouselPromoController.tagForPosition(position));
		
		UserEventImageView promoKeyView = (UserEventImageView) promoLayout.findViewById(R.id.promo_key_view);
		// Only tiles of type 106 show the reward text, set to the tile's title; for any other type
		// the view keeps the visibility given in the layout.
		if (tile.type.intValue() == 106) {
			TextView textView = (TextView) promoLayout.findViewById(R.id.reward_text_view);
			textView.setText(tile.title);
			textView.setVisibility(View.VISIBLE);
		}

		loadImage(carouselPromoController, promoKeyView, tile.mainImageUrl, position, R.id.promo_key_view);
		
		parentView.addView(promoLayout);
		return promoLayout;
	}

	@Override
	protected void onDestroyLayout(ViewGroup promoLayout) {
		super.onDestroyLayout(promoLayout);
		// no additional work needed for this layout
	}
	
	@Override
	public void setupLogging(UserEventFrameLayout rowView, int verticalListDataPos, ViewGroup promoLayout, int tilePos, TileInfoV2 tile, boolean rowPartiallyVisible, boolean rowFullyVisible, boolean rowPartiallyVisibleForImpression, boolean anyPossibleClickIsAllowed) {
		IUserEventView keyView = (IUserEventView) promoLayout.findViewById(R.id.promo_key_view);
		// Impressions are tracked on the key image view but clicks on the whole cell, and both
		// calls pass the same constant 19.
		setupImpressionLogging(rowView, verticalListDataPos, keyView, tilePos, tile, rowPartiallyVisible, rowFullyVisible, rowPartiallyVisibleForImpression, anyPossibleClickIsAllowed, 19);
		
		IUserEventView rootPromoView = (IUserEventView) promoLayout;
		setupClickLogging(rowView, verticalListDataPos, rootPromoView, tilePos, tile, 19);
	}

	@Override
	public void addImpressionKey(ViewGroup promoLayout, String impressionKey) {
		// Does nothing when the layout is null or has no key view; removeImpressionKey below
		// follows the same rule.
		if (promoLayout != null) {
			IUserEventView keyView = (IUserEventView) promoLayout.findViewById(R.id.promo_key_view);
			if (keyView != null) {
				keyView.addImpressionConstraintKey(impressionKey);
			}
		}
	}
	
	@Override
	public void removeImpressionKey(ViewGroup promoLayout, String impressionKey) {
		if (promoLayout != null) {
			IUserEventView keyView = (IUserEventView) promoLayout.findViewById(R.id.promo_key_view);
			if (keyView != null) {
				keyView.removeImpressionConstraintKey(impressionKey);
			}
		}
	}

	@Override
	public void animateLayout(ViewGroup promoLayout, TileInfoV2 tile) {
		// no additional work needed for this layout
	}

	@Override
	public void refreshImages(CarouselPromoController carouselPromoController, ViewGroup promoLayout, int position, TileInfoV2 tile) {
		// keyView stays null when promoLayout is null, and loadImage is still called with it.
		UserEventImageView keyView = null;
		if (promoLayout != null) {
			keyView = (UserEventImageView) promoLayout.findViewById(R.id.promo_key_view);
		}

		loadImage(carouselPromoController, keyView, tile.mainImageUrl, position, R.id.promo_key_view);
	}
}
