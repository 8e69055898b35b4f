/*
 * A full-screen dialog that shows a background image with an action button and a close button, all
 * taken from the full-image details of the popup. onCreate decodes each image from the prefilled
 * asset map. It sizes each button through PopupViewConfigurator, builds its drawable through
 * ButtonDrawableFactory and attaches its click behaviour through PopupActionConfigurator. onStart
 * plays the popup's sound, and onStop passes any points response to the PointsHandler. The back
 * key does not close the dialog, so the actions given to its buttons are its on-screen way out.
 */
package com.melmetro.app.popups.overlays;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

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

public class FullImageOverlay extends Dialog {

	// attached items
	SoundManager soundManager;
	SKBitmapFactory bitmapFactory;
	PointsHandler pointsHandler;
	Popup popup;
	PopupViewConfigurator popupViewConfigurator;
	PopupActionConfigurator popupActionConfigurator;
	ButtonDrawableFactory buttonDrawableFactory;
	HashMap<String, byte[]> assetMap;
	
	// views
	RelativeLayout container;
	ImageButton actionButton;
	ImageButton closeButton;
	
	/*******************************************************************
	 * The constructor for an overlay displaying a full-screen image
	 * with two buttons.
	 *******************************************************************/
	public FullImageOverlay(Context context, 
			SKBitmapFactory bitmapFactory, SoundManager soundManager,
			PointsHandler pointsHandler, Popup popup, 
			PopupViewConfigurator popupViewConfigurator,
			PopupActionConfigurator popupActionConfigurator,
			ButtonDrawableFactory buttonDrawableFactory,
			HashMap<String, byte[]> assetMap) { 
		super(context, R.style.Theme_Overlay);
		setCancelable(false);
		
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
		setContentView(R.layout.full_image_popup);
		Context context = getContext();
		Resources res = context.getResources();
		
		container = (RelativeLayout) findViewById(R.id.full_image_container);
		actionButton = (ImageButton) findViewById(R.id.full_image_action_button);
		closeButton = (ImageButton) findViewById(R.id.full_image_close_button);
		
		if (popup.fullImagePopupDetails != null) {
			String backgroundImageURL = popup.fullImagePopupDetails.backgroundImageUrl;
			// When the URL is set but its bytes are missing, backgroundImage stays null, and
			// setBackgroundDrawable(null) removes any background the layout gave the container.
			if (backgroundImageURL != null) {
				byte[] backgroundImageBytes = assetMap.get(backgroundImageURL);
				Drawable backgroundImage = null;
				if (backgroundImageBytes != null) {
					Bitmap b = bitmapFactory.decodeByteArray(backgroundImageBytes);
					backgroundImage = new BitmapDrawable(res, b);
				}
				container.setBackgroundDrawable(backgroundImage);
			}
			if (popup.fullImagePopupDetails.actionButton != null) {
				ImageViewInfo imageViewInfo = popup.fullImagePopupDetails.actionButton.imageViewInfo;
				// Both the info and its URL must be present before the button is sized or styled;
				// otherwise the button keeps its layout defaults.
				if (imageViewInfo != null && imageViewInfo.imageUrl != null) {
					byte[] imageBytes = assetMap.get(imageViewInfo.imageUrl);
					Drawable buttonImage = null;
					if (imageBytes != null) {
						Bitmap b = bitmapFactory.decodeByteArray(imageBytes);
						buttonImage = buttonDrawableFactory.createButtonDrawable(b);
					}
					// Layout parameters are applied even when the bytes are missing, in which case
					// the button gets a null background.
					popupViewConfigurator.setParamsForImageView(imageViewInfo, actionButton);
					actionButton.setBackgroundDrawable(buttonImage);
				}
				PopupButtonAction action = popup.fullImagePopupDetails.actionButton.action;
				// A button whose action is null gets no click behaviour from this code, and it
				// stays on screen.
				if (action != null)
					popupActionConfigurator.setActionForButton(this, action, actionButton);
			} else {
				// Only the action button is hidden when its section is absent. A missing
				// closeButton section leaves the close button with its layout defaults.
				actionButton.setVisibility(View.GONE);
			}
			if (popup.fullImagePopupDetails.closeButton != null) {
				ImageViewInfo imageViewInfo = popup.fullImagePopupDetails.closeButton.imageViewInfo;
				if (imageViewInfo != null && imageViewInfo.imageUrl != null) {
					byte[] imageBytes = assetMap.get(imageViewInfo.imageUrl);
					Drawable buttonImage = null;
					if (imageBytes != null) {
						Bitmap b = bitmapFactory.decodeByteArray(imageBytes);
						buttonImage = buttonDrawableFactory.createButtonDrawable(b);
					}
					popupViewConfigurator.setParamsForImageView(imageViewInfo, closeButton);
					closeButton.setBackgroundDrawable(buttonImage);
				}
				PopupButtonAction action = popup.fullImagePopupDetails.closeButton.action;
				if (action != null)
					popupActionConfigurator.setActionForButton(this, action, closeButton);
			}
		}
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		// onStart runs each time the dialog is shown, so a dialog shown again plays the sound
		// again.
		if (popup.fullImagePopupDetails != null) {
			String soundFile = popup.fullImagePopupDetails.soundFile;
			if (soundFile != null)
				soundManager.play(getContext(), soundFile);
		}
		
	}

	@Override
	protected void onStop() {
		super.onStop(); 
		// Runs whenever the dialog stops, including when a button action dismisses it, so any
		// points response is handled after the popup closes.
		if (popup.pointsResponse != null)
			pointsHandler.handle(popup.pointsResponse);
	}
	

}
