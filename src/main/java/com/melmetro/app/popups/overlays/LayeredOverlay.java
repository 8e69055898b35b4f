/*
 * Builds a fixed-size dialog by stacking views created in code, described by a popup's layered
 * details: images first, then text, an optional web view, and buttons on top. Image bytes are
 * looked up by URL in a prepared asset map and decoded with the bitmap factory. The view and
 * action configurators set each view's params and each button's behaviour. When a web view is
 * shown, a URL handler from the factory is registered with this dialog as its callback, so it can
 * ask the overlay to close or load another URL. Starting the dialog plays its sound, and stopping
 * it releases the handler and web view and passes on the popup's points response.
 */
package com.melmetro.app.popups.overlays;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melmetro.app.R;
import com.melmetro.app.activity.IWebViewLinkHandlerCallback;
import com.melmetro.app.application.DeviceInfo;
import com.melmetro.app.controllers.SKUrlHandler;
import com.melmetro.app.controllers.SKUrlHandlerFactory;
import com.melmetro.app.controllers.SKWebViewClient;
import com.melmetro.app.fetchers.api.SKAPI;
import com.melmetro.app.graphics.ButtonDrawableFactory;
import com.melmetro.app.graphics.SKBitmapFactory;
import com.melmetro.app.points.PointsHandler;
import com.melmetro.app.popups.PopupActionConfigurator;
import com.melmetro.app.popups.PopupViewConfigurator;
import com.melmetro.app.sounds.SoundManager;

import java.util.ArrayList;
import java.util.HashMap;
import com.melmetro.app.fetchers.api.skapi.ImageViewInfo;
import com.melmetro.app.fetchers.api.skapi.Popup;
import com.melmetro.app.fetchers.api.skapi.PopupButton;
import com.melmetro.app.fetchers.api.skapi.PopupButtonAction;
import com.melmetro.app.fetchers.api.skapi.TextViewInfo;
import com.melmetro.app.fetchers.api.skapi.WebviewActionData;

/**
 * Implements the web-view link callback, so the URL handler can act on this dialog.
 */
public class LayeredOverlay extends Dialog implements IWebViewLinkHandlerCallback {
    SKBitmapFactory bitmapFactory;
    HashMap<String,byte[]> assetMap;
    SoundManager soundManager;
    DeviceInfo deviceInfo;
    PointsHandler pointsHandler;
    SKUrlHandlerFactory skUrlHandlerFactory;
    /**
     * Set only when a web view is built. It stays null otherwise, which lets onStop skip the
     * cleanup.
     */
    SKUrlHandler skUrlHandler;
    Popup popup;
    PopupViewConfigurator popupViewConfigurator;
    PopupActionConfigurator popupActionConfigurator;
    ButtonDrawableFactory buttonDrawableFactory;
    
    RelativeLayout container;
    WebView webView;
    
	public LayeredOverlay(Context context, DeviceInfo deviceInfo, SKBitmapFactory bitmapFactory, SoundManager soundManager, PointsHandler pointsHandler,
    Popup popup, PopupViewConfigurator popupViewConfigurator, PopupActionConfigurator popupActionConfigurator,
			ButtonDrawableFactory buttonDrawableFactory, SKUrlHandlerFactory skUrlHandlerFactory, HashMap<String,byte[]> assetMap) {
        super(context, R.style.Theme_Overlay);
        
        this.setCancelable(false);
        this.deviceInfo = deviceInfo;
        this.bitmapFactory = bitmapFactory;
        this.soundManager = soundManager;
        this.pointsHandler = pointsHandler;
        this.popup = popup;
        this.popupViewConfigurator = popupViewConfigurator;
        this.popupActionConfigurator = popupActionConfigurator;
        this.buttonDrawableFactory = buttonDrawableFactory;
        this.skUrlHandlerFactory = skUrlHandlerFactory;
        this.assetMap = assetMap;
    }
    
    @Override
	protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Context context = getContext();
        
        float scale = deviceInfo.getScreenScale();
        
        // fixed 320x455 dp overlay, converted to pixels
        container = new RelativeLayout(context);
        // Each dp size is scaled and rounded to the nearest pixel. For example, with scale 1.5 the
        // width is 320·1.5+0.5 = 480.5, which becomes 480, and the height is 682.5+0.5 = 683.
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams((int)(320.0f * scale + 0.5f), (int)(455.0f * scale + 0.5f));
        
        setContentView(container, params);
        
        //create views
        if(popup.layeredPopupDetails != null) {
            
            //ImageViews
            ArrayList<ImageViewInfo> imageViewInfos = popup.layeredPopupDetails.imageViews == null ? null : new ArrayList<>(popup.layeredPopupDetails.imageViews);
            if(imageViewInfos != null) {
                for(ImageViewInfo imageViewInfo : imageViewInfos) {
                    // An entry without a URL adds no view at all. An entry whose bytes are missing
                    // still adds an empty, configured image view.
                    if(imageViewInfo.imageUrl != null) {
                        ImageView imageView = new ImageView(context);
                        Bitmap bitmap;
                        byte[] imageBytes = assetMap.get(imageViewInfo.imageUrl);

                        if (imageBytes != null) {
                            bitmap = bitmapFactory.decodeByteArray(imageBytes);
                        }
                        else {
                            bitmap = null;
                        }
                        
                        popupViewConfigurator.setParamsForImageView(imageViewInfo, imageView);
                        imageView.setImageBitmap(bitmap);
                        // Children are drawn in the order they are added. Images therefore sit at
                        // the bottom, and later text, the web view and buttons are layered over
                        // them.
                        container.addView(imageView);
                    }
                }
            }
            
            
            //TextViews
            ArrayList<TextViewInfo> textViewInfos = popup.layeredPopupDetails.textViews == null ? null : new ArrayList<>(popup.layeredPopupDetails.textViews);
            
            if(textViewInfos != null) {
                for(TextViewInfo textViewInfo : textViewInfos) {
                    TextView textView = new TextView(context);
                    popupViewConfigurator.setParamsForTextView(textViewInfo, textView);
                    textView.setText(textViewInfo.text);
                    // Removing font padding and centring the text keep it inside the box its
                    // params define.
                    textView.setIncludeFontPadding(false);
                    textView.setGravity(Gravity.CENTER);
                    container.addView(textView);
                }

            }
            
            
            //WebView
            WebviewActionData webViewAction = popup.layeredPopupDetails.webview;
            // A null or empty URL means no web view is created, and the handler is never obtained.
            if(webViewAction != null && webViewAction.url != null && webViewAction.url.length() > 0) {
                
                webView = new WebView(context);

                skUrlHandler = skUrlHandlerFactory.getUrlHandler();
                // Registering this dialog lets the handler call closeWebView and loadUrl. onStop
                // undoes the registration.
                skUrlHandler.registerWebViewCallback(this);
                webView.setWebViewClient(new SKWebViewClient(null, null, null, null, null, null, null, null, null, skUrlHandler));

                // Colour 0 is fully transparent, so the images underneath show through the page's
                // empty areas.
                webView.setBackgroundColor(0);
                
                // The web view copies the container's size and moves down by 20 raw pixels, which
                // are not scaled by screen density.
                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(container.getLayoutParams());
                layoutParams.setMargins(0, 20, 0, 0);
                
                webView.setLayoutParams(layoutParams);
                
                WebSettings webSettings = webView.getSettings();
                webSettings.setJavaScriptEnabled(true);
                webSettings.setBuiltInZoomControls(false);

                webView.loadUrl(webViewAction.url);
                container.addView(webView);
            
            }
            
                                    
            //Buttons
            ArrayList<PopupButton> buttons = popup.layeredPopupDetails.buttons == null ? null : new ArrayList<>(popup.layeredPopupDetails.buttons);
            
            if(buttons != null) {
                for(PopupButton button : buttons) {
                    ImageButton imageButton = new ImageButton(context);
                    Drawable drawable;
                
                    ImageViewInfo buttonImageInfo = button.imageViewInfo;
                    
                    // A button without an image URL keeps the ImageButton's default look and the
                    // params its view was created with.
                    if(buttonImageInfo != null && buttonImageInfo.imageUrl != null) {

                        Bitmap bitmap;
                        byte[] imageBytes = assetMap.get(buttonImageInfo.imageUrl);

                        if (imageBytes != null) {
                            bitmap = bitmapFactory.decodeByteArray(imageBytes);
                            drawable = buttonDrawableFactory.createButtonDrawable(bitmap);
                        }
                        else {
                            drawable = null;
                        }
                        
                        popupViewConfigurator.setParamsForImageView(buttonImageInfo, imageButton);
                        imageButton.setBackgroundDrawable(drawable);
                    }
                    
                    PopupButtonAction action = button.action;
                    if(action != null) {
                        popupActionConfigurator.setActionForButton(this, action, imageButton);
                    }
                    
                    // Buttons are added last, so they stay above the web view and other layers.
                    container.addView(imageButton);
                }
            }
            
        }
	}
    
    @Override
	protected void onStart() {
    	super.onStart();
        
        if(popup.layeredPopupDetails != null) {
            String soundFile = popup.layeredPopupDetails.soundFile;
            if(soundFile != null) {
                soundManager.play(getContext(), soundFile);
            }
        }
    }
    
    /**
     * The handler is unregistered and destroyed before the web view, so no callback reaches a web
     * view that has been torn down.
     */
    @Override
    protected void onStop() {
    	super.onStop();

    	if(skUrlHandler != null) {
            skUrlHandler.unregisterWebViewCallback();
            skUrlHandler.destroy();
        }
        
        if(webView != null) {
            // The client is detached before destroy, so no client callbacks come from the
            // destroyed view.
            webView.setWebViewClient(null);
            webView.destroy();
        }

    	// Dismissing the dialog leads here, so the points response is handled however the overlay
    	// closed.
    	if (popup.pointsResponse != null) {
    		pointsHandler.handle(popup.pointsResponse);
    	}
    }

	@Override
	public void closeWebView() {
		dismiss();
	}

	@Override
	public void loadUrl(String url) {
		// When no web view was created, the request is ignored.
		if(webView != null) {
			webView.loadUrl(url);
		}
	}
}
