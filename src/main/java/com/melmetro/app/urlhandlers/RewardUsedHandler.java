/*
 * Updates the used status of a reward through an API request and reports the outcome. execute
 * reads reward_id and used from params and sends a RewardUpdateUsedStatusRequest through
 * apiManager, with this handler as the callback. completedResponse then ends the handler. On
 * success it passes the used flag to the webview callback and posts REWARD_UPDATED_USED_STATUS. On
 * failure it shows an error alert and finishes. onNotification and receivedResponse are empty, so
 * completedResponse is the only callback that acts on the result.
 */
package com.melmetro.app.urlhandlers;

import android.app.Activity;

import com.melmetro.app.application.AlertViewFactory;
import com.melmetro.app.application.AppActivityManager;
import com.melmetro.app.fetchers.DataResponse;
import com.melmetro.app.fetchers.api.APIManager;
import com.melmetro.app.fetchers.api.IAPICallback;
import com.melmetro.app.fetchers.api.IAPIObject;
import com.melmetro.app.fetchers.api.SKAPI;
import com.melmetro.app.url.URLHandler;
import com.melmetro.app.util.INotificationObserver;
import com.melmetro.app.util.NotificationCenter;
import com.melmetro.app.util.TypeUtils;

import java.util.HashMap;
import com.melmetro.app.fetchers.api.skapi.RewardUpdateUsedStatusRequest;

public class RewardUsedHandler extends URLHandler implements INotificationObserver, IAPICallback {

	/**
	 * Event name posted after a successful update; its args map uses PARAM_REWARD_ID and
	 * PARAM_USED as keys.
	 */
	public static final String EVENT = "REWARD_UPDATED_USED_STATUS";

	public static final String DISPATCHER_KEY = "update_reward_used";
	public static final String PARAM_REWARD_ID 	= "reward_id";
	public static final String PARAM_USED = "used";
	private static final String PARAM_CALLBACK 	= "callback";

	private AppActivityManager appActivityManager;
	private NotificationCenter notificationCenter;
	private AlertViewFactory alertViewFactory;
	/**
	 * Request built by execute; completedResponse reads its values back from the request object
	 * handed to it rather than from this field.
	 */
	private RewardUpdateUsedStatusRequest request;
	private APIManager apiManager;

	public RewardUsedHandler(AppActivityManager appActivityManager,
			NotificationCenter notificationCenter, APIManager apiManager,
			AlertViewFactory alertViewFactory) {
		this.appActivityManager = appActivityManager;
		this.notificationCenter = notificationCenter;
		this.apiManager = apiManager;
		this.alertViewFactory = alertViewFactory;
		isAsync = true;
	}

	@Override
	public URLHandler clone() {
		return new RewardUsedHandler(appActivityManager, notificationCenter, apiManager, alertViewFactory);
	}

	@Override
	public void cancel() {
		super.cancel();

	}

	@Override
	public void execute() {
		Activity activity = appActivityManager.getCurrentActivity();

		if (activity == null) {
			finish();
		} else {
			String rewardId = null;
			boolean used = false;
			// With no params or no reward_id no request is sent, and the handler is finished
			// directly on that path.
			if (this.params != null) {
				rewardId = params.get(PARAM_REWARD_ID);
				String usedValue = this.params.get(PARAM_USED);
				 // used starts as false and is only replaced by TypeUtils.isTrue applied to the
				 // used param's text.
				 used = TypeUtils.isTrue(usedValue);  
			}
			
			if (rewardId != null) {
				request = new RewardUpdateUsedStatusRequest();
				
				request.rewardId = rewardId;
				request.used = used;
				apiManager.fetch(this.request, this);
			} else {
				finish();
			}
		}
	}

	@Override
	public void onNotification(String event, HashMap<String, Object> args) {}

	@Override
	public void receivedResponse(IAPIObject request, DataResponse response) {}

	@Override
	public void completedResponse(IAPIObject request, DataResponse response) {
		// On failure an alert is shown and the handler is finished without a callback value.
		if (response.success) {
			RewardUpdateUsedStatusRequest rewardReq = (RewardUpdateUsedStatusRequest)request;
			// The callback gets the used flag echoed back on the request, so it matches what was
			// sent, e.g. true when the link's used value passed TypeUtils.isTrue.
			finishWithWebViewCallback(PARAM_CALLBACK, rewardReq.used);
			HashMap<String, Object> rewardParams  = new HashMap<String, Object>();
			rewardParams.put(PARAM_REWARD_ID, rewardReq.rewardId);
			rewardParams.put(PARAM_USED, rewardReq.used);
			// Posted after the webview callback, carrying the reward id string and the boolean
			// used flag.
			this.notificationCenter.notifyEvent(EVENT, rewardParams);
		} else {
			alertViewFactory.showResponseErrorAlert(response);
			finish();
		}
	}
}
