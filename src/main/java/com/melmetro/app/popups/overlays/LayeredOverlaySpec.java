/*
 * Lists the images a layered popup needs and builds the overlay once their bytes are available.
 * createEmptyAssetMap returns every image-view URL and button image URL as a key with a null
 * value, for the caller to fill with bytes before calling createOverlay with the filled map. Text
 * views need no assets. The web view's URL is not listed, because the overlay's web view loads it
 * itself.
 */
package com.melmetro.app.popups.overlays;

import android.app.Dialog;
import android.content.Context;

import com.melmetro.app.application.DeviceInfo;
import com.melmetro.app.controllers.SKUrlHandlerFactory;
import com.melmetro.app.fetchers.api.SKAPI;
import com.melmetro.app.graphics.ButtonDrawableFactory;
import com.melmetro.app.graphics.SKBitmapFactory;
import com.melmetro.app.points.PointsHandler;
import com.melmetro.app.popups.IPopupOverlaySpec;
import com.melmetro.app.popups.PopupActionConfigurator;
import com.melmetro.app.popups.PopupViewConfigurator;
import com.melmetro.app.sounds.SoundManager;

import java.util.ArrayList;
import java.util.HashMap;
import com.melmetro.app.fetchers.api.skapi.ImageViewInfo;
import com.melmetro.app.fetchers.api.skapi.Popup;
import com.melmetro.app.fetchers.api.skapi.PopupButton;

/**
 * Holds the popup and the collaborators the layered overlay needs, including the device info used
 * for sizing and the URL handler factory used for the web view.
 */
public class LayeredOverlaySpec implements IPopupOverlaySpec {
    DeviceInfo deviceInfo;
    SoundManager soundManager;
    SKBitmapFactory bitmapFactory;
    PointsHandler pointsHandler;
    SKUrlHandlerFactory skUrlHandlerFactory;
    Popup popup;
    PopupViewConfigurator popupViewConfigurator;
    PopupActionConfigurator popupActionConfigurator;
    ButtonDrawableFactory buttonDrawableFactory;
    
    public LayeredOverlaySpec(DeviceInfo deviceInfo, SoundManager soundManager, SKBitmapFactory bitmapFactory, PointsHandler pointsHandler, Popup popup, PopupViewConfigurator popupViewConfigurator, 
            PopupActionConfigurator popupActionConfigurator, ButtonDrawableFactory buttonDrawableFactory, SKUrlHandlerFactory skUrlHandlerFactory) {
        this.deviceInfo = deviceInfo;
        this.soundManager = soundManager;
        this.bitmapFactory = bitmapFactory;
        this.pointsHandler = pointsHandler;
        this.popup = popup;
        this.popupViewConfigurator = popupViewConfigurator;
        this.popupActionConfigurator = popupActionConfigurator;
        this.buttonDrawableFactory = buttonDrawableFactory;
        this.skUrlHandlerFactory = skUrlHandlerFactory;
    }
    
    @Override
    public HashMap<String,byte[]> createEmptyAssetMap() {
        HashMap<String,byte[]> assetMap = new HashMap<String,byte[]>();
        if(popup.layeredPopupDetails != null) {
            //ImageViews
            ArrayList<ImageViewInfo> imageViewInfos = popup.layeredPopupDetails.imageViews == null ? null : new ArrayList<>(popup.layeredPopupDetails.imageViews);
            if(imageViewInfos != null) {
                for(ImageViewInfo imageViewInfo : imageViewInfos) {
                    // The overlay skips image entries without a URL, so they are left out here
                    // too.
                    if(imageViewInfo.imageUrl != null) {
                        // A URL used by several images or buttons becomes a single key and is
                        // fetched once.
                        assetMap.put(imageViewInfo.imageUrl, null);
                    }
                }
            }
            
            //Buttons
            ArrayList<PopupButton> popupButtons = popup.layeredPopupDetails.buttons == null ? null : new ArrayList<>(popup.layeredPopupDetails.buttons);
            if(popupButtons != null) {
                for(PopupButton button : popupButtons) {
                    // A button with no image info is left out, and the overlay shows it with the
                    // default ImageButton look.
                    if(button.imageViewInfo != null && button.imageViewInfo.imageUrl != null) {
                        assetMap.put(button.imageViewInfo.imageUrl, null);
                    }
                }
            }
        }
        // If there are no details or no image URLs, the map comes back empty.
        return assetMap;
    }
    
    @Override
    public Dialog createOverlay(Context context, HashMap<String,byte[]> fullAssetMap) {
        // Each call creates a new dialog, and the URL handler is not obtained until that dialog
        // builds a web view.
        LayeredOverlay dialog = new LayeredOverlay(context, deviceInfo, bitmapFactory, soundManager, pointsHandler, popup, popupViewConfigurator, popupActionConfigurator, buttonDrawableFactory, skUrlHandlerFactory, fullAssetMap);
        return dialog;
    }
}
