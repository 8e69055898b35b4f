package com.melmetro.app.deals;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.melmetro.app.R;
import com.melmetro.app.application.ScreenGlobals;
import com.melmetro.app.controllers.WindowBrightnessController;
import com.melmetro.app.fetchers.DataResponse;
import com.melmetro.app.fetchers.api.SKAPI;
import com.melmetro.app.fetchers.image.IImageCallback;
import com.melmetro.app.fetchers.image.ImageManager;
import com.melmetro.app.screens.AppScreen;
import com.melmetro.app.util.SKColor;

import java.util.Map;

/**
 * <code>DealCodeScreen</code> shows the redemption code or barcode for a deal so that the user
 * can show it when they redeem the deal in-store via POS or scanner, respectively.
 */
public class DealCodeScreen extends AppScreen implements IImageCallback {

  //services
  private DealsDataSource dealsDataSource;
  private ImageManager imageManager;

  //the deal we are showing the code for
  private SKAPI.Deal deal;
  private String dealId;

  //views
  private View mainView;

  @Override
  public void init(ScreenGlobals globals, Map<String, String> initParams) {
    this.dealsDataSource = globals.dealsDataSource;
    this.imageManager = globals.imageManager;
    this.dealId = initParams.get("deal_id");
  }

  @Override
  public void onDestroy() {
    // Brightness is raised in createScreen, so it has to be restored here or the window stays at
    // maximum after leaving.
    super.onDestroy();
    // Reset screen brightness when out of screen.
    WindowBrightnessController
        .restoreScreenBrightness(this.getBaseActivity().getWindow());
  }

  @Override
  public View createScreen(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    //get the deal
    this.deal = this.dealsDataSource.getDeal(this.dealId);

    //inflate the view and save as the main view
    this.mainView = inflater.inflate(R.layout.deal_code_screen, container, false);

    //set up the view
    this.setUpView();
    
    // The title follows the same order as setUpView: a redemption code wins over a barcode, and
    // with neither the title is left unset.
    if (this.deal.redemptionCode != null) {
      this.setAppScreenTitle(R.string.deal_code_screen_code_title);    
    } else if (this.deal.barcodeImageUrl != null) {      
      this.setAppScreenTitle(R.string.deal_code_screen_barcode_title);
    }
    
    // Set screen brightness to maximum on this screen.
    WindowBrightnessController.setScreenBrightnessToMaximum(this.getBaseActivity().getWindow());

    return this.mainView;
  }

  /**
   * Set up the view.
   */
  private void setUpView() {

    //fetch the chain logo
    if (this.deal.location != null && this.deal.location.chainLogoImageUrl != null) {
      // The logo and the barcode both call back into receivedResponse, which tells them apart by
      // URL.
      this.imageManager.fetch(this.deal.location.chainLogoImageUrl, this);
    }

    //deal title
    TextView title = (TextView) this.mainView.findViewById(R.id.title);
    title.setText(this.deal.title);

    //deal subtitle
    TextView subtitle = (TextView) this.mainView.findViewById(R.id.subtitle);
    subtitle.setText(this.deal.subtitle);

    //set the flag text
    TextView dealFlag = (TextView) this.mainView.findViewById(R.id.deal_flag);
    if (this.deal.flagText != null) {
      dealFlag.setText(this.deal.flagText);
      // Flag colors are parsed only when flag text exists, so decks without a flag need no colors.
      dealFlag.setTextColor(SKColor.toColorInt(this.deal.flagTextColor));
      dealFlag.setBackgroundColor(SKColor.toColorInt(this.deal.flagBackgroundColor));
    } else {
      //if there is no flag text hide the view
      dealFlag.setVisibility(View.GONE);
    }

    //show the redemption code, if necessary
    TextView couponCode = (TextView) this.mainView.findViewById(R.id.coupon_code);
    //fetch the barcode image if necessary
    ImageView barcodeImage = (ImageView) this.mainView.findViewById(R.id.barcode_image);
    // Exactly one of the code and the barcode is shown; if both are null, both views keep their
    // layout visibility.
    if (this.deal.redemptionCode != null) {
      couponCode.setText(this.deal.redemptionCode);
      couponCode.setVisibility(View.VISIBLE);
      barcodeImage.setVisibility(View.GONE);
      
    } else if (this.deal.barcodeImageUrl != null) {
      barcodeImage.setVisibility(View.VISIBLE);
      couponCode.setVisibility(View.GONE);
      
      this.imageManager.fetch(this.deal.barcodeImageUrl, this);
    }

    //set the redemption instructions
    TextView redemptionInstructionsTop = (TextView) this.mainView
        .findViewById(R.id.redemption_instructions_top);
    // Empty instructions are hidden as well as null ones, so no blank line takes up space.
    if (this.deal.redemptionInstructionsTop != null
        && !this.deal.redemptionInstructionsTop.isEmpty()) {
      redemptionInstructionsTop.setText(this.deal.redemptionInstructionsTop);
    } else {
      redemptionInstructionsTop.setVisibility(View.GONE);
    }

    TextView redemptionInstructionsBottom = (TextView) this.mainView
        .findViewById(R.id.redemption_instructions_bottom);
    if (this.deal.redemptionInstructionsBottom != null
        && !this.deal.redemptionInstructionsBottom.isEmpty()) {
      redemptionInstructionsBottom.setText(this.deal.redemptionInstructionsBottom);
    } else {
      redemptionInstructionsBottom.setVisibility(View.GONE);
    }
  }

  @Override
  public void receivedResponse(String url, DataResponse response) {
    // A failed or empty image fetch leaves the view as it was.
    if (!response.success || response.responseData == null) {
      //TODO Log that something went wrong
      return;
    }

    Bitmap bitmap = (Bitmap) response.responseData;

    //display the chain logo
    if (this.deal.location != null && url.equals(this.deal.location.chainLogoImageUrl)) {
      ImageView chainLogo = (ImageView) this.mainView.findViewById(R.id.chain_logo_image);
      chainLogo.setImageBitmap(bitmap);
    }

    //display the barcode
    else if (url.equals(this.deal.barcodeImageUrl)) {
      ImageView barcodeImage = (ImageView) this.mainView.findViewById(R.id.barcode_image);
      barcodeImage.setImageBitmap(bitmap);
    }
  }
}
