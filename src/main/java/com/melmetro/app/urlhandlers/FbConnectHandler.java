/*
 * Starts the Facebook registration flow from the current screen and reports success to the web
 * view. execute registers for FlowEndedEvent, records the top screen's enum as both origin
 * parameters and opens the registration screen. onNotification unregisters, invokes
 * success_callback only when the flow succeeded and the account is Facebook-connected, then
 * finishes.
 */
package com.melmetro.app.urlhandlers;

import android.app.Activity;

import com.melmetro.app.activity.AppScreenActivity;
import com.melmetro.app.application.AppActivityManager;
import com.melmetro.app.account.UserAccount;
import com.melmetro.app.registration.IRegistrationAndLoginFlow;
import com.melmetro.app.screens.ScreenInfo;
import com.melmetro.app.url.URLHandler;
import com.melmetro.app.util.INotificationObserver;
import com.melmetro.app.util.NotificationCenter;

import java.util.HashMap;
import java.util.Map;

public class FbConnectHandler extends URLHandler implements INotificationObserver {
	public static final String DISPATCHER_KEY = "fb_connect";
	/**
	 * Invoked only on success; a flow that ends any other way finishes with no callback.
	 */
	private static final String PARAM_CALLBACK = "success_callback";
	private NotificationCenter notificationCenter;
	private AppActivityManager appActivityManager;
	private UserAccount userAccount;
	private Activity currentActivity;

	public FbConnectHandler(AppActivityManager appActivityManager, UserAccount userAccount, NotificationCenter notificationCenter){
		this.notificationCenter = notificationCenter;
		this.appActivityManager = appActivityManager;
		this.userAccount = userAccount;
		isAsync = true;
	}

	@Override
	public URLHandler clone() {
		return new FbConnectHandler(appActivityManager,userAccount, notificationCenter);
	}

	@Override
	public void finish() {
		super.finish();
		notificationCenter.removeObserver(this);
	}

	@Override
	public void cancel() {
		super.cancel();
		notificationCenter.removeObserver(this);
	}

	@Override
	public void execute() {
		Activity activity = appActivityManager.getCurrentActivity();
		if (activity == null) {
			finish();
		} else {
           	notificationCenter.addObserver(this, "FlowEndedEvent");
           	Map<String, String> originParams = new HashMap<String, String>();
            // The top screen's class is mapped to its numeric screen enum and sent as a string
            // under both origin keys.
            String topScreenEnum = Integer.toString(ScreenInfo.getInstance().getScreenEnum(((AppScreenActivity) activity)
    				.topScreen().pageIdentifier.screenClass));
           	originParams.put("flow_origin_screen",topScreenEnum);
            originParams.put("origin_screen",topScreenEnum);
           	((AppScreenActivity) activity).goToFbRegistration(originParams);
		}

	}

	@Override
	public void onNotification(String eventType, HashMap<String, Object> eventArgs) {
        // Unregisters on any notification; only FlowEndedEvent finishes the handler.
        notificationCenter.removeObserver(this);
        if (eventType.equals("FlowEndedEvent")) {
			// FlowStatus is read from the event args and cast, so the event must carry it under
			// that key.
			IRegistrationAndLoginFlow.FlowStatus flowStatus = (IRegistrationAndLoginFlow.FlowStatus)eventArgs.get("FlowStatus");

			if(flowStatus.equals(IRegistrationAndLoginFlow.FlowStatus.SUCCESS) && userAccount.isFacebookConnected()){
				invokeWebViewCallback(PARAM_CALLBACK);
			}
			finish();
		}
	}
}
