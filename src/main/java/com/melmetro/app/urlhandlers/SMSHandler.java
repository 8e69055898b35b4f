/*
 * Opens the system chooser to compose an SMS with the link's body and recipients, then reports
 * "sent" to the webview callback when the chooser returns. execute registers this handler for
 * results on the current BaseActivity and starts the chooser with request code 18.
 * onActivityResult acts only for that code and that same activity, then unregisters and finishes.
 * A link without a body ends right away.
 */
package com.melmetro.app.urlhandlers;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;

import com.melmetro.app.R;
import com.melmetro.app.activities.BaseActivity;
import com.melmetro.app.activities.IActivityResultListener;
import com.melmetro.app.application.AppActivityManager;
import com.melmetro.app.url.URLHandler;

public class SMSHandler extends URLHandler implements IActivityResultListener {

	public static final String DISPATCHER_KEY  = "sms";

	public static final String PARAM_BODY 		= "body";

	private static final String PARAM_TO 		= "to";
	private static final String PARAM_CALLBACK 		= "callback";

	private AppActivityManager appActivityManager;

	/**
	 * Activity that started the chooser; set only while a result is awaited.
	 */
	private Activity currentActivity;


	public SMSHandler(AppActivityManager appActivityManager) {
		this.appActivityManager = appActivityManager;
		isAsync = true;
	}

	@Override
	public URLHandler clone() {
		return new SMSHandler(appActivityManager);
	}

	@Override
	public void cancel() {
		super.cancel();

		if (currentActivity != null) {
			((BaseActivity)currentActivity).removeActivityResultListener(this);
			currentActivity = null;
		}
	}

	@Override
	public void execute() {
		Activity activity = appActivityManager.getCurrentActivity();

		if (activity == null) {
			finish();
		} else {
			String body = params.get(PARAM_BODY);

			if (body == null) {
				finish();
			} else {
				currentActivity = activity;
				((BaseActivity)currentActivity).addActivityResultListener(this);

				String toAddrs = params.get(PARAM_TO);
				// The to param lists recipients separated by ';', rejoined with the separator the
				// device maker expects: "a;b;c" becomes "a,b,c", or stays "a;b;c" on HTC devices.
				// A value made only of ';' splits into no parts and counts as no recipient.
				if (null != toAddrs && 0 != toAddrs.split(";").length) {
					String[] addr = toAddrs.split(";");
					toAddrs = addr[0];
					// HTC devices expect ';' between recipients, others ','
					Boolean isHTC = Build.MANUFACTURER.toLowerCase().contains("htc");
					for (int i = 1; i < addr.length; i++){
						if (isHTC) {
							toAddrs += ";" + addr[i];
						} else {
							toAddrs += "," + addr[i];
						}
					}
				} else {
					toAddrs = "";
				}
				appActivityManager.setPendingSession();

				// With no recipients the URI is just "sms:" with no address.
				Intent sendToIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("sms:" + toAddrs));
				sendToIntent.putExtra("sms_body", body);
				String title = activity.getString(R.string.sms_chooser_screen_title);

				activity.startActivityForResult(Intent.createChooser(sendToIntent, title), 18);
			}
		}
	}

	@Override
	public void onActivityResult(BaseActivity activity, int requestCode, int resultCode, Intent data) {
		// Both the code and the activity identity must match, so a code-18 result from another
		// activity is ignored.
		if (requestCode == 18 &&
				this.currentActivity == activity ) {
			((BaseActivity)currentActivity).removeActivityResultListener(this);
			this.currentActivity = null;

			// The result code is not checked: any return from the chooser reports "sent".
			finishWithWebViewCallback(PARAM_CALLBACK, "sent");
		}
	}
}
