/*
 * Sends the device's GCM registration id to the app's API, either to set it or to unset it, and
 * retries failed requests with growing delays. At most one request is held in the request field at
 * a time; register and unregister do nothing while one is outstanding or waiting to retry. On the
 * final outcome it updates GCMRegistrar's registered-on-server flag and posts success or failure
 * events through NotificationCenter. Call onDestroy to drop pending retries and cancel the active
 * request.
 */
package com.melmetro.app.gcm;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.google.android.gcm.GCMRegistrar;
import com.melmetro.app.account.UserAccount;
import com.melmetro.app.fetchers.DataResponse;
import com.melmetro.app.fetchers.api.APIManager;
import com.melmetro.app.fetchers.api.IAPICallback;
import com.melmetro.app.fetchers.api.IAPIObject;
import com.melmetro.app.fetchers.api.SKAPI;
import com.melmetro.app.util.NotificationCenter;

import java.util.Random;

import org.bouncycastle.util.encoders.Base64;
import com.melmetro.app.fetchers.api.skapi.UserSetPushServiceTokenRequest;

public final class GCMDataSource implements IAPICallback{

    public static final String GCM_REGISTER_SUCCEEDED = "gcm_register_succeeded";
    public static final String GCM_UNREGISTER_SUCCEEDED = "gcm_unregister_succeeded";
    public static final String GCM_REGISTER_FAILED = "gcm_register_failed";
    public static final String GCM_UNREGISTER_FAILED = "gcm_unregister_failed";
    
    /**
     * Base delay before the first retry; a random jitter of up to half this value is added to it.
     */
    private static final int RETRY_BACKOFF_MS = 2 * 1000; // 2 seconds
    private static final int RETRY_MAX_ATTEMPTS = 5;
    
    private static final String LOG_TAG = GCMDataSource.class.getSimpleName();
    
    private static final Random random = new Random();
    
    private NotificationCenter notificationCenter;
    private APIManager apiManager;
    private UserAccount userAccount;
    private Context context;
    private IAPIObject request;
    /**
     * Delay chosen for the next retry; 0 means no retry is scheduled.
     */
    private int retryBackoff;
    /**
     * Count of consecutive failures for the current request; it is reset on success or once
     * retries run out.
     */
    private int retryAttempt;
    private Handler handler;

    public GCMDataSource (APIManager apiManager, NotificationCenter notificationCenter, UserAccount userAccount) {
        this.apiManager = apiManager;
        this.notificationCenter = notificationCenter;
        this.userAccount = userAccount;
        // The Handler is bound to the constructing thread's Looper, so retries run on that thread.
        handler = new Handler();
    }

    public void onDestroy() {
        // Removes any retry runnables that were posted with postDelayed.
        handler.removeCallbacksAndMessages(null);
        if(request != null) {
            apiManager.cancel(request, this);
            request = null;
        }
    }

    public void register(Context context, String registrationId) {
        Log.v(LOG_TAG, "Registering GCM ID "+ registrationId +" for user "+userAccount.getUserId());
        // Skipped when there is no account or a request is already active or waiting to retry.
        if(userAccount.accountExists() && request == null) {
            this.context = context;
            UserSetPushServiceTokenRequest request = new UserSetPushServiceTokenRequest();
            request.bundleId = context.getPackageName();
            request.environment = 1;
            // The id is Base64-encoded for the API; completedResponse decodes the token back so
            // that a retry can resend the original id.
            request.token = new String(Base64.encode(registrationId.getBytes()));
            request.tokenType = 2;
            this.request = request;
            apiManager.fetch(request, this);
        }
    }

    public void unregister(Context context, String registrationId) {
        Log.v(LOG_TAG, "Unregistering GCM ID "+ registrationId +" for user "+userAccount.getUserId());
        if(userAccount.accountExists() && request == null) {
            this.context = context;
            SKAPI.UserUnsetPushServiceTokenRequest request = new SKAPI.UserUnsetPushServiceTokenRequest();
            request.bundleId = context.getPackageName();
            request.environment = 1;
            request.token = new String(Base64.encode(registrationId.getBytes()));
            request.tokenType = 2;
            this.request = request;
            apiManager.fetch(request, this);
        }
    }

    public void receivedResponse(IAPIObject request, DataResponse response) {
        // Ignore
    }

    public void completedResponse(IAPIObject request, final DataResponse response) {
        // The request type alone tells a set request from an unset request, and later casts rely
        // on this.
        final boolean registering = request instanceof UserSetPushServiceTokenRequest; 
        final String registrationId;
        if(registering) {
            registrationId = new String(Base64.decode(((UserSetPushServiceTokenRequest) request).token.getBytes()));
        }
        else {
            registrationId = new String(Base64.decode(((SKAPI.UserUnsetPushServiceTokenRequest) request).token.getBytes()));
        }
        if(response.success) {
            Log.v(LOG_TAG, "Completed gcm request "+ request);
            if(registering) {
                GCMRegistrar.setRegisteredOnServer(context, true);
                notificationCenter.notifyEvent(GCM_REGISTER_SUCCEEDED);
            }
            else {
                GCMRegistrar.setRegisteredOnServer(context, false);
                notificationCenter.notifyEvent(GCM_UNREGISTER_SUCCEEDED);
            }
            // Clearing the request lets the next register or unregister call go through.
            this.request = null;
            retryAttempt = 0;
        }
        else {
            // The switch uses the count before the increment. Failures one through five schedule
            // retries at about 2000–2999 ms, then double to roughly 4, 8, 16 and 32 seconds. The
            // sixth failure hits RETRY_MAX_ATTEMPTS, resets the state and posts the failure event.
            switch(retryAttempt++) {
            case 0:
                retryBackoff = RETRY_BACKOFF_MS + random.nextInt(RETRY_BACKOFF_MS/2);
                break;
            case RETRY_MAX_ATTEMPTS:
                retryBackoff = 0;
                retryAttempt = 0;
                // The request is only released here on giving up; during the backoff it stays set,
                // so other calls are blocked.
                this.request = null;
                if(registering) {
                    notificationCenter.notifyEvent(GCM_REGISTER_FAILED);
                }
                else {
                    notificationCenter.notifyEvent(GCM_UNREGISTER_FAILED);
                }
                break;
                default:
                    retryBackoff *= 2;
                    break;
            }
            // retryBackoff is only 0 after giving up, so each other failure schedules another
            // attempt.
            if(retryBackoff > 0) {
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if(registering) {
                            // The request is cleared just before retrying, because register and
                            // unregister refuse to run while it is set.
                            GCMDataSource.this.request = null;
                            register(context, registrationId);
                        }
                        else {
                            GCMDataSource.this.request = null;
                            unregister(context, registrationId);
                        }
                    }
                }, retryBackoff);
            }
        }
    }
}
