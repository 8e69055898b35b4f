/*
 * Maps a popup's numeric type to the overlay spec that builds its dialog, and wraps that spec in a
 * PopupOverlayController that uses the shared ImageManager. Every dependency any spec needs is
 * passed in once at construction. Each spec receives only the subset its constructor takes.
 * Together with PopupOverlayController, this lets callers treat all popup kinds alike: they get
 * back a controller to load and show, whatever the type.
 */
package com.melmetro.app.popups;

import com.melmetro.app.application.DeviceInfo;
import com.melmetro.app.controllers.SKUrlHandlerFactory;
import com.melmetro.app.fetchers.api.SKAPI;
import com.melmetro.app.fetchers.image.ImageManager;
import com.melmetro.app.graphics.ButtonDrawableFactory;
import com.melmetro.app.graphics.SKBitmapFactory;
import com.melmetro.app.points.PointsHandler;
import com.melmetro.app.popups.overlays.AlertOverlaySpec;
import com.melmetro.app.popups.overlays.BallAnimationOverlaySpec;
import com.melmetro.app.popups.overlays.FullImageOverlaySpec;
import com.melmetro.app.popups.overlays.ImageAndDescriptionOverlaySpec;
import com.melmetro.app.popups.overlays.LayeredOverlaySpec;
import com.melmetro.app.sounds.SoundManager;
import com.melmetro.app.util.FrameConfigurator;
import com.melmetro.app.fetchers.api.skapi.Popup;

public class PopupOverlayControllerFactory {
	DeviceInfo deviceInfo;
	ImageManager imageManager;
	SoundManager soundManager;
	FrameConfigurator frameConfigurator;
	SKBitmapFactory bitmapFactory;
	PointsHandler pointsHandler;
	PopupViewConfigurator popupViewConfigurator;
	PopupActionConfigurator popupActionConfigurator;
	ButtonDrawableFactory buttonDrawableFactory;
	SKUrlHandlerFactory skUrlHandlerFactory;
	
	public PopupOverlayControllerFactory(DeviceInfo deviceInfo,
			ImageManager imageManager, SoundManager soundManager,
			FrameConfigurator frameConfigurator, SKBitmapFactory bitmapFactory,
			PointsHandler pointsHandler,
			PopupViewConfigurator popupViewConfigurator,
			PopupActionConfigurator popupActionConfigurator,
			ButtonDrawableFactory buttonDrawableFactory,
			SKUrlHandlerFactory skUrlHandlerFactory) {
		this.deviceInfo = deviceInfo;
		this.imageManager = imageManager;
		this.soundManager = soundManager;
		this.frameConfigurator = frameConfigurator;
		this.bitmapFactory = bitmapFactory;
		this.pointsHandler = pointsHandler;
		this.popupViewConfigurator = popupViewConfigurator;
		this.popupActionConfigurator = popupActionConfigurator;
		this.buttonDrawableFactory = buttonDrawableFactory;
		this.skUrlHandlerFactory = skUrlHandlerFactory;
	}
	
	/**
	 * Returns null for any type other than 1, 2, 5, 6 or 9. PopupsResponseHandler.preload skips a
	 * null controller, so such popups are dropped without a report. Every spec receives the popup
	 * itself, and types 1, 5 and 6 also get the view and action configurators used to lay out
	 * views and wire buttons.
	 */
	public PopupOverlayController overlayControllerForPopup(Popup popup) {
		PopupOverlayController overlayController = null;
		// Type 2 is the only spec given the FrameConfigurator directly rather than through
		// PopupViewConfigurator, and it gets no action configurator.
		if (2 == popup.type) {
			BallAnimationOverlaySpec overlaySpec = new BallAnimationOverlaySpec(soundManager, bitmapFactory, frameConfigurator, pointsHandler, popup);
			overlayController = new PopupOverlayController(imageManager, overlaySpec);
		} else if (1 == popup.type) {
			FullImageOverlaySpec overlaySpec = new FullImageOverlaySpec(soundManager, bitmapFactory, pointsHandler,
					popup,
					popupViewConfigurator, popupActionConfigurator, buttonDrawableFactory);
			overlayController = new PopupOverlayController(imageManager, overlaySpec);
		} else if (5 == popup.type) {
			ImageAndDescriptionOverlaySpec overlaySpec = new ImageAndDescriptionOverlaySpec(soundManager, bitmapFactory, pointsHandler,
					popup,
					popupViewConfigurator, popupActionConfigurator, buttonDrawableFactory);
			overlayController = new PopupOverlayController(imageManager, overlaySpec);
		} else if (6 == popup.type) {
			// Type 6 alone also needs DeviceInfo and SKUrlHandlerFactory.
			LayeredOverlaySpec overlaySpec = new LayeredOverlaySpec(deviceInfo, soundManager, bitmapFactory, pointsHandler,
					popup,
					popupViewConfigurator, popupActionConfigurator, buttonDrawableFactory, skUrlHandlerFactory);
			overlayController = new PopupOverlayController(imageManager, overlaySpec);
		} else if (9 == popup.type) {
			// Type 9 needs nothing but the popup, yet still goes through a controller, so it
			// shares the same load and close callbacks.
			AlertOverlaySpec overlaySpec = new AlertOverlaySpec(popup);
			overlayController = new PopupOverlayController(imageManager, overlaySpec);
		}
		
		return overlayController;
	}
}
