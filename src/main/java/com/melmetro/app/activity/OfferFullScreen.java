/*
 * Shows one offer full screen. The offer's full image is fetched by URL through an ImageManager
 * and drawn when it arrives. The bottom link shows the offer's link text and carries its web view
 * data as the view tag for the click listener the caller supplies. The "use it" button opens
 * OfferUsageActivity and passes the offer through the application's next-screen args. The image
 * manager is either injected through the constructor or taken from the application in
 * onCreateScreen. onDestroy cancels pending image callbacks and drops references.
 */
package com.melmetro.app.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.melmetro.app.R;
import com.melmetro.app.application.SKApp;
import com.melmetro.app.fetchers.DataResponse;
import com.melmetro.app.fetchers.api.SKAPI;
import com.melmetro.app.fetchers.image.IImageCallback;
import com.melmetro.app.fetchers.image.ImageManager;
import com.melmetro.app.graphics.ButtonDrawableFactory;

public class OfferFullScreen extends BaseScreen implements IImageCallback {

  public static class OfferFullScreenArgs {
    public SKAPI.Offer offer;
    public View.OnClickListener linkClickListener;
  }

  View mainView;
  public Activity activity;
  public OfferFullScreenArgs screenArgs;
  public ImageManager imageManager;
  ImageView fullScreenOffer;
  Button useItButton;
  String fullScreenUrl;

  /** Use the given image manager instead of the application's. */
  public OfferFullScreen(ImageManager imgMgr) {
    this.imageManager = imgMgr;
  }

  /** Empty constructor, which will then use the application's image manager. */
  public OfferFullScreen() {
  }

  public View getView() {
    return mainView;
  }

  public void onCreateScreen(Activity theActivity, Bundle savedInstanceState, ViewGroup parentView, Object argsObj) {
    LayoutInflater inflater = LayoutInflater.from(theActivity);
    mainView = inflater.inflate(R.layout.offer_full_view, parentView, false);
    activity = theActivity;
    screenArgs = (OfferFullScreenArgs) argsObj;
    SKApp app = (SKApp) activity.getApplication();
    // The application's manager is used only when none was injected through the constructor.
    if (this.imageManager == null) {
      this.imageManager = app.imageManager;
    }
    ButtonDrawableFactory buttonDrawableFactory = app.buttonDrawableFactory;

    fullScreenOffer = (ImageView) mainView.findViewById(R.id.offer_full_image);
    // Kept in a field because receivedResponse compares each returned URL against it.
    fullScreenUrl = screenArgs.offer.fullImageUrl;
    
    // setup text info
    TextView bottomLink = (TextView) mainView.findViewById(R.id.offer_text);
    bottomLink.setText(screenArgs.offer.bottomLinkText);
    // The tag carries the offer's web view data, so the caller's shared listener can read it from
    // the clicked view.
    bottomLink.setTag(screenArgs.offer.bottomWebviewData);
    bottomLink.setOnClickListener(screenArgs.linkClickListener);
    
    // setup button info
    useItButton = (Button) mainView.findViewById(R.id.offer_use_it_button);
    useItButton.setOnClickListener(clickListener);
    
    Bitmap blueButton = BitmapFactory.decodeResource(activity.getResources(), R.drawable.blue_button_long_default);
    Drawable drawable = buttonDrawableFactory.createButtonDrawable(blueButton);
    useItButton.setBackgroundDrawable(drawable);

    // Started last, after fullScreenUrl and the views are set, since the callback reads both.
    imageManager.fetch(fullScreenUrl, this);
  }

  View.OnClickListener clickListener = new View.OnClickListener() {

    public void onClick(View v) {

      SKAPI.Offer usedOffer = screenArgs.offer;
      SKApp app = (SKApp) activity.getApplication();

      OfferUsageActivity.ScreenArgs offerScreenArgs = new OfferUsageActivity.ScreenArgs();
      offerScreenArgs.offer = usedOffer;
      // The offer travels through the application instead of Intent extras; OfferUsageActivity
      // reads it back with getScreenArgs.
      app.setNextScreenArgs(offerScreenArgs);
      Intent intent = new Intent(activity, OfferUsageActivity.class);
      activity.startActivity(intent);
    }
  };

  public void onDestroy() {
    super.onDestroy();

    // Callbacks are cancelled before imageManager is nulled, because cancel needs the manager.
    imageManager.cancel(this);
    activity = null;
    imageManager = null;
    mainView = null;
    fullScreenOffer = null;
  }

  public void receivedResponse(String imageUrl, DataResponse imageDataResponse) {
    // A bitmap is applied only on success with non-null data, and only for this offer's full image
    // URL.
    if (imageDataResponse.success && imageDataResponse.responseData != null) {
      if (imageUrl.equals(fullScreenUrl)) {
        fullScreenOffer.setImageBitmap((Bitmap) imageDataResponse.responseData);
      }
    }
  }

  public void refreshImageData() {
  }

  public void releaseImageData() {
  }
}
