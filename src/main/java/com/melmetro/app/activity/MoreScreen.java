/*
 * Drives the "More" menu. On creation it turns eleven rows into tappable buttons and shows either
 * the register/login rows or the account rows, depending on whether the user is registered. When
 * launched with phone-verification arguments, it opens VerifyPhoneActivity at once. onClick sends
 * each row to registration, a screen pushed on the parent StackScreen, a web view or a feedback
 * email, then logs the tap. The loyalty URL is fetched from the API and cached in lclActionData.
 * Account notifications clear that cache, re-fetch it in the background and refresh which rows are
 * visible.
 */
package com.melmetro.app.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.melmetro.app.R;
import com.melmetro.app.application.AlertViewFactory;
import com.melmetro.app.application.DeviceInfo;
import com.melmetro.app.application.SKApp;
import com.melmetro.app.application.SKLogger;
import com.melmetro.app.account.UserAccount;
import com.melmetro.app.controllers.UserRegistrationController;
import com.melmetro.app.fetchers.DataResponse;
import com.melmetro.app.fetchers.api.APIManager;
import com.melmetro.app.fetchers.api.IAPICallback;
import com.melmetro.app.fetchers.api.IAPIObject;
import com.melmetro.app.fetchers.api.SKAPI;
import com.melmetro.app.graphics.ButtonDrawableFactory;
import com.melmetro.app.util.INotificationObserver;
import com.melmetro.app.util.NotificationCenter;

import java.util.ArrayList;
import java.util.HashMap;
import com.melmetro.app.fetchers.api.skapi.ClientFlags;
import com.melmetro.app.fetchers.api.skapi.WebviewActionData;

public class MoreScreen extends BaseScreen implements View.OnClickListener, INotificationObserver, IAPICallback {

  static final String FEEDBACK_ADDRESS = "feedback@example.com";
  static final String EMAIL_UPDATE_URL = "file:///android_asset/mail_signup_form.html";
  static final String FOLLOW_TWITTER_URL = "http://mobile.twitter.com/example";

  private Activity activity;
  private StackScreen parentScreen;
  private View mainView;
  private NotificationCenter notificationCenter;
  private UserAccount userAcct;
  private ClientFlags clientFlags;
  private SKLogger logger;
  private ButtonDrawableFactory buttonDrawableFactory;
  private UserRegistrationController userRegController;
  private DeviceInfo deviceInfo;
  private APIManager apiManager;
  private AlertViewFactory alertFactory;

  /**
   * The one outstanding loyalty URL request, or null when none is pending; completedResponse and
   * onDestroy reset it.
   */
  private SKAPI.UserLoyaltyWebUrlRequest lclRequest;
  private WebviewActionData lclActionData;
  /**
   * True when the pending loyalty fetch came from a tap, so the web view opens as soon as the
   * fetch completes; background refreshes leave it false.
   */
  private boolean lclUserInitiated;

  private TextView registerButton;
  private TextView loginButton;
  private TextView editProfileButton;
  private TextView accountSettingsButton;
  private TextView loyaltyButton;
  private TextView facebookButton;
  private TextView twitterButton;
  private TextView updateButton;
  private TextView feedbackButton;
  private TextView howButton;
  private TextView aboutButton;

  /**
   * Looks up a row in mainView, so it must run after inflation. It gives the row a button drawable
   * built from the given background and routes its clicks to this screen's onClick.
   */
  private TextView makeButton(int id, Bitmap background) {
    TextView button = (TextView) mainView.findViewById(id);
    button.setBackgroundDrawable(buttonDrawableFactory.createButtonDrawable(background));
    button.setOnClickListener(this);
    return button;
  }

  public void onCreateScreen(Activity theActivity, Bundle savedInstanceState, ViewGroup parentView, Object screenArgs) {

    parentScreen = (StackScreen) findAncestorScreenOfClass(StackScreen.class);
    activity = theActivity;

    SKApp application = (SKApp) activity.getApplication();

    notificationCenter = application.notificationCenter;
    userAcct = application.userAcct;
    clientFlags = application.clientFlagsManager.clientFlags;
    logger = application.logger;
    buttonDrawableFactory =  application.buttonDrawableFactory;
    userRegController = application.userRegController;

    deviceInfo = application.deviceInfo;
    apiManager = application.apiManager;
    alertFactory = application.alertFactory;

    // Both account events reach onNotification, which refreshes row visibility and the cached
    // loyalty data.
    notificationCenter.addObserver(this, "UserAccountDidChangeEvent");
    notificationCenter.addObserver(this, "UserAccountDidUpdateEvent");

    LayoutInflater inflater = LayoutInflater.from(activity);

    mainView = inflater.inflate(R.layout.more_screen, null);

    // Each row takes the top, middle or bottom background by its position in its group. For
    // example, register (top) and login (bottom) form a two-row group, and twitter, update and
    // feedback form a top/middle/bottom group of three.
    Bitmap topBg = BitmapFactory.decodeResource(application.getResources(), R.drawable.more_row_top);
    Bitmap middleBg = BitmapFactory.decodeResource(application.getResources(), R.drawable.more_row_rest);
    Bitmap bottomBg = BitmapFactory.decodeResource(application.getResources(), R.drawable.more_row_bottom);

    registerButton = makeButton(R.id.more_register_button, topBg);
    loginButton = makeButton(R.id.more_login_button, bottomBg);
    editProfileButton = makeButton(R.id.more_edit_profile_button, topBg);
    accountSettingsButton = makeButton(R.id.more_account_settings_button, bottomBg);
    loyaltyButton = makeButton(R.id.more_loyalty_button, topBg);
    facebookButton = makeButton(R.id.more_facebook_button, bottomBg);
    twitterButton = makeButton(R.id.more_twitter_button, topBg);
    updateButton = makeButton(R.id.more_update_button, middleBg);
    feedbackButton = makeButton(R.id.more_feedback_button, bottomBg);
    howButton = makeButton(R.id.more_how_button, topBg);
    aboutButton = makeButton(R.id.more_about_button, bottomBg);

    // Must follow makeButton, because reloadData sets visibility on the button fields.
    reloadData();

    ScreenArgs moreArgs = (ScreenArgs) screenArgs;
    // Verification opens only when showScreen equals VERIFY_PHONE_SCREEN (1) and a code is
    // present. A plain launch has showScreen 0 and skips it.
    if (moreArgs != null && moreArgs.showScreen == MoreActivity.VERIFY_PHONE_SCREEN && moreArgs.verifyCode != null) {
      Intent verifyIntent = new Intent(activity, VerifyPhoneActivity.class);
      verifyIntent.putExtra(VerifyPhoneActivity.FROM_SCREEN, moreArgs.fromScreen);
      verifyIntent.putExtra(VerifyPhoneActivity.VERIFY_CODE_ARG, moreArgs.verifyCode);
      activity.startActivity(verifyIntent);
    }
  }

  public View getView() {
    return mainView;
  }

  public void onDestroy() {
    super.onDestroy();
    // Cancelling the pending loyalty fetch keeps completedResponse from running on a destroyed
    // screen.
    if (lclRequest != null) {
      apiManager.cancel(lclRequest, this);
    }
    lclRequest = null;
    notificationCenter.removeObserver(this);
  }

  public void onResume(Object screenResults) {
    super.onResume(screenResults);
  }

  private void reloadData() {
    // Registered users see edit profile, account settings, loyalty and Facebook. Everyone else
    // sees only register and login. The remaining rows stay as the layout defines them.
    if (userAcct.isRegistered() == true) {
      registerButton.setVisibility(View.GONE);
      loginButton.setVisibility(View.GONE);
      editProfileButton.setVisibility(View.VISIBLE);
      accountSettingsButton.setVisibility(View.VISIBLE);
      loyaltyButton.setVisibility(View.VISIBLE);
      facebookButton.setVisibility(View.VISIBLE);
    } else {
      registerButton.setVisibility(View.VISIBLE);
      loginButton.setVisibility(View.VISIBLE);
      editProfileButton.setVisibility(View.GONE);
      accountSettingsButton.setVisibility(View.GONE);
      loyaltyButton.setVisibility(View.GONE);
      facebookButton.setVisibility(View.GONE);
    }
  }

  /**
   * Builds an ACTION_SEND email to the feedback address with the device id appended to the body
   * after a space, then lets the user pick an app from a chooser. The message/rfc822 type narrows
   * that chooser to apps that handle email messages.
   */
  private void doFeedback() {
    Intent feedbackIntent = new Intent(android.content.Intent.ACTION_SEND);
    String[] feedbackAddresses = new String[]{FEEDBACK_ADDRESS};
    feedbackIntent.putExtra(android.content.Intent.EXTRA_EMAIL, feedbackAddresses);
    String emailSubject = activity.getString(R.string.feedback_subject);
    feedbackIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, emailSubject);
    String emailBody = activity.getString(R.string.feedback_body) + " " + deviceInfo.getDeviceId();
    feedbackIntent.putExtra(android.content.Intent.EXTRA_TEXT, emailBody);
    feedbackIntent.setType("message/rfc822");
    String chooserTitle = activity.getString(R.string.feedback_chooser_title);
    activity.startActivity(Intent.createChooser(feedbackIntent, chooserTitle));
  }

  /***
   * Loyalty flow is complicated. Basically when you press the loyalty button, we launch a web view on a particular URL
   * that will let you view links for your loyalty accounts. But obviously that URL isn't going to be hardcoded.
   * 
   * There's an API that the App uses to fetch that URL, UserLoyaltyWebUrlRequest. It returns an Json blob in the form
   * of a WebviewActionData. When we process that request, we hold onto the WebviewActionData.
   * 
   * Then when the user presses the Loyalty button, we use the previously fetched WebViewActionData. If we don't have one
   * we fetch it first & track that so we can launch as soon as we're done.
   * 
   * When the user account changes or is updated, we null out the WebviewActionData and fetch a new one.
   * 
   */
  private void doLoyaltyCardLinking() {
    // if we don't have it, then fetch before launching
    if (lclActionData == null) {
      // Tapping again while a fetch is pending cancels it and starts a new foreground one, so only
      // the latest fetch can launch the web view.
      fetchLoyalty(true);
    } else {
      // if we have it, launch directly
      showLoyaltyCardLinking();
    }
  }

  /**
   * Only reached when lclActionData is non-null, since doLoyaltyCardLinking checks for null first.
   */
  private void showLoyaltyCardLinking() {
    WebViewActivity.handleWebView(lclActionData, activity);
  }

  // fetch in FG if user initiated, BG otherwise
  private void fetchLoyalty(boolean userInitiated) {
    // The flag is set before the new request so it describes that request. A background refresh
    // that starts during a tap-initiated fetch clears it, and the web view then does not open.
    lclUserInitiated = userInitiated;
    // Cancelling the previous request keeps one fetch outstanding; completedResponse also ignores
    // any request that is not lclRequest.
    if (lclRequest != null) {
      apiManager.cancel(lclRequest, this);
    }
    lclRequest = new SKAPI.UserLoyaltyWebUrlRequest();
    if (userInitiated) {
      apiManager.fetch(lclRequest, this);
    } else {
      apiManager.fetchInBackground(lclRequest, this);
    }
  }

  /**
   * The tapped view is matched by identity against each row field. A view matching none leaves
   * logRowName null, and it is logged as "Unknown".
   */
  public void onClick(View view) {

    // clear any lingering pressed state on the tapped row
    view.setPressed(false);

    String logRowName = null;

    if (view == registerButton) {
      userRegController.launchRegistration(false, "MoreScreen");
      logRowName = "Register";
    } else if (view == loginButton) {
      userRegController.launchRegistration(true, "MoreScreen");
      logRowName = "Login";
    } else if (view == editProfileButton) {
      Intent registrationIntent = new Intent(activity, EditProfileActivity.class);
      activity.startActivity(registrationIntent);
      logRowName = "EditProfile";
    } else if (view == accountSettingsButton) {
      parentScreen.pushScreen(UserAccountScreen.class, null);
      logRowName = "AccountSettings";
    } else if (view == loyaltyButton) {
      logRowName = "LoyaltyCardLinking";
      doLoyaltyCardLinking();
    } else if (view == facebookButton) {
      logRowName = "Facebook";
      parentScreen.pushScreen(FacebookSettingsScreen.class, null);
    } else if (view == twitterButton) {
      // Twitter and email-update rows build their web view data locally from fixed URLs, unlike
      // the loyalty row, which needs a fetched URL.
      WebviewActionData webviewActionData = new WebviewActionData();
      webviewActionData.type = 1;
      webviewActionData.url = FOLLOW_TWITTER_URL;
      WebViewActivity.handleWebView(webviewActionData, activity);
      logRowName = "FollowTwitter";
    } else if (view == updateButton) {
      WebviewActionData webviewActionData = new WebviewActionData();
      webviewActionData.type = 0;
      webviewActionData.url = EMAIL_UPDATE_URL;
      WebViewActivity.handleWebView(webviewActionData, activity);
      logRowName = "EmailUpdates";
    } else if (view == feedbackButton) {
      doFeedback();
      logRowName = "SendFeedback";
    } else if (view == howButton) {
      // Copies the client-flag URL list into a new ArrayList so the pushed screen gets its own
      // list; when the flag is null, the screen receives null urls.
      ArrayList<String> urls = null;
      if (clientFlags.howItWorksUrls != null) {
        urls = new ArrayList<String>(clientFlags.howItWorksUrls);
      }
      PagingWebViewScreen.PagingWebViewScreenArgs screenArgs = new PagingWebViewScreen.PagingWebViewScreenArgs();
      screenArgs.urls = urls;
      screenArgs.hideAppHeader = true;
      parentScreen.pushScreen(PagingWebViewScreen.class, screenArgs);
      logRowName = "HowItWorks";
    } else if (view == aboutButton) {
      // Same pattern as the how-it-works row, using the about URLs from the client flags.
      ArrayList<String> urls = null;
      if (clientFlags.aboutMelmetroUrls != null) {
        urls = new ArrayList<String>(clientFlags.aboutMelmetroUrls);
      }
      PagingWebViewScreen.PagingWebViewScreenArgs screenArgs = new PagingWebViewScreen.PagingWebViewScreenArgs();
      screenArgs.urls = urls;
      screenArgs.hideAppHeader = true;
      parentScreen.pushScreen(PagingWebViewScreen.class, screenArgs);
      logRowName = "About";
    }

    logMoreRowTap(logRowName);
  }

  @Override
  public void onNotification(String event, HashMap<String, Object> args) {
    super.onNotification(event, args);
    // On either account event, the cached loyalty data is dropped and re-fetched in the
    // background. A later tap therefore uses data for the current account, or fetches it if the
    // refresh has not finished.
    if (event == "UserAccountDidChangeEvent" || event == "UserAccountDidUpdateEvent") {
      // clear the cached action data & re-fetch
      lclActionData = null;
      fetchLoyalty(false);
      // Registration state may have changed, so the row visibility is recomputed.
      reloadData();
    }
  }

  /**
   * Logs a "More|RowTapped" event with a single RowName entry, substituting "Unknown" for null.
   */
  private void logMoreRowTap(String rowName) {
    HashMap<String, String> eventArgs = new HashMap<String, String>();
    if (rowName == null) {
      rowName = "Unknown";
    }
    eventArgs.put("RowName", rowName);
    logger.onEvent("More|RowTapped", eventArgs);
  }

  @Override
  public void completedResponse(IAPIObject request, DataResponse response) {
    // Only the current loyalty request is handled; responses for a cancelled or replaced request
    // do not match.
    if (request == lclRequest) {
      // loyalty request response
      if (response.success) {
        SKAPI.UserLoyaltyWebUrlResponse lclResponse = (SKAPI.UserLoyaltyWebUrlResponse) response.responseData;
        lclActionData = lclResponse.webviewActionData;
        // Launches only for a tap-initiated fetch; background refreshes just cache the data.
        if (lclUserInitiated) {
          doLoyaltyCardLinking();
        }
      } else {
        // Failures show an alert even for background refreshes, and lclActionData stays null, so
        // the next tap fetches again.
        alertFactory.showResponseErrorAlert(response);
      }
      // Cleared after both success and failure, so the next fetchLoyalty has no request to cancel.
      lclRequest = null;
      lclUserInitiated = false;
    }
  }

  /**
   * Filled by MoreActivity from its intent extras; showScreen selects the verify-phone case
   * together with a non-null verifyCode.
   */
  public static class ScreenArgs {
    int showScreen;
    String verifyCode;
    String fromScreen;
  }

  @Override
  public void receivedResponse(IAPIObject request, DataResponse result) {

  }
  
  /**
   * This screen holds no remotely loaded images, so both image hooks do nothing.
   */
  @Override
  public void refreshImageData() {}

  @Override
  public void releaseImageData() {}
}
