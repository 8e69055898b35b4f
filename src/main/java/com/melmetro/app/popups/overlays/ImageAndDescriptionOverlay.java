/*
 * Builds a fixed-layout dialog that shows a popup's title, main image, description and close
 * button, filling each view from the popup's image-and-description details. Images are never
 * fetched here: each one is looked up by URL in a prepared asset map and decoded with the bitmap
 * factory, and a missing entry just leaves that view without an image. The popup view configurator
 * applies each view's params, and the action configurator wires the close button. When the dialog
 * starts it plays the popup's sound, and when it stops it passes the popup's points response to
 * the points handler.
 */
package com.melmetro.app.popups.overlays;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melmetro.app.R;
import com.melmetro.app.fetchers.api.SKAPI;
import com.melmetro.app.graphics.ButtonDrawableFactory;
import com.melmetro.app.graphics.SKBitmapFactory;
import com.melmetro.app.points.PointsHandler;
import com.melmetro.app.popups.PopupActionConfigurator;
import com.melmetro.app.popups.PopupViewConfigurator;
import com.melmetro.app.sounds.SoundManager;

import java.util.HashMap;
import com.melmetro.app.fetchers.api.skapi.ImageViewInfo;
import com.melmetro.app.fetchers.api.skapi.Popup;
import com.melmetro.app.fetchers.api.skapi.PopupButtonAction;
import com.melmetro.app.fetchers.api.skapi.TextViewInfo;

/**
 * A dialog that cannot be cancelled and inflates its views from a layout. Every optional part of
 * the details is checked for null on its own, so a partial popup shows only the parts it defines.
 */
public class ImageAndDescriptionOverlay extends Dialog {
    SKBitmapFactory bitmapFactory;
    /**
     * Maps an image URL to its encoded bytes. A missing key or a null value makes the matching
     * view show no image rather than fail.
     */
    HashMap<String,byte[]> assetMap;
    SoundManager soundManager;
    PointsHandler pointsHandler;
    Popup popup;
    PopupViewConfigurator popupViewConfigurator;
    PopupActionConfigurator popupActionConfigurator;
    ButtonDrawableFactory buttonDrawableFactory;
    
    RelativeLayout container;
    TextView title;
    ImageView mainImage;
    TextView description;
    ImageButton closeButton;
    
	 public ImageAndDescriptionOverlay(Context context, SKBitmapFactory bitmapFactory,
			 SoundManager soundManager, PointsHandler pointsHandler,
			 Popup popup, PopupViewConfigurator popupViewConfigurator,
			 PopupActionConfigurator popupActionConfigurator,
			 ButtonDrawableFactory buttonDrawableFactory,
			 HashMap<String,byte[]> assetMap) {
        super(context, R.style.Theme_Overlay);
        // Back presses and outside touches do not dismiss the dialog. It closes only through the
        // close button's configured action or through code that calls dismiss.
        this.setCancelable(false);
        this.bitmapFactory = bitmapFactory;
        this.soundManager = soundManager;
        this.pointsHandler = pointsHandler;
        this.popup = popup;
        this.popupViewConfigurator = popupViewConfigurator;
        this.popupActionConfigurator = popupActionConfigurator;
        this.buttonDrawableFactory = buttonDrawableFactory;
        this.assetMap = assetMap;
    }
	 
    @Override
	protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The content view must be set before the findViewById calls below, or they return null.
        this.setContentView(R.layout.image_and_description_popup);
        Context context = getContext();
        Resources resources = context.getResources();
        
        container = (RelativeLayout) this.findViewById(R.id.image_and_description_container);
        title = (TextView) this.findViewById(R.id.image_and_description_title);
        mainImage = (ImageView) this.findViewById(R.id.image_and_description_main_image);
        description = (TextView) this.findViewById(R.id.image_and_description_description);
        closeButton = (ImageButton) this.findViewById(R.id.image_and_description_close_button);
        
        Drawable backgroundDrawable;
        
        //Set view and action params
        if(popup.imageAndDescriptionPopupDetails != null) {
            
            //Background Image
            if(popup.imageAndDescriptionPopupDetails.backgroundImageUrl != null) {
                Bitmap backgroundBitmap;
                byte[] imageBytes = assetMap.get(popup.imageAndDescriptionPopupDetails.backgroundImageUrl);

                if (imageBytes != null) {
                    backgroundBitmap = bitmapFactory.decodeByteArray(imageBytes);
                    backgroundDrawable = new BitmapDrawable(resources, backgroundBitmap);
                } else {
                    backgroundDrawable = null;
                }

                // This runs even when the bytes are missing, so a null drawable clears any
                // background the layout gave the container.
                container.setBackgroundDrawable(backgroundDrawable);
            }
            
            
            
            
            //Title
            TextViewInfo titleInfo = popup.imageAndDescriptionPopupDetails.title;
            
            // The text is set only when the info object exists. Otherwise the title keeps whatever
            // the layout defines.
            if(titleInfo != null) {
                popupViewConfigurator.setParamsForTextView(titleInfo, title);
                title.setText(titleInfo.text);
            }
            
            
            
            
            //Main Image
            ImageViewInfo mainImageInfo = popup.imageAndDescriptionPopupDetails.mainImage;
            
            // The image view is configured only when a URL is given. Without one, the view keeps
            // its layout defaults.
            if(mainImageInfo != null && mainImageInfo.imageUrl != null) {
                
                Bitmap mainImageBitmap;
                byte[] imageBytes = assetMap.get(mainImageInfo.imageUrl);

                if (imageBytes != null) {
                    mainImageBitmap = bitmapFactory.decodeByteArray(imageBytes);
                }
                else {
                    mainImageBitmap = null;
                }
                
                popupViewConfigurator.setParamsForImageView(mainImageInfo, mainImage);
                // A null bitmap leaves the image view empty, but it still takes the configured
                // params.
                mainImage.setImageBitmap(mainImageBitmap);
                
            }
            
            
            
            
            //Description
            TextViewInfo descriptionInfo = popup.imageAndDescriptionPopupDetails.descriptionText;
            
            if(descriptionInfo != null) {
                popupViewConfigurator.setParamsForTextView(descriptionInfo, description);
                description.setText(descriptionInfo.text);
            }
            
            
            
            
            //Close button
            if(popup.imageAndDescriptionPopupDetails.closeButton != null) {
                
                ImageViewInfo imageViewInfo = popup.imageAndDescriptionPopupDetails.closeButton.imageViewInfo;
                
                if(imageViewInfo != null && imageViewInfo.imageUrl != null) {
                    Bitmap closeButtonBitmap;
                    byte[] imageBytes = assetMap.get(imageViewInfo.imageUrl);

                    if (imageBytes != null) {
                        closeButtonBitmap = bitmapFactory.decodeByteArray(imageBytes);
                        // backgroundDrawable is reused here for the close button: the button
                        // factory wraps the decoded bitmap, and null again clears the button's
                        // background.
                        backgroundDrawable = buttonDrawableFactory.createButtonDrawable(closeButtonBitmap);
                    }
                    else {
                        backgroundDrawable = null;
                    }
                    
                    popupViewConfigurator.setParamsForImageView(imageViewInfo, closeButton);
                    closeButton.setBackgroundDrawable(backgroundDrawable);
                }
                
                PopupButtonAction action = popup.imageAndDescriptionPopupDetails.closeButton.action;
                if(action != null) {
                    // The dialog is passed along with the button, so the configured action has
                    // this overlay to work on.
                    popupActionConfigurator.setActionForButton(this, action, closeButton);
                }
                
            }
        }
	}
    
    /**
     * The sound plays each time the dialog starts, and only if the details name a sound file.
     */
    @Override
	protected void onStart() {
    	super.onStart();
        
        if(popup.imageAndDescriptionPopupDetails != null) {
            String soundFile = popup.imageAndDescriptionPopupDetails.soundFile;
            if(soundFile != null) {
                soundManager.play(getContext(), soundFile);
            }
        }
    }
    
    /**
     * For a dialog, stop follows dismissal, so the points response is handled however the overlay
     * was closed.
     */
    @Override
    protected void onStop() {    	
    	super.onStop();
    	
    	if (popup.pointsResponse != null) {
    		pointsHandler.handle(popup.pointsResponse);
    	}
    }
 }
