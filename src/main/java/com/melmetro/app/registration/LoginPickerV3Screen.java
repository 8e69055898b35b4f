/*
 * Offers login by email, Facebook or Google, plus a register link whose visibility depends on the
 * user's country. createScreen binds the controls, attaches click-log records to the three login
 * buttons and routes every click through one weakly held listener. The register link starts
 * invisible; outside first use, checkUserCountryStatus shows it for an existing account, decides
 * from the stored country, or opens a country picker whose dismissal calls onDismiss to decide
 * once a country is stored. While no account exists, the back control is hidden and back presses
 * are refused.
 */
package com.melmetro.app.registration;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.melmetro.app.R;
import com.melmetro.app.account.Authenticator;
import com.melmetro.app.activities.LoginRegistrationActivity;
import com.melmetro.app.fetchers.api.SKAPI;
import com.melmetro.app.screens.AppScreen;
import com.melmetro.app.util.INotificationObserver;
import com.melmetro.app.util.SKAssertion;
import com.melmetro.app.widget.AuthV3ErrorBox;
import com.melmetro.app.widget.SKButton;
import com.melmetro.app.widget.SKTextView;

import java.lang.ref.WeakReference;
import java.util.HashMap;

public class LoginPickerV3Screen extends AuthV3Screen
    implements INotificationObserver, DialogInterface.OnDismissListener {

    /**
     * One listener serves all four controls and dispatches by comparing the clicked view with the
     * screen's fields; the weak reference keeps it from holding the screen alive.
     */
    private static class OnClickListener implements View.OnClickListener {
        private WeakReference<LoginPickerV3Screen> screenWeakReference;

        public OnClickListener(LoginPickerV3Screen screen) {
            screenWeakReference = new WeakReference<LoginPickerV3Screen>(screen);
        }

        @Override
        public void onClick(View v) {
            LoginPickerV3Screen loginPickerV3Screen = screenWeakReference.get();
            if (null != loginPickerV3Screen) {
                if (v == loginPickerV3Screen.emailButton) {
                    loginPickerV3Screen.onClickEmailButton();
                } else if (v == loginPickerV3Screen.facebookButton) {
                    loginPickerV3Screen.onClickFacebookButton();
                } else if (v == loginPickerV3Screen.googleButton) {
                    loginPickerV3Screen.onClickGoogleButton();
                } else if (v == loginPickerV3Screen.registerButton) {
                    loginPickerV3Screen.onClickRegisterButton();
                }
            }
        }
    }

    private SKButton emailButton;
    private SKButton facebookButton;
    private SKButton googleButton;
    private SKTextView registerButton;
    private SelectCountryController selectCountryController;

    @Override
    public View createScreen(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        super.createScreen(inflater, container, savedInstanceState);
        View mainView = inflater.inflate(R.layout.login_picker_v3_screen, container, false);
        emailButton = (SKButton) mainView.findViewById(R.id.email);
        facebookButton = (SKButton) mainView.findViewById(R.id.facebook);
        googleButton = (SKButton) mainView.findViewById(R.id.google);
        registerButton = (SKTextView) mainView.findViewById(R.id.register);
        errorBox = (AuthV3ErrorBox) mainView.findViewById(R.id.error_box);

        // setup event logging
        SKAPI.ClientLogRecord useEmailclickRecord = new SKAPI.ClientLogRecord();
        // element and action are numeric codes attached to the button; setupEventLog passes the
        // record and eventLogger to the button, while the register link logs its own record in
        // onClickRegisterButton.
        useEmailclickRecord.element = 31;
        useEmailclickRecord.action = 7;
        emailButton.setupEventLog(useEmailclickRecord, eventLogger, null);

        SKAPI.ClientLogRecord useFBClickRecord = new SKAPI.ClientLogRecord();
        useFBClickRecord.element = 30;
        useFBClickRecord.action = 7;
        facebookButton.setupEventLog(useFBClickRecord, eventLogger, null);

        SKAPI.ClientLogRecord useGooglePlusClickRecord = new SKAPI.ClientLogRecord();
        useGooglePlusClickRecord.element = 70;
        useGooglePlusClickRecord.action = 7;
        googleButton.setupEventLog(useGooglePlusClickRecord, eventLogger, null);

        OnClickListener onClickListener = new OnClickListener(this);
        emailButton.setOnClickListener(onClickListener);
        facebookButton.setOnClickListener(onClickListener);
        googleButton.setOnClickListener(onClickListener);
        registerButton.setOnClickListener(onClickListener);
        // register button stays hidden until the user's country is checked
        registerButton.setVisibility(View.INVISIBLE);

        // In first use the link is removed from layout (GONE) rather than left invisible;
        // otherwise the country check decides.
        if (!firstUseController.isInFirstUse())
            checkUserCountryStatus();
        else
            registerButton.setVisibility(View.GONE);
        return mainView;
    }

    @Override
    public boolean shouldHideBack() {
        // True exactly when no account exists, the same case in which onBackPressed returns
        // DONT_GO_BACK.
        return !userAccountDataSource.hasAccount();
    }

    @Override
    public BackPressedState onBackPressed() {
        return userAccountDataSource.hasAccount() ? super.onBackPressed()
                : BackPressedState.DONT_GO_BACK;
    }

    @Override
    public void onNotification(String event, HashMap<String, Object> args) {
        super.onNotification(event, args);
        if (!isTopScreen()) {
            return;
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // The picker is expected to leave a stored country on dismissal; with none stored an
        // assertion error is raised instead of reading a null id.
        if (userAccountDataSource.getCountryId()==null)
            SKAssertion.throwAssertionError("select user country dialog dismissed but no country info available");
        else setRegisterButtonVisibilityBasedOnUserCountry();
    }

    private void setRegisterButtonVisibilityBasedOnUserCountry(){
        // Only two ids change the link: one hides it, the other shows it; any other id leaves its
        // current visibility, which is INVISIBLE when reached from createScreen.
        if (userAccountDataSource.getCountryId().intValue() == 58)
            registerButton.setVisibility(View.GONE);
        else if ( userAccountDataSource.getCountryId().intValue() == 1)
            registerButton.setVisibility(View.VISIBLE);
    }

    private void checkUserCountryStatus() {
        // Three outcomes: an existing account always shows the link; no account and no stored
        // country opens the picker and defers to onDismiss; no account with a stored country
        // decides now.
        if (!userAccountDataSource.hasAccount())
            if (!userAccountDataSource.hasCountryOrRegion()){
                selectCountryController = new SelectCountryController(
                        (LoginRegistrationActivity) getActivity(), userAccountDataSource,
                        notificationCenter);

                selectCountryController.showSelectCountryDialog();
                // onDismiss on this screen runs when the picker closes and reads the country it
                // stored.
                selectCountryController.setDialogDismissListener(this);
            }
            else
                setRegisterButtonVisibilityBasedOnUserCountry();
        else registerButton.setVisibility(View.VISIBLE);
    }

    private void onClickEmailButton() {
        goToScreenInCurrentActivity(EmailLoginV3Screen.class, null);
    }

    private void onClickFacebookButton() {
        // Login is handed to the authenticator; this screen does not navigate itself afterwards.
        authenticator.authenticate(Authenticator.AuthAction.LOGIN, Authenticator.AuthMedium.FACEBOOK);
    }

    private void onClickGoogleButton() {
        authenticator.authenticate(Authenticator.AuthAction.LOGIN, Authenticator.AuthMedium.GOOGLE_PLUS);
    }

    private void onClickRegisterButton() {
        // Logged directly through eventLogger before navigating, unlike the three buttons, whose
        // records are attached in createScreen.
        SKAPI.ClientLogRecord loginClickRecord = new SKAPI.ClientLogRecord();
        loginClickRecord.element = 42;
        loginClickRecord.action = 7;
        eventLogger.detectedEvent(loginClickRecord);

        goToScreenInCurrentActivity(RegistrationV3Screen.class, null);
    }
}
