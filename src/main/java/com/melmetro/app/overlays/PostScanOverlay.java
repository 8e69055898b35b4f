/*
 * Shows a server-supplied image after a scan in a dismissible overlay, with an optional extra
 * button. init takes the image manager and a URL dispatcher from the screen globals. createView
 * inflates the layout, wires the close and optional main buttons, starts the image fetch with this
 * object as callback, and sets up event logging for the button and the image. receivedResponse
 * puts the fetched bitmap into the image view and hides the spinner. destroy cancels this
 * callback's pending fetches before the base teardown.
 */
package com.melmetro.app.overlays;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.melmetro.app.R;
import com.melmetro.app.application.ScreenGlobals;
import com.melmetro.app.fetchers.DataResponse;
import com.melmetro.app.fetchers.api.SKAPI;
import com.melmetro.app.fetchers.image.IImageCallback;
import com.melmetro.app.fetchers.image.ImageManager;
import com.melmetro.app.logging.IUserEventView;
import com.melmetro.app.logging.UserEventImageView;
import com.melmetro.app.url.URLDispatcher;
import com.melmetro.app.widget.SKButton;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import com.melmetro.app.fetchers.api.skapi.OverlaySpec;

/**
 * Displays an image sent by the server after a scan.
 */
public class PostScanOverlay extends SKOverlay implements IImageCallback {
  private ImageManager imageManager;
  private URLDispatcher dispatcher;
  private View mainView;
  /**
   * Built lazily on first request and reused after that; it stays null while no spec is set.
   */
  private Map<String,String> overlayKeyFields = null;
  
  @Override
  public void init(ScreenGlobals screenGlobals, OverlaySpec spec) {
    super.init(screenGlobals, spec);
    this.imageManager = screenGlobals.imageManager;
    this.dispatcher = screenGlobals.urlDispatcherFactory.dispatcher();
  }

  @Override
  public void destroy() {
    imageManager.cancel(this);
    super.destroy();
  }
  
  @Override
  public View createView(Context context) {
    // mainView has to be assigned before the fetch starts, because receivedResponse finds its
    // views through it.
    mainView = super.createView(context);
        
    ImageView closeButtonImg = (ImageView)mainView.findViewById(R.id.close_button);
    closeButtonImg.setOnClickListener(new android.view.View.OnClickListener() {
      @Override
      public void onClick(View v) {
        dismiss();
      }
    });
    
    // Without a title, the divider and button keep the layout's visibility, and no button logging
    // is set up.
    if (spec.buttonTitle != null) {
      SKButton button = (SKButton)mainView.findViewById(R.id.main_button);
      View divider = mainView.findViewById(R.id.divider);
      divider.setVisibility(View.VISIBLE);
      button.setVisibility(View.VISIBLE);
      button.setButtonText(spec.buttonTitle);
      
      // A title without a URL still shows the button but attaches no click listener, so tapping it
      // neither dispatches nor dismisses.
      if (spec.buttonUrl != null) {
        final String buttonClickUrl = spec.buttonUrl;
        button.setOnClickListener(new android.view.View.OnClickListener() {
          @Override
          public void onClick(View v) {
            dispatcher.dispatchURL(buttonClickUrl);
            dismiss();
          }
        });
      }
      
      SKAPI.ClientLogRecord buttonLogRecord = new SKAPI.ClientLogRecord();
      buttonLogRecord.element = 150;
      buttonLogRecord.action = 4;
      buttonLogRecord.productFamilyId = spec.productFamilyId;
      IUserEventView.OptionalSetupParams buttonParams = new IUserEventView.OptionalSetupParams();
      buttonParams.userEventCoordinator = eventLogger.getSingleUserEventCoordinator();
      button.setupEventLog(buttonLogRecord, eventLogger, buttonParams);
    }
    imageManager.fetch(spec.mainImageUrl, this);
    
    UserEventImageView mainImageView = (UserEventImageView)mainView.findViewById(R.id.main_image_view);
    SKAPI.ClientLogRecord imageViewLogRecord = new SKAPI.ClientLogRecord();
    imageViewLogRecord.element = 149;
    imageViewLogRecord.productFamilyId = spec.productFamilyId;
    IUserEventView.OptionalSetupParams imageViewParams = new IUserEventView.OptionalSetupParams();
    imageViewParams.userEventCoordinator = eventLogger.getSingleUserEventCoordinator();
    // This is checked after the fetch call. If the bitmap has already been delivered by this
    // point, the image counts as loaded and no impression constraint is added.
    if (mainImageView.getDrawable() == null) {
      // Set constraint such that we won't log the impression for the image
      // until it's loaded.
      imageViewParams.extraImpressionConstraintKeys = new ArrayList<String>();
      imageViewParams.extraImpressionConstraintKeys.add("ImageConstraintKey");
    }
    imageViewParams.trackingUrl = spec.trackingUrl;
    imageViewParams.viewabilityTrackingDetails = spec.viewabilityTrackingDetails;
    mainImageView.setupEventLog(imageViewLogRecord, eventLogger, imageViewParams);
    
    return mainView;
  }
  
  @Override
  protected int getResId() {
    return R.layout.post_scan_overlay;
  }

  @Override
  public View getView() {
    return mainView;
  }
  
  @Override
  protected int getOverlayTheme() {
    return R.style.Theme_OverlayWithFadeZoomAnimation;
  }
  
  @Override
  protected Map<String, String> getOverlayKeyFields() {
    if (overlayKeyFields == null && spec != null) {
      overlayKeyFields = new HashMap<String, String>(1);
      overlayKeyFields.put("product_family_id", spec.productFamilyId);
    }
    return overlayKeyFields;
  }
  
  @Override
  public void receivedResponse(String url, DataResponse dataResponse) {
    // A failed or empty response leaves the spinner showing and the image view without a bitmap.
    if (dataResponse.success) {
      if (dataResponse.responseData != null) {
        Bitmap mainImage = (Bitmap)dataResponse.responseData;
        ImageView mainImageView = (ImageView)mainView.findViewById(R.id.main_image_view);
        ProgressBar progressBar = (ProgressBar)mainView.findViewById(R.id.spinner);
        mainImageView.setImageBitmap(mainImage);
        progressBar.setVisibility(View.GONE);
      }
    }
  } 
}
