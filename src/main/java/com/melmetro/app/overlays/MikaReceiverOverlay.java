/*
 * Shows a fixed-layout overlay with a round friend image, a message, a close button and a
 * call-to-action button that opens the stores screen. init stores the image manager and a URL
 * dispatcher; createView then fills the layout from the spec. The friend image comes from the
 * image cache when it is already there, or from an asynchronous fetch whose result arrives in
 * receivedResponse.
 */
package com.melmetro.app.overlays;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.TextView;

import com.melmetro.app.R;
import com.melmetro.app.activities.home.HomeActivity;
import com.melmetro.app.activities.PageIdentifierV2;
import com.melmetro.app.application.ScreenGlobals;
import com.melmetro.app.fetchers.DataResponse;
import com.melmetro.app.fetchers.api.SKAPI;
import com.melmetro.app.fetchers.image.IImageCallback;
import com.melmetro.app.fetchers.image.ImageManager;
import com.melmetro.app.logging.IUserEventView;
import com.melmetro.app.store.StoresScreen;
import com.melmetro.app.url.URLDispatcher;
import com.melmetro.app.widget.RoundImageView;
import com.melmetro.app.widget.SKButton;
import com.melmetro.app.fetchers.api.skapi.OverlaySpec;

public class MikaReceiverOverlay extends SKOverlay implements IImageCallback {
    private View mainView;
    private RoundImageView friendImage;
    private ImageManager imageManager;
    /**
     * Taken once in init from the dispatcher factory and used later by the call-to-action click
     * handler.
     */
    private URLDispatcher urlDispatcher;

    private static final int FRIEND_IMAGE_RADIUS = 50;
    
    @Override
    public void init(ScreenGlobals screenGlobals, OverlaySpec spec) {
        super.init(screenGlobals, spec);
        imageManager = screenGlobals.imageManager;
        urlDispatcher = screenGlobals.urlDispatcherFactory.dispatcher();
    }
    
    @Override
    public void destroy() {
        // Cancels any pending friend-image fetch made with this overlay as callback, so
        // receivedResponse does not touch the image view after teardown.
        imageManager.cancel(this);
        super.destroy();
    }
    
    @Override
    public View createView(Context context) {
        mainView = super.createView(context);
        friendImage = (RoundImageView)mainView.findViewById(R.id.friend_image);
        friendImage.setRadius(FRIEND_IMAGE_RADIUS);
        // A cache hit sets the image at once. On a miss the fetch is started with this overlay as
        // callback, and the view shows whatever the layout provides until the response arrives.
        Bitmap b = imageManager.findBitmapInCache(spec.mainImageUrl);
        if (b != null) {
            friendImage.setImageBitmap(b);    
        } else {
            imageManager.fetch(spec.mainImageUrl, this);
        }

        TextView description = (TextView)mainView.findViewById(R.id.description);
        description.setText(spec.message);
        
        // One shared parameter object turns off impression logging for both buttons, so only their
        // own actions are logged.
        IUserEventView.OptionalSetupParams suppressImpressionsParams = new IUserEventView.OptionalSetupParams();
        suppressImpressionsParams.suppressImpressions = true;
        
        SKButton closeButton = (SKButton)mainView.findViewById(R.id.close_button);
        SKAPI.ClientLogRecord closeButtonRecord = new SKAPI.ClientLogRecord();
        closeButtonRecord.element = 129;
        closeButtonRecord.action = 50;
        closeButton.setupEventLog(closeButtonRecord, eventLogger, suppressImpressionsParams);
        closeButton.setOnClickListener(new View.OnClickListener() {

           @Override
           public void onClick(View v) {
              dismiss();
           }
        });
        
        SKButton ctaButton = (SKButton)mainView.findViewById(R.id.cta_button);
        SKAPI.ClientLogRecord ctaButtonRecord = new SKAPI.ClientLogRecord();
        ctaButtonRecord.element = 29;
        ctaButtonRecord.action = 4;
        ctaButton.setupEventLog(ctaButtonRecord, eventLogger, suppressImpressionsParams);
        ctaButton.setOnClickListener(new View.OnClickListener() {

           @Override
           public void onClick(View v) {
              // Builds the stores screen address and dispatches it, then dismisses the overlay so
              // it does not stay on top of the new screen.
              PageIdentifierV2 pageIdentifier = new PageIdentifierV2(HomeActivity.class, StoresScreen.class, null);
              urlDispatcher.dispatchURL(pageIdentifier.skUrl());
              dismiss();
           }
        });
       
        return mainView;
    }
    
    @Override
    protected int getResId () {
        return R.layout.mika_receiver_overlay;
    }
    
    @Override
    public View getView() {
        return mainView;
    }

    @Override
    public void receivedResponse(String imageUrl, DataResponse response) {
        if (response.success && (response.responseData != null)) {
            friendImage.setImageBitmap((Bitmap)response.responseData);
        }
    }
}
