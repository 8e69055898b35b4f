/*
 * Describes the ball animation popup in two steps: first it lists the image URLs the popup needs,
 * then it builds the overlay that shows them. createEmptyAssetMap returns those URLs as keys with
 * null values. createOverlay hands the map it receives, together with the sound, bitmap, frame and
 * points helpers stored here, straight to a new BallAnimationOverlay. Each key gathered here is a
 * URL that BallAnimationOverlay.onCreate looks up, so an image not listed here finds no bytes
 * there.
 */
package com.melmetro.app.popups.overlays;

import android.app.Dialog;
import android.content.Context;

import com.melmetro.app.fetchers.api.SKAPI;
import com.melmetro.app.graphics.SKBitmapFactory;
import com.melmetro.app.points.PointsHandler;
import com.melmetro.app.popups.IPopupOverlaySpec;
import com.melmetro.app.sounds.SoundManager;
import com.melmetro.app.util.FrameConfigurator;

import java.util.HashMap;
import com.melmetro.app.fetchers.api.skapi.BallDetails;
import com.melmetro.app.fetchers.api.skapi.ImageViewInfo;
import com.melmetro.app.fetchers.api.skapi.PointsDetails;
import com.melmetro.app.fetchers.api.skapi.Popup;

public class BallAnimationOverlaySpec implements IPopupOverlaySpec {
	
	SoundManager soundManager;
	SKBitmapFactory bitmapFactory;
	FrameConfigurator frameConfigurator;
	PointsHandler pointsHandler;
	Popup popup;
	
	public BallAnimationOverlaySpec(SoundManager soundManager,
			SKBitmapFactory bitmapFactory, FrameConfigurator frameConfigurator,
			PointsHandler pointsHandler, Popup popup) { 
		this.soundManager = soundManager;
		this.bitmapFactory = bitmapFactory;
		this.frameConfigurator = frameConfigurator;
		this.pointsHandler = pointsHandler;
		this.popup = popup;
	}

	@Override
	public HashMap<String, byte[]> createEmptyAssetMap() {
		/*******************************************************************
		 * Creates an empty asset map by extracting the relevant image
		 * urls from the provided Popup.
		 * 
		 *******************************************************************/
		HashMap<String, byte[]> assetMap = new HashMap<String, byte[]>();
		// A null details section yields an empty map. A null section or URL adds no key, and a URL
		// used twice becomes a single key because this is a HashMap.
		if (popup.ballAnimationPopupDetails != null) {
			if (popup.ballAnimationPopupDetails.ballDetails != null) {
				BallDetails ballDetails = popup.ballAnimationPopupDetails.ballDetails;
				if (ballDetails.titleImageUrl != null) {
					assetMap.put(ballDetails.titleImageUrl, null);
				}
				if (ballDetails.subtitleImageUrl != null)
					assetMap.put(ballDetails.subtitleImageUrl, null);
				// Stack URLs are added even when the list is empty; onCreate then clears the stack
				// view instead of loading anything.
				if (ballDetails.imageStack != null) {
					for (ImageViewInfo imageStackInfo: ballDetails.imageStack)
						assetMap.put(imageStackInfo.imageUrl, null);
				}
			}
			if (popup.ballAnimationPopupDetails.pointsDetails != null) {
				PointsDetails pointsDetails = popup.ballAnimationPopupDetails.pointsDetails;
				if (pointsDetails.partnerImageUrl != null) 
					assetMap.put(pointsDetails.partnerImageUrl, null);
				if (pointsDetails.pointsUnitImageUrl != null)
					assetMap.put(pointsDetails.pointsUnitImageUrl, null);
			}
		}
		return assetMap;
	}

	/**
	 * The map is passed through unchanged. Any URL whose value is still null leaves the matching
	 * view unset in the overlay.
	 */
	@Override
	public Dialog createOverlay(Context context, HashMap<String, byte[]> fullAssetMap) {
		/*******************************************************************
		 * Generates a BallAnimationOverlay and initializes it with the
		 * various popup spec details.
		 * 
		 *******************************************************************/
		return new BallAnimationOverlay(context, bitmapFactory,
				soundManager, frameConfigurator, pointsHandler, popup, fullAssetMap);
	}

}
