/*
 * Builds an overlay from a data-driven spec, placing a fixed-size frame inside a full-screen
 * layout and filling it with configured views, an optional web view and tappable buttons. init
 * copies the shared services out of ScreenGlobals, and createView must run after it because it
 * uses them to build the view tree. Button images arrive asynchronously: createView tags each
 * button that has an image with its index, and receivedResponse later finds buttons by that tag to
 * set their backgrounds. The web view sends its links back through handleLink, where "close"
 * dismisses the overlay, and destroy tears down the web view and pending image fetches.
 */
package com.melmetro.app.overlays;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.melmetro.app.R;
import com.melmetro.app.application.DeviceInfo;
import com.melmetro.app.application.ScreenGlobals;
import com.melmetro.app.fetchers.DataResponse;
import com.melmetro.app.fetchers.api.SKAPI;
import com.melmetro.app.fetchers.image.IImageCallback;
import com.melmetro.app.fetchers.image.ImageManager;
import com.melmetro.app.graphics.ButtonDrawableFactory;
import com.melmetro.app.overlays.actionhandlers.OverlayActionConfigurator;
import com.melmetro.app.sounds.SoundManager;
import com.melmetro.app.telephony.SKTelephonyManager;
import com.melmetro.app.url.IURLDispatcherCallback;
import com.melmetro.app.url.URLDispatcherFactory;
import com.melmetro.app.util.FrameConfigurator;
import com.melmetro.app.util.SKColor;
import com.melmetro.app.util.TextStyleConfigurator;
import com.melmetro.app.util.ViewBuilder;
import com.melmetro.app.webview.SKWebView;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import com.melmetro.app.fetchers.api.skapi.OverlayButton;
import com.melmetro.app.fetchers.api.skapi.OverlayButtonAction;
import com.melmetro.app.fetchers.api.skapi.OverlaySpec;

/**
 * Acts as the URL dispatcher callback for its own web view and as the image callback for button
 * image fetches, so both kinds of result come back to this one object.
 */
public class LayeredSKOverlay extends SKOverlay implements IURLDispatcherCallback, IImageCallback {
    
    private static final String LOG_TAG = LayeredSKOverlay.class.getSimpleName();
    private static final boolean DEBUG = false;
    
    /**
     * Created only when the spec has a non-empty web view URL, so it stays null otherwise and
     * destroy must check it.
     */
    private SKWebView webView = null;
    /**
     * The root returned by createView; it holds the centered overlay frame plus any views or
     * buttons that use absolute coordinates.
     */
    private RelativeLayout mainView = null;
    private DeviceInfo deviceInfo = null;
    private OverlayActionConfigurator overlayActionConfigurator = null;
    private URLDispatcherFactory urlDispatcherFactory = null;
    private ButtonDrawableFactory buttonDrawableFactory = null;
    private SoundManager soundManager = null;
    private ViewBuilder viewBuilder = null;
    private ImageManager imageManager = null;
    private TextStyleConfigurator textStyleConfigurator = null;
    private SKTelephonyManager telephonyManager = null;

    @Override
    public void init(ScreenGlobals screenGlobals, OverlaySpec spec) {
        super.init(screenGlobals, spec);
        deviceInfo = screenGlobals.deviceInfo;
        overlayActionConfigurator = screenGlobals.overlayActionConfigurator;
        urlDispatcherFactory = screenGlobals.urlDispatcherFactory;
        buttonDrawableFactory = screenGlobals.buttonDrawableFactory;
        soundManager = screenGlobals.soundManager;
        viewBuilder = screenGlobals.viewBuilder;
        textStyleConfigurator = screenGlobals.textStyleConfigurator;
        imageManager = screenGlobals.imageManager;
        telephonyManager = screenGlobals.telephonyManager;
    }
    
    /**
     * Destroys the web view first and nulls it so a second destroy skips it, then cancels image
     * fetches made with this overlay as callback so receivedResponse is not called on a torn-down
     * view.
     */
    public void destroy() {
        if (webView != null) {
            webView.destroy();
            webView = null;
        }
        
        imageManager.cancel(this);
        
        super.destroy();
    }
    
    @Override
    protected int getResId() {
        return R.layout.layered_overlay;
    }
    
    @Override
    protected int getOverlayTheme() {
        return R.style.Theme_Overlay;
    }
    
    @Override
    public View createView(Context context) {
        mainView = (RelativeLayout)super.createView(context);
        if (spec.backgroundColor != null) {
          mainView.setBackgroundColor(SKColor.toColorInt(spec.backgroundColor));
        }
        RelativeLayout overlayView = (RelativeLayout)mainView.findViewById(R.id.main_overlay_view);
        
        // Set the size of the overlay view and center it horizontally
        float screenScale = deviceInfo.getScreenScale();
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) overlayView.getLayoutParams();
        // Sizes are scaled and rounded to the nearest pixel: at a scale of 1.5, 320 gives 480.5
        // and becomes 480, while 455 gives 682.5 + 0.5 = 683.0 and becomes 683.
        params.width = (int)((320 * screenScale) + 0.5f);
        params.height = (int)((455 * screenScale) + 0.5f);
        params.addRule(RelativeLayout.CENTER_HORIZONTAL);
        // Values 0, 1 and 2 pick top, center and bottom; any other value adds no vertical rule at
        // all.
        if (spec.verticalAlignType != null) {
            if (spec.verticalAlignType == 2) {
                params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            }
            else if (spec.verticalAlignType == 1) {
                params.addRule(RelativeLayout.CENTER_IN_PARENT);
            }
            else if (spec.verticalAlignType == 0) {
                params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            }
        } else {
            // by default align to top.
            params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        }
        
        // Fill the overlay view with the layers
        if (spec.views != null) {
            ArrayList<ViewBuilder.ConfiguredView> viewsToAdd = viewBuilder.buildViews(context, spec.views);
            for (ViewBuilder.ConfiguredView configuredView : viewsToAdd) {
                // frameApplied comes from the view builder and decides the parent, so a view's
                // frame coordinates are measured from the whole screen layout rather than the
                // 320x455 frame.
                if (configuredView.frameApplied) {       
                  // Add view to mainView if it needs absolute coordinates based on the overlay frame.
                  mainView.addView(configuredView.view);    
                } else {
                  // Coordinates relative to the main overlay frame are to be used.
                  overlayView.addView(configuredView.view);
                }
            }
        }
        
        if (spec.webviewUrl != null) {
          if (spec.webviewUrl != null && spec.webviewUrl.length() > 0) {
          // Pull in the webview layer
          webView = new SKWebView(context);
          webView.setup(getBaseActivity(), telephonyManager, urlDispatcherFactory);
          webView.setDispatcherCallback(this);
          webView.setBackgroundColor(0);
          webView.loadUrl(spec.webviewUrl);
          overlayView.addView(webView);
          }
        }
        
        if (spec.buttons != null) {
            for (int i = 0; i < spec.buttons.size(); i++) {
                OverlayButton button = spec.buttons.get(i);
                // Each spec button gets a new Button whose position in the list is later used as
                // its tag, so the list order must not change while image fetches are pending.
                Button buttonView = new Button(context);
                boolean usesSpecialCoordinates = false;                
                if (button.frame != null) {
                  // applyFrame returns whether the frame needs absolute coordinates, which picks
                  // the parent further down; a button without a frame stays in the overlay frame.
                  usesSpecialCoordinates = FrameConfigurator.applyFrame(button.frame, buttonView);
                }
                // Removes the platform's default button background, so a button shows only its
                // text until a fetched image replaces the background.
                buttonView.setBackgroundDrawable(null);
                if (button.text != null) {
                    if (button.androidStyle != null) {
                        // The style is applied only when text is present; a button with a style
                        // but no text gets neither.
                        textStyleConfigurator.applyStyle(button.androidStyle, buttonView);
                    }
                    buttonView.setIncludeFontPadding(false);
                    buttonView.setGravity(Gravity.CENTER);
                    buttonView.setText(button.text);
                }
                OverlayButtonAction action = button.buttonAction;
                if (action != null) {
                    overlayActionConfigurator.setActionForButton(this, action, buttonView);
                }
                if (usesSpecialCoordinates) {
                  // Add button frames that require absolute coordinates based on the overlay frame.
                  mainView.addView(buttonView);
                } else {
                  // Coordinates relative to the main overlay frame are to be used.
                  overlayView.addView(buttonView);
                }
                // The tag is set before the fetch starts so the lookup in receivedResponse can
                // find the button whenever the image arrives. Buttons without an image URL get no
                // tag.
                if (button.imageUrl != null) {
                  buttonView.setTag(Integer.valueOf(i));
                  imageManager.fetch(button.imageUrl, this);
                }
            }
        }
        // Moves the overlay frame above the views and buttons added directly to mainView, so the
        // frame's contents draw on top of them.
        overlayView.bringToFront();
        return mainView;
    }
    
    public View getView() {
      return mainView;
    }
    
    @Override
    public void onOverlayShown(Context context, final OverlaySpec spec) {
        super.onOverlayShown(context, spec);
        if (spec.views == null && spec.buttons == null) {
            Log.e(LOG_TAG, "onOverlayShown: no views or buttons; returning");
            return;
        }
        // play sound file if necessary
        String soundName = spec.soundFile;
        if (soundName != null) {            
            soundManager.play(context, soundName);
        }
    }
    
    @Override
    public void onOverlayDismissed(Context context, OverlaySpec spec) {
        super.onOverlayDismissed(context, spec);
    }

    @Override
    public boolean handleLink(String key, List<String> pathElements, Map<String, String> queryParams) {
        // If the URL to be dispatched equals an overlay action then perform the overlay action ('close').
        boolean retVal = false;
        if ("close".equals(key)) {
            dismiss();
            retVal = true;
        }
        return retVal;
    }
    
    /**
     * Gathers image URLs from the spec's views and buttons so they can be fetched before the
     * overlay is shown. The web view URL is not included. The HashSet drops duplicates, so two
     * buttons sharing one URL give a single entry. The returned list follows the set's iteration
     * order, not the spec's order.
     */
    public static ArrayList<String> getPreloadUrlsFromOverlaySpec(OverlaySpec spec) {
        HashSet<String> urls = new HashSet<String>();
        if (spec.views != null && spec.views.views != null) {
            for (com.melmetro.app.fetchers.api.skapi.View view : spec.views.views) {
                if (view.imageUrl != null) {
                    urls.add(view.imageUrl);
                }
            }
        }
        
        if (spec.buttons != null) {
            for (OverlayButton button : spec.buttons) {
                if (button.imageUrl != null) {
                    urls.add(button.imageUrl);
                }
            }
        }
        ArrayList<String> urlsToPreload = new ArrayList<String>();
        for (String url : urls) {
            urlsToPreload.add(url);
        }
        return urlsToPreload;
    }
    

    @Override
    public void receivedResponse(String imageUrl, DataResponse response) {
      if (spec.buttons != null) {
        for (int i = 0; i < spec.buttons.size(); i++) {
          if (response.success && (response.responseData != null)) {
            OverlayButton button = spec.buttons.get(i);
            if (button.imageUrl != null && button.imageUrl.equals(imageUrl)) {
              // The lookup searches all of mainView, which holds the overlay frame, so buttons placed
              // in either parent are found.
              Button buttonView = (Button)mainView.findViewWithTag(Integer.valueOf(i));
              if (buttonView != null) {
                Bitmap bitmap = (Bitmap)response.responseData;
                if (bitmap != null) {
                  // The drawable factory turns the bitmap into the button's background; the bitmap
                  // null check guards against a response whose data is not usable.
                  Drawable drawable = buttonDrawableFactory.createButtonDrawable(bitmap);
                  buttonView.setBackgroundDrawable(drawable);
                }
              }
            }
          }
        }
      }
    }
}
