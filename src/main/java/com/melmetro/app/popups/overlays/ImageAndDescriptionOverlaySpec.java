/*
 * Tells the caller which images an image-and-description popup needs, then builds the overlay once
 * their bytes are available. createEmptyAssetMap returns the URLs as keys with null values, and
 * the caller is expected to fill them with bytes before passing the map to createOverlay. The null
 * checks here mirror the ones the overlay makes when it reads the map, so each URL the overlay
 * looks up appears as a key.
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

/**
 * Holds the popup and the collaborators the overlay needs, so they can be handed over together
 * when the dialog is created.
 */
public class ImageAndDescriptionOverlaySpec implements IPopupOverlaySpec {
    SoundManager soundManager;
    SKBitmapFactory bitmapFactory;
    PointsHandler pointsHandler;
    Popup popup;
    PopupViewConfigurator popupViewConfigurator;
    PopupActionConfigurator popupActionConfigurator;
    ButtonDrawableFactory buttonDrawableFactory;
    
    public ImageAndDescriptionOverlaySpec(SoundManager soundManager, SKBitmapFactory bitmapFactory, PointsHandler pointsHandler, Popup popup, PopupViewConfigurator popupViewConfigurator, 
            PopupActionConfigurator popupActionConfigurator, ButtonDrawableFactory buttonDrawableFactory) {
        this.soundManager = soundManager;
        this.bitmapFactory = bitmapFactory;
        this.pointsHandler = pointsHandler;
        this.popup = popup;
        this.popupViewConfigurator = popupViewConfigurator;
        this.popupActionConfigurator = popupActionConfigurator;
        this.buttonDrawableFactory = buttonDrawableFactory;
    }
    
    @Override
    public HashMap<String,byte[]> createEmptyAssetMap() {
        // Using the URL as the key means a URL shared by two images, for example the same picture
        // as background and close button, is listed and fetched once.
        HashMap<String,byte[]> assetMap = new HashMap<String,byte[]>();
        if(popup.imageAndDescriptionPopupDetails != null) {
            if(popup.imageAndDescriptionPopupDetails.backgroundImageUrl != null) {
                // The value stays null until the caller stores the image bytes; an entry left null
                // later makes the overlay skip that image.
                assetMap.put(popup.imageAndDescriptionPopupDetails.backgroundImageUrl, null);
            }
            ImageViewInfo mainImageInfo = popup.imageAndDescriptionPopupDetails.mainImage;
            if(mainImageInfo != null && mainImageInfo.imageUrl != null) {
                assetMap.put(mainImageInfo.imageUrl, null);
            }
            // Only the close button's image is listed; its action needs no asset.
            if(popup.imageAndDescriptionPopupDetails.closeButton != null) {
                ImageViewInfo buttonImageInfo = popup.imageAndDescriptionPopupDetails.closeButton.imageViewInfo;
                if (buttonImageInfo != null && buttonImageInfo.imageUrl != null) {
                    assetMap.put(buttonImageInfo.imageUrl, null);
                }
            }
        }
        // An empty map is returned when there are no details or no image URLs.
        return assetMap;
    }
    
    @Override
    public Dialog createOverlay(Context context, HashMap<String,byte[]> fullAssetMap) {
        // A new dialog is built on each call, all sharing this spec's popup and collaborators.
        ImageAndDescriptionOverlay dialog = new ImageAndDescriptionOverlay(context, bitmapFactory, soundManager, pointsHandler, popup, popupViewConfigurator, popupActionConfigurator, buttonDrawableFactory, fullAssetMap);
        return dialog;
    }
}
