package com.melmetro.app.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melmetro.app.R;
import com.melmetro.app.application.AlertViewFactory;
import com.melmetro.app.application.SKApp;
import com.melmetro.app.fetchers.DataResponse;
import com.melmetro.app.fetchers.api.APIManager;
import com.melmetro.app.fetchers.api.IAPICallback;
import com.melmetro.app.fetchers.api.IAPIObject;
import com.melmetro.app.fetchers.api.SKAPI;
import com.melmetro.app.graphics.ButtonDrawableFactory;
import com.melmetro.app.fetchers.api.skapi.UserDeleteAccountRequest;
import com.melmetro.app.fetchers.api.skapi.UserDeleteAccountResponse;

/**
 * The screen that is shown after the user taps "next" on the DeleteAccountScreen (either with a
 * password or after connecting with Facebook).  When the delete button is tapped, it will
 * send (to the server) either the password that we captured on the previous screen (passed via
 * the ScreenArgs object), or the Facebook access token (also via ScreenArgs).
 */
public class DeleteAccountConfirmationScreen extends BaseScreen implements IAPICallback {

    public static class ScreenArgs {
        public String password;     // password (if user is account using email reg)
        public String facebookAccessToken;  // access token (if user connected with Facebook)
    }

    @Override
    public View getView() {
        return mainView;
    }

    @Override
    public void onCreateScreen(Activity activity, Bundle savedInstanceState,
            ViewGroup parentView, Object screenArgs) {
        this.parentScreen = (StackScreen)findAncestorScreenOfClass(StackScreen.class);
        this.screenArgs = (ScreenArgs)screenArgs;
        this.activity = activity;

        SKApp app = (SKApp)activity.getApplication();
        apiManager = app.apiManager;
        ButtonDrawableFactory buttonFactory = app.buttonDrawableFactory;
        
        LayoutInflater inflater = LayoutInflater.from(activity);
        mainView = (RelativeLayout)inflater.inflate(R.layout.delete_account_confirmation_screen, 
                parentView, false);
        
        application = (SKApp)activity.getApplication();
        
        deleteButton = (Button)mainView.findViewById(R.id.delete_acct_button);
        deleteButton.setOnClickListener(clickListener);
        
        Bitmap b = BitmapFactory.decodeResource(activity.getResources(), R.drawable.blue_button_small_default);
        Drawable d = buttonFactory.createButtonDrawable(b);
        deleteButton.setBackgroundDrawable(d);
        
        errorText = (TextView)mainView.findViewById(R.id.delete_acct_error_text);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        
        // An in-flight request is cancelled so its callback never reaches this screen after its
        // views are released.
        if (this.deleteRequest != null) {
            apiManager.cancel(deleteRequest, this);
        }
        deleteRequest = null;
        if (deletingDialog != null) {
            deletingDialog.dismiss();
        }
        mainView = null;
    }

    @Override
    public void receivedResponse(IAPIObject request, DataResponse response) {
        // No periodic responses
    }

    @Override
    public void completedResponse(IAPIObject request, DataResponse response) {
        // Only the current delete request is handled here; a response for a request already
        // cancelled or replaced is ignored.
        if (request == this.deleteRequest) {
            deletingDialog.dismiss();
            
            // Clearing the flag lets the user tap delete again after a failure; on success the
            // screen is popped anyway.
            if (this.buttonTapped) {
                // reset state
                this.buttonTapped = false;
            }
            
            if (response.success) {
                UserDeleteAccountResponse resp = (UserDeleteAccountResponse)response.responseData;
                // A status of 0 means the server deleted the account; any other value carries a
                // message in errorMsg that is shown inline.
                if (resp.status.intValue() == 0) {
                    // The local user is reset before popping, so the screens underneath see a
                    // logged-out state.
                    this.application.userRegController.resetCurrentUser();
                    if (this.parentScreen != null) {
                        // The previous screen checks for this exact result string in onResume and
                        // pops itself too, unwinding the whole delete flow.
                        this.parentScreen.popScreen("acctDeleted");
                    }
                } else {        // failed status from the server
                    this.errorVisible = true;
                    this.errorText.setText(resp.errorMsg);
                    this.errorText.setVisibility(View.VISIBLE);
                }
                
            } else {    // request didn't succeed at all
                // Transport or parse failures go to a generic alert, not the inline error text.
                AlertViewFactory factory = application.alertFactory;
                factory.showResponseErrorAlert(response);
            }
            
            // Cleared so onDestroy does not cancel a request that has already finished.
            this.deleteRequest = null;
        }

    }

    @Override
    public Object saveInstanceState() {
        // Returning the args lets the screen be rebuilt with the same password or token after a
        // state restore.
        return this.screenArgs;
    }
    
    
    
    @Override
    public void refreshImageData() {

    }

    @Override
    public void releaseImageData() {

    }

    /**
     * Event handler for onClick events in this screen.  A tap on the delete button shows a
     * progress dialog and sends the delete request to the server.
     */
    View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // buttonTapped blocks repeat taps while a request is in flight, so only one delete
            // request is sent until a response arrives.
            if (!buttonTapped) {
                if (errorVisible) {
                    errorText.setVisibility(View.GONE);
                    errorVisible = false;
                }
                
                if (v == deleteButton) {
                    // show the progress dialog
                    if (deletingDialog == null) {
                        // The dialog is created once, not cancelable, and reused on later taps;
                        // completedResponse dismisses it.
                        deletingDialog = ProgressDialog.show(activity, "", 
                                activity.getString(R.string.deleting_account), true, false);
                    } else {
                        deletingDialog.show();
                    }
                    
                    // send the request to the server
                    deleteRequest = new UserDeleteAccountRequest();
                    // Only one of these two fields is set by the previous screen; the other stays
                    // null.
                    deleteRequest.password = screenArgs.password;
                    deleteRequest.facebookAccessToken = screenArgs.facebookAccessToken;
                    
                    apiManager.fetch(deleteRequest, DeleteAccountConfirmationScreen.this);
                }
                
                // Set for any tap, even one that missed the delete button, so every later tap is
                // ignored until a response resets it.
                buttonTapped = true;
            }
        }
    };
    
    StackScreen parentScreen;
    RelativeLayout mainView;
    ScreenArgs screenArgs;
    Activity activity;
    APIManager apiManager;
    UserDeleteAccountRequest deleteRequest;
    Button deleteButton;
    SKApp application;
    
    ProgressDialog deletingDialog;
    
    TextView errorText;
    
    boolean buttonTapped = false;
    boolean errorVisible = false;
}
