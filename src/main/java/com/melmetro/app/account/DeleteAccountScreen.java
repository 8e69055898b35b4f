/*
 * Runs the confirmation screen that deletes the signed-in account. Credentials passed in the
 * screen parameters are copied into a delete request when the button is pressed, and the server
 * response arrives in onResponse. On success, deleteCredential asks the credential storage to
 * remove the matching stored credential, and a success or failure notification then leads to
 * finishDeletion. If there is nothing to remove, finishDeletion runs at once. The deleteRequest
 * field is shared by all these steps and must still be set when deleteCredential reads it.
 */
package com.melmetro.app.account;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.api.FetchResultListener;
import com.melmetro.app.R;
import com.melmetro.app.application.ScreenGlobals;
import com.melmetro.app.application.AppPreferences;
import com.melmetro.app.application.dialog.DialogsManager;
import com.melmetro.app.fetchers.api.IAPIObject;
import com.melmetro.app.fetchers.api.SKAPIRetrofit;
import com.melmetro.app.fetchers.api.skapi.UserDeleteAccountRequest;
import com.melmetro.app.fetchers.api.skapi.UserDeleteAccountResponse;
import com.melmetro.app.registration.GoogleSignInController;
import com.melmetro.app.screens.AppScreen;
import com.melmetro.app.util.INotificationObserver;
import com.melmetro.app.util.NotificationCenter;
import com.melmetro.app.util.RetrofitUtils;
import com.melmetro.app.widget.SKButton;
import com.melmetro.logging.Area;
import com.melmetro.logging.LoggerManager;
import network.ApiResponse2;

import java.util.HashMap;
import java.util.Map;

public class DeleteAccountScreen extends AppScreen implements FetchResultListener, INotificationObserver {
    /**
     * Set once the delete button was pressed, cleared when the response arrives.
     */
    public boolean isDeleting = false;
    /**
     * Set when the server's error message is shown; the next button press hides that message and
     * clears the flag.
     */
    public boolean hasError = false;
    /**
     * These three fields hold whatever init read from the screen parameters, or null for a key
     * that was not passed.
     */
    public String savedPassword;
    public String savedFacebookToken;
    public String savedGoogleIdToken;
    /**
     * Marks the call in flight: onResponse handles only a response for this exact object, and
     * onDestroy cancels it while it is non-null.
     */
    public UserDeleteAccountRequest deleteRequest;
    public AppPreferences appState;
    public DialogsManager dialogs;
    public TextView errorText;
    public SKButton deleteButton;
    public ProgressDialog progressDialog;
    public UserAccountDataSource accountDataSource;
    public GoogleSignInController googleSignInController;
    public CredentialStorageController credentialStorage;
    public NotificationCenter notificationCenter;

    /**
     * Keys the caller uses in screenParams to pass the credential that proves ownership of the
     * account.
     */
    public static final String PASSWORD_KEY = "password_key";
    public static final String FB_ACCESS_TOKEN_KEY = "fb_access_token_key";
    public static final String GOOGLE_ID_TOKEN_KEY = "google_id_token_key";

    @Override
    public void init(ScreenGlobals screenGlobals, Map<String, String> screenParams) {
        this.appState = screenGlobals.preferences;
        this.dialogs = screenGlobals.dialogsManager;
        this.accountDataSource = screenGlobals.userAccountDataSource;
        this.googleSignInController = screenGlobals.googleSignInController;
        this.credentialStorage = screenGlobals.credentialStorageController;
        this.notificationCenter = screenGlobals.notificationCenter;

        this.savedPassword = screenParams.get(PASSWORD_KEY);
        this.savedFacebookToken = screenParams.get(FB_ACCESS_TOKEN_KEY);
        this.savedGoogleIdToken = screenParams.get(GOOGLE_ID_TOKEN_KEY);
    }

    @Override
    public View createScreen(
            LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate and set attach view for later access to views.
        View resultView = (RelativeLayout) inflater.inflate(
                R.layout.delete_account_confirmation_screen, container, false);
        deleteButton = (SKButton) resultView.findViewById(R.id.delete_acct_button);
        deleteButton.setOnClickListener(deleteClickListener);
        errorText = (TextView) resultView.findViewById(R.id.delete_acct_error_text);

        // Set the screen title.
        setAppScreenTitle(R.string.delete_account_confirmation_screen_title);
        return resultView;
    }

    @Override
    public void onResponse(IAPIObject request, ApiResponse2 response) {
        // Identity check, so responses to other requests, or to a request already cleared, are
        // ignored.
        if(request == deleteRequest) {
            progressDialog.dismiss();

            if (isDeleting) {
                isDeleting = false;
            }

            if (response.success) {
                UserDeleteAccountResponse deleteResponse = (UserDeleteAccountResponse) response.data;
                // Status 0 is the only status treated as a completed deletion; any other status
                // shows deleteResponse.errorMsg.
                if(deleteResponse.status == 0) {
                    // If credential not deletable due to null reference, we should navigate and return now.
                    if (!deleteCredential()) {
                        // deleteCredential returns false when it started nothing, so no
                        // notification will come and the screen must finish here.
                        finishDeletion();
                    }
                    //clear out user's data from the client
                    if (appState != null) {
                        // Local user data is reset after the server confirms deletion, whether or
                        // not credential removal is still pending.
                        appState.clearFtueNewAccount();
                        appState.resetFirstUseFlags();
                        appState.setNumberOfInvitedFriends(0);
                        appState.resetUserData();
                        appState.resetGeneralTimestamp();
                    }

                    // Returns before deleteRequest is cleared; finishDeletion clears it, either
                    // just above or once the credential notification arrives.
                    return;
                } else {
                    //remember the error
                    hasError = true;

                    //show error to user
                    errorText.setText(deleteResponse.errorMsg);
                    errorText.setVisibility(View.VISIBLE);
                    // Example: with only google_id_token_key passed and a response of status 1,
                    // the user is also signed out of Google.
                    if(deleteRequest.googleIdToken != null && deleteResponse.status == 1){
                       googleSignInController.signOut(getBaseActivity());
                    }
                }
            } else {
                // show the error for the failed request
                dialogs.showError(response);
            }
            // Reached on a server error or a failed request, so a later press can send a fresh
            // request.
            deleteRequest = null;
        }
    }

    @Override
    public void onFailure(IAPIObject request, ApiResponse2 response) {
        // NO-OP
    }

    @Override
    public void onNotification(String name, HashMap<String, Object> userInfo) {
        // Success and failure lead to the same result: the account is already gone on the server,
        // so the screen finishes either way.
        switch (name) {
            case "CREDENTIAL_DELETE_SUCCESS":
            case "CREDENTIAL_DELETE_FAILURE": {
                // Remove observer so we don't try event multiple times.
                notificationCenter.removeObserverForEvent(this, "CREDENTIAL_DELETE_SUCCESS");
                notificationCenter.removeObserverForEvent(this, "CREDENTIAL_DELETE_FAILURE");

                finishDeletion();
                break;
            }
        }
    }

    @Override
    public void onDestroy() {
        // Cancels a call that is still running and removes both observers, so no callback reaches
        // a destroyed screen.
        if(deleteRequest != null) {
            RetrofitUtils.cancelCallsFor(deleteRequest);
        }
        notificationCenter.removeObserverForEvent(this, "CREDENTIAL_DELETE_SUCCESS");
        notificationCenter.removeObserverForEvent(this, "CREDENTIAL_DELETE_FAILURE");
        deleteRequest = null;
        super.onDestroy();
    }

    /**
     * If possible, asks the credential controller to delete the user's {@link SignUpCredentials}.
     * Returns false if there is nothing to do, otherwise true.
     */
    public final boolean deleteCredential() {
        // Each failure path below returns false so that onResponse finishes the deletion itself.
        if (getBaseActivity() != null) {
            // Issue call to delete credentials.
            String displayName = screenGlobals.accountController.getDisplayName();
            SignUpCredentials skCredential = null;

            // Only one credential type is used, checked in this order: password, then Facebook
            // token, then Google token. Each needs a display name, and email and Google also need
            // the account email.
            if(deleteRequest.password != null) {
                if(displayName != null && screenGlobals.accountController.getEmail() != null) {
                    skCredential = SignUpCredentials.forEmail(displayName, screenGlobals.accountController.getEmail(), deleteRequest.password);
                }
            } else if(deleteRequest.facebookAccessToken != null) {
                if(displayName != null) {
                    skCredential = SignUpCredentials.forFacebook(displayName);
                }
            } else if(deleteRequest.googleIdToken != null) {
                if(displayName != null && screenGlobals.accountController.getEmail() != null) {
                    skCredential = SignUpCredentials.forGoogle(displayName, screenGlobals.accountController.getEmail());
                }
            } else {
                // If our deleteRequest is invalid we return early as we cannot recover.
                LoggerManager.getInstance().getHelper().log(Area.USER_ACCOUNT.getValue() | Area.CRASHLYTICS.getValue(),
                        "Tried to delete credential with invalid deleteRequest. Return early as no action to take here.");
                // None of the three tokens was set, so there is no credential to target.
                return false;
            }

            // A null credential is only logged; it is still passed to the credential controller
            // below.
            if(skCredential == null) {
                // If our skCredential was invalid, we still call forward to the credential controller.
                LoggerManager.getInstance().getHelper().log(Area.USER_ACCOUNT.getValue() | Area.CRASHLYTICS.getValue(),
                        "Tried to delete credential with null skCredential. Return early as no action to take here.");
            }

            // The observers are added before the delete call, so a notification that arrives
            // during that call is not missed.
            notificationCenter.addObserver(this, "CREDENTIAL_DELETE_SUCCESS", false);
            notificationCenter.addObserver(this, "CREDENTIAL_DELETE_FAILURE", false);
            credentialStorage.deleteCredential(getBaseActivity(), skCredential);
        } else {
            // If our activity is null we return early as we cannot recover.
            LoggerManager.getInstance().getHelper().log(Area.USER_ACCOUNT.getValue() | Area.CRASHLYTICS.getValue(),
                    "Tried to delete credential with null activity reference. Return early as no action to take here.");
            return false;
        }

        // True means finishDeletion will run later from onNotification.
        return true;
    }

    /**
     * Sends the delete request when the delete button is pressed.
     */
    public View.OnClickListener deleteClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Ignores presses while a request is in flight; isDeleting is cleared when onResponse
            // handles the matching response.
            if(isDeleting) {
                return;
            }

            // If there was an error previously, hide the error text
            if(hasError){
                errorText.setVisibility(View.GONE);
                hasError = false;
            }

            if(v == deleteButton) {
                // The progress dialog is created on the first press and reused on later ones; it
                // cannot be cancelled by the user.
                if(progressDialog == null) {
                    progressDialog = ProgressDialog.show(
                            getActivity(),
                            "",
                            getActivity().getString(R.string.delete_account_confirmation_screen_trying_to_delete),
                            true,
                            false);
                } else {
                    progressDialog.show();

                }
                // A new request object per press, so a response to an earlier, cleared request
                // fails the identity check in onResponse.
                deleteRequest = new UserDeleteAccountRequest();
                deleteRequest.password = savedPassword;
                deleteRequest.facebookAccessToken = savedFacebookToken;
                deleteRequest.googleIdToken = savedGoogleIdToken;
                SKAPIRetrofit.userDeleteAccount(deleteRequest, DeleteAccountScreen.this);
            }

            isDeleting = true;
        }
    };

    /**
     * Updates the account state and finishes the activity.
     */
    public final void finishDeletion() {
        // Marks the account state first, then finishes the hosting activity if it still
        // exists.
        accountDataSource.setPendingReason(8);
        // The activity may already be gone when this runs from a notification; in that case only
        // the state is updated.
        if (getBaseActivity() != null) {
            getBaseActivity().finish();
        }
        deleteRequest = null;
    }
}
