/*
 * Converts a Popup into an OverlaySpec for the overlay system. toOverlaySpec picks the overlay
 * class from popup.type through popupClass and has OverlaysManager create a spec for it. It then
 * copies fields from the matching details object. Layered popups get image views followed by text
 * views in one ViewGroup, plus buttons, sound and webview URL. Ball animation popups get ball
 * views, sound and a fly-up flag. A null popup or an unmapped type yields null, so callers must
 * handle a null result.
 */
package ui;

import com.melmetro.app.fetchers.api.skapi.BallAnimationPopupDetails;
import com.melmetro.app.fetchers.api.skapi.BallDetails;
import com.melmetro.app.fetchers.api.skapi.ImageViewInfo;
import com.melmetro.app.fetchers.api.skapi.LayeredPopupDetails;
import com.melmetro.app.fetchers.api.skapi.OverlayButton;
import com.melmetro.app.fetchers.api.skapi.OverlayButtonAction;
import com.melmetro.app.fetchers.api.skapi.OverlaySpec;
import com.melmetro.app.fetchers.api.skapi.Popup;
import com.melmetro.app.fetchers.api.skapi.PopupButton;
import com.melmetro.app.fetchers.api.skapi.PopupButtonAction;
import com.melmetro.app.fetchers.api.skapi.TextViewInfo;
import com.melmetro.app.fetchers.api.skapi.View;
import com.melmetro.app.fetchers.api.skapi.ViewGroup;
import com.melmetro.app.fetchers.api.skapi.WebviewActionData;

import java.util.ArrayList;
import java.util.List;

import app.bravanix.LayeredOverlay;
import app.bravanix.PopupOverlayUrlCollector;
import app.overlay6.AbstractOverlay;
import app.overlay6.OverlaysManager;

public class PopupOverlayConverter {
    public static OverlaySpec toOverlaySpec(Popup popup) {
        if (popup == null) {
            return null;
        }

        Class<? extends AbstractOverlay> overlayClass = popupClass(popup);

        //Popup types without an overlay class are skipped.
        if (overlayClass == null) {
            return null;
        }

        //Construct an overlay spec with that overlay class.
        OverlaySpec spec = OverlaysManager.createSpec(overlayClass);

        // For a type 6 popup, layeredPopupDetails is read without a null check, so such popups
        // must carry it.
        if (overlayClass.equals(LayeredOverlay.class)) {
            LayeredPopupDetails layeredPopupDetails = popup.layeredPopupDetails;

            //Parse out the image and text views in the popup, and move them over into the OverlaySpec.
            ArrayList<View> views = new ArrayList<>();

            // Image views are added before text views, so every image precedes every text in the
            // group. A null list is skipped rather than failing.
            if(layeredPopupDetails.imageViews != null) {
                for (ImageViewInfo imageViewInfo : layeredPopupDetails.imageViews) {
                    views.add(imageToView(imageViewInfo));
                }
            }

            if(layeredPopupDetails.textViews != null) {
                for (TextViewInfo textViewInfo : layeredPopupDetails.textViews) {
                    views.add(textToView(textViewInfo));
                }
            }

            // The group is set even when both lists are null, so in this branch spec.views becomes
            // an empty group, never null.
            ViewGroup vg = new ViewGroup();
            vg.views = views;
            spec.views = vg;

            //Move over the buttons.
            if(layeredPopupDetails.buttons != null) {
                // spec.buttons is assigned only when the popup has a button list. Otherwise it
                // keeps whatever createSpec left there.
                ArrayList<OverlayButton> buttons = new ArrayList<>();
                for (PopupButton popupButton : layeredPopupDetails.buttons) {
                    buttons.add(buttonToOverlay(popupButton));
                }
                spec.buttons = buttons;
            }

            // The sound file is copied as is, including null.
            spec.soundFile = layeredPopupDetails.soundFile;

            // Translate webview details into an overlay spec

            WebviewActionData webviewData = layeredPopupDetails.webview;
            // Without webview data, spec.webviewUrl is left as createSpec set it.
            if (webviewData != null) {
                spec.webviewUrl = webviewData.url;
            }

            //Ball animation popups carry over their ball views, sound and fly-up flag.
        } else if (overlayClass.equals(PopupOverlayUrlCollector.class)) {
            BallAnimationPopupDetails animationDetails = popup.ballAnimationPopupDetails;

            // If the details are missing, none of the ball, sound or fly-up fields are copied.
            if(animationDetails != null) {

                BallDetails ballDetails = animationDetails.ballDetails;
                if(ballDetails != null) {
                    //Get the ball views directly.
                    spec.ballViews = ballDetails.ballViews;
                    spec.extraViews = ballDetails.extraViews;
                    spec.poppable = ballDetails.poppable;
                }

                spec.soundFile = animationDetails.soundFile;
                // flyUp is true whenever any pointsDetails object is present, whatever it
                // contains.
                spec.flyUp = animationDetails.pointsDetails != null;
            }
        }

        return spec;
    }

    /**
     * Copies only the frame and image URL, leaving the View's text and style unset.
     */
    public static View imageToView(ImageViewInfo imageViewInfo) {
        View view = new View();
        view.frame = imageViewInfo.frame;
        view.imageUrl = imageViewInfo.imageUrl;
        return view;
    }

    /**
     * Flattens the popup button's imageViewInfo and action into a new OverlayButtonAction. Both
     * imageViewInfo and action must be non-null, since each is dereferenced directly.
     */
    public static OverlayButton buttonToOverlay(PopupButton popupButton) {
        OverlayButton button = new OverlayButton();
        button.frame = popupButton.imageViewInfo.frame;
        button.imageUrl = popupButton.imageViewInfo.imageUrl;
        button.buttonAction = new OverlayButtonAction();
        button.buttonAction.type = popupButton.action.type;
        button.buttonAction.url = popupButton.action.url;
        button.buttonAction.shouldRemainOpenAfterAction = popupButton.action.shouldRemainOpenAfterAction;
        return button;
    }

    /**
     * Counterpart of imageToView for text: copies frame, text and androidStyle, leaving imageUrl
     * unset.
     */
    public static View textToView(TextViewInfo textViewInfo) {
        View view = new View();
        view.frame = textViewInfo.frame;
        view.text = textViewInfo.text;
        view.androidStyle = textViewInfo.androidStyle;
        return view;
    }

    /**
     * popup must be non-null. Every type other than 6 and 2 returns null, which toOverlaySpec
     * treats as a popup to skip.
     */
    public static Class<? extends AbstractOverlay> popupClass(Popup popup) {
        switch(popup.type) {
            //Only these two popup types map to an overlay.
            case 6:
                return LayeredOverlay.class;
            case 2:
                return PopupOverlayUrlCollector.class;
            default:
                return null;
        }
    }
}
