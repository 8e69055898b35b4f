/*
 * Keeps a local copy of the user's Facebook timeline setting and runs the connect and disconnect
 * actions from a settings screen. Fetch, update and disconnect requests go to the API manager with
 * this object as callback, and completedResponse tells them apart by comparing the returned
 * request with the stored field by identity. Changes to the cached setting are announced through
 * FACEBOOK_SETTINGS_UPDATED_EVENT. connect adds short-lived flow observers that its handlers
 * remove again. destroy cancels pending requests and drops all observers, so it must be called
 * when the owner goes away.
 */
package com.melmetro.app.more;

import android.app.Activity;
import android.app.ProgressDialog;

import com.melmetro.app.R;
import com.melmetro.app.activity.AppScreenActivity;
import com.melmetro.app.application.AlertViewFactory;
import com.melmetro.app.account.UserAccount;
import com.melmetro.app.controllers.IUserRegControllerCallback;
import com.melmetro.app.fetchers.DataResponse;
import com.melmetro.app.fetchers.api.APIManager;
import com.melmetro.app.fetchers.api.IAPICallback;
import com.melmetro.app.fetchers.api.IAPIObject;
import com.melmetro.app.fetchers.api.SKAPI;
import com.melmetro.app.registration.IRegistrationAndLoginFlow;
import com.melmetro.app.util.INotificationObserver;
import com.melmetro.app.util.NotificationCenter;

import java.util.HashMap;
import java.util.Map;

public class FacebookSettingsHandler implements IAPICallback, IUserRegControllerCallback, INotificationObserver{
	
	/**
	 * Posted after a successful fetch or a successful update changes timelineEnabled; listeners
	 * should read isTimelineEnabled again when it arrives.
	 */
	public static final String FACEBOOK_SETTINGS_UPDATED_EVENT = "facebook_settings_updated_event";
	
	private AlertViewFactory alertFactory;
	private ProgressDialog progressDialog;
	private Activity activity;
	private UserAccount userAcct;
	private APIManager apiManager;
	private SKAPI.UserFacebookDisconnectRequest disconnectReq;
	private SKAPI.UpdateFacebookSettingsRequest updateFacebookSettingsRequest;
	
	/**
	 * Stays false until the first successful settings fetch fills it in.
	 */
	private boolean timelineEnabled;
	
	private SKAPI.GetFacebookSettingsRequest getFacebookSettingsRequest;
	
	private NotificationCenter notificationCenter;
	
	/**
	 * The account observers stay registered until destroy, so a change of user or account info
	 * triggers a new fetch whenever the account is Facebook-connected.
	 */
	public FacebookSettingsHandler(Activity activity, UserAccount userAcct, APIManager apiManager, AlertViewFactory alertFactory, NotificationCenter notificationCenter){
		this.activity = activity;
		this.userAcct  = userAcct;
		this.apiManager = apiManager;
		this.alertFactory = alertFactory;
		this.notificationCenter = notificationCenter;
		this.notificationCenter.addObserver(this, "UserAccountIdChangedEvent");
		this.notificationCenter.addObserver(this, "UserAccountInfoUpdatedEvent");
		if (this.userAcct.isFacebookConnected()) {
			fetchSettings();
		}
	}
	
	
	/**
	 * Returns only the cached value and sends no request.
	 */
	public boolean isTimelineEnabled() {
		return timelineEnabled;
	}
	
	public void enableTimeline(){
		setTimelineEnabled(true);
	}
	
	public void disableTimeline(){
		setTimelineEnabled(false);
	}
	
	/**
	 * Any update still in flight is cancelled and replaced, so only the newest request can match
	 * in completedResponse.
	 */
	private void setTimelineEnabled(boolean enable) {
		if (updateFacebookSettingsRequest != null) {
			apiManager.cancel(updateFacebookSettingsRequest, this);
			updateFacebookSettingsRequest = null;
		}
		updateFacebookSettingsRequest = new SKAPI.UpdateFacebookSettingsRequest();
		updateFacebookSettingsRequest.enableTimeline = enable;
		apiManager.fetch(updateFacebookSettingsRequest, this);
	}
	
	/**
	 * Clearing the fields after cancelling means a late callback matches none of the branches in
	 * completedResponse.
	 */
	public void destroy(){
		if (disconnectReq != null) {
			apiManager.cancel(disconnectReq, this);
		}
		if (updateFacebookSettingsRequest != null) {
			apiManager.cancel(updateFacebookSettingsRequest, this);
		}
		if (getFacebookSettingsRequest != null) {
			apiManager.cancel(getFacebookSettingsRequest, this);
		}
		disconnectReq = null;
		updateFacebookSettingsRequest = null;
		getFacebookSettingsRequest = null;
		notificationCenter.removeObserver(this);
	}
	

	/**
	 * A non-null field marks a fetch in flight, so repeated triggers are ignored until
	 * completedResponse clears it, on success or failure.
	 */
	private void fetchSettings() {
		if (getFacebookSettingsRequest == null) {
			getFacebookSettingsRequest = new SKAPI.GetFacebookSettingsRequest();
			apiManager.fetch(getFacebookSettingsRequest, this);
		}
	}


	/**
	 * Both observers are added on each connect and removed by their handlers, so each attempt
	 * listens for one flow end and one handle result.
	 */
	public void connect() {
		Map<String, String> originParams = new HashMap<String, String>();
		originParams.put("flow_origin_screen", Integer.toString(39));
		originParams.put("origin_screen", Integer.toString(39));
		notificationCenter.addObserver(this, "FlowEndedEvent");
		notificationCenter.addObserver(this, "HandleAvailableEvent");
		((AppScreenActivity) activity).goToFbRegistration(originParams);
	}
	
	/**
	 * The info map must carry a HandleStatus entry. When the handle is IN_USE the flow is
	 * finished, an alert is shown, and the FlowEnded observer is dropped as well. The
	 * HandleAvailable observer is removed in every case.
	 */
	private void handleHandleAvailableEvent(HashMap<String, Object> info){
		IRegistrationAndLoginFlow.HandleStatus status = (IRegistrationAndLoginFlow.HandleStatus) info
			.get("HandleStatus");
		if (status.equals(IRegistrationAndLoginFlow.HandleStatus.IN_USE)) {
			AppScreenActivity appActivity = (AppScreenActivity) activity;
			appActivity.getCurrentFlow().finish();
			alertFactory.showCustomAlert(null, activity
				.getString(R.string.registration_fb_account_already_in_use),
				false, activity.getString(R.string.common_close), null, null,
				null, null, null);
			notificationCenter.removeObserver(this, "FlowEndedEvent");
		}
		notificationCenter.removeObserver(this, "HandleAvailableEvent");
	}
	
	/**
	 * Only ERROR and FAILURE finish the flow and show the FlowErrorMsg text; any other status just
	 * unregisters.
	 */
	private void handleFlowEndedEvent(HashMap<String, Object> info){
		IRegistrationAndLoginFlow.FlowStatus status = (IRegistrationAndLoginFlow.FlowStatus) info
				.get("FlowStatus");
		if (status.equals(IRegistrationAndLoginFlow.FlowStatus.ERROR) || status.equals(IRegistrationAndLoginFlow.FlowStatus.FAILURE)) {
			AppScreenActivity appActivity = (AppScreenActivity) activity;
			appActivity.getCurrentFlow().finish();
			// an error would have happened
			String errorMsg = (String)info.get("FlowErrorMsg");
			alertFactory.showCustomAlert(null, errorMsg, false,
				activity.getString(R.string.common_close), null, null, null,
				null, null);
			
		}
		this.notificationCenter.removeObserver(this, "FlowEndedEvent");
	}

	/**
	 * The null check stops a second call while a disconnect is pending from sending another
	 * request or opening a second dialog.
	 */
	public void disconnect() {
		if (disconnectReq == null) {
			progressDialog = ProgressDialog.show(activity,
					"", activity.getString(R.string.registration_disconnecting));
			disconnectReq = new SKAPI.UserFacebookDisconnectRequest();
			apiManager.fetch(disconnectReq, this);
		}
	}

	/**
	 * After handling, each branch clears its field so a new request of that kind can be sent.
	 */
	@Override
	public void completedResponse(IAPIObject request, DataResponse response) {
		if (request == disconnectReq) {
			// The dialog is closed before the result is checked, so it goes away on success and on
			// failure alike.
			progressDialog.dismiss();
			if (response.success) {
				SKAPI.UserFacebookDisconnectResponse resp = (SKAPI.UserFacebookDisconnectResponse) response.responseData;
				// The code treats status 0 as success and marks the account disconnected; any
				// other status shows the server's errorMsg.
				if (resp.status == 0) {
					userAcct.setFacebookConnected(false);
					userAcct.applyChanges();
					
				} else {
					alertFactory.showCustomAlert(
							null, resp.errorMsg, false,
							activity.getString(R.string.common_close), null,
							null, null, null, null);
				}
			} else {
				// Used when the request itself failed rather than being answered with a non-zero
				// status.
				alertFactory.showResponseErrorAlert(response);
			}
			disconnectReq = null;
		} else if (request == getFacebookSettingsRequest) {
			if (response.success) {
				SKAPI.GetFacebookSettingsResponse resp = (SKAPI.GetFacebookSettingsResponse)response.responseData;
				// A failed fetch keeps the previous cached value and posts no event.
				timelineEnabled = resp.enableTimeline;
				notificationCenter.notifyEvent(FACEBOOK_SETTINGS_UPDATED_EVENT);
			}
			getFacebookSettingsRequest = null;
		} else if (request == updateFacebookSettingsRequest) {
			if (response.success) {
				SKAPI.UpdateFacebookSettingsResponse resp = (SKAPI.UpdateFacebookSettingsResponse)response.responseData;
				if (resp.status == 0) {
					// The cached flag is flipped, not copied from the request: for example, if it
					// is false and enableTimeline succeeds, it becomes true and the event is
					// posted. A non-zero status leaves it unchanged and shows no alert.
					timelineEnabled = !timelineEnabled;
					notificationCenter.notifyEvent(FACEBOOK_SETTINGS_UPDATED_EVENT);
				}
			}
			updateFacebookSettingsRequest = null;
		}
	}

	/**
	 * All response handling happens in completedResponse.
	 */
	@Override
	public void receivedResponse(IAPIObject request, DataResponse response) {
	
	}
	
	/**
	 * The settings are fetched only if the account is connected once the flow is over.
	 */
	@Override
	public void onFacebookConnectFlowCompleted(boolean reauth) {
		if (userAcct.isFacebookConnected()) {
			fetchSettings();
		}
	}

	@Override
	public void onFacebookConnectFlowFailed() {
	}
	/**
	 * Each event name is checked on its own: account events refetch only while connected, and flow
	 * events go to their handlers.
	 */
	@Override
	public void onNotification(String event, HashMap<String, Object> info) {
		if (event == "UserAccountIdChangedEvent" ||
				event == "UserAccountInfoUpdatedEvent") {
			if (userAcct.isFacebookConnected()) {
				fetchSettings();
			}
		}
		if (event == "FlowEndedEvent"){
			handleFlowEndedEvent(info);
		}
		if (event == "HandleAvailableEvent"){
			handleHandleAvailableEvent(info);
		}
		
	}

}
