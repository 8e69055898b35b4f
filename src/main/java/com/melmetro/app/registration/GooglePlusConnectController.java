package com.melmetro.app.registration;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.Toast;

import com.google.android.gms.auth.GoogleAuthException;
import com.google.android.gms.auth.GoogleAuthUtil;
import com.google.android.gms.auth.UserRecoverableAuthException;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.plus.Plus;
import com.google.android.gms.plus.model.people.Person;
import com.melmetro.app.R;
import com.melmetro.app.activities.BaseActivity;
import com.melmetro.app.activities.IActivityResultListener;

import java.io.IOException;
import java.lang.ref.WeakReference;

/**
 * Signs in with Google Plus and gets an OAuth token, then reports the result once to a callback.
 * Activity and callback are held weakly so this controller does not keep them alive.
 */
public class GooglePlusConnectController implements IActivityResultListener,
															GoogleApiClient.ConnectionCallbacks,
															GoogleApiClient.OnConnectionFailedListener {

	private Context context;
	private ProgressDialog mConnectionProgressDialog;
	private GoogleApiClient mPlusClient;

	/**
	 * Request code for auto Google Play Services error resolution.
	 */
	private static final int REQUEST_CODE_RESOLVE_ERR = 9000;

	private WeakReference<Activity> activityRef;
	private WeakReference<IGooglePlusConnectControllerCallback> callbackRef;

	public GooglePlusConnectController(Context context) {
		this.context = context;
	}

	/**
	 * If you are no longer interested in prosecuting an authorization attempt,
	 * call this method.
	 */
	public void abandonAuthorization() {
		if (activityRef != null) {
			Activity baseActivity = activityRef.get();
			if (baseActivity != null) {
				((BaseActivity)baseActivity).removeActivityResultListener(this);
			}
		}
		activityRef = null;
		callbackRef = null;
		if (mConnectionProgressDialog != null) {
			mConnectionProgressDialog.dismiss();
		}
		mConnectionProgressDialog = null;

		if (mPlusClient != null) {
			mPlusClient.disconnect();
		}
	}

	/**
	 * Ask the google plus code to connect and authorize.  When the authorization is complete
	 * the callback will be called with the result (success, or failure).  The entry point
	 * will be before the auth popup is presented.
	 *
	 * @param authCallbackActivity
	 * @param authorizationCallback
	 */
	public void authorize(Activity authCallbackActivity, IGooglePlusConnectControllerCallback authorizationCallback) {
		// Only one authorization at a time: while one is pending, new calls are ignored until
		// notifyCallback or abandonAuthorization clears the references.
		if (activityRef != null || callbackRef != null) {
			return;
		}

		activityRef = new WeakReference<Activity>(authCallbackActivity);
		callbackRef = new WeakReference<IGooglePlusConnectControllerCallback>(authorizationCallback);

		// Disconnecting first makes a client from an earlier attempt connect again, so onConnected
		// runs again for this attempt.
		if (mPlusClient != null) {
			mPlusClient.disconnect();
		}

		if (mPlusClient == null) {
			mPlusClient = new GoogleApiClient.Builder(context)
					.addApi(Plus.API)
					.addScope(Plus.SCOPE_PLUS_LOGIN)
					.addConnectionCallbacks(this)
					.addOnConnectionFailedListener(this)
					.build();
		}

		if (mPlusClient.isConnected() == false) {
			((BaseActivity)authCallbackActivity).addActivityResultListener(this);
			mPlusClient.connect();
			mConnectionProgressDialog = new ProgressDialog(authCallbackActivity);
			mConnectionProgressDialog.setMessage(context.getString(R.string.google_plus_signing_in));
			mConnectionProgressDialog.show();
		} else {
			// When already connected no token is fetched and the callback is not called here; the
			// references set above stay until abandonAuthorization.
			String accountName = Plus.AccountApi.getAccountName(mPlusClient);
			Toast.makeText(authCallbackActivity, authCallbackActivity.getString(R.string.google_plus_is_connected_message,
					accountName), Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * This method will find and notify an IGooglePlusConnectControllerCallback.  The callback
	 * could be the same Activity that 'authorize' was called or a different one, depending on
	 * 'authorize' and 'abandonAuthorization' were used and what sequence.
	 */
	public void notifyCallback(String accessToken) {

		if (mConnectionProgressDialog != null) {
			mConnectionProgressDialog.dismiss();
			mConnectionProgressDialog = null;
		}

		String googlePlusUserId = null;
		// The user id is only filled in when there is a token and the person can be read; success
		// may still be reported with a null id.
		if (mPlusClient.isConnected() == true) {
			Person currentPerson = Plus.PeopleApi.getCurrentPerson(mPlusClient);
			if (accessToken != null && currentPerson != null) {
				googlePlusUserId = currentPerson.getId();
			}
		}
		
		if (callbackRef != null) {
			IGooglePlusConnectControllerCallback authorizationCallback = callbackRef.get();
			if (authorizationCallback != null) {
				if (accessToken != null) {
					authorizationCallback.onGooglePlusConnectSuccess(accessToken, googlePlusUserId);
				} else {
					authorizationCallback.onGooglePlusConnectFailure();
				}
			}
		}
		// The callback is cleared even if it was already collected, so each attempt reports at
		// most once.
		callbackRef = null;

		if (activityRef != null) {
			Activity baseActivity = activityRef.get();
			if (baseActivity != null) {
				((BaseActivity)baseActivity).removeActivityResultListener(this);
			}
		}
		activityRef = null;

		// Disconnecting after every report makes the next authorize call go through onConnected
		// again.
		if (mPlusClient != null) {
			mPlusClient.disconnect();
		}
	}

	private class GetAuthTokenTask extends AsyncTask<Void, Void, Object> {

		@Override
		protected Object doInBackground(Void... params) {
			Object authObj = null;
			WeakReference<Activity> ref = activityRef;
			if (ref != null) {
				Activity activity = ref.get();

				if (activity != null) {
					// get a google token from google play and bubble up the result
					final Bundle appActivities = new Bundle();
					appActivities.putString("request_visible_actions",
							"http://schemas.google.com/AddActivity");

					try {
						authObj = GoogleAuthUtil.getToken(
								activity,
								Plus.AccountApi.getAccountName(mPlusClient),
								"oauth2:https://www.googleapis.com/auth/plus.login" +
										" https://www.googleapis.com/auth/userinfo.email");
					} catch (IOException e) {
						// do nothing, leaves us with a nil auth object
					} catch (UserRecoverableAuthException e) {
						// The exception is passed to onPostExecute, which starts its consent
						// intent on the UI thread; other failures give null and are reported as
						// failure.
						authObj = e;  // pass the exception through
						e.printStackTrace();
					} catch (GoogleAuthException e) {
						// do nothing, leaves us with a nil auth object
					}
				}
			}
			return authObj;
		}

		@Override
		protected void onPostExecute(Object o) {
			// A null result counts as failure, since notifyCallback(null) calls
			// onGooglePlusConnectFailure.
			if ((o == null) || (o instanceof String)){
				notifyCallback((String) o);
			} else if (o instanceof UserRecoverableAuthException) {
				UserRecoverableAuthException userAuthEx = (UserRecoverableAuthException)o;
				if (activityRef != null) {
					Activity activity = activityRef.get();
					if (activity != null) {
						activity.startActivityForResult(userAuthEx.getIntent(), REQUEST_CODE_RESOLVE_ERR);
					}
				}
			}
		}
	}
	
	private void executeTask(AsyncTask<Void, Void, Object> task) {
		// Runs on the thread pool so the blocking token fetch neither waits behind other serial
		// AsyncTasks nor blocks them.
		task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	@Override
	public void onConnected(Bundle bundle) {
		if (activityRef != null) {
			Activity activity = activityRef.get();
			if (activity != null) {
				GetAuthTokenTask tokenTask = new GetAuthTokenTask();
				executeTask(tokenTask);

				String accountName = Plus.AccountApi.getAccountName(mPlusClient);
				Toast.makeText(activity, activity.getString(R.string.google_plus_is_connected_message,
						accountName), Toast.LENGTH_LONG).show();
			}
		}
	}

	@Override
	public void onConnectionSuspended(int cause) {
		notifyCallback(null);  // report failure
	}

	@Override
	public void onConnectionFailed(ConnectionResult connectionResult) {
		// A showing progress dialog means an attempt is still running; otherwise the failure is
		// only reported.
		if ((mConnectionProgressDialog != null) && mConnectionProgressDialog.isShowing()) {
			if (connectionResult.hasResolution()) {
				try {
					if (activityRef != null) {
						Activity activity = activityRef.get();
						if (activity != null) {
							connectionResult.startResolutionForResult(activity, REQUEST_CODE_RESOLVE_ERR);
						}
					}
				} catch (IntentSender.SendIntentException e) {
					// Try connecting again.
					mPlusClient.connect();
				}
			} else {
				notifyCallback(null);  // report failure
			}
		} else {
			// No sign-in in progress any more
			notifyCallback(null);
		}
	}

	/**
	 *
	 * @param activity is the Activity that called this method
	 * @param requestCode is int the requestCode provided to the startActivityForResult call. The application should check this to ensure the proper handler of the request.
	 * @param resultCode is one of Activity#RESULT_OK, RESULT_CANCELED, or any custom value.
	 * @param data is an Intent carrying the result data, if any
	 */
	@Override
	public void onActivityResult(BaseActivity activity, int requestCode, int resultCode, Intent data) {
		if (requestCode == REQUEST_CODE_RESOLVE_ERR) {
			if (resultCode == Activity.RESULT_OK) {
				// We received a good result from our request for explicit user consent
				mPlusClient.reconnect(); // start the process again
			} else if (resultCode == Activity.RESULT_CANCELED) {
				// The user canceled explicitly
				notifyCallback(null);
			} else {
				// Some other failure
				notifyCallback(null);
			}
		}
	}
}
