/*
 * Presents a form for changing the account password and submits it to the server. A single text
 * watcher on all three fields enables the save button only while every field holds text; a click
 * validates the form, shows a progress dialog and sends a change-password request through the API
 * manager, with this screen as the callback. completedResponse handles only the reply matching the
 * pending request. On status 0 it closes the screen. Otherwise it adds to a failure count kept in
 * the user account, and shows either an inline error or, once the limit is reached, an alert whose
 * button also closes the screen. onDestroy cancels any pending request and dismisses the progress
 * dialog.
 */
package com.melmetro.app.account;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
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

import java.util.Map;
import com.melmetro.app.fetchers.api.skapi.UserChangePasswordRequest;
import com.melmetro.app.fetchers.api.skapi.UserChangePasswordResponse;

public class ChangePasswordScreen extends AppScreen implements TextWatcher,  IAPICallback {
  /**
   * The failure count lives in the user account, so it carries over between visits to this screen.
   * It is reset to 0 only when a change succeeds.
   */
  public static final int MAX_FAILED_CHANGE_PWD_COUNT_BEFORE_LOGOUT = 5;
  
  EditText currPwd, newPwd, retypePwd;
  View savePasswordButton;
  ProgressDialog changeDialog;
  UserChangePasswordRequest changePwdReq;
  TextView changePwdError, currPwdError, newPwdError, retypePwdError;
  Dialog alertDialog;
  /**
   * Each flag records whether its error label was made visible, so edits and clicks hide that
   * label once instead of on every keystroke.
   */
  boolean currPwdErrorVisible      = false;
  boolean newPwdErrorVisible       = false;
  boolean retypePwdErrorVisible    = false;
  boolean changePwdErrorVisible    = false;
  
  private APIManager apiManager;
  private UserAccount userAcct;
  private AlertViewFactory alertFactory;
  
  @Override
  public void init(ScreenGlobals screenGlobals, Map<String, String> params) {
    apiManager = screenGlobals.apiManager;
    userAcct = screenGlobals.userAccount;
    alertFactory = screenGlobals.alertFactory;
  }
  
  @Override
  public View createScreen(LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState) {
    RelativeLayout mainView = (RelativeLayout) inflater.inflate(R.layout.change_password_screen, container, false);
    setAppScreenTitle(R.string.change_password_screen_title);
    
    currPwd = (EditText)mainView.findViewById(R.id.change_pwd_curr_pwd_text);
    currPwd.addTextChangedListener(this);
    newPwd = (EditText)mainView.findViewById(R.id.change_pwd_new_pwd_text);
    newPwd.addTextChangedListener(this);
    retypePwd = (EditText)mainView.findViewById(R.id.change_pwd_retype_pwd_text);
    retypePwd.addTextChangedListener(this);
    savePasswordButton = mainView.findViewById(R.id.save_password_button);
    savePasswordButton.setOnClickListener(clickListener);
    // The button starts disabled; afterTextChanged enables it once all three fields contain text.
    savePasswordButton.setEnabled(false);
    currPwdError = (TextView)mainView.findViewById(R.id.change_pwd_curr_pwd_error_text);
    newPwdError = (TextView)mainView.findViewById(R.id.change_pwd_new_pwd_error_text);
    retypePwdError = (TextView)mainView.findViewById(R.id.change_pwd_retype_pwd_error_text);
    changePwdError = (TextView)mainView.findViewById(R.id.change_pwd_error_text);
    
    return mainView;
  }
  
  @Override
  public void onDestroy() {
    super.onDestroy();
    if (changePwdReq != null) {
     // The cancel is registered against this screen as the callback, the same object the request
     // was fetched with.
     apiManager.cancel(changePwdReq, (IAPICallback)this);
    }
    changePwdReq = null;
    if (changeDialog != null) {
      changeDialog.dismiss();
      changeDialog = null;
    }
  }

  View.OnClickListener clickListener = new View.OnClickListener() {
    public void onClick(View v) {
      
      // The keyboard is hidden using the current-password field's window token, which all three
      // fields in the window share.
      InputMethodManager inputMgr = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
      inputMgr.hideSoftInputFromWindow(currPwd.getWindowToken(), 0);
      
      // A server error from an earlier attempt is cleared before the fields are checked again.
      if (changePwdErrorVisible) {
        changePwdError.setVisibility(View.GONE);
        changePwdErrorVisible = false;
      }
      
      if (formIsValid()) {
        // The progress dialog is created once, with a blank title, indeterminate and not
        // cancelable, and is shown again on later attempts.
        if (changeDialog == null) {
          changeDialog = ProgressDialog.show(getActivity(), "", getActivity().getString(R.string.change_password_updating_password),
                                             true, false);
        }
        else changeDialog.show();
        
        // Each attempt gets a new request object. completedResponse matches replies by identity
        // against this field, so only the latest request is handled.
        changePwdReq = new UserChangePasswordRequest();
        changePwdReq.newPassword = newPwd.getText().toString();
        changePwdReq.oldPassword = currPwd.getText().toString();
        apiManager.fetch(changePwdReq, (IAPICallback)ChangePasswordScreen.this);
      }
    }
  };
  
  /**
   * Every check runs rather than stopping at the first failure, so all failing fields show their
   * labels together. Example: current "", new "abc", retype "abd" makes all three labels visible
   * and returns false. The new password needs at least 6 characters, and the retype must match it
   * exactly.
   */
  private boolean formIsValid() {
    boolean isValid = true, foundError = false;
    if (currPwd.getText().length() == 0) {
      currPwdError.setVisibility(View.VISIBLE);
      currPwdErrorVisible = true;
      foundError = true;
    }
    
    String passwordText = newPwd.getText().toString();
    if (passwordText == null || passwordText.length() < 6) {
      newPwdError.setVisibility(View.VISIBLE);
      newPwdErrorVisible = true;
      foundError = true;
    }
    
    String retypePasswordText = retypePwd.getText().toString();
    if (retypePasswordText == null || !retypePasswordText.equals(passwordText)) {
      retypePwdError.setVisibility(View.VISIBLE);
      retypePwdErrorVisible = true;
      foundError = true;
    }
    
    if (foundError) isValid = false;
    
    return isValid;
  }

  /**
   * One watcher serves all three fields, so the edited field is found by comparing the Editable by
   * reference with each field's text. The button state is recomputed after every edit.
   */
  public void afterTextChanged(Editable s) {
    if (s == currPwd.getText()) {
      if (currPwdErrorVisible) {
        currPwdError.setVisibility(View.GONE);
        currPwdErrorVisible = false;
      }
    }
    else if (s == newPwd.getText()) {
      if (newPwdErrorVisible) {
        newPwdError.setVisibility(View.GONE);
        newPwdErrorVisible = false;
      }
    }
    else if (s == retypePwd.getText()) {
      if (retypePwdErrorVisible) {
        retypePwdError.setVisibility(View.GONE);
        retypePwdErrorVisible = false;
      }
    }
    
    if (shouldEnableSaveButton()) savePasswordButton.setEnabled(true);
    else savePasswordButton.setEnabled(false);
  }
  
  public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
  
  public void onTextChanged(CharSequence s, int start, int before, int count) { }
  
  /**
   * Only emptiness is checked here. Length and match rules wait for formIsValid on click, so an
   * enabled button can still lead to a form that fails validation.
   */
  private boolean shouldEnableSaveButton() {
    return currPwd.getText() != null && currPwd.getText().length() != 0 &&
           newPwd.getText()  != null && newPwd.getText().length()  != 0 &&
           retypePwd.getText()    != null && retypePwd.getText().length()    != 0;
  }

  public void receivedResponse(IAPIObject request, DataResponse response) { }

  public void completedResponse(IAPIObject request, DataResponse response) {
    // The dialog is dismissed before the request is matched, so it closes for any completed reply.
    changeDialog.dismiss();
    
    if (request == changePwdReq) {
      if (response.success) {
        UserChangePasswordResponse resp = (UserChangePasswordResponse)response.responseData;
        // Status 0 means the password was changed: the failure count is reset and saved, then the
        // screen closes.
        if (resp.status.intValue() == 0) {
          userAcct.setFailedChangePasswordCount(0);
          userAcct.applyChanges();
          
          popScreen();
        }
        else {
          // Example: with a stored count of 4, one more non-zero status makes it 5. That reaches
          // the limit and shows the alert. With a stored count of 3 the new value is 4, and
          // resp.errorMsg is shown inline instead.
          int failCount = userAcct.getFailedChangePasswordCount();
          failCount = failCount + 1;
          userAcct.setFailedChangePasswordCount(failCount);
          userAcct.applyChanges();
          
          if (failCount >= MAX_FAILED_CHANGE_PWD_COUNT_BEFORE_LOGOUT) {
            Activity activity = getActivity();
            
            String alertTitle = activity.getString(R.string.change_password_too_many_fails_error_title);
            String alertMessage = activity.getString(R.string.change_password_too_many_fails);
            String buttonText = activity.getString(R.string.change_password_try_again_text);
            
            // The returned dialog is kept so dialogClickListener can recognise clicks coming from
            // this alert.
            alertDialog = alertFactory.showCustomAlert(alertTitle, alertMessage, false, buttonText, dialogClickListener, null, null, null, null);
          }
          else {
            changePwdError.setText(resp.errorMsg);
            changePwdError.setVisibility(View.VISIBLE);
            changePwdErrorVisible = true;
          }
        }
      }
      else alertFactory.showResponseErrorAlert(response);
      
      // Cleared so that onDestroy has nothing left to cancel.
      changePwdReq = null;
    }
  }
  
  DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
    @Override
    public void onClick(DialogInterface dialog, int which) {
      // Only clicks on the stored too-many-failures alert close the screen.
      if (dialog == alertDialog) {
        popScreen();
      }
    }
  };
}
