/*
 * Offers the sign-in choices (email, Facebook, Google) and a register link, and can look up a
 * saved credential before starting the chosen flow. credentialRetrievePending records whether a
 * tap should still trigger that lookup. requestCredentialsIfNeeded stores the tapped action and
 * medium, subscribes to the two credential notifications and asks credentialStorage to retrieve.
 * onNotification unsubscribes, then either signs in with the returned credential or, on failure,
 * resumes the stored action. If no activity is current, the result is parked in the pending fields
 * and replayed from onResume. init sets credentialStorage, authConfig and dialogManager, which
 * createScreen and the tap handlers rely on, so it has to run before them.
 */
package com.melmetro.app.registration;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import analytics.EventData;
import account.auth.AuthInfo;
import com.melmetro.app.R;
import com.melmetro.app.account.CredentialStorageController;
import com.melmetro.app.account.SignUpCredentials;
import com.melmetro.app.account.authenticator.model.AuthAction;
import com.melmetro.app.account.authenticator.model.AuthMedium;
import com.melmetro.app.activities.LoginRegistrationActivity;
import com.melmetro.app.application.AppPreferences;
import com.melmetro.app.application.ScreenGlobals;
import com.melmetro.app.application.dialog.DialogsManager;
import com.melmetro.app.application.dialog.SKDialogFragment;
import com.melmetro.app.screens.AppScreen;
import com.melmetro.app.util.INotificationObserver;
import com.melmetro.app.util.SKAssertion;
import com.melmetro.app.widget.AuthV3ErrorBox;
import com.melmetro.app.widget.SKButton;
import com.melmetro.app.widget.SKTextView;
import com.melmetro.logging.Area;
import com.melmetro.logging.LoggerManager;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

public class LoginPickerScreen extends AuthScreen implements INotificationObserver, DialogInterface.OnDismissListener {    
    public SKButton emailButton;
    public SKButton facebookButton;
    public SKButton googleButton;
    public SKButton guestButton;
    public SKTextView registerLink;
    
    public CredentialStorageController credentialStorage;
    public AppPreferences authConfig;
    public DialogsManager dialogManager;
    /**
     * True while a tap should still start the saved-credential lookup; requestCredentialsIfNeeded
     * clears it, so taps start the lookup at most once.
     */
    public boolean credentialRetrievePending;
    /**
     * Set when a credential result arrives with no current activity; onResume replays it from
     * pendingCredential or pendingFailureReason and clears it.
     */
    public boolean hasPendingCredentialResult;
    public SignUpCredentials pendingCredential;
    public CredentialStorageController.CredentialRetrieveFailureReason pendingFailureReason;
    /**
     * Action and medium of the tap that started the lookup; handleCredentialFailure reads and
     * clears them.
     */
    public AuthAction pendingAction;
    public AuthMedium pendingMedium;
    
    /**
     * One weakly held listener serves the three buttons and the register link, dispatching by
     * comparing the clicked view with the screen's fields.
     */
    public static class LoginPickerClickListener implements View.OnClickListener {
        public WeakReference<LoginPickerScreen> screenRef;
        
        public LoginPickerClickListener(LoginPickerScreen screen) {
            screenRef = new WeakReference<LoginPickerScreen>(screen);
        }
        
        @Override
        public void onClick(View v) {
            LoginPickerScreen screen = screenRef.get();
            if (screen == null) {
                return;
            }
            
            if (v == screen.emailButton) {
                screen.loginWithEmail();
            } else if (v == screen.facebookButton) {
                screen.loginWithFacebook();
            } else if (v == screen.googleButton) {
                screen.loginWithGoogle();
            } else if (v == screen.registerLink) {
                screen.registerNewUser();
            }  
        }
    }
    
    @Override
    public View createScreen (
            LayoutInflater inflater,
            ViewGroup container,
            Bundle savedInstanceState) {
        // The superclass runs first; errorBox, assigned below, is an inherited field.
        super.createScreen(inflater, container, savedInstanceState);
        View ret = inflater.inflate(R.layout.login_picker_v3_screen, container, false);

        emailButton = (SKButton)ret.findViewById(R.id.email);
        facebookButton = (SKButton)ret.findViewById(R.id.facebook);
        googleButton = (SKButton)ret.findViewById(R.id.google);
        registerLink = (SKTextView)ret.findViewById(R.id.register);
        errorBox = (AuthV3ErrorBox)ret.findViewById(R.id.error_box);
        
        // Each button gets its own event data, tagged with this screen's flowId, before it is
        // bound to the event logger.
        EventData emailButtonEvent = new EventData(Integer.valueOf(31), Integer.valueOf(7));
        emailButtonEvent.setFlowId(flowId);
        emailButton.bindElement(emailButtonEvent, getEventLogger(), null);
        EventData fbButtonEvent = new EventData(Integer.valueOf(30), Integer.valueOf(7));
        fbButtonEvent.setFlowId(flowId);
        facebookButton.bindElement(fbButtonEvent, getEventLogger(), null);
        EventData googleButtonEvent = new EventData(Integer.valueOf(70), Integer.valueOf(7));
        googleButtonEvent.setFlowId(flowId);
        googleButton.bindElement(googleButtonEvent, getEventLogger(), null);
       
        LoginPickerClickListener l = new LoginPickerClickListener(this);
        emailButton.setOnClickListener(l);
        facebookButton.setOnClickListener(l);
        googleButton.setOnClickListener(l);
        registerLink.setOnClickListener(l);
        
        // The link starts hidden and becomes visible only through updateRegisterLinkVisibility or
        // showRegisterLinkIfEligible.
        registerLink.setVisibility(View.INVISIBLE);
        // When phone verification is to be shown, taps do not start the lookup; instead, unless
        // registration is optional, it starts right away below.
        credentialRetrievePending = !((LoginRegistrationActivity) getBaseActivity()).shouldShowPhoneVerification();
        // With optional registration the link is removed from the layout and no lookup starts
        // here.
        if (!isRegistrationOptional()) {
            if (!credentialRetrievePending) {
                notificationCenter.addObserver(this, "CREDENTIAL_RETRIEVE_SUCCESS", false);
                notificationCenter.addObserver(this, "CREDENTIAL_RETRIEVE_FAILURE", false);
                credentialStorage.retrieveCredential(getBaseActivity());
            }
	        updateRegisterLinkVisibility();
        } else {
            registerLink.setVisibility(View.GONE);
        }

        return ret;
    }
    
    public boolean isScreenLocked() {
        // The screen counts as locked until an account exists.
        return !userAccountDataSource.hasAccount();
    }
    
    @Override
    public void onNotification(String eventName, HashMap<String, Object> eventData) {
        super.onNotification(eventName, eventData);
        
        // Results that arrive while another screen is active are ignored, and the observers stay
        // registered.
        if (!isActiveScreen()) {
            return;
        }
        
        if (eventName.equals("CREDENTIAL_RETRIEVE_SUCCESS")) {
            // Both observers are removed on either outcome, so only the first result is handled.
            notificationCenter.removeObserver(this, "CREDENTIAL_RETRIEVE_SUCCESS");
            notificationCenter.removeObserver(this, "CREDENTIAL_RETRIEVE_FAILURE");
            
            SignUpCredentials credential = (SignUpCredentials)eventData.get("RETRIEVED_CREDENTIAL_KEY");
            // Signing in needs a current activity; without one the credential is stored and
            // flagged for onResume.
            if (getScreenGlobals().appActivityManager.getCurrentActivity() != null) {
                loginWithSavedCredential(credential);
            } else {
                // No current activity: handled in onResume
                pendingCredential = credential;
                hasPendingCredentialResult = true;
            }
        } else if (eventName.equals("CREDENTIAL_RETRIEVE_FAILURE")) {
            notificationCenter.removeObserver(this, "CREDENTIAL_RETRIEVE_SUCCESS");
            notificationCenter.removeObserver(this, "CREDENTIAL_RETRIEVE_FAILURE");
            
            CredentialStorageController.CredentialRetrieveFailureReason failureReason = 
                    (CredentialStorageController.CredentialRetrieveFailureReason)eventData.get("RETRIEVED_CREDENTIAL_KEY");
            if (getScreenGlobals().appActivityManager.getCurrentActivity() != null) {
                handleCredentialFailure(failureReason);
            } else {
                pendingFailureReason = failureReason;
                hasPendingCredentialResult = true;
            }
        }
    }
    
    @Override
    public void init (ScreenGlobals globals, Map<String, String> requestData) {
        super.init(globals, requestData);
        credentialStorage = globals.credentialStorageController;
        authConfig = globals.preferences;
        dialogManager = globals.dialogController;
    }
    
    @Override
    public void onDismiss(DialogInterface dialog) {
        // Showing the link needs a country id, so its absence after the dialog closes is reported
        // as an assertion failure.
        if (userAccountDataSource.getCountryId() == null) {
            SKAssertion.fail("select user country dialog dismissed but no country info available");
        } else {
            showRegisterLinkIfEligible();
        }
    }
    
    @Override
    public void onResume() {
        super.onResume();
        // A null pendingCredential selects the failure path; a null failure reason matches no
        // branch in handleCredentialFailure, which then only clears the pending action.
        if (hasPendingCredentialResult) {
            hasPendingCredentialResult = false;
            if (pendingCredential != null) {
                SignUpCredentials credential = pendingCredential;
                pendingCredential = null;
                loginWithSavedCredential(credential);
            } else {
                CredentialStorageController.CredentialRetrieveFailureReason failureReason = pendingFailureReason;
                pendingFailureReason = null;
                handleCredentialFailure(failureReason);
            }
        }
    }
    
    @Override
    public AppScreen.BackPressedState onBackPressed() {
        // Back is blocked while there is no account and registration is required.
        if(!userAccountDataSource.hasAccount() && !isRegistrationOptional()) {
            return AppScreen.BackPressedState.DONT_GO_BACK;
        }
        return super.onBackPressed();
    }

    public final void updateRegisterLinkVisibility() {
        // With an account the link is always shown; without one it depends on a known country id,
        // and with no id its visibility is left unchanged.
        if (!userAccountDataSource.hasAccount()) {
            if (userAccountDataSource.getCountryId() != null) {
                showRegisterLinkIfEligible();
            }
        } else {
            registerLink.setVisibility(View.VISIBLE);
        }
    }

    public final void handleCredentialFailure(
            CredentialStorageController.CredentialRetrieveFailureReason failureReason) {
        // Copied to locals because the fields are cleared at the end, before the dialog callback
        // below can run.
        AuthAction action = pendingAction;
        AuthMedium medium = pendingMedium;

        // No saved credential or a declined prompt falls through to the tapped action, and a
        // retrieval error shows an alert whose OK resumes it. When the system cancelled, the
        // action is dropped.
        if (failureReason == CredentialStorageController.CredentialRetrieveFailureReason.NO_CREDENTIAL ||
                failureReason == CredentialStorageController.CredentialRetrieveFailureReason.USER_DECLINED) {
            handleAuthAction(action, medium);
        } else if(failureReason == CredentialStorageController.CredentialRetrieveFailureReason.ERROR_RETRIEVING) {                    
            dialogManager.createDialog(true, null,
                    getString(R.string.credential_alert_view_error_retrieving_credential_message),
                    getString(R.string.common_alert_ok),
                    dialogRef -> handleCredentialDialogResult(action, medium, dialogRef), null);
        } else if(failureReason == CredentialStorageController.CredentialRetrieveFailureReason.SYSTEM_CANCELLED) {
            // Nothing to do when the system cancelled the retrieval
        }
        pendingAction = null;
        pendingMedium = null;
    }

    public final void loginWithEmail() {
        // requestCredentialsIfNeeded returns true when it started a lookup, and the login then
        // continues from the lookup's result instead of here.
        if (!requestCredentialsIfNeeded(AuthAction.LOGIN, AuthMedium.EMAIL)) {
            showEmailLogin();
        }
    }
    
    public final void loginWithFacebook() {
        if (!requestCredentialsIfNeeded(AuthAction.LOGIN, AuthMedium.FACEBOOK)) {
            startFacebookLogin();
        }
    }
    
    public final void loginWithGoogle() {
        if (!requestCredentialsIfNeeded(AuthAction.LOGIN, AuthMedium.GOOGLE)) {
            startGoogleLogin();
        }
    }
    
    public final void registerNewUser() {
        // Registration passes a null medium; handleAuthAction ignores the medium for REGISTER.
        if(!requestCredentialsIfNeeded(AuthAction.REGISTER, null)) {
            startRegister();
        }
    }
    
    public final void createGuestAccount() {
        // With no account but a country or region set, a missing country id defaults to 1,
        // observers for both outcome notifications are added, and a guest is created; otherwise
        // the activity finishes as declined.
        if (!userAccountDataSource.hasAccount() && userAccountDataSource.hasCountryOrRegion()) {
            if (userAccountDataSource.getCountryId() == null) {
                userAccountDataSource.setCountryId(1);
            }
            notificationCenter.addObserver(this, "CreateGuestRequestSuccess", false);
            notificationCenter.addObserver(this, "CreateGuestRequestFailure", false);
            userAccountDataSource.createGuest(4);
        } else {
            ((LoginRegistrationActivity)getBaseActivity()).finishWithDecline();
        }
    }

    public final void loginWithSavedCredential(SignUpCredentials skCredential) {
        // Dispatches on the credential's medium: email passes the stored email and password, and
        // Google passes only the email. Facebook starts a plain login. Any other medium, including
        // null, is logged and nothing starts.
        if (skCredential.authMedium == AuthMedium.EMAIL) {
            AuthInfo authInfo = new AuthInfo();
            authInfo.setEmailAndPassword(skCredential.email, skCredential.password);
            authFlowController.startAuthWithInfo(AuthAction.LOGIN, AuthMedium.EMAIL, authInfo);
        } else if (skCredential.authMedium == AuthMedium.FACEBOOK) {
            authFlowController.startAuth(AuthAction.LOGIN, AuthMedium.FACEBOOK);
        } else if (skCredential.authMedium == AuthMedium.GOOGLE) {
            AuthInfo authInfo = new AuthInfo();
            authInfo.updateGoogleEmail(skCredential.email);
            authFlowController.startAuthWithInfo(AuthAction.LOGIN, AuthMedium.GOOGLE, authInfo);
        } else {
            String errorMessage = "Tried to use saved credential with null skCredential. Return early as no action to take here.";
            LoggerManager.getInstance().getHelper().log(Area.USER_ACCOUNT.getValue() | Area.CRASHLYTICS.getValue(), errorMessage);
        }
    }
    
    public final void handleAuthAction(AuthAction action, AuthMedium medium) {
        if (action == AuthAction.REGISTER) {
            // Register and email login are posted to a new Handler, so the screen change runs
            // after the current callback returns rather than inside it.
            new Handler().post(new Runnable() {
                @Override
                public void run() {
                    startRegister();
                }});
        } else if (action == AuthAction.LOGIN) {
            if (medium == AuthMedium.EMAIL) {
                new Handler().post(new Runnable() {
                    @Override
                    public void run() {
                        showEmailLogin();
                    }});
            } else if (medium == AuthMedium.FACEBOOK) {
                startFacebookLogin();
            } else if (medium == AuthMedium.GOOGLE) {
                startGoogleLogin();
            }
        }
    }
    
    public final void startFacebookLogin() {
        authFlowController.startAuth(AuthAction.LOGIN, AuthMedium.FACEBOOK);
    }
    
    public final void startGoogleLogin() {
        authFlowController.startAuth(AuthAction.LOGIN, AuthMedium.GOOGLE);
    }
    
    public final void showEmailLogin() {
        Map<String, String> requestData = getParams();
        goToScreen(EmailLoginScreen.class, requestData);
    }
    
    public final void startRegister() {
        EventData screenView = new EventData(Integer.valueOf(42), Integer.valueOf(7));
        screenView.setFlowId(flowId);
        getEventLogger().logEvent(screenView);
        goToScreen(RegistrationScreen.class, null);
    }
    
    /**
     * Returns false to let the caller go straight to its flow, either when taps no longer start
     * the lookup or for a Facebook login when Facebook was also the previous medium. For example,
     * a first tap on Google with the flag set starts the lookup and returns true, while a second
     * tap returns false and Google login starts directly.
     */
    public final boolean requestCredentialsIfNeeded(AuthAction action, AuthMedium medium) {
        if (!credentialRetrievePending) {
            return false;
        }
        
        if (action == AuthAction.LOGIN
                && medium == AuthMedium.FACEBOOK
                && medium == authConfig.getPreviousAuthMedium()) {
            return false;
        }
        
        pendingAction = action;
        pendingMedium = medium;
        // Cleared before retrieving, so a further tap during the lookup proceeds directly instead
        // of starting a second one.
        credentialRetrievePending = false;
        notificationCenter.addObserver(this, "CREDENTIAL_RETRIEVE_SUCCESS", false);
        notificationCenter.addObserver(this, "CREDENTIAL_RETRIEVE_FAILURE", false);
        credentialStorage.retrieveCredential(getBaseActivity());
        return true;
    }

    private void handleCredentialDialogResult(
            AuthAction action,
            AuthMedium medium,
            WeakReference dialogRef) {
        // The action resumes before the alert is dismissed through its weak reference.
        handleAuthAction(action, medium);
        SKDialogFragment.dismissDialog(dialogRef);
    }
    
    public final void showRegisterLinkIfEligible() {
        // Unboxes the country id, so callers must make sure it is non-null; only id 1 reveals the
        // link.
        if (userAccountDataSource.getCountryId().intValue() == 1) {
            registerLink.setVisibility(View.VISIBLE);
        }
    }
}
