/*
 * Builds and tears down a promo carousel tile that shows a title, subtitle, action icon and timer
 * bar. loadLayout inflates the tile, fills it from a TileInfoV2, registers its timer bar with the
 * shared PromoTileTimerController and adds the tile to the carousel. onDestroyLayout finds the
 * same timer bar and unregisters it, so every loaded tile should be destroyed through here to keep
 * the controller from holding stale views. setupLogging wires impression and click logging for the
 * tile through the base class.
 */
package com.melmetro.app.store;

import android.content.Context;
import android.graphics.Color;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.melmetro.app.R;
import com.melmetro.app.fetchers.api.SKAPI;
import com.melmetro.app.logging.IUserEventCoordinator;
import com.melmetro.app.logging.UserEventLogger;
import com.melmetro.app.util.FrameConfigurator;
import com.melmetro.app.widget.UserEventFrameLayout;
import com.melmetro.app.widget.UserEventRelativeLayout;
import com.melmetro.app.fetchers.api.skapi.TileInfoV2;

public class KickstarterBonusPromoConfigurator extends PromoConfigurator {
	
	/**
	 * Supplied by the creator and shared across tiles; it gains each tile's timer bar on load and
	 * loses it on destroy.
	 */
	private PromoTileTimerController promoTileTimerController;
	
	public KickstarterBonusPromoConfigurator(Context context,
											 UserEventLogger logger,
											 IUserEventCoordinator coordinator,
                                             PromoTileTimerController promoTileTimerController) {

		super(context, logger, coordinator);
		this.promoTileTimerController = promoTileTimerController;
	}
	
	@Override
	public ViewGroup loadLayout(CarouselPromoController carouselPromoController,
            					ViewGroup promoCarousel,
								int dataIndex,
								TileInfoV2 tileInfo) {
		
		LayoutInflater inflater = LayoutInflater.from(context);		
		// Inflated with attachToRoot false so layout params come from promoCarousel, while the
		// tile is attached explicitly only after it has been filled in.
		UserEventRelativeLayout promoCellLayout = (UserEventRelativeLayout) inflater.inflate(
							R.layout.kickstarter_bonus_promo_tile, 
							promoCarousel, 
							false);
		
		promoCellLayout.setTag(CarouselPromoController.tagForPosition(dataIndex));
	    promoCellLayout.setId(R.id.promo_carousel_tile);
		
		// Main Background Color
		promoCellLayout.setBackgroundColor(Color.parseColor(tileInfo.backgroundColor));		
		
		// Title Text
		TextView titleText = (TextView) promoCellLayout.findViewById(R.id.title_text);
		titleText.setText(tileInfo.title);
		
		// Subtitle Text
		TextView subtitle = (TextView) promoCellLayout.findViewById(R.id.subtitle_text);
		subtitle.setText(tileInfo.subtitle);

		View timerView = promoCellLayout.findViewById(R.id.timer_bar);
        promoTileTimerController.registerView(timerView);
		
		// Action Icon
		ImageView actionIcon = (ImageView) promoCellLayout.findViewById(R.id.action_icon);

		// With no image URL, no load starts and the icon keeps whatever the layout defines.
		if(tileInfo.mainImageUrl != null) {
			loadImage(carouselPromoController, actionIcon, tileInfo.mainImageUrl, dataIndex, R.id.action_icon);
		}
		
		// Scale the action icon relative to a 320dp wide reference screen
		float maxScreenWidthDP = FrameConfigurator.maxScreenWidth(context);
		DisplayMetrics metrics = actionIcon.getResources().getDisplayMetrics();
		float referenceScreenWidthDP = 320.0f;
		// Example: a maxScreenWidth of 720 at density 2.0 gives 720 / (320 * 2.0) = 1.125,
		// enlarging the icon by 12.5 percent; the same width at density 3.0 gives 0.75.
		float scaleFactor = maxScreenWidthDP/(referenceScreenWidthDP * metrics.density);
		FrameConfigurator.setLayoutParamsWithScaleFactor(actionIcon, scaleFactor, false);
		
		// Added last so the carousel only receives a fully populated tile.
		promoCarousel.addView(promoCellLayout);
		return promoCellLayout;
	}
	
	@Override
	protected void onDestroyLayout(ViewGroup promoCellLayout) {
		// Lets destroy run for a tile that was never built; a tile without a timer bar is skipped
		// in the same way.
		if (promoCellLayout != null) {
			View timerView = promoCellLayout.findViewById(R.id.timer_bar);
            if (timerView != null) {
                promoTileTimerController.unregisterView(timerView);
            }
		}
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
		
		// The cast matches the UserEventRelativeLayout root inflated in loadLayout; a layout of
		// another type would throw ClassCastException here.
		setupImpressionLogging(umbrellaView,
                			   verticalListDataIndex,
    						   (UserEventRelativeLayout)promoCellLayout,
    						   dataIndex,
    						   tileInfo,
							   isVisible, 
							   isFullyVisible, 
							   animationInProgress,
							   forceLog,
    						   195);
		
		setupClickLogging(umbrellaView,
						  verticalListDataIndex,
                          (UserEventRelativeLayout)promoCellLayout,
                          dataIndex, 
                          tileInfo,
                          195);
	}
	
	@Override
	public void addImpressionKey(ViewGroup promoCellLayout, String constraintKey) {
		//Currently no op		
	}
	
	@Override
	public void removeImpressionKey(ViewGroup promoCellLayout, String constraintKey) {
		//Currently no op
	}
	
	@Override
	public void animateLayout(ViewGroup promoCellLayout,
							  TileInfoV2 tileInfo) {
		//no op at the moment
	}
	
	@Override
	public void refreshImages(CarouselPromoController carouselPromoController,
    						  ViewGroup promoCellLayout,
							  int dataIndex,
							  TileInfoV2 tileInfo) {
		//no op at the moment
	}
}
