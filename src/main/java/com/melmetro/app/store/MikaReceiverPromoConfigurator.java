/*
 * Builds a promo carousel tile about a kick amount received from a referring friend, showing the
 * amount, the friend's name in a formatted string, a description and the friend's image in a
 * RoundImageView. loadLayout inflates and fills the tile from a TileInfoV2, then adds it to the
 * carousel. refreshImages reloads only the friend image into a tile that already exists. Logging
 * and impression constraint keys go through the tile's IUserEventView interface.
 */
package com.melmetro.app.store;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.melmetro.app.R;
import com.melmetro.app.fetchers.api.SKAPI;
import com.melmetro.app.logging.IUserEventCoordinator;
import com.melmetro.app.logging.IUserEventView;
import com.melmetro.app.logging.UserEventLogger;
import com.melmetro.app.widget.RoundImageView;
import com.melmetro.app.widget.UserEventFrameLayout;
import com.melmetro.app.widget.UserEventRelativeLayout;
import com.melmetro.app.fetchers.api.skapi.TileInfoV2;

public class MikaReceiverPromoConfigurator extends PromoConfigurator {
	
	/**
	 * Set on every friend image before its load starts.
	 */
	private final static int FRIEND_IMAGE_RADIUS = 30;
		
	public MikaReceiverPromoConfigurator(Context context,
										 UserEventLogger logger,
										 IUserEventCoordinator coordinator) {
		super(context, logger, coordinator);		
	}
	
	@Override
	public ViewGroup loadLayout(CarouselPromoController carouselPromoController,
	                            ViewGroup promoCarousel,
								int dataIndex,
								TileInfoV2 tileInfo) {
		
		LayoutInflater inflater = LayoutInflater.from(context);
		// Inflated without attaching so the views can be filled before the explicit addView at the
		// end.
		UserEventRelativeLayout promoCellLayout = (UserEventRelativeLayout) inflater.inflate(
											R.layout.mika_receiver_promo_tile,
											promoCarousel,
											false);
		
		promoCellLayout.setTag(CarouselPromoController.tagForPosition(dataIndex));
	    promoCellLayout.setId(R.id.promo_carousel_tile);
		
		// Kick Amount
		TextView kickAmountTextView = (TextView) promoCellLayout.findViewById(R.id.kick_amount_text);
		// kickAmount must be non-null, since calling toString on null throws NullPointerException.
		kickAmountTextView.setText(tileInfo.kickAmount.toString());
		
		// From Referring User
		TextView fromFriendTextView = (TextView) promoCellLayout.findViewById(R.id.from_friend_text);
		// The friend's name is substituted into the mika_receiver_promo_from_friend format string.
		fromFriendTextView.setText(context.getString(R.string.mika_receiver_promo_from_friend,
													 			 tileInfo.friendName));
		
		TextView descTextView = (TextView) promoCellLayout.findViewById(R.id.description_text);
		descTextView.setText(tileInfo.descriptionText);
		
		RoundImageView friendImage = (RoundImageView) promoCellLayout.findViewById(R.id.friend_image);
		friendImage.setRadius(FRIEND_IMAGE_RADIUS);
		// refreshImages later passes the same URL, dataIndex and view id, so a refresh targets
		// this same image view.
		loadImage(carouselPromoController, friendImage, tileInfo.friendImageUrl, dataIndex, R.id.friend_image);
		
		promoCarousel.addView(promoCellLayout);
		return promoCellLayout;
	}
	
	@Override
	protected void onDestroyLayout(ViewGroup promoCellLayout) {
		super.onDestroyLayout(promoCellLayout);
	}
	
	@Override
	public void setupLogging(UserEventFrameLayout umbrellaView,
            				 int verticalListDataIndex, 
							 ViewGroup promoCellLayout, 
							 int dataIndex, 
							 TileInfoV2 tileInfo,
							 boolean isVisible, 
							 boolean isFullyVisible, 
							 boolean animationInProgress, 
							 boolean forceLog) {
		
		// The tile is handed over as IUserEventView, which the inflated UserEventRelativeLayout
		// root must implement or the cast throws.
		setupImpressionLogging(umbrellaView,
                			   verticalListDataIndex,
							   (IUserEventView)promoCellLayout,
							   dataIndex,
							   tileInfo,
							   isVisible, 
							   isFullyVisible, 
							   animationInProgress, 
							   forceLog,
							   180);
		
		setupClickLogging(umbrellaView,
						  verticalListDataIndex,
                          (IUserEventView)promoCellLayout,
                          dataIndex,
                          tileInfo,
                          180);
	}
	
	@Override
	public void addImpressionKey(ViewGroup promoCellLayout, String constraintKey) {
		// Casting null yields null, so the check covers a missing tile; a layout that is not an
		// IUserEventView throws ClassCastException before reaching it.
		IUserEventView loggingView = (IUserEventView)promoCellLayout;
		if (loggingView != null) {
			loggingView.addImpressionConstraintKey(constraintKey);
		}
		
	}
	
	@Override
	public void removeImpressionKey(ViewGroup promoCellLayout, String constraintKey) {
		// Same null handling as addImpressionKey, removing the key instead of adding it.
		IUserEventView loggingView = (IUserEventView)promoCellLayout;
		if (loggingView != null) {
			loggingView.removeImpressionConstraintKey(constraintKey);
		}
	}
	
	@Override
	public void animateLayout(ViewGroup promoCarousel, 
							  TileInfoV2 tileInfo) {
		//no op at the moment
	}
	
	@Override
	public void refreshImages(CarouselPromoController carouselPromoController,
							  ViewGroup promoCarousel, 
							  int dataIndex,
							  TileInfoV2 tileInfo) {
		
		ImageView image = null;
		// A null tile leaves image null, and loadImage is still called with it.
		if (promoCarousel != null) {
			image = (ImageView)promoCarousel.findViewById(R.id.friend_image);
		}
		loadImage(carouselPromoController, image, tileInfo.friendImageUrl, dataIndex, R.id.friend_image);
	}
}
