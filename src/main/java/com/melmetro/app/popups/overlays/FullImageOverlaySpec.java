/*
 * Describes the full-image popup in two steps: first it collects the image URLs the popup needs,
 * then it builds the overlay that displays them. createEmptyAssetMap returns a map keyed by the
 * background and button image URLs, each with a null value. createOverlay passes the map it
 * receives, along with the sound manager, bitmap factory, points handler, configurators and
 * drawable factory held here, straight into a new FullImageOverlay. The keys gathered here match
 * the lookups in FullImageOverlay.onCreate, so a URL left out here finds no bytes there.
 */
package com.melmetro.app.popups.overlays;

import android.app.Dialog;
import android.content.Context;

import com.melmetro.app.fetchers.api.SKAPI;
import com.melmetro.app.graphics.ButtonDrawableFactory;
import com.melmetro.app.graphics.SKBitmapFactory;
import com.melmetro.app.points.PointsHandler;
import com.melmetro.app.popups.IPopupOverlaySpec;
import com.melmetro.app.popups.PopupActionConfigurator;
import com.melmetro.app.popups.PopupViewConfigurator;
import com.melmetro.app.sounds.SoundManager;

import java.util.HashMap;
import com.melmetro.app.fetchers.api.skapi.ImageViewInfo;
import com.melmetro.app.fetchers.api.skapi.Popup;

public class FullImageOverlaySpec implements IPopupOverlaySpec {

	SoundManager soundManager;
	SKBitmapFactory bitmapFactory;
	PointsHandler pointsHandler;
	Popup popup;
	PopupViewConfigurator popupViewConfigurator;
	PopupActionConfigurator popupActionConfigurator;
	ButtonDrawableFactory buttonDrawableFactory;
	
	public FullImageOverlaySpec(SoundManager soundManager,
			SKBitmapFactory bitmapFactory, PointsHandler pointsHandler,
			Popup popup, PopupViewConfigurator popupViewConfigurator,
			PopupActionConfigurator popupActionConfigurator,
			ButtonDrawableFactory buttonDrawableFactory) {
		this.soundManager = soundManager;
		this.bitmapFactory = bitmapFactory;
		this.pointsHandler = pointsHandler;
		this.popup = popup;
		this.popupViewConfigurator = popupViewConfigurator;
		this.popupActionConfigurator = popupActionConfigurator;
		this.buttonDrawableFactory = buttonDrawableFactory;
	}

	@Override
	public HashMap<String, byte[]> createEmptyAssetMap() {
		/*******************************************************************
		 * Creates an empty asset map by extracting and adding
		 * the image URLs for:
		 * 
		 * - The background 
		 * - The action button
		 * - The close button
		 * 
		 * from the provided Popup instance.
		 * 
		 *******************************************************************/
		HashMap<String, byte[]> assetMap = new HashMap<String, byte[]>();
		// A null details section yields an empty map. A button URL is added only when both the
		// button section and its imageViewInfo are non-null, which matches the checks made in
		// FullImageOverlay.
		if (popup.fullImagePopupDetails != null) {
			if (popup.fullImagePopupDetails.backgroundImageUrl != null)
				assetMap.put(popup.fullImagePopupDetails.backgroundImageUrl,
						null);
			if (popup.fullImagePopupDetails.actionButton != null) {
				ImageViewInfo imageViewInfo = popup.fullImagePopupDetails.actionButton.imageViewInfo;
				if (imageViewInfo != null && imageViewInfo.imageUrl != null)
					assetMap.put(imageViewInfo.imageUrl, null);
			}
			// When the close and action buttons share one URL, the HashMap holds a single key that
			// both buttons later read.
			if (popup.fullImagePopupDetails.closeButton != null) {
				ImageViewInfo imageViewInfo = popup.fullImagePopupDetails.closeButton.imageViewInfo;
				if (imageViewInfo != null && imageViewInfo.imageUrl != null)
					assetMap.put(imageViewInfo.imageUrl, null);
			}
		}
		return assetMap;
	}

	/**
	 * Builds a new overlay on every call. An entry whose value is still null leaves that image
	 * unset; for example, a background with no bytes clears the container background.
	 */
	@Override
	public Dialog createOverlay(Context context, HashMap<String, byte[]> fullAssetMap) {
		/*******************************************************************
		 * Generates a FullImageOverlay and initializes it with the
		 * various popup spec details.
		 * 
		 *******************************************************************/
		return new FullImageOverlay(context, 
				bitmapFactory, soundManager, pointsHandler, popup, 
				popupViewConfigurator, popupActionConfigurator, buttonDrawableFactory,
				fullAssetMap);
	}

}
