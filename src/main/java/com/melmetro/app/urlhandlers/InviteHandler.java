/*
 * Opens a contact picker for an invite URL and sends the user through login first when needed.
 * execute acts only when a location_source parameter is present; it remembers the current activity
 * weakly and calls maybeGoToContactPicker. If the user is logged in, the picker opens at once.
 * Otherwise the handler observes AUTHENTICATOR_SUCCESS, opens the login picker, and retries from
 * onNotification once login succeeds. cancel removes the observer.
 */
package com.melmetro.app.urlhandlers;

import com.melmetro.app.account.Authenticator;
import com.melmetro.app.account.UserAccountDataSource;
import com.melmetro.app.activities.BaseActivity;
import com.melmetro.app.activities.InviteActivity;
import com.melmetro.app.activities.LoginRegistrationActivity;
import com.melmetro.app.activities.PageIdentifierV2;
import com.melmetro.app.application.AppActivityManager;
import com.melmetro.app.contacts.ContactPickerScreen;
import com.melmetro.app.contacts.ContactPickerV2Screen;
import com.melmetro.app.registration.LoginPickerV3Screen;
import com.melmetro.app.url.URLHandler;
import com.melmetro.app.util.FeatureFlagHelper;
import com.melmetro.app.util.INotificationObserver;
import com.melmetro.app.util.NotificationCenter;

import java.lang.ref.WeakReference;
import java.util.HashMap;

public class InviteHandler extends URLHandler implements INotificationObserver {

	public static final String DISPATCHER_KEY = "invite";

	private AppActivityManager appActivityManager;
	private UserAccountDataSource userAccountDataSource;
	private Authenticator authenticator;
	private NotificationCenter notificationCenter;

	/**
	 * Held weakly so the handler does not keep the activity alive; if it is gone when login
	 * completes, nothing opens.
	 */
	private WeakReference<BaseActivity> launchingActivity;
	
	public final static String PARAM_VERSION = "version";

	public InviteHandler(AppActivityManager appActivityManager,
			UserAccountDataSource userAccountDataSource,
			Authenticator authenticator,
			NotificationCenter notificationCenter) {
		this.appActivityManager = appActivityManager;
		this.userAccountDataSource = userAccountDataSource;
		this.authenticator = authenticator;
		this.notificationCenter = notificationCenter;
		this.isAsync = false;
	}

	@Override
	public void cancel() {
		super.cancel();
		notificationCenter.removeObserver(this);
	}

	@Override
	public void execute() {
		// Only launch the contact picker if the URL is properly formed.
		if (params.containsKey("location_source")) {
			launchingActivity = new WeakReference<BaseActivity>(
					appActivityManager.getCurrentActivity());
			maybeGoToContactPicker();
		}
	}

	private void maybeGoToContactPicker() {
		// A null or collected launching activity makes this a no-op, and that includes the retry
		// after login.
		if (launchingActivity.get() != null) {
			if (userAccountDataSource.isLoggedInCheck()) {
				PageIdentifierV2 pageId;
				// With the redesign flag on, version "1" keeps the older picker in the launching
				// activity, while any other or missing version opens the V2 picker in
				// InviteActivity; with the flag off, the older picker is used. The URL params are
				// passed to the screen in each case.
				if (FeatureFlagHelper.isContactPickerRedesignV1Enabled()) {
					String versionString = params.get(PARAM_VERSION);
					if (versionString != null && versionString.equals("1")) {
						pageId = new PageIdentifierV2(launchingActivity.get()
								.getClass(), ContactPickerScreen.class, params);
					} else {
						pageId = new PageIdentifierV2(InviteActivity.class,
								ContactPickerV2Screen.class, params);
					}
				} else {
					pageId = new PageIdentifierV2(launchingActivity.get()
							.getClass(), ContactPickerScreen.class, params);
				}
				launchingActivity.get().goToScreenForPageIdentifierV2(pageId);
			} else {
				// Registered before the login screen opens, so a successful login fires
				// onNotification, which reruns this method and now takes the logged-in branch.
				notificationCenter.addObserver(this,
						"AUTHENTICATOR_SUCCESS");
				PageIdentifierV2 pageId = new PageIdentifierV2(
						LoginRegistrationActivity.class,
						LoginPickerV3Screen.class, null);
				launchingActivity.get().goToScreenForPageIdentifierV2(pageId);
			}
		}
	}

	@Override
	public void onNotification(String eventName, HashMap<String, Object> eventContext) {
		if (eventName.equals("AUTHENTICATOR_SUCCESS")) {
			maybeGoToContactPicker();
			// Removed after the retry, so one registration reopens the picker at most once.
			notificationCenter.removeObserver(this,
					"AUTHENTICATOR_SUCCESS");
		}
	}

	@Override
	public URLHandler clone() {
		// A clone starts with no launching activity until its own execute sets one.
		return new InviteHandler(appActivityManager, userAccountDataSource,
				authenticator, notificationCenter);
	}
}
