/*
 * Wraps a GoogleSmartLockController so callers can save, retrieve, delete and check stored sign-in
 * credentials and turn off auto sign-in, and reports each outcome as one of this class's own
 * NotificationCenter events. Each start method first registers this object for the matching pair
 * of Smart Lock success and failure events, then starts the Smart Lock call. onNotification
 * unregisters both events of that pair and reposts the result under the names declared here. Save
 * and delete also write the previous auth medium to AppPreferences, and the check flow falls back
 * to that medium when Smart Lock reports no credential.
 */
package com.melmetro.app.account;

import android.app.Activity;
import android.content.Context;

import com.melmetro.app.account.authenticator.model.AuthMedium;
import com.melmetro.app.application.AppPreferences;
import com.melmetro.app.application.EventLogger;
import com.melmetro.app.util.INotificationObserver;
import com.melmetro.app.util.NotificationCenter;
import com.melmetro.app.util.SKAssertion;

import java.util.HashMap;

public class CredentialStorageController implements INotificationObserver {

    /**
     * Each Smart Lock result this controller receives is reposted as one of these success or
     * failure events, so callers listen here rather than to the Smart Lock event names.
     */
    public static final String saveSuccessEvent = "CREDENTIAL_SAVE_SUCCESS";
    public static final String saveFailureEvent = "CREDENTIAL_SAVE_FAILURE";
    public static final String retrieveSuccessEvent = "CREDENTIAL_RETRIEVE_SUCCESS";
    public static final String retrieveFailureEvent = "CREDENTIAL_RETRIEVE_FAILURE";
    /**
     * One params key serves both retrieve outcomes: retrieveSuccessEvent carries a
     * SignUpCredentials under it and retrieveFailureEvent carries a
     * CredentialRetrieveFailureReason.
     */
    public static final String retrievedCredentialKey = "RETRIEVED_CREDENTIAL_KEY";
    public static final String deleteSuccessEvent = "CREDENTIAL_DELETE_SUCCESS";
    public static final String deleteFailureEvent = "CREDENTIAL_DELETE_FAILURE";
    public static final String disableAutoSignInSuccessEvent =
            "CREDENTIAL_DISABLE_AUTO_SIGN_IN_SUCCESS";
    public static final String disableAutoSignInFailureEvent =
            "CREDENTIAL_DISABLE_AUTO_SIGN_IN_FAILURE";
    public static final String checkSuccessEvent = "CREDENTIAL_CHECK_SUCCESS";
    public static final String checkFailureEvent = "CREDENTIAL_CHECK_FAILURE";

    public final GoogleSmartLockController smartLockController;
    public final NotificationCenter notificationCenter;
    /**
     * Holds the previous auth medium. saveCredential sets it, deleteCredential resets it to
     * INVALID, and notifyCheckResult reads it.
     */
    public final AppPreferences appPreferences;

    /**
     * Callers see these reasons instead of the Smart Lock ones. mapRetrieveFailureReason folds a
     * Smart Lock connection timeout into NO_CREDENTIAL.
     */
    public enum CredentialRetrieveFailureReason {
        NO_CREDENTIAL,
        ERROR_RETRIEVING,
        USER_DECLINED,
        SYSTEM_CANCELLED
    }

    public CredentialStorageController(Context context, NotificationCenter notificationCenter, EventLogger
            skLogger, AppPreferences appPreferences) {
        // The Smart Lock controller is built here and given the same NotificationCenter that this
        // object observes for its GOOGLE_SMART_LOCK_* events.
        smartLockController = new GoogleSmartLockController(context, notificationCenter, skLogger);
        this.notificationCenter = notificationCenter;
        this.appPreferences = appPreferences;
    }

    @Override
    public void onNotification(String eventName, HashMap<String, Object> params) {
        // Every handled case first removes both observers of its pair, so a second result for the
        // same request is not forwarded and the next operation of that kind must register again
        // through its start method. Any event without a case is ignored.
        switch (eventName) {
            case "GOOGLE_SMART_LOCK_SAVE_CREDENTIAL_SUCCESS":
                notificationCenter.removeObserverForEvent(this,
                        "GOOGLE_SMART_LOCK_SAVE_CREDENTIAL_SUCCESS");
                notificationCenter.removeObserverForEvent(this,
                        "GOOGLE_SMART_LOCK_SAVE_CREDENTIAL_FAILURE");
                notificationCenter.postNotification(saveSuccessEvent);
                break;
            case "GOOGLE_SMART_LOCK_SAVE_CREDENTIAL_FAILURE":
                notificationCenter.removeObserverForEvent(this,
                        "GOOGLE_SMART_LOCK_SAVE_CREDENTIAL_SUCCESS");
                notificationCenter.removeObserverForEvent(this,
                        "GOOGLE_SMART_LOCK_SAVE_CREDENTIAL_FAILURE");
                notificationCenter.postNotification(saveFailureEvent);
                break;
            case "GOOGLE_SMART_LOCK_RETRIEVE_CREDENTIAL_SUCCESS":
                notificationCenter.removeObserverForEvent(this,
                        "GOOGLE_SMART_LOCK_RETRIEVE_CREDENTIAL_SUCCESS");
                notificationCenter.removeObserverForEvent(this,
                        "GOOGLE_SMART_LOCK_RETRIEVE_CREDENTIAL_FAILURE");
                // The retrieved credential arrives in the Smart Lock params and is copied under
                // retrievedCredentialKey for this class's listeners.
                final SignUpCredentials retrievedCredential =
                        (SignUpCredentials) params.get("GOOGLE_SMART_LOCK_RETRIEVED_CREDENTIAL_KEY");
                HashMap<String, Object> retrieveSuccessParam = new HashMap<>();
                retrieveSuccessParam.put(retrievedCredentialKey,
                        retrievedCredential);
                notificationCenter.postNotificationWithParams(retrieveSuccessEvent,
                        retrieveSuccessParam);
                break;
            case "GOOGLE_SMART_LOCK_RETRIEVE_CREDENTIAL_FAILURE":
                notificationCenter.removeObserverForEvent(this,
                        "GOOGLE_SMART_LOCK_RETRIEVE_CREDENTIAL_SUCCESS");
                notificationCenter.removeObserverForEvent(this,
                        "GOOGLE_SMART_LOCK_RETRIEVE_CREDENTIAL_FAILURE");
                // The Smart Lock failure reason is read from the same params key that carries the
                // credential on success.
                final GoogleSmartLockController
                        .GoogleSmartLockRetrieveCredentialFailureReason
                        googleSmartLockFailureReason =
                        (GoogleSmartLockController
                                .GoogleSmartLockRetrieveCredentialFailureReason)
                                params.get("GOOGLE_SMART_LOCK_RETRIEVED_CREDENTIAL_KEY");
                final CredentialRetrieveFailureReason retrieveFailureReason =
                        mapRetrieveFailureReason(googleSmartLockFailureReason);
                HashMap<String, Object> retrieveFailureParam = new HashMap<>();
                retrieveFailureParam.put(retrievedCredentialKey,
                        retrieveFailureReason);
                notificationCenter.postNotificationWithParams(retrieveFailureEvent,
                        retrieveFailureParam);
                break;
            case "GOOGLE_SMART_LOCK_DELETE_CREDENTIAL_SUCCESS":
                notificationCenter.removeObserverForEvent(this,
                        "GOOGLE_SMART_LOCK_DELETE_CREDENTIAL_SUCCESS");
                notificationCenter.removeObserverForEvent(this,
                        "GOOGLE_SMART_LOCK_DELETE_CREDENTIAL_FAILURE");
                notificationCenter.postNotification(deleteSuccessEvent);
                break;
            case "GOOGLE_SMART_LOCK_DELETE_CREDENTIAL_FAILURE":
                notificationCenter.removeObserverForEvent(this,
                        "GOOGLE_SMART_LOCK_DELETE_CREDENTIAL_SUCCESS");
                notificationCenter.removeObserverForEvent(this,
                        "GOOGLE_SMART_LOCK_DELETE_CREDENTIAL_FAILURE");
                notificationCenter.postNotification(deleteFailureEvent);
                break;
            case "GOOGLE_SMART_LOCK_DISABLE_AUTO_SIGN_IN_CREDENTIAL_SUCCESS":
                notificationCenter.removeObserverForEvent(this,
                        "GOOGLE_SMART_LOCK_DISABLE_AUTO_SIGN_IN_CREDENTIAL_SUCCESS");
                notificationCenter.removeObserverForEvent(this,
                        "GOOGLE_SMART_LOCK_DISABLE_AUTO_SIGN_IN_CREDENTIAL_FAILURE");
                notificationCenter.postNotification(disableAutoSignInSuccessEvent);
                break;
            case "GOOGLE_SMART_LOCK_DISABLE_AUTO_SIGN_IN_CREDENTIAL_FAILURE":
                notificationCenter.removeObserverForEvent(this,
                        "GOOGLE_SMART_LOCK_DISABLE_AUTO_SIGN_IN_CREDENTIAL_SUCCESS");
                notificationCenter.removeObserverForEvent(this,
                        "GOOGLE_SMART_LOCK_DISABLE_AUTO_SIGN_IN_CREDENTIAL_FAILURE");
                notificationCenter.postNotification(disableAutoSignInFailureEvent);
                break;
            case "GOOGLE_SMART_LOCK_CHECK_CREDENTIAL_SUCCESS":
                notificationCenter.removeObserverForEvent(this,
                        "GOOGLE_SMART_LOCK_CHECK_CREDENTIAL_SUCCESS");
                notificationCenter.removeObserverForEvent(this,
                        "GOOGLE_SMART_LOCK_CHECK_CREDENTIAL_FAILURE");
                // Check results are not forwarded directly. notifyCheckResult decides which event
                // to post, because a stored auth medium can turn a Smart Lock failure into a
                // success.
                notifyCheckResult(true);
                break;
            case "GOOGLE_SMART_LOCK_CHECK_CREDENTIAL_FAILURE":
                notificationCenter.removeObserverForEvent(this,
                        "GOOGLE_SMART_LOCK_CHECK_CREDENTIAL_SUCCESS");
                notificationCenter.removeObserverForEvent(this,
                        "GOOGLE_SMART_LOCK_CHECK_CREDENTIAL_FAILURE");
                notifyCheckResult(false);
                break;
            default:
                break;
        }
    }

    /**
     * The result comes later as checkSuccessEvent or checkFailureEvent. Observers are added before
     * the Smart Lock call starts so that a result posted during that call is not missed.
     */
    public void checkCredential(Activity activity) {
        notificationCenter.addObserver(this,
                "GOOGLE_SMART_LOCK_CHECK_CREDENTIAL_SUCCESS", false);
        notificationCenter.addObserver(this,
                "GOOGLE_SMART_LOCK_CHECK_CREDENTIAL_FAILURE", false);
        smartLockController.startCheckCredential(activity);
    }

    // Without a Smart Lock credential, a previously stored auth medium still counts as a credential.
    public final void notifyCheckResult(boolean googleCredentialExists) {
        // Example: Smart Lock has no credential but the previous medium is GOOGLE, so
        // checkSuccessEvent is posted. If the previous medium is INVALID, checkFailureEvent is
        // posted.
        if (googleCredentialExists) {
            notificationCenter.postNotification(checkSuccessEvent);
        } else if (appPreferences.getPreviousAuthMedium() != AuthMedium.INVALID) {
            notificationCenter.postNotification(checkSuccessEvent);
        } else {
            notificationCenter.postNotification(checkFailureEvent);
        }
    }

    public void deleteCredential(Activity activity, SignUpCredentials skCredential) {
        // The medium is reset before the Smart Lock delete runs and is not restored if the delete
        // fails. A later check without a Smart Lock credential then reports failure.
        appPreferences.setPreviousAuthMedium(AuthMedium.INVALID);
        notificationCenter.addObserver(this,
                "GOOGLE_SMART_LOCK_DELETE_CREDENTIAL_SUCCESS", false);
        notificationCenter.addObserver(this,
                "GOOGLE_SMART_LOCK_DELETE_CREDENTIAL_FAILURE", false);
        smartLockController.startDeleteCredential(activity, skCredential);
    }

    public void disableAutoSignIn(Activity activity) {
        notificationCenter.addObserver(this,
                "GOOGLE_SMART_LOCK_DISABLE_AUTO_SIGN_IN_CREDENTIAL_SUCCESS", false);
        notificationCenter.addObserver(this,
                "GOOGLE_SMART_LOCK_DISABLE_AUTO_SIGN_IN_CREDENTIAL_FAILURE", false);
        smartLockController.startDisableAutoSignIn(activity);
    }

    /**
     * Maps the Smart Lock reasons one to one, except that CONNECTION_TIMED_OUT becomes
     * NO_CREDENTIAL. A null or any other value reaches the assertion. If the assertion returns,
     * the method gives null, and onNotification posts that null as the reason.
     */
    public final CredentialRetrieveFailureReason mapRetrieveFailureReason(GoogleSmartLockController
                                                                             .GoogleSmartLockRetrieveCredentialFailureReason failureReason) {
        if (failureReason == GoogleSmartLockController
                .GoogleSmartLockRetrieveCredentialFailureReason.NO_CREDENTIAL ||
                failureReason == GoogleSmartLockController.
                        GoogleSmartLockRetrieveCredentialFailureReason.CONNECTION_TIMED_OUT) {
            return CredentialRetrieveFailureReason.NO_CREDENTIAL;
        } else if (failureReason == GoogleSmartLockController
                .GoogleSmartLockRetrieveCredentialFailureReason.ERROR_RETRIEVING) {
            return CredentialRetrieveFailureReason.ERROR_RETRIEVING;
        } else if (failureReason == GoogleSmartLockController
                .GoogleSmartLockRetrieveCredentialFailureReason.USER_DECLINED) {
            return CredentialRetrieveFailureReason.USER_DECLINED;
        } else if (failureReason == GoogleSmartLockController
                .GoogleSmartLockRetrieveCredentialFailureReason.SYSTEM_CANCELLED) {
            return CredentialRetrieveFailureReason.SYSTEM_CANCELLED;
        } else {
            SKAssertion.assertTrue(false, "Invalid GoogleSmartLockRetrieveCredentialFailureReason");
        }
        return null;
    }

    /**
     * Checks only that the fields the medium needs are non-null. EMAIL needs displayName, email
     * and password. FACEBOOK needs only displayName. GOOGLE needs displayName and email. Any other
     * medium, INVALID included, is rejected.
     */
    public final boolean isCredentialValid(SignUpCredentials skCredential) {
        if (skCredential.authMedium == AuthMedium.EMAIL) {
            if (skCredential.displayName == null || skCredential.email == null ||
                    skCredential.password == null) {
                return false;
            }
        } else if (skCredential.authMedium == AuthMedium.FACEBOOK) {
            if (skCredential.displayName == null) {
                return false;
            }
        } else if (skCredential.authMedium == AuthMedium.GOOGLE) {
            if (skCredential.displayName == null || skCredential.email == null) {
                return false;
            }
        } else {
            // Mediums not listed above always fail, whatever fields they carry.
            return false;
        }

        return true;
    }

    /**
     * The result comes later as retrieveSuccessEvent with the credential, or retrieveFailureEvent
     * with a mapped reason, both under retrievedCredentialKey.
     */
    public void retrieveCredential(Activity activity) {
        notificationCenter.addObserver(this,
                "GOOGLE_SMART_LOCK_RETRIEVE_CREDENTIAL_SUCCESS", false);
        notificationCenter.addObserver(this,
                "GOOGLE_SMART_LOCK_RETRIEVE_CREDENTIAL_FAILURE", false);
        smartLockController.startRetrieveCredential(activity);
    }

    public void saveCredential(Activity activity, String displayName, SignUpCredentials
            skCredential) {
        // The medium is recorded before the Smart Lock save starts and is kept even if the save
        // fails, so a later check can still succeed through the stored-medium fallback.
        appPreferences.setPreviousAuthMedium(skCredential.authMedium);
        notificationCenter.addObserver(this,
                "GOOGLE_SMART_LOCK_SAVE_CREDENTIAL_SUCCESS", false);
        notificationCenter.addObserver(this,
                "GOOGLE_SMART_LOCK_SAVE_CREDENTIAL_FAILURE", false);
        // displayName is passed to Smart Lock separately from the displayName field inside the
        // credential.
        smartLockController.startSaveCredential(activity, displayName, skCredential);
    }
}
