/*
 * Displays a card reminding the user to scan a receipt, with a chain logo, title, message and
 * three controls. init takes the image manager and a URL dispatcher from the screen globals.
 * createView fills in the texts, attaches event logging to each control, starts the logo fetch
 * with this overlay as callback and wires the click listeners. Later and close only dismiss.
 * Submit dispatches the spec's button URL, or, when none is set, a scans-for-location page URL
 * built from the spec's IDs, and then dismisses. destroy cancels pending image fetches before the
 * base teardown.
 */
package com.melmetro.app.overlays;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.melmetro.app.R;
import com.melmetro.app.activities.DetailsActivity;
import com.melmetro.app.activities.PageIdentifierV2;
import com.melmetro.app.application.ScreenGlobals;
import com.melmetro.app.fetchers.DataResponse;
import com.melmetro.app.fetchers.api.SKAPI;
import com.melmetro.app.fetchers.image.IImageCallback;
import com.melmetro.app.fetchers.image.ImageManager;
import com.melmetro.app.logging.IUserEventView;
import com.melmetro.app.logging.UserEventImageView;
import com.melmetro.app.products.ScansForLocationScreenV2;
import com.melmetro.app.url.URLDispatcher;
import com.melmetro.app.util.TileUtils;
import com.melmetro.app.widget.SKButton;

import java.util.HashMap;
import java.util.Map;
import com.melmetro.app.fetchers.api.skapi.OverlaySpec;

/**
 * Implements a card-based receipt-scan reminder overlay
 */

public class ReceiptScanReminderV2Overlay extends SKOverlay implements IImageCallback{

  private View mainView;

  private ImageManager imageManager;
  private URLDispatcher urlDispatcher;

  @Override
  public void init(ScreenGlobals screenGlobals, OverlaySpec spec) {
    super.init(screenGlobals, spec);
    this.imageManager = screenGlobals.imageManager;
    this.urlDispatcher = screenGlobals.urlDispatcherFactory.dispatcher();
  }

  @Override
  public void destroy() {
    imageManager.cancel(this);
    super.destroy();
  }

  @Override
  public View createView(Context context) {
    mainView = super.createView(context);

    TextView reminderTitle = (TextView) mainView.findViewById(R.id.reminder_title);
    reminderTitle.setText(spec.title);

    TextView reminderText = (TextView) mainView.findViewById(R.id.reminder_text);
    reminderText.setText(spec.message);

    SKButton buttonLater = (SKButton) mainView.findViewById(R.id.btn_later);
    UserEventImageView buttonCancel = (UserEventImageView) mainView.findViewById(R.id.btn_cancel);
    SKButton buttonSubmit = (SKButton) mainView.findViewById(R.id.btn_submit);

    // The close control is an image view, so only the later and submit buttons get titles.
    buttonLater.setButtonText(spec.cancelButtonTitle);
    buttonSubmit.setButtonText(spec.buttonTitle);

    // Log Buttons
    setupButtonLogging(buttonLater, 50);
    // Later and close are given the same log action value, so their records differ only in the
    // view they are attached to.
    setupButtonLogging(buttonCancel, 50);
    setupButtonLogging(buttonSubmit, 4);

    imageManager.fetch(spec.chainLogoUrl, this);

    buttonLater.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        dismiss();
      }
    });

    buttonCancel.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        dismiss();
      }
    });

    buttonSubmit.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // spec.buttonUrl is read when the button is tapped, not when the view is built.
        if (spec.buttonUrl != null) {
          urlDispatcher.dispatchURL(spec.buttonUrl);
        } else {
          // Fallback path: these params feed PageIdentifierV2. An ID missing from the spec is
          // stored as a null value under its key.
          HashMap<String, String> params = new HashMap<String, String>();
          params.put("location_id", spec.locationId);
          params.put("chain_id", spec.chainId);
          params.put("product_family_id", spec.productFamilyId);
          params.put("chain_name", null);

          PageIdentifierV2 pageIdentifier = new PageIdentifierV2(
              DetailsActivity.class, ScansForLocationScreenV2.class, params);
          urlDispatcher.dispatchURL(pageIdentifier.skUrl());
        }
        // Dismissal follows both branches, so the overlay closes whether or not a button URL was
        // set.
        dismiss();
      }
    });
    
    return mainView;
  }

  /**
   * Every record carries the same overlay value and the spec's chain ID, so only the action
   * distinguishes the controls. No optional setup params are passed.
   */
  private void setupButtonLogging(IUserEventView buttonView, int logAction) {
    SKAPI.ClientLogRecord logRecord = new SKAPI.ClientLogRecord();
    logRecord.overlay = 16;
    logRecord.action = logAction;
    logRecord.chainId = spec.chainId;
    buttonView.setupEventLog(logRecord, this.eventLogger, null);
  }

  @Override
  protected int getResId() {
    return R.layout.receipt_scan_reminder_overlay_v2;
  }

  @Override
  public View getView() {
    return mainView;
  }

  @Override
  protected Map<String, String> getOverlayKeyFields() {
    // A new map is built on every call, keyed only by chain ID.
    Map<String,String> keyFields = new HashMap<String, String>(1);
    keyFields.put("chain_id", spec.chainId);
    return keyFields;
  }

  @Override
  public void receivedResponse(String url, DataResponse dataResponse) {
    if (dataResponse.success) {
      if (dataResponse.responseData != null) {
        Bitmap image = (Bitmap)dataResponse.responseData;
        // Bitmaps for any URL other than the chain logo are ignored; the comparison ignores case.
        if (url.equalsIgnoreCase(spec.chainLogoUrl)) {
          ImageView chainLogoImage = (ImageView)mainView.findViewById(R.id.chain_logo_image);
          TileUtils.setRoundedImage(chainLogoImage, image, 3);
        }
      }
    }
  }
}
