/*
 * Maps a server Popup onto an OverlaySpec so that popups can go through the same overlay pipeline
 * as server overlays. convert picks the overlay class from the popup's numeric type and gets a
 * base spec of that class from OverlaysManager. It then copies fields from the matching details
 * object. Layered details become a ViewGroup of image and text views, plus buttons, sound and a
 * webview URL. Ball-animation details supply the ball views, sound and fly-up flag. Each private
 * helper copies one source object into a newly created target.
 */
package com.melmetro.app.overlays;

import com.melmetro.app.fetchers.api.SKAPI;

import java.util.ArrayList;
import com.melmetro.app.fetchers.api.skapi.BallAnimationPopupDetails;
import com.melmetro.app.fetchers.api.skapi.ImageViewInfo;
import com.melmetro.app.fetchers.api.skapi.LayeredPopupDetails;
import com.melmetro.app.fetchers.api.skapi.OverlayButton;
import com.melmetro.app.fetchers.api.skapi.OverlayButtonAction;
import com.melmetro.app.fetchers.api.skapi.OverlaySpec;
import com.melmetro.app.fetchers.api.skapi.Popup;
import com.melmetro.app.fetchers.api.skapi.PopupButton;
import com.melmetro.app.fetchers.api.skapi.TextViewInfo;
import com.melmetro.app.fetchers.api.skapi.View;
import com.melmetro.app.fetchers.api.skapi.ViewGroup;

/**
 * Creates an OverlaySpec by converting the passed Popup.
 * The conversion is needed so that both popups and overlays
 * can use the overlays infrastructure
 */
public class PopupToOverlayConverter {
  
  /**
   * Returns null when the popup is null or its type has no overlay class; callers treat that null
   * as a popup to drop.
   */
  public static OverlaySpec convert(Popup popup) {
    OverlaySpec overlaySpec = null;
    
    if (popup != null) {
      Class<? extends SKOverlay> overlayClass = getOverlayClass(popup);
      if (overlayClass != null) {
        // creates a placeholder OverlaySpec
        overlaySpec = OverlaysManager.buildOverlaySpec(overlayClass);
        
        if (overlayClass.equals(LayeredSKOverlay.class)) {
          LayeredPopupDetails layeredPopupDetails = popup.layeredPopupDetails; 
          // Image views are added before text views, so in the resulting ViewGroup every image
          // view comes before every text view.
          ArrayList<View> views = new ArrayList<View>();
          if (layeredPopupDetails.imageViews != null) {
            for (ImageViewInfo imageViewInfo : layeredPopupDetails.imageViews) {
              views.add(convertImageViewInfoToView(imageViewInfo));
            }
          }
          if (layeredPopupDetails.textViews != null) {
            for (TextViewInfo textViewInfo : layeredPopupDetails.textViews) {
              views.add(convertTextViewInfoToView(textViewInfo));
            }
          }
          // The ViewGroup is set even when both source lists are null, which leaves an empty view
          // list rather than a null one. Buttons, by contrast, are left as buildOverlaySpec made
          // them when the popup has none.
          overlaySpec.views = new ViewGroup();
          overlaySpec.views.views = views;
          if (layeredPopupDetails.buttons != null) {
            ArrayList<OverlayButton> overlayButtons = new ArrayList<OverlayButton>();
            for (PopupButton popupButton : layeredPopupDetails.buttons) {
              overlayButtons.add(convertPopupButtonToOverlayButton(popupButton));
            }
            overlaySpec.buttons = overlayButtons;
          }
          overlaySpec.soundFile = layeredPopupDetails.soundFile;
          if (layeredPopupDetails.webview != null) {
            overlaySpec.webviewUrl = layeredPopupDetails.webview.url;
          }
        } else if (overlayClass.equals(BallSKOverlay.class)) {
          BallAnimationPopupDetails ballAnimationPopupDetails = popup.ballAnimationPopupDetails;
          // Without ball-animation details the spec is returned as buildOverlaySpec built it.
          // Without ballDetails, only the sound and flyUp are copied.
          if (ballAnimationPopupDetails != null) {
            if (ballAnimationPopupDetails.ballDetails != null) {
              overlaySpec.ballViews = ballAnimationPopupDetails.ballDetails.ballViews;
              overlaySpec.extraViews = ballAnimationPopupDetails.ballDetails.extraViews;
              overlaySpec.poppable = ballAnimationPopupDetails.ballDetails.poppable;
            }
            overlaySpec.soundFile = ballAnimationPopupDetails.soundFile;
            // flyUp depends only on whether points details are present, not on their contents.
            overlaySpec.flyUp = (ballAnimationPopupDetails.pointsDetails != null);
          }
        }
      }
    }

    return overlaySpec;
  }
  
  private static View convertImageViewInfoToView(ImageViewInfo imageViewInfo) {
    View v = new View();
    v.frame = imageViewInfo.frame;
    v.imageUrl = imageViewInfo.imageUrl;
    
    return v;
  }
  
  private static View convertTextViewInfoToView(TextViewInfo textViewInfo) {
    View v = new View();
    v.frame = textViewInfo.frame;
    v.text = textViewInfo.text;
    v.androidStyle = textViewInfo.androidStyle;
    
    return v;
  }
  
  /**
   * Frame and image come from the button's image-view info, and a fresh action object is built, so
   * the overlay button never holds the popup's action instance.
   */
  private static OverlayButton convertPopupButtonToOverlayButton(PopupButton popupButton) {
    OverlayButton b = new OverlayButton();
    b.frame = popupButton.imageViewInfo.frame;
    b.imageUrl = popupButton.imageViewInfo.imageUrl;
    b.buttonAction = new OverlayButtonAction();
    b.buttonAction.type = popupButton.action.type;
    b.buttonAction.url = popupButton.action.url;
    b.buttonAction.shouldRemainOpenAfterAction = popupButton.action.shouldRemainOpenAfterAction;
    
    return b;
  }
  
  /**
   * Only type values 6 and 2 map to an overlay class; any other value yields null, and convert
   * then returns null.
   */
  private static Class<? extends SKOverlay> getOverlayClass(Popup popup) {
    Class<? extends SKOverlay> retVal = null;
    switch (popup.type) {
    case 6:
      retVal = LayeredSKOverlay.class;
      break;
    case 2:
      retVal = BallSKOverlay.class;
      break;
    default:
      break;
    }
    
    return retVal;
  }
}
