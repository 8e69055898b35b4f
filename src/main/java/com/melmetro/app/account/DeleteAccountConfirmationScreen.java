/*
 * Confirms and carries out account deletion using credentials passed in as screen parameters: a
 * password, a Facebook access token or a Google+ access token. Tapping the delete button shows a
 * progress dialog and sends a delete request through the API manager, with this screen as the
 * callback. buttonTapped ignores further taps until the matching reply arrives. On status 0 the
 * current user is reset and the hosting activity finishes. Any other status shows the server's
 * message inline, and a transport failure goes to a response error alert. onDestroy cancels a
 * pending request.
 */
package com.melmetro.app.account;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melmetro.app.R;
import com.melmetro.app.application.AlertViewFactory;
import com.melmetro.app.application.ScreenGlobals;
import com.melmetro.app.fetchers.DataResponse;
import com.melmetro.app.fetchers.api.APIManager;
import com.melmetro.app.fetchers.api.IAPICallback;
import com.melmetro.app.fetchers.api.IAPIObject;
import com.melmetro.app.fetchers.api.SKAPI;
import com.melmetro.app.screens.AppScreen;
import com.melmetro.app.widget.SKButton;

import java.util.Map;
import com.melmetro.app.fetchers.api.skapi.UserDeleteAccountRequest;
import com.melmetro.app.fetchers.api.skapi.UserDeleteAccountResponse;

public class DeleteAccountConfirmationScreen extends AppScreen implements IAPICallback {
  /**
   * The caller passes credentials in the params map under these keys. A key that is absent leaves
   * its field null, and the null is copied into the request.
   */
  public static final String PASSWORD_KEY = "password_key";
  public static final String FB_ACCESS_TOKEN_KEY = "fb_access_token_key";
  public static final String GPLUS_ACCESS_TOKEN_KEY = "gplus_access_token_key";

  private APIManager apiManager;
  private AlertViewFactory alertViewFactory;
  private UserAccountDataSource userAccountDataSource;
  
  private String password;
  private String facebookAccessToken;
  private String googlePlusAccessToken;
  
  SKButton deleteButton;
  TextView errorText;
  ProgressDialog deletingDialog;
  UserDeleteAccountRequest deleteRequest;
  boolean buttonTapped, errorVisible;
  
  public DeleteAccountConfirmationScreen() {
    buttonTapped = false;
    errorVisible = false;
  }

  public void init(ScreenGlobals screenGlobals, Map<String, String> params) {
    apiManager = screenGlobals.apiManager;
    alertViewFactory = screenGlobals.alertFactory;
    userAccountDataSource = screenGlobals.userAccountDataSource;
    
    // Map.get returns null for missing keys, so any of these three fields may end up null.
    password = params.get(PASSWORD_KEY);
    facebookAccessToken = params.get(FB_ACCESS_TOKEN_KEY);
    googlePlusAccessToken = params.get(GPLUS_ACCESS_TOKEN_KEY);
  }
  
  @Override
  public void onDestroy() {
    super.onDestroy();
    if (deleteRequest != null) {
      apiManager.cancel(deleteRequest, this);
    }
    deleteRequest = null;
    if (deletingDialog != null) {
      deletingDialog.dismiss();
    }
  }

  public View createScreen(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    RelativeLayout mainView = (RelativeLayout) inflater.inflate(R.layout.delete_account_confirmation_screen, container, false);

    deleteButton = (SKButton) mainView.findViewById(R.id.delete_acct_button);
    deleteButton.setOnClickListener(clickListener);
    
    errorText = (TextView) mainView.findViewById(R.id.delete_acct_error_text);
    
    setAppScreenTitle(R.string.delete_account_confirmation_screen_title);
    
    return mainView;
  }

  View.OnClickListener clickListener = new View.OnClickListener() {
    public void onClick(View v) {
      // prevent double taps on the clickable views
      if (!buttonTapped) {
        if (errorVisible) {
          errorText.setVisibility(View.GONE);
          errorVisible = false;
        }
        
        if (v == deleteButton) {
          // The progress dialog is built once, indeterminate and not cancelable, and reused on
          // later taps.
          if (deletingDialog == null) {
            deletingDialog = ProgressDialog.show(getActivity(), "", getActivity().getString(R.string.delete_account_confirmation_screen_trying_to_delete), true, false);
          }
          else deletingDialog.show();
          
          deleteRequest = new UserDeleteAccountRequest();
          deleteRequest.password = password;
          deleteRequest.facebookAccessToken = facebookAccessToken;
          deleteRequest.googlePlusAccessToken = googlePlusAccessToken;
          apiManager.fetch(deleteRequest, DeleteAccountConfirmationScreen.this);
        }
        
        // buttonTapped stays true until completedResponse handles the delete reply, which is what
        // stops repeated requests.
        buttonTapped = true;
      }
    }
  };

  public void completedResponse(IAPIObject request, DataResponse response) {
    if (request == deleteRequest) {
      // Replies for other requests leave both the dialog and the tap lock untouched.
      deletingDialog.dismiss();
      
      if (buttonTapped) buttonTapped = false;
      
      if (response.success) {
        UserDeleteAccountResponse resp = (UserDeleteAccountResponse)response.responseData;
        if (resp.status.intValue() == 0) {
          // reset the current user as logged out for a deleted account
          userAccountDataSource.resetCurrentUserWithReason(8);

          // The whole hosting activity is finished, not just this screen popped.
          getBaseActivity().finish();
        }
        else {
          errorVisible = true;
          errorText.setText(resp.errorMsg);
          errorText.setVisibility(View.VISIBLE);
        }
      }
      else alertViewFactory.showResponseErrorAlert(response);
      // Cleared so that onDestroy does not cancel a request that has already completed.
      deleteRequest = null;
    }
  }
  
  public void receivedResponse(IAPIObject request, DataResponse response) {}
}
