/*
 * Launches the phone verification flow and, when VerifyPhoneCompleteEvent arrives, passes the user
 * id to the webview callback. execute subscribes before launching the flow. onNotification removes
 * the observer on any event it receives, and finish removes it as well.
 */
package com.melmetro.app.urlhandlers;

import com.melmetro.app.account.UserAccount;
import com.melmetro.app.application.AppActivityManager;
import com.melmetro.app.controllers.PhoneVerificationController;
import com.melmetro.app.url.URLHandler;
import com.melmetro.app.util.INotificationObserver;
import com.melmetro.app.util.NotificationCenter;

import java.util.HashMap;

public class VerifyHandler extends URLHandler  implements INotificationObserver {

	public static final String DISPATCHER_KEY  = "verify";
	private static final String PARAM_CALLBACK 		= "callback";
	private PhoneVerificationController phoneVerificationController;


	private NotificationCenter notificationCenter;
	private AppActivityManager appActivityManager;
	private UserAccount userAccount;

	public VerifyHandler(AppActivityManager appActivityManager,
                         UserAccount userAccount,
			 NotificationCenter notifCenter, PhoneVerificationController phoneVerificationController) {
		this.phoneVerificationController = phoneVerificationController;
		this.notificationCenter = notifCenter;
		this.appActivityManager = appActivityManager;
        this.userAccount = userAccount;
		isAsync = false;
	}

	@Override
	public void finish() {
		super.finish();
		notificationCenter.removeObserver(this);
	}
	
	@Override
	public void cancel() {
		super.cancel();
	}
	
	@Override
	public void execute() {
        // Subscribed first so a completion posted while the flow starts still reaches
        // onNotification.
        notificationCenter.addObserver(this, "VerifyPhoneCompleteEvent");
		phoneVerificationController.launchVerifyPhoneFlow(null);
	}

	@Override
	public void onNotification(String event, HashMap<String, Object> args) {
        if(event.equals("VerifyPhoneCompleteEvent")) {
            // The user id is read when the event arrives, not when execute ran.
            invokeWebViewCallback(PARAM_CALLBACK, userAccount.getUserId());
        }
        // Removed on any event, matching or not, so at most one callback is made per execute.
        notificationCenter.removeObserver(this);
	}
}
