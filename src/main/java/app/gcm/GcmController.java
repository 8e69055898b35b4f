/*
 * Obtains the Firebase messaging token and hands it to GcmTokenRegistrar for server registration,
 * then reacts to the registrar's outcome events through NotificationCenter. register() fetches a
 * token only when none is cached, and subscribes to both outcome events whenever the network is
 * available. onNotification drops both subscriptions on either outcome, records a failure in
 * AppPreferences, and on success links the signed-in user id to Braze. The last push payload is
 * stored and read back through GcmPreferences.
 */
package app.gcm;

import android.content.Context;

import com.braze.Braze;
import com.google.firebase.messaging.FirebaseMessaging;
import com.melmetro.app.account.UserAccountDataSource;
import com.melmetro.app.application.AppPreferences;
import com.melmetro.app.gcm.GCMConstants;
import com.melmetro.app.util.INotificationObserver;
import com.melmetro.app.util.NotificationCenter;
import com.melmetro.app.util.SKAssertion;
import com.melmetro.app.util.StringUtils;
import com.melmetro.app.util.TypeUtils;
import com.melmetro.datastore.MelmetroDataStore;

import app.device.ConnectivityChecker;

import java.util.HashMap;

public class GcmController implements GCMConstants, INotificationObserver {
	public static final String TAG = "f";
	public String registeredToken = null;
	public Context context;
	public GcmTokenRegistrar gcmTokenRegistrar;
	public NotificationCenter notificationCenter;
	public GcmPreferences gcmPreferences;
	public final UserAccountDataSource userAccountDataSource;
	public AppPreferences appPreferences;

	public GcmController(Context context,
						 GcmTokenRegistrar gcmTokenRegistrar,
						 NotificationCenter notificationCenter,
						 AppPreferences appPreferences,
						 UserAccountDataSource userAccountDataSource,
						 MelmetroDataStore dataStore) {

		this.context = context;
		this.gcmTokenRegistrar = gcmTokenRegistrar;
		this.notificationCenter = notificationCenter;
		this.userAccountDataSource = userAccountDataSource;
		this.appPreferences = appPreferences;

		notificationCenter.addObserver(this, "UserAccountIdChangedEvent", false);

		this.gcmPreferences = new GcmPreferences(context, dataStore);
	}

	/**
	 * Got the FCM registration id, now register it with the server.
	 */
	private void registerWithToken(String registrationId) {

		// The cached token stops register() from fetching again and is checked by onNotification
		// when success arrives.
		registeredToken = registrationId;

		gcmTokenRegistrar.registerToken(this.context, registeredToken);
	}

	public void unregister() {

		// Order matters: the outstanding server request is cancelled and events are detached
		// before the Firebase token is deleted, so no late outcome reaches this observer.
		gcmTokenRegistrar.cancelPendingRequest();
		notificationCenter.removeObserver(this);

		FirebaseMessaging.getInstance().deleteToken();
	}


	public String getLastPushMessage() {
		return gcmPreferences.getLastMessage();
	}

	/**
	 * Register to the server after getting new FCM registration id
	 */
	public void register() {

		// Registration is skipped while the network is unavailable.
		if (ConnectivityChecker.isNetworkUnavailable(context)) {
			return;
		}

		//Get registration ID
		if (registeredToken == null || registeredToken.equals("")) {
			FirebaseMessaging.getInstance().getToken()
					.addOnSuccessListener((String registrationId) -> {
						registerWithToken(registrationId);
					});
		}

		// These subscriptions are added on every call that passes the network check, including
		// when a token is already cached and no new request is sent.
		notificationCenter.addSyncObserver(this, "gcm_register_failed");
		notificationCenter.addSyncObserver(this, "gcm_register_succeeded");
	}

	public void storePushMessage(String pushMessageJSON) {
		gcmPreferences.saveLastMessage(pushMessageJSON);
	}

	@Override
	public void onNotification(String eventName, HashMap<String, Object> params) {
		if (eventName == "gcm_register_failed") { // Registration failed
			// Either outcome removes both subscriptions, so each register() call handles at most
			// one result.
			notificationCenter.removeObserverForEvent(this, "gcm_register_succeeded");
			notificationCenter.removeObserverForEvent(this, "gcm_register_failed");
			appPreferences.setFcmRegistrationFailed(true);
		} else if (eventName == "gcm_register_succeeded") { // Registration successful
			notificationCenter.removeObserverForEvent(this, "gcm_register_succeeded");
			notificationCenter.removeObserverForEvent(this, "gcm_register_failed");

			// A success with no cached token is reported through SKAssertion, but processing
			// continues.
			if (TypeUtils.isEmpty(registeredToken)) {
				SKAssertion.fail("Got empty FCM registration ID after GCMDataSource notifying registration success");
			}

			// register internal user id with braze
			String userId = userAccountDataSource.getUserId();
			// The Braze user is switched only when a non-empty user id exists.
			if(!StringUtils.isEmpty(userId) ) {
				Braze braze = Braze.getInstance(context);
				braze.changeUser(userId);
			}
		}
	}
}
