package com.melmetro.app.activity;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melmetro.app.R;
import com.melmetro.app.application.SKApp;
import com.melmetro.app.controllers.FBConnectController;
import com.melmetro.app.graphics.ButtonDrawableFactory;
import com.melmetro.app.util.INotificationObserver;
import com.melmetro.app.util.NotificationCenter;

import java.util.HashMap;

/**
 * The first screen of the delete account flow.  It shows a field where the user enters his
 * current password, and a button to connect with Facebook instead.
 * 
 * Tapping NEXT with a password pushes a DeleteAccountConfirmationScreen with the password in
 * its args.  Upon Facebook connection, this view will push a DeleteAccountConfirmationScreen
 * with args set to the user's Facebook access token.
 */
public class DeleteAccountScreen extends BaseScreen implements TextWatcher, View.OnClickListener,
                INotificationObserver {

    @Override
    public View getView() {
        return mainView;
    }

    @Override
    public void onCreateScreen(Activity activity, Bundle savedInstanceState,
            ViewGroup parentView, Object screenArgs) {

        this.activity = activity;
        this.parentScreen = (StackScreen)findAncestorScreenOfClass(StackScreen.class);
        
        SKApp app = (SKApp)activity.getApplication();
        // Fields already set are left alone, so a different controller or notification center can
        // be assigned before the screen is created.
        if (this.fbConnectController == null) {
            this.fbConnectController = app.fbConnectController;
        }
        if (this.notificationCenter == null) {
            this.notificationCenter = app.notificationCenter;
        }
        ButtonDrawableFactory buttonFactory = app.buttonDrawableFactory;
        
        LayoutInflater inflater = LayoutInflater.from(activity);
        mainView = (RelativeLayout)inflater.inflate(R.layout.delete_account_screen, parentView, false);
        
        useFbButton = (Button)mainView.findViewById(R.id.delete_acct_fb_button);
        useFbButton.setOnClickListener(this);
        Bitmap b = BitmapFactory.decodeResource(activity.getResources(), R.drawable.blue_button_fb_default);
        Drawable d = buttonFactory.createButtonDrawable(b);
        useFbButton.setBackgroundDrawable(d);
        
        nextButton = (Button)mainView.findViewById(R.id.delete_acct_next_button);
        nextButton.setOnClickListener(this);
        b = BitmapFactory.decodeResource(activity.getResources(), R.drawable.blue_button_small_default);
        d = buttonFactory.createButtonDrawable(b);
        nextButton.setBackgroundDrawable(d);
                
        passwordText = (EditText)mainView.findViewById(R.id.delete_acct_password);
        passwordText.addTextChangedListener(this);
        passwordText.setTypeface(Typeface.DEFAULT);
        
        passwordErrorText = (TextView)mainView.findViewById(R.id.delete_acct_password_error_text);

        // Registered here and removed in onDestroy, or earlier in onEvent once the connection
        // event has arrived.
        this.notificationCenter.addObserver(this, "FBConnectControllerConnectedEvent");
    }

    @Override
    public void onResume(Object result) {
        // Coming back to this screen re-enables the buttons that were locked by the tap that
        // pushed the next screen.
        if (this.buttonTapped) {
            this.buttonTapped = false;
        }
        
        // "acctDeleted" comes from the confirmation screen after a successful delete; this screen
        // then pops itself too, leaving the flow.
        if ((result != null) && (result.equals("acctDeleted")) && (this.parentScreen != null)) {
            this.parentScreen.popScreen(result);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        
        this.notificationCenter.removeObserver(this);        
        this.mainView = null;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        // don't care!
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // don't care!
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Only edits to the password field clear the error; the error hides on the first change
        // after it was shown.
        if (s == passwordText.getText()) {
            if (errorVisible) {
                passwordErrorText.setVisibility(View.GONE);
                errorVisible = false;
            }
        }
    }
    
    
    
    @Override
    public void refreshImageData() {

    }

    @Override
    public void releaseImageData() {

    }

    /**
     * Event handler for onClick events on the two buttons in this screen.  Does some validation
     * on the data and then pushes the DeleteAccountConfirmationScreen to the stack.
     */
    @Override
    public void onClick(View v) {
        // Taps are ignored while buttonTapped is set, until onResume clears it on return to this
        // screen.
        if (!buttonTapped) {
            // The Facebook button does not set buttonTapped; the confirmation screen is pushed
            // from onEvent once the connection succeeds.
            if (v == this.useFbButton) {
                // connect w/ Facebook
                this.fbConnectController.show(activity);
                
            } else {
                if (v == this.nextButton) {
                    // attempt to push the next screen onto the stack
                    if (errorVisible) {
                        passwordErrorText.setVisibility(View.GONE);
                        errorVisible = false;
                    }
                    
                    if (!formIsValid()) {
                        // Returning here skips setting buttonTapped, so the user can fix the field
                        // and tap NEXT again.
                        return;
                    }
                    
                    if (parentScreen != null) {
                        // only the password is passed; facebookAccessToken stays unset
                        DeleteAccountConfirmationScreen.ScreenArgs screenArgs =
                            new DeleteAccountConfirmationScreen.ScreenArgs();
                        screenArgs.password = passwordText.getText().toString();
                        
                        parentScreen.pushScreen(DeleteAccountConfirmationScreen.class, screenArgs);
                    }
                }
                
                // Set even when parentScreen is null, in which case the buttons stay locked until
                // onResume.
                buttonTapped = true;
            }
        }
    }

    @Override
    public void onNotification(String event, HashMap<String, Object> args) {
        super.onNotification(event, args);
        
        // This is a reference comparison, so it matches only when the same String instance is
        // posted, such as the literal used when registering.
        if (event == "FBConnectControllerConnectedEvent") {
            // The observer is removed on the first connection, so a later connection event cannot
            // push a second confirmation screen.
            this.notificationCenter.removeObserver(this);
            
            String accessToken = (String)args.get("AccessToken");
            
            if (this.parentScreen != null) {
                DeleteAccountConfirmationScreen.ScreenArgs screenArgs =
                    new DeleteAccountConfirmationScreen.ScreenArgs();
                screenArgs.facebookAccessToken = accessToken;
                
                this.parentScreen.pushScreen(DeleteAccountConfirmationScreen.class, screenArgs);
            }
        }
    }

    /**
     * Helper method called from onClick(), just after the user has tapped the NEXT button.
     * Checks the value of the password field on the screen, and returns true if it is valid.
     * Otherwise, shows the error text so the user will know what the problem is.
     * 
     * @return  True if the form data is valid, or false otherwise
     */
    private boolean formIsValid() {
        boolean foundError = false;
        
        String pwdText = passwordText.getText().toString();
        // An empty field fails; the password is not checked here, the server verifies it on
        // delete.
        if ((pwdText == null) || (pwdText.length() == 0)) {
            passwordErrorText.setVisibility(TextView.VISIBLE);
            errorVisible = true;
            foundError = true;
        }
        
        return !foundError;
    }
    
    FBConnectController fbConnectController;
    NotificationCenter notificationCenter;
    
    RelativeLayout mainView;
    StackScreen parentScreen;
    Activity activity;
    
    // view items
    Button useFbButton;
    Button nextButton;

    EditText passwordText;
    
    TextView passwordErrorText;
    
    boolean buttonTapped = false;   // if a button has been tapped, and we havent switched
                                    // to another screen yet, we remain in "tapped" state
    
    boolean errorVisible = false;  // boolean to keep track of whether or not the error text
                                    // is currently being shown - if so, then the first time
                                    // the user starts typing to fix the error, we clear the
                                    // error text.
}
