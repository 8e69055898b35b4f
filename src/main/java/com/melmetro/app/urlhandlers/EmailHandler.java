/*
 * Opens the system chooser for an email compose intent filled from the to, cc, bcc, subject and
 * text_body parameters, and reports to the web view when the chooser returns. execute registers
 * this handler as an activity result listener on the current activity, which must be a
 * BaseActivity, and starts the chooser for a result. onActivityResult unregisters it and finishes
 * with "sent" through the callback parameter. cancel also unregisters it, so a later result is
 * ignored.
 */
package com.melmetro.app.urlhandlers;

import android.app.Activity;
import android.content.Intent;

import com.melmetro.app.R;
import com.melmetro.app.activities.BaseActivity;
import com.melmetro.app.activities.IActivityResultListener;
import com.melmetro.app.application.AppActivityManager;
import com.melmetro.app.url.URLHandler;

/**
 * This class is for handling Email URL actions.
 * It will take in an email body and send that to the passed in email addresses.
 */
public class EmailHandler extends URLHandler implements IActivityResultListener
{
	public final static String DISPATCHER_KEY = "email";

	private final static String PARAM_TO = "to";
	private final static String PARAM_CC = "cc";
	private final static String PARAM_BCC = "bcc";
	public  final static String PARAM_SUBJECT = "subject";
	public  final static String PARAM_TEXT_BODY = "text_body";
	private final static String PARAM_CALLBACK = "callback";

	private AppActivityManager appActivityManager;  // For context
	/**
	 * Set in execute and cleared by onActivityResult or cancel; non-null means a chooser result is
	 * still awaited.
	 */
	private Activity currentActivity;

	public EmailHandler(AppActivityManager appActivityManager) {
		this.appActivityManager = appActivityManager;
		isAsync = true;
	}

	@Override
	public URLHandler clone() {
		EmailHandler handler = new EmailHandler(appActivityManager);
		return handler;
	}
	
	public void cancel() {
		super.cancel();
		
		if (currentActivity != null) {
			((BaseActivity)currentActivity).removeActivityResultListener(this);
			currentActivity = null;
		}
	}

	public void execute()
	{
		Activity activity = appActivityManager.getCurrentActivity();
		if (activity == null) {
			finish();
		} else {
			currentActivity = activity;
			((BaseActivity)currentActivity).addActivityResultListener(this);
			
			String toAddrs = params.get(PARAM_TO);
			String ccAddrs = params.get(PARAM_CC);
			String bccAddrs = params.get(PARAM_BCC);
			String subject = params.get(PARAM_SUBJECT);
			String textBody = params.get(PARAM_TEXT_BODY);

			Intent sendIntent = new Intent(Intent.ACTION_SEND);
			
			if (toAddrs != null) {
				// Lists are separated by semicolons, so "a;b" gives two recipients; a value made
				// only of semicolons splits to an empty array and adds no extra.
				String[] addrs = toAddrs.split(";");
				if (addrs.length > 0) {
					sendIntent.putExtra(Intent.EXTRA_EMAIL, addrs);
				}
			}
			
			if (ccAddrs != null) {
				String[] addrs = ccAddrs.split(";");
				if (addrs.length > 0) {
					sendIntent.putExtra(Intent.EXTRA_CC, addrs);
				}
			}

			if (bccAddrs != null) {
				String[] addrs = bccAddrs.split(";");
				if (addrs.length > 0) {
					sendIntent.putExtra(Intent.EXTRA_BCC, addrs);
				}
			}
			
			if (subject != null) {
				sendIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
			}

			if (textBody != null) {
				sendIntent.putExtra(Intent.EXTRA_TEXT, textBody);
			}

			sendIntent.setType("message/rfc822");
			
			String title = activity.getString(R.string.email_chooser_screen_title);
			appActivityManager.setPendingSession();
			// Request code 17 is the one onActivityResult matches on.
			activity.startActivityForResult(Intent.createChooser(sendIntent, title), 17);
		}
	
	}

	@Override
	public void onActivityResult(BaseActivity activity, int requestCode, int resultCode,
			Intent data) {
		// Both checks must pass: a result with another request code, or one delivered to a
		// different activity, is left alone.
		if (requestCode == 17 && currentActivity == activity) {
			((BaseActivity)currentActivity).removeActivityResultListener(this);
			currentActivity = null;
			
			// ??? Do we need to check resultCode and if the user actually sent an email?
			finishWithWebViewCallback(PARAM_CALLBACK, "sent");
		}
	}
}
