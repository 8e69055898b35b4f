/*
 * Sends the push token to the server as a Base64-encoded UserSetPushServiceTokenRequest and posts
 * the outcome as NotificationCenter events. Only one request is outstanding at a time, held in
 * pendingRequest. registerToken does nothing without a signed-in account or while a request is
 * pending. onResponse clears the pending request on success; on failure it schedules a retry
 * through a Handler, with a randomized first delay that doubles each time, and gives up with a
 * failure event once the retries run out.
 */
package app.gcm;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.google.android.gcm.GCMRegistrar;
import com.melmetro.app.account.UserAccount;
import com.melmetro.app.fetchers.api.IAPIObject;
import com.melmetro.app.fetchers.api.SKAPIRetrofit;
import com.melmetro.app.fetchers.api.skapi.UserSetPushServiceTokenRequest;
import com.melmetro.app.util.NotificationCenter;
import com.melmetro.app.util.RetrofitUtils;

import app.api.FetchResultListener;
import org.bouncycastle.util.encoders.Base64;
import network.ApiResponse2;

import java.util.Random;

public final class GcmTokenRegistrar implements FetchResultListener {
	public static final String EVENT_REGISTER_FAILED = "gcm_register_failed";
	public static final String EVENT_REGISTER_SUCCEEDED = "gcm_register_succeeded";
	public static final String EVENT_UNREGISTER_FAILED = "gcm_unregister_failed";
	public static final String EVENT_UNREGISTER_SUCCEEDED = "gcm_unregister_succeeded";
	public static final int BASE_RETRY_DELAY_MS = 2000; // first retry delay duration
	public static final int MAX_RETRIES = 5;
	public static final String TAG = "d";
	public Context appContext;
	public Handler handler;
	public IAPIObject pendingRequest; // Current Register/Unregister Request
	/**
	 * Shared by all instances to add up to one second of jitter to the first retry delay.
	 */
	public static final Random random = new Random();
	public int retryCount;
	public int retryDelayMs;

	public NotificationCenter notificationCenter;
	public UserAccount userAccount;

	public GcmTokenRegistrar(NotificationCenter notificationCenter, UserAccount userAccount) {
		this.notificationCenter = notificationCenter;
		this.userAccount = userAccount;
		// The no-argument Handler binds to the constructing thread's Looper, so retries run on
		// that thread and construction needs a thread that has one.
		this.handler = new Handler();
	}

	public void cancelPendingRequest() {
		if (pendingRequest != null) {
			RetrofitUtils.cancelCallsFor(pendingRequest);
			pendingRequest = null;
		}
	}

	@Override
	public void onResponse(final IAPIObject request, ApiResponse2 response) {

		final boolean isRegister; // if false, request is an Unregister
		final String encodedDeviceId; // the encoded device id string

		// Any request other than a set-token request is treated as an unregister with an empty
		// token.
		if (request instanceof UserSetPushServiceTokenRequest) {
			isRegister = true;
			UserSetPushServiceTokenRequest regRequest = (UserSetPushServiceTokenRequest) request;
			encodedDeviceId = regRequest.token;
		} else {
			isRegister = false;
			encodedDeviceId = "";
		}

		// The stored token is decoded back to its raw form so a retry can pass it through
		// registerToken, which encodes it again.
		byte[] rawToken = Base64.decode(encodedDeviceId.getBytes());
		final String deviceId = new String(rawToken);

		if (response.success) {
			String name = "gcm_unregister_succeeded";
			Log.v(TAG, "Completed gcm request " + request);
			if (isRegister) {
				GCMRegistrar.setRegisteredOnServer(appContext, true);
				name = "gcm_register_succeeded";
			} else { // unregister successful
				GCMRegistrar.setRegisteredOnServer(appContext, false);
				name = "gcm_unregister_succeeded";
			}
			notificationCenter.postNotification(name);
			pendingRequest = null;
			retryCount = 0;
		} else { // failed to register/unregister with server

			// Worked trace: with a jitter of 500 the delays are 2500, 5000, 10000, 20000 and 40000
			// ms for the first five failures; the sixth failure finds previousRetries equal to
			// MAX_RETRIES and gives up.
			int previousRetries = retryCount++;
			if (previousRetries == 0) {
				// first retry. add random time of up to 1 second
				retryDelayMs = BASE_RETRY_DELAY_MS + random.nextInt(1000);
			} else if (previousRetries != MAX_RETRIES) {
				// exponential backoff
				retryDelayMs *= 2;
			} else {
				// A zero delay skips the rescheduling below, and resetting the count lets the next
				// registerToken start a fresh backoff.
				retryDelayMs = 0;
				retryCount = 0;
				pendingRequest = null;
				String name = "gcm_unregister_failed";
				if (isRegister)
					name = "gcm_register_failed";
				notificationCenter.postNotification(name);
			}
			if (retryDelayMs > 0) {
				handler.postDelayed(new Runnable() {

					@Override
					public void run() {
						if (isRegister) {
							// pendingRequest must be cleared first, because registerToken ignores
							// calls while a request is pending; an unregister retry only clears it
							// and sends nothing.
							pendingRequest = null;
							registerToken(appContext, deviceId);
						} else {
							pendingRequest = null;
						}
					}
				}, retryDelayMs);
			}
		}
	}

	@Override
	public void onFailure(IAPIObject request, ApiResponse2 response) {
	}

	public void registerToken(final Context appContext, final String gcmToken) {

		Log.v(TAG, "Registering GCM ID " + gcmToken + " for user "
				+ userAccount.getUserId());

		// Send gcm information to server if current user is signed-in
		if (userAccount.accountExists()) {
			if (pendingRequest == null) {
				// The context is kept for onResponse and for retries, which call registerToken
				// with it.
				this.appContext = appContext;
				UserSetPushServiceTokenRequest setRequest = new UserSetPushServiceTokenRequest();

				setRequest.bundleId = appContext.getPackageName();
				setRequest.environment = 1;
				setRequest.token = new String(Base64.encode(gcmToken
						.getBytes()));
				setRequest.tokenType = 2;

				pendingRequest = setRequest;
				SKAPIRetrofit.userSetPushServiceToken(setRequest, this);
			}
		}
	}

}
