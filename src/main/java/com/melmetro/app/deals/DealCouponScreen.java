package com.melmetro.app.deals;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.melmetro.app.R;
import com.melmetro.app.account.UserAccount;
import com.melmetro.app.application.AlertViewFactory;
import com.melmetro.app.application.ScreenGlobals;
import com.melmetro.app.fetchers.DataResponse;
import com.melmetro.app.fetchers.api.APIManager;
import com.melmetro.app.fetchers.api.IAPICallback;
import com.melmetro.app.fetchers.api.IAPIObject;
import com.melmetro.app.fetchers.api.SKAPI;
import com.melmetro.app.screens.AppScreen;
import com.melmetro.app.util.FrameConfigurator;
import com.melmetro.app.util.TypeUtils;
import com.melmetro.app.widget.SKButton;

import java.lang.ref.WeakReference;
import java.util.Map;

/**
 * <code>DealCouponScreen</code> displays a coupon (image or text) associated with a particular deal
 * to be redeemed in-store.
 */
public class DealCouponScreen extends AppScreen implements IAPICallback {

  /**
   * Heights are in layout units and turned into pixels through FrameConfigurator.pixelDimension.
   */
  private static final int NAV_HEADER_HEIGHT = 50;
  private static final int EMAIL_COUPON_BUTTON_HEIGHT = 85;

  // services
  private UserAccount userAccount;
  private APIManager apiManager;
  private AlertViewFactory alertViewFactory;

  // the deal this code is redeemable for
  private String dealId;
  private String chainName;
  private String redemptionText;
  private String imageUrl;

  // keeps track of whether to show the 'email coupon' or not.
  private boolean printable;

  // APIRequest
  private SKAPI.DealEmailRequest dealEmailRequest;

  // progress dialog
  private ProgressDialog progressDialog;

  @Override
  public void init(ScreenGlobals globals, Map<String, String> initParams) {
    this.userAccount = globals.userAccount;
    this.apiManager = globals.apiManager;
    this.alertViewFactory = globals.alertFactory;

    // get the dealId, chainName, redemptionText, URL, and printable flag from the params
    this.dealId = initParams.get("deal_id");
    this.chainName = initParams.get("chain_name");
    this.redemptionText = initParams.get("redemption_text");
    this.imageUrl = initParams.get("image_url");
    // TypeUtils.isTrue decides how a missing or odd value reads.
    this.printable = TypeUtils.isTrue(initParams.get("printable"));
  }

  @Override
  public View createScreen(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    // set the title
    this.setAppScreenTitle(this.chainName);

    // inflate the main view
    View mainView = inflater.inflate(R.layout.deal_coupon_screen, container, false);

    // redemption instructions
    TextView redemptionInstructions = (TextView) mainView
        .findViewById(R.id.redemption_instructions);
    redemptionInstructions.setText(this.redemptionText);

    // web view
    WebView webView = (WebView) mainView.findViewById(R.id.coupon_view);
    webView.setWebViewClient(new DealCouponWebViewClient(
        mainView.findViewById(R.id.loading_spinner)));
    // The spinner stays until onPageFinished in DealCouponWebViewClient hides it.
    webView.loadUrl(this.imageUrl);
    webView.getSettings().setSupportZoom(true);
    webView.getSettings().setBuiltInZoomControls(true);
    this.setDisplayZoomControls(webView, false);
    webView.getSettings().setLoadWithOverviewMode(true);

    // show the email coupon options if necessary
    if (this.printable) {

      // email coupon container
      FrameLayout emailCouponContainer = (FrameLayout) mainView.findViewById(R.id.email_coupon);
      ViewGroup.MarginLayoutParams emailCouponMargins = (ViewGroup.MarginLayoutParams) emailCouponContainer
          .getLayoutParams();
      // Need to calculate the top margin height depending on screen size
      // Total height minus height of nav header minus height of email coupon button
      int emailCouponMarginTop = FrameConfigurator.maxScreenHeight(this.getContext())
          - FrameConfigurator.pixelDimension(NAV_HEADER_HEIGHT + EMAIL_COUPON_BUTTON_HEIGHT,
              emailCouponContainer);

      emailCouponMargins.setMargins(0, emailCouponMarginTop, 0, 0);
      emailCouponContainer.setLayoutParams(emailCouponMargins);
      emailCouponContainer.setVisibility(View.VISIBLE);

      // webview size and margin
      ViewGroup.MarginLayoutParams webviewMargins = (ViewGroup.MarginLayoutParams) webView
          .getLayoutParams();
      // The bottom margin keeps the web view from running under the email button.
      webviewMargins.setMargins(0, 0, 0,
          FrameConfigurator.pixelDimension(EMAIL_COUPON_BUTTON_HEIGHT, webView));
      webView.setLayoutParams(webviewMargins);

      // email coupon button
      SKButton emailCoupon = (SKButton) mainView.findViewById(R.id.email_coupon_button);
      emailCoupon.setOnClickListener(new EmailCouponClick(this));
    }

    return mainView;
  }

  @Override
  public void onDestroy() {
    super.onDestroy();

    // Cancels any email still in flight so no callback reaches a destroyed screen;
    // dealEmailRequest is null when none was sent or it has finished.
    this.apiManager.cancel(this.dealEmailRequest, this);
    if (this.progressDialog != null) {
      this.progressDialog.dismiss();
    }
  }

  /**
   * Shows or hides the on-screen zoom controls of the web view.
   */
  private void setDisplayZoomControls(WebView webView, boolean value) {
    webView.getSettings().setDisplayZoomControls(value);
  }

  /**
   * This method displays the 'confirm email" dialog.
   */
  private void showEmailCouponDialog() {

    // "confirm" email dialog.
    AlertDialog.Builder alert = new AlertDialog.Builder(this.getContext());

    alert.setTitle(this.getString(R.string.deal_details_usage_flow_confirm_email));

    // email edit text view
    EditText emailEditText = new EditText(this.getContext());
    emailEditText.setText(this.userAccount.getEmail());
    alert.setView(emailEditText);

    // send coupon button
    alert.setPositiveButton(this.getString(R.string.deal_details_usage_flow_send_coupon),
        new SendCouponClick(this, emailEditText));

    // cancel button
    alert.setNegativeButton(this.getString(R.string.common_alert_cancel), new DismissDialogClick());

    alert.show();
    // Called after show(), since the edit text must already sit inside the dialog for its margin
    // to be set.
    AlertViewFactory.setCustomViewMargin(emailEditText);
  }

  /**
   * This method displays the 'success' dialog after emailing a coupon successfully.
   */
  private void showEmailSuccessDialog() {
    // success dialog
    AlertDialog.Builder alert = new AlertDialog.Builder(this.getContext());

    alert.setTitle(this.getString(R.string.common_alert_woohoo));
    alert.setMessage(this.getString(R.string.deal_coupon_successfully_emailed));

    alert.setNeutralButton(this.getString(R.string.common_alert_ok), new DismissDialogClick());

    alert.show();
  }

  /**
   * This method issues a request to the API to email a coupon to a specified email address.
   */
  private void emailCoupon(String emailAddress) {
    // show a progress bar
    this.progressDialog = ProgressDialog.show(this.getContext(), null,
        this.getString(R.string.deal_details_usage_flow_sending_email));

    // A fresh request each time; completedResponse compares by identity, so only the latest one is
    // handled.
    this.dealEmailRequest = new SKAPI.DealEmailRequest();
    this.dealEmailRequest.dealId = this.dealId;
    this.dealEmailRequest.emailAddress = emailAddress;

    this.apiManager.fetch(this.dealEmailRequest, this);
  }

  @Override
  public void receivedResponse(IAPIObject request, DataResponse response) {
    // nothing to do
  }

  @Override
  public void completedResponse(IAPIObject request, DataResponse response) {
    // Check if we finished emailing the coupon.
    if (request == this.dealEmailRequest) {
      // Cleared first so onDestroy does not cancel a request that is already done.
      this.dealEmailRequest = null;
      this.progressDialog.dismiss();

      if (!response.success || response.responseData == null) {
        // TODO log that something went wrong.
        this.alertViewFactory
            .showCustomAlert(this.getString(R.string.common_alert_generic));
        return;
      }

      SKAPI.DealEmailResponse dealEmailResponse = (SKAPI.DealEmailResponse) response.responseData;

      // result 2 means the email address was rejected
      if (dealEmailResponse.result.intValue() == 2) {
        this.alertViewFactory.showCustomAlert(
            this.getString(R.string.deal_details_usage_flow_incorrect_email_address));
      } else {
        this.showEmailSuccessDialog();
      }

    }
  }

  // static so it holds no strong reference to the screen
  private static class EmailCouponClick implements View.OnClickListener {

    private WeakReference<DealCouponScreen> dealCouponScreenRef;
    
    /**
     * The constructor.
     */
    public EmailCouponClick(DealCouponScreen dealCouponScreen) {
      this.dealCouponScreenRef = new WeakReference<DealCouponScreen>(dealCouponScreen);
    }

    @Override
    public void onClick(View v) {
      // The screen may already be collected; then the click does nothing.
      DealCouponScreen dealCouponScreen = this.dealCouponScreenRef.get();
      if (dealCouponScreen != null) {
        dealCouponScreen.showEmailCouponDialog();
      }
    }
  }

  // static so it holds no reference to the screen
  private static class DismissDialogClick implements DialogInterface.OnClickListener {
    @Override
    public void onClick(DialogInterface dialog, int which) {
      dialog.dismiss();
    }
  }

  // static so it holds no strong reference to the screen
  private static class SendCouponClick implements DialogInterface.OnClickListener {
    private WeakReference<DealCouponScreen> dealCouponScreenRef;
    
    private EditText emailEditText;

    public SendCouponClick(DealCouponScreen dealCouponScreen, EditText emailEditText) {
      this.dealCouponScreenRef = new WeakReference<DealCouponScreen>(dealCouponScreen);
      this.emailEditText = emailEditText;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
      // The email text is sent as typed, with no check on this side; the server's answer decides.
      String email = this.emailEditText.getText().toString();
      DealCouponScreen dealCouponScreen = this.dealCouponScreenRef.get();
      if (dealCouponScreen != null) {
        dealCouponScreen.emailCoupon(email);
      }
    }
  }

  // static so it holds no reference to the screen
  private static class DealCouponWebViewClient extends WebViewClient {

    /**
     * Held strongly, so the spinner view lives as long as the web view client does.
     */
    private View loadingSpinner;

    public DealCouponWebViewClient(View loadingSpinner) {
      this.loadingSpinner = loadingSpinner;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
      // getting rid of the spinner.
      this.loadingSpinner.setVisibility(View.GONE);
    }
  }
}
