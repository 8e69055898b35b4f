/*
 * Collects a phone number, shapes and checks it against the account's country, and sends it to the
 * server to link it to the user account. createScreen wires the field: an input filter and a
 * formatting watcher shape the text, and this screen's afterTextChanged restyles the next button
 * as validity changes. The next button and the keyboard's done action both call
 * handleNextButtonClick, which lets only one change request be pending at a time.
 * completedResponse, called back by the API manager, dismisses the progress dialog, stores the
 * number and verification flag on success, and clears the pending request so another can be sent;
 * an unverified number moves the user on to VerifyPhoneScreen.
 */
package com.melmetro.app.registration;

import app.dialog.FontCache;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.melmetro.app.R;
import com.melmetro.app.account.UserAccount;
import com.melmetro.app.application.AlertViewFactory;
import com.melmetro.app.application.DeviceInfo;
import com.melmetro.app.application.ScreenGlobals;
import com.melmetro.app.controllers.PhoneVerificationController;
import com.melmetro.app.fetchers.DataResponse;
import com.melmetro.app.fetchers.api.APIManager;
import com.melmetro.app.fetchers.api.IAPICallback;
import com.melmetro.app.fetchers.api.IAPIObject;
import com.melmetro.app.fetchers.api.SKAPI;
import com.melmetro.app.screens.AppScreen;
import com.melmetro.app.util.NotificationCenter;
import com.melmetro.app.util.phoneNumber.PhoneNumberInputFilter;
import com.melmetro.app.validators.PhoneNumberValidator;
import com.melmetro.app.util.phoneNumber.SKPhoneNumberFormattingTextWatcher;
import com.melmetro.app.widget.SKButton;
import com.melmetro.app.widget.SKEditText;
import com.melmetro.app.widget.SKTextView;

import java.lang.ref.WeakReference;
import java.util.Map;

public class LinkPhoneNumberScreen extends AppScreen implements IAPICallback, TextWatcher {
    
    /**
     * Holds the screen only weakly so the button's listener does not keep the screen reachable; a
     * click after the screen is collected does nothing.
     */
    private static class NextButtonClickListener implements View.OnClickListener {
        private WeakReference<LinkPhoneNumberScreen> linkPhoneNumberScreenWeakReference;
        
        public NextButtonClickListener(LinkPhoneNumberScreen linkPhoneNumberScreen) {
            linkPhoneNumberScreenWeakReference = new WeakReference<LinkPhoneNumberScreen>(linkPhoneNumberScreen);
        }
        
        @Override
        public void onClick(View v) {
            LinkPhoneNumberScreen linkPhoneNumberScreen = linkPhoneNumberScreenWeakReference.get();
            if (null != linkPhoneNumberScreen) {
                linkPhoneNumberScreen.handleNextButtonClick();
            }
        }
    }
    
    private SKEditText phoneNumberField;
    private SKButton nextButton;
    private ProgressDialog progressDialog;
    /**
     * Non-null only while a request is pending: handleNextButtonClick refuses to send another
     * until completedResponse resets it, and onDestroy cancels it.
     */
    private SKAPI.UserChangePhoneNumberRequest changePhoneNumberRequest;
    
    private UserAccount userAccount;
    private DeviceInfo deviceInfo;
    private APIManager apiManager;
    private PhoneVerificationController phoneVerificationController;
    private AlertViewFactory alertViewFactory;
    private NotificationCenter notificationCenter;
    
    @Override
    public void init(ScreenGlobals screenGlobals, Map<String, String> params) {
        userAccount = screenGlobals.userAccount;
        deviceInfo = screenGlobals.deviceInfo;
        apiManager = screenGlobals.apiManager;
        phoneVerificationController = screenGlobals.phoneVerificationController;
        alertViewFactory = screenGlobals.alertFactory;
        notificationCenter = screenGlobals.notificationCenter;
    }
    
    @Override
    public View createScreen(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setAppScreenTitle(R.string.link_phone_number_screen_title);
        
        View mainView = inflater.inflate(R.layout.link_phone_number_screen, container, false);
        
        SKTextView description = (SKTextView)mainView.findViewById(R.id.description);
        description.setTypeface(FontCache.getTypeface(getContext(), 4));

        nextButton = (SKButton)mainView.findViewById(R.id.next_button);
        nextButton.setOnClickListener(new NextButtonClickListener(this));
        
        phoneNumberField = (SKEditText)mainView.findViewById(R.id.phone_number);
        phoneNumberField.setTypeface(FontCache.getTypeface(getContext(), 4));
        // The filter and both watchers run on every edit, so the validity check in
        // afterTextChanged always looks at the current text.
        phoneNumberField.setFilters(new InputFilter[] { new PhoneNumberInputFilter() });
        phoneNumberField.addTextChangedListener(new SKPhoneNumberFormattingTextWatcher(userAccount.getCountry()));
        phoneNumberField.addTextChangedListener(this);
        phoneNumberField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    handleNextButtonClick();
                }
                // Returning false leaves the system's default handling of the done action in place
                // after the submit attempt.
                return false;
            }
        });
        
        // prefill with the device's phone number when it is known
        String devicePhoneNumber = deviceInfo.getDevicePhoneNumber();
        if (null != devicePhoneNumber) {
            // append goes through the filter and both watchers, so a prefilled number is handled
            // like typed text and sets the next button's style at once.
            phoneNumberField.append(devicePhoneNumber);
        }
        
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        
        return mainView;
    }
    
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Withdraws this screen as the callback for a pending request; the field is null when
        // nothing is pending.
        apiManager.cancel(changePhoneNumberRequest, this);
    }
    
    @Override
    public void onScreenDidShow() {
        super.onScreenDidShow();
        phoneNumberField.requestFocus();
        showKeyboard();
    }
    
    @Override
    public BackPressedState onBackPressed() {
        // leaving this screen ends the phone verification flow
        notificationCenter.notifyEvent("VerifyPhoneCompleteEvent");
        return super.onBackPressed();
    }

    /**
     * Only the background changes; the button stays clickable, and handleNextButtonClick checks
     * validity again on its own.
     */
    private void toggleNextButton(boolean enable) {
        if (enable) {
            nextButton.setBackgroundResource(R.drawable.blue_background_button_3dp_radius);
        } else {
            nextButton.setBackgroundResource(R.drawable.blue_background_disabled_button_2dp_radius);
        }
    }
    
    private void maybeToggleNextButton() {
        toggleNextButton(isPhoneNumberValid());
    }
    
    private boolean isPhoneNumberValid() {
        // Validity is judged on the field's text as shown, formatting included, against the
        // account's country.
        return PhoneNumberValidator.isValid(phoneNumberField.getText().toString(), userAccount.getCountry());
    }
    
    @Override
    public void receivedResponse(IAPIObject request, DataResponse response) {
    }

    @Override
    public void completedResponse(IAPIObject request, DataResponse response) {
        progressDialog.dismiss();
        
        // Two failure levels: a failed transport gets the generic response alert, while a
        // delivered reply with a nonzero status shows the server's own message.
        if (response.success) {
            SKAPI.UserChangePhoneNumberResponse result = (SKAPI.UserChangePhoneNumberResponse)response.responseData;
            if (result.status == 0) {
                // The stored number is the network form sent in the request, not the field text;
                // applyChanges follows both setters.
                userAccount.setPhoneNumber(changePhoneNumberRequest.newPhoneNumber);
                userAccount.setPhoneVerified(result.isVerified);
                userAccount.applyChanges();
                
                // A verified number leaves the user on this screen; an unverified one goes on to
                // VerifyPhoneScreen for confirmation.
                if (!userAccount.isPhoneVerified()) {
                    goToScreenInCurrentActivity(VerifyPhoneScreen.class, null);
                }                
            } else {
                alertViewFactory.showCustomAlert(result.errorMsg);
            }
        } else {
            alertViewFactory.showResponseErrorAlert(response);
        }
        
        // Cleared on every outcome so a new request can be sent, for example after the server
        // rejects the number.
        changePhoneNumberRequest = null;
    }
    
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        maybeToggleNextButton();
    }
    
    private void handleNextButtonClick() {
        // Taps while the number is invalid or a request is pending are ignored, so a double tap or
        // a done action during the request sends no duplicate.
        if (isPhoneNumberValid() && (null == changePhoneNumberRequest)) {
            progressDialog = ProgressDialog.show(getActivity(), "", getString(R.string.user_account_phone_status_message), true);
            progressDialog.show();
            
            changePhoneNumberRequest = new SKAPI.UserChangePhoneNumberRequest();
            // The formatted display text is converted to the network form for the account's
            // country before sending.
            changePhoneNumberRequest.newPhoneNumber = PhoneNumberValidator.numberFormattedForNetwork(
                    phoneNumberField.getText().toString(), userAccount.getCountry());
            apiManager.fetch(changePhoneNumberRequest, this);
        }
    }
}
