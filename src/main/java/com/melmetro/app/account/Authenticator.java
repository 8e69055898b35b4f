/*
 * Runs one login, registration or account-connect flow at a time for e-mail, Facebook or Google
 * Plus, and reports how it ended as an AUTHENTICATOR_SUCCESS or AUTHENTICATOR_FAILURE event
 * through the NotificationCenter. authenticate stores the action, medium and info, and
 * authenticateInternal validates them; for a social medium with no token it starts that platform's
 * sign-in, and the flow resumes from the connect callbacks. Once validation passes, a progress
 * dialog is shown and the matching UserAccountDataSource request is sent, with its result coming
 * back to onNotification through a pair of success and failure observers. Result handlers may
 * change the action and run authenticateInternal again, and the success and failure endings go
 * through finishAndNotify, which resets the flow.
 */
package com.melmetro.app.account;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.melmetro.app.R;
import com.melmetro.app.activities.BaseActivity;
import com.melmetro.app.application.AlertViewFactory;
import com.melmetro.app.application.AppActivityManager;
import com.melmetro.app.controllers.FBConnectController;
import com.melmetro.app.controllers.IFBConnectControllerCallback;
import com.melmetro.app.controllers.ScreenActionListener;
import com.melmetro.app.registration.GooglePlusConnectController;
import com.melmetro.app.registration.IGooglePlusConnectControllerCallback;
import com.melmetro.app.util.INotificationObserver;
import com.melmetro.app.util.NotificationCenter;
import com.melmetro.app.util.SKAssertion;

import java.lang.ref.WeakReference;
import java.util.HashMap;

/**
 * An interface to authentication for the app.
 */
public class Authenticator implements INotificationObserver, IFBConnectControllerCallback, IGooglePlusConnectControllerCallback {

    // Notifications
    public static final String AUTHENTICATOR_SUCCESS = "AUTHENTICATOR_SUCCESS";
    /**
     * Both events carry a map whose AUTHENTICATOR_ACTION_KEY holds the AuthAction in effect when
     * the flow ended, which can differ from the one requested: a REGISTER retried as a login
     * reports LOGIN.
     */
    public static final String AUTHENTICATOR_FAILURE = "AUTHENTICATOR_FAILURE";

    // Keys for notification maps
    public static final String AUTHENTICATOR_ACTION_KEY = "AUTHENTICATOR_ACTION_KEY";
    /**
     * Failure maps also hold this key. Its value is the server's ErrorMsg or a connect error
     * string, and it is null when the user declines the offer to register.
     */
    public static final String AUTHENTICATOR_ERROR_KEY = "AUTHENTICATOR_ERROR_KEY";

    // Medium with which we're authenticating
    public enum AuthMedium {
        /**
         * EMAIL needs credentials already in AuthInfo. FACEBOOK and GOOGLE_PLUS need only a token,
         * which is fetched by a sign-in when it is missing.
         */
        EMAIL,
        FACEBOOK,
        GOOGLE_PLUS
    }

    // Action this authenticator is set to perform
    public enum AuthAction {
        /**
         * The action can change during a flow. REGISTER becomes LOGIN on registration status 2 or
         * 7, and a social LOGIN becomes REGISTER when the user accepts the account-not-found
         * alert. CONNECT is only sent for social media.
         */
        REGISTER,
        LOGIN,
        CONNECT
    }

    // Flag indicating whether we're currently authenticating
    private boolean authenticating;

    // Current authentication medium, action, info and display context
    private AuthMedium authMedium;
    private AuthAction authAction;
    private AuthInfo authInfo;
    /**
     * The activity is read once when the flow starts and is used for the dialog and both sign-ins.
     * The weak reference does not keep it reachable, so get() returns null once it has been
     * collected.
     */
    private WeakReference<BaseActivity> currentActivityRef;

    // Context parameters
    private Context context;

    // Resources
    private ProgressDialog progressDialog;

    // Listener for alert dialog button taps
    private DialogInterface.OnClickListener alertButtonListener;

    // Dependencies
    private final UserAccountDataSource userAccountDataSource;
    private final AppActivityManager appActivityManager;
    private final NotificationCenter notificationCenter;
    private final FBConnectController fbConnectController;
    private final GooglePlusConnectController googlePlusConnectController;
    private AlertViewFactory alertViewFactory;

    /**
     * Context is not in the null check, but every progress message and connect error string is
     * read from it.
     */
    public Authenticator (UserAccountDataSource userAccountDataSource, AppActivityManager appActivityManager,
            NotificationCenter notificationCenter, FBConnectController fbConnectController,
            GooglePlusConnectController googlePlusConnectController, AlertViewFactory alertViewFactory, Context context) {
        if ((userAccountDataSource == null) ||
                (appActivityManager == null) ||
                (notificationCenter == null) ||
                (fbConnectController == null) ||
                (googlePlusConnectController == null) ||
                (alertViewFactory == null)) {
            SKAssertion.throwAssertionError("Authenticator constructor parameters must not be null");
        }

        this.userAccountDataSource = userAccountDataSource;
        this.appActivityManager = appActivityManager;
        this.notificationCenter = notificationCenter;
        this.fbConnectController = fbConnectController;
        this.googlePlusConnectController = googlePlusConnectController;
        this.alertViewFactory = alertViewFactory;
        this.context = context;

        // The listener holds this object only weakly, so an alert left on screen does not keep the
        // authenticator reachable.
        this.alertButtonListener = new AlertButtonListener(this);
    }

    /**
     * Removes every observer this object registered, so a pending response no longer reaches it,
     * and clears the flag so a later authenticate call starts a new flow.
     */
    public void destroy () {
        notificationCenter.removeObserver(this);
        authenticating = false;
        clear();
    }

    public void authenticate (AuthAction action, AuthMedium medium) {
        authenticate(action, medium, null);
    }

    public void authenticate (AuthAction action, AuthMedium medium, @Nullable AuthInfo info) {
        // Calls made while a flow is running are ignored, not queued. The flag is cleared only in
        // finishAndNotify and destroy, so every path that ends a flow must go through one of them,
        // or later calls will be dropped.
        if (!authenticating) {
            authenticating = true;
            // The activity current at this moment stays the display context for the whole flow,
            // even if another activity comes to the front before the sign-in or request returns.
            currentActivityRef = new WeakReference<BaseActivity>(appActivityManager.getCurrentActivity());
            authAction = action;
            authMedium = medium;
            authInfo = info;
            // Validators read fields of authInfo directly, so a null info becomes an empty one.
            // For example, authenticate(LOGIN, FACEBOOK) starts with no token, which triggers the
            // Facebook sign-in.
            if (authInfo == null) {
                authInfo = new AuthInfo();
            }
            authenticateInternal();
        }
    }

    /**
     * Entry point for each round of a flow. It runs once from authenticate and again from the
     * connect callbacks, the registration retry and the alert's positive button. When validate
     * returns false, no dialog is shown yet because a sign-in is pending.
     */
    private void authenticateInternal () {
        // Do we have the appropriate data for authentication?
        if (validate()) {
            // One dialog is reused for the whole flow and later rounds only change its text. For
            // example, a REGISTER retried as LOGIN switches from the register message to the
            // log-in message.
            if (progressDialog == null) {
                progressDialog = ProgressDialog.show(currentActivityRef.get(), "", progressDialogMessage(), false);
            } else {
                progressDialog.setMessage(progressDialogMessage());
            }

            performAuthAction();
        }
    }

    /**
     * The message is picked by action alone, except for CONNECT, which also depends on the medium.
     */
    private String progressDialogMessage () {
        String message = null;
        switch (authAction) {
            case REGISTER:
                message = context.getString(R.string.registration_trying_to_register);
                    break;
            case LOGIN:
                message = context.getString(R.string.registration_trying_to_log_in);
                break;
            case CONNECT:
                // The breaks sit inside the medium checks, so CONNECT with EMAIL falls through to
                // the default case.
                if (authMedium == AuthMedium.FACEBOOK) {
                    message = context.getString(R.string.registration_fb_trying_to_connect);
                    break;
                } else if (authMedium == AuthMedium.GOOGLE_PLUS) {
                    message = context.getString(R.string.registration_gplus_trying_to_connect);
                    break;
                }
                // Any other medium falls through to the assertion
            default:
                SKAssertion.throwAssertionError("Invalid code path");
                // shouldn't reach this point
                break;
        }

        return message;
    }

    /**
     * Resets the per-flow fields and dismisses the dialog. It leaves the authenticating flag and
     * observer registrations alone, so callers handle those.
     */
    private void clear () {
        currentActivityRef = null;
        authAction = null;
        authMedium = null;
        authInfo = null;

        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    /**
     * True means the request can be sent now. For a social medium, false means a sign-in has been
     * started and its callback will re-enter authenticateInternal.
     */
    private boolean validate () {
        boolean validated;
        switch (authMedium) {
            case EMAIL:
                validated = validateEmailAuthInfo();
                break;
            case FACEBOOK:
                validated = validateFacebookAuthInfo();
                break;
            case GOOGLE_PLUS:
                validated = validateGooglePlusAuthInfo();
                break;
            default:
                SKAssertion.throwAssertionError("Invalid code path");
                // shouldn't reach this point
                validated = false;
                break;
        }
        return validated;
    }

    private boolean validateEmailAuthInfo () {
        // Only null is checked, so empty strings count as present.
        boolean hasEmailAndPassword = (authInfo.email != null) && (authInfo.password != null);
        boolean hasName = (authInfo.name != null);

        // LOGIN needs e-mail and password, while REGISTER and CONNECT also need a name. For
        // example, REGISTER with e-mail and password but no name hits the assertion.
        boolean canAuthenticate = (authAction == AuthAction.LOGIN) ? hasEmailAndPassword : (hasEmailAndPassword && hasName);

        if (!canAuthenticate) {
            SKAssertion.throwAssertionError("Insufficient fields for E-mail authentication.");
        }

        return canAuthenticate;

    }

    private boolean validateFacebookAuthInfo () {
        boolean canAuthenticate;
        if (authInfo.facebookAccessToken != null) {
            canAuthenticate = true;
        } else {
            canAuthenticate = false;
            final IFBConnectControllerCallback callback = this;
            // Cancel and dismiss both count as a connect failure and end the flow. Only onSelected
            // continues it.
            fbConnectController.startLogin(currentActivityRef.get(), new ScreenActionListener() {
                @Override public void onSelected(@NonNull String accessToken) { callback.onFacebookConnectSuccess(accessToken); }
                @Override public void onCancel() { callback.onFacebookConnectFailure(); }
                @Override public void onDismiss() { callback.onFacebookConnectFailure(); }
            });
        }
        return canAuthenticate;
    }

    private boolean validateGooglePlusAuthInfo () {
        boolean canAuthenticate;
        if (authInfo.googlePlusAccessToken != null) {
            canAuthenticate = true;
        } else {
            canAuthenticate = false;
            // This object is passed as the callback, so the result arrives in
            // onGooglePlusConnectSuccess or onGooglePlusConnectFailure.
            googlePlusConnectController.authorize(currentActivityRef.get(), this);
        }
        return canAuthenticate;
    }

    /**
     * The flag and state are cleared before the event is posted, so an observer that calls
     * authenticate while handling the event starts a new flow instead of being ignored.
     */
    private void finishAndNotify (String event, HashMap<String, Object> args) {
        authenticating = false;
        clear();
        notificationCenter.notifyEvent(event, args);
    }

    // =============================================================================================
    // ========================== Facebook Connect controller callback methods =====================
    // =============================================================================================

    @Override
    public void onFacebookConnectSuccess (@NonNull String facebookAccessToken) {
        // With the token stored, the next validate passes, so this round shows the dialog and
        // sends the request.
        authInfo.facebookAccessToken = facebookAccessToken;
        authenticateInternal();
    }

    @Override
    public void onFacebookConnectFailure () {
        HashMap<String, Object> args = new HashMap<>();
        // authAction is still set here because clear only runs inside finishAndNotify.
        args.put(AUTHENTICATOR_ACTION_KEY, authAction);
        args.put(AUTHENTICATOR_ERROR_KEY, context.getString(R.string.registration_fb_connect_error));
        finishAndNotify(AUTHENTICATOR_FAILURE, args);
    }

    // =============================================================================================
    // ========================== GooglePlus Connect controller callback methods ====================
    // =============================================================================================
    @Override
    public void onGooglePlusConnectSuccess(String gplusAccessToken, String gplusUserId) {
        authInfo.googlePlusUserId = gplusUserId;
        // Both values are kept because googlePlusConnect and register send the user id alongside
        // the token.
        authInfo.googlePlusAccessToken = gplusAccessToken;
        authenticateInternal();
    }

    @Override
    public void onGooglePlusConnectFailure() {
        HashMap<String, Object> args = new HashMap<>();
        args.put(AUTHENTICATOR_ACTION_KEY, authAction);
        args.put(AUTHENTICATOR_ERROR_KEY, context.getString(R.string.registration_gplus_connect_error));
        finishAndNotify(AUTHENTICATOR_FAILURE, args);
    }


    // =============================================================================================
    // ====================================== Authentication calls =================================
    // =============================================================================================

    private void performAuthAction () {
        switch (authAction) {
            case REGISTER:
                // Registration goes through maybeRegister, which may first create a guest account.
                maybeRegister();
                break;
            case LOGIN:
                login();
                break;
            case CONNECT:
                connect();
                break;
            default:
                break;
        }
    }

    private void maybeRegister () {
        // A guest is created first only when there is no account yet and a country or region is
        // known. Otherwise registration is requested directly.
        if (!userAccountDataSource.hasAccount() && userAccountDataSource.hasCountryOrRegion()) {
            // The observers are added before the request, so an event posted while the call is
            // running still reaches onNotification.
            notificationCenter.addObserver(this, "CreateGuestRequestSuccess");
            notificationCenter.addObserver(this, "CreateGuestRequestFailure");

            userAccountDataSource.createGuest(4);
        } else {
            register();
        }
    }

    private void register () {
        notificationCenter.addObserver(this, "RegistrationRequestSuccess");
        notificationCenter.addObserver(this, "RegistrationRequestFailure");
        // Arguments are positional. Fields this class does not collect are passed as null or
        // false, and unused credentials stay null, such as both tokens for e-mail.
        userAccountDataSource.register(authInfo.email, authInfo.password, null, null, authInfo.name,
                authInfo.facebookAccessToken, authInfo.googlePlusAccessToken, null,
                null, false, null, null, null, null, authInfo.googlePlusUserId);
    }

    private void login () {
        notificationCenter.addObserver(this, "LoginRequestSuccess");
        notificationCenter.addObserver(this, "LoginRequestFailure");
        // All four credentials are sent, and the ones the medium does not use are null.
        userAccountDataSource.login(authInfo.email, authInfo.password, authInfo.facebookAccessToken, authInfo.googlePlusAccessToken);
    }

    private void connect () {
        switch (authMedium) {
            case EMAIL:
                SKAssertion.throwAssertionError("Cannot perform action CONNECT with medium EMAIL");
                break;
            case FACEBOOK:
                facebookConnect();
                break;
            case GOOGLE_PLUS:
                googlePlusConnect();
                break;
            default:
                // shouldn't reach this point
                break;
        }
    }

    private void facebookConnect () {
        notificationCenter.addObserver(this, "UserFacebookConnectSuccess");
        notificationCenter.addObserver(this, "UserFacebookConnectFailure");
        // This is only reached once validation has confirmed that the Facebook token is set.
        userAccountDataSource.connectFacebook(authInfo.facebookAccessToken);
    }

    private void googlePlusConnect () {
        notificationCenter.addObserver(this, "UserGooglePlusConnectSuccess");
        notificationCenter.addObserver(this, "UserGooglePlusConnectFailure");
        userAccountDataSource.makeUserGooglePlusConnectRequest(authInfo.googlePlusUserId, authInfo.googlePlusAccessToken);
    }

    // =============================================================================================
    // ========================== Authentication call callback methods =============================
    // =============================================================================================

    @Override
    public void onNotification (String event, HashMap<String, Object> args) {
        // Each pair of observers is removed before its handler runs, so a pair that the handler
        // adds, such as for the registration retry as a login or for a new flow started by an
        // observer, is kept. The two pairs have different event names, so they don't clash.
        switch (event) {
            // Guest account creation
            case "CreateGuestRequestSuccess":
                notificationCenter.removeObserver(this, "CreateGuestRequestSuccess");
                notificationCenter.removeObserver(this, "CreateGuestRequestFailure");
                // Guest creation succeeded, so registration proceeds and registers its own
                // observer pair.
                register();
                break;

            case "CreateGuestRequestFailure":
                notificationCenter.removeObserver(this, "CreateGuestRequestSuccess");
                notificationCenter.removeObserver(this, "CreateGuestRequestFailure");
                // A failed guest creation ends the flow with the REGISTER action and the request's
                // ErrorMsg.
                handleCommonUserAccountDataSourceFailure(args);
                break;

            // Registration
            case "RegistrationRequestSuccess":
                notificationCenter.removeObserver(this, "RegistrationRequestSuccess");
                notificationCenter.removeObserver(this, "RegistrationRequestFailure");
                handleRegistrationRequestSuccess(args);
                break;

            case "RegistrationRequestFailure":
                notificationCenter.removeObserver(this, "RegistrationRequestSuccess");
                notificationCenter.removeObserver(this, "RegistrationRequestFailure");
                handleRegistrationRequestFailure(args);
                break;

            // Login
            case "LoginRequestSuccess":
                notificationCenter.removeObserver(this, "LoginRequestSuccess");
                notificationCenter.removeObserver(this, "LoginRequestFailure");
                handleLoginRequestSuccess(args);
                break;

            case "LoginRequestFailure":
                notificationCenter.removeObserver(this, "LoginRequestSuccess");
                notificationCenter.removeObserver(this, "LoginRequestFailure");
                handleLoginRequestFailure(args);
                break;

            // Facebook Connect
            case "UserFacebookConnectSuccess":
                notificationCenter.removeObserver(this, "UserFacebookConnectSuccess");
                notificationCenter.removeObserver(this, "UserFacebookConnectFailure");
                handleFacebookConnectSuccess(args);
                break;

            case "UserFacebookConnectFailure":
                notificationCenter.removeObserver(this, "UserFacebookConnectSuccess");
                notificationCenter.removeObserver(this, "UserFacebookConnectFailure");
                handleFacebookConnectFailure(args);
                break;

            case "UserGooglePlusConnectSuccess":
                notificationCenter.removeObserver(this, "UserGooglePlusConnectSuccess");
                notificationCenter.removeObserver(this, "UserGooglePlusConnectFailure");
                handleGooglePlusConnectSuccess(args);
                break;

            case "UserGooglePlusConnectFailure":
                notificationCenter.removeObserver(this, "UserGooglePlusConnectSuccess");
                notificationCenter.removeObserver(this, "UserGooglePlusConnectFailure");
                handleGooglePlusConnectFailure(args);
                break;

            default:
                break;
        }
    }

    private void handleRegistrationRequestSuccess (HashMap<String, Object> args) {
        // Status 0 ends in success. Status 2 or 7 retries as a login with the same AuthInfo, and
        // anything else is treated as a failure. For example, REGISTER via FACEBOOK with status 2
        // becomes a Facebook login, and its success is reported with action LOGIN.
        int responseStatus = (int) args.get("Status");
        if (responseStatus == 0) {
            handleCommonUserAccountDataSourceSuccess(args);
        } else if (responseStatus == 2 ||
                responseStatus == 7) {
            // Retry as a login with the same set of parameters
            authAction = AuthAction.LOGIN;
            // validate runs again. For an e-mail login only e-mail and password are needed, so a
            // registration that passed also passes here, and a social token is already set.
            authenticateInternal();
        } else {
            // An error occurred
            handleRegistrationRequestFailure(args);
        }
    }

    private void handleRegistrationRequestFailure (HashMap<String, Object> args) {
        handleCommonUserAccountDataSourceFailure(args);
    }

    private void handleLoginRequestSuccess (HashMap<String, Object> args) {
        // Status 1 is a failure for e-mail. For a social medium it shows an OK/Cancel alert
        // instead, and the flow stays open with its dialog until a button is tapped.
        int responseStatus = (int) args.get("Status");
        if (responseStatus == 0) {
            handleCommonUserAccountDataSourceSuccess(args);
        } else if (responseStatus == 1) {
            if (authMedium == AuthMedium.EMAIL) {
                handleLoginRequestFailure(args);
            } else {
                // Both buttons share alertButtonListener. Positive switches to REGISTER and
                // negative ends the flow.
                alertViewFactory.showCustomAlert(
                        R.string.common_alert_oops,
                        R.string.auth_v3_alert_account_not_found_message,
                        false,
                        R.string.common_alert_ok,
                        alertButtonListener,
                        R.string.common_alert_cancel,
                        alertButtonListener,
                        0,
                        null);
            }
        } else {
            // An error occurred
            handleLoginRequestFailure(args);
        }
    }

    private void handleLoginRequestFailure (HashMap<String, Object> args) {
        handleCommonUserAccountDataSourceFailure(args);
    }

    private void handleFacebookConnectSuccess (HashMap<String, Object> args) {
        // Any non-zero status is handled like a failure event and uses the same ErrorMsg from the
        // map.
        int responseStatus =  (int) args.get("Status");
        if (responseStatus == 0 ) {
            handleCommonUserAccountDataSourceSuccess(args);
        } else {
            // An error occurred
            handleFacebookConnectFailure(args);
        }
    }

    private void handleFacebookConnectFailure (HashMap<String, Object> args) {
        // The error is both shown to the user and reported in the failure event, with the same
        // ErrorMsg in each.
        alertViewFactory.showCustomAlert((String) args.get("ErrorMsg"));
        handleCommonUserAccountDataSourceFailure(args);
    }

    private void handleGooglePlusConnectSuccess(HashMap<String, Object> args) {
        int responseStatus = (int) args.get("Status");
        if(responseStatus == 0) {
            handleCommonUserAccountDataSourceSuccess(args);
        } else {
            // An error occurred
            handleGooglePlusConnectFailure(args);
        }
    }

    private void handleGooglePlusConnectFailure (HashMap<String, Object> args) {
        // This mirrors the Facebook case: an alert with ErrorMsg, then the common failure ending.
        alertViewFactory.showCustomAlert((String) args.get("ErrorMsg"));
        handleCommonUserAccountDataSourceFailure(args);
    }

    private void handleCommonUserAccountDataSourceSuccess (HashMap<String, Object> args) {
        // The incoming response map is replaced, so success events carry only the action key and
        // no server data.
        args = new HashMap<>();
        args.put(AUTHENTICATOR_ACTION_KEY, authAction);
        finishAndNotify(AUTHENTICATOR_SUCCESS, args);
    }

    private void handleCommonUserAccountDataSourceFailure (HashMap<String, Object> args) {
        // A fresh map is built, so an ErrorMsg missing from args is stored as a null value.
        HashMap<String, Object> info = new HashMap<>();
        info.put(AUTHENTICATOR_ACTION_KEY, authAction);
        info.put(AUTHENTICATOR_ERROR_KEY, args.get("ErrorMsg"));
        finishAndNotify(AUTHENTICATOR_FAILURE, info);
    }

    /**
     * Alert button listener
     */
    private static class AlertButtonListener implements DialogInterface.OnClickListener {

        private WeakReference<Authenticator> authenticatorWeakReference;

        AlertButtonListener (Authenticator authenticator) {
            authenticatorWeakReference = new WeakReference<Authenticator>(authenticator);
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            // If the authenticator has been collected, the tap does nothing.
            Authenticator authenticator = authenticatorWeakReference.get();

            if (authenticator == null) {
                return;
            }

            switch (which) {
                case DialogInterface.BUTTON_POSITIVE:
                    // Medium and AuthInfo are kept, so the social token is already present and
                    // validate passes at once. Registration then runs through maybeRegister.
                    authenticator.authAction = AuthAction.REGISTER;
                    authenticator.authenticateInternal();
                    break;
                case DialogInterface.BUTTON_NEGATIVE:
                    HashMap<String, Object> args = new HashMap<>();
                    args.put(AUTHENTICATOR_ACTION_KEY, authenticator.authAction);
                    // A null error tells observers the user cancelled, as opposed to a request
                    // error.
                    args.put(AUTHENTICATOR_ERROR_KEY, null);
                    authenticator.finishAndNotify(AUTHENTICATOR_FAILURE, args);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * The setters return this so calls can be chained. The token and Google Plus id have no
     * setters and are filled in by the enclosing class's connect callbacks, which Java lets it do
     * because the private fields belong to its nested class.
     */
    public static class AuthInfo {

        private String email;
        private String facebookAccessToken;
        private String googlePlusAccessToken;
        private String googlePlusUserId;
        private String name;
        private String password;

        public AuthInfo setName (String name) {
            this.name = name;
            return this;
        }

        public AuthInfo setEmail (String email) {
            this.email = email;
            return this;
        }

        public AuthInfo setPassword (String password) {
            this.password = password;
            return this;
        }
    }
}
