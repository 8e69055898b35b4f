/*
 * Opens a link's URL either outside the app through an ACTION_VIEW intent (type 2) or inside the
 * app as a WebViewScreen on a DetailsActivity, then stays pending until that page ends. execute
 * records the current activity and waits on the end signal that fits the path it took. The
 * external path waits for an activity result with request code 19. The in-app path waits for a
 * "request_notification" event whose request_code is 19. Either signal clears currentActivity and
 * calls finish, while cancel detaches both listeners if an activity is still held.
 */
package com.melmetro.app.urlhandlers;

import android.content.Intent;
import android.net.Uri;

import com.melmetro.app.activities.BaseActivity;
import com.melmetro.app.activities.DetailsActivity;
import com.melmetro.app.activities.IActivityResultListener;
import com.melmetro.app.activities.PageIdentifierV2;
import com.melmetro.app.application.AppActivityManager;
import com.melmetro.app.fetchers.api.SKAPI;
import com.melmetro.app.url.URLDispatcherFactory;
import com.melmetro.app.url.URLHandler;
import com.melmetro.app.util.INotificationObserver;
import com.melmetro.app.util.NotificationCenter;
import com.melmetro.app.util.TypeUtils;
import com.melmetro.app.webview.WebViewScreen;

import java.util.HashMap;
import com.melmetro.app.fetchers.api.skapi.WebviewActionData;

public class ModalWebViewHandler extends URLHandler implements INotificationObserver, IActivityResultListener {

	private static final String PARAM_URL       = "url";
	private static final String PARAM_TYPE      = "type";

	public static final String DISPATCHER_KEY = "modalwebview";

	private AppActivityManager appActivityManager;
	private URLDispatcherFactory urlDispatcherFactory;
	private NotificationCenter notificationCenter;

	/**
	 * Activity that launched the page, held from execute until the result, the notification or
	 * cancel; null while no page is pending.
	 */
	private BaseActivity currentActivity;

	public ModalWebViewHandler(AppActivityManager appActivityManager, URLDispatcherFactory urlDispatcherFactory, 
			NotificationCenter notificationCenter) {
		this.appActivityManager 	= appActivityManager;
		this.urlDispatcherFactory 	= urlDispatcherFactory;
		this.notificationCenter   	= notificationCenter;
		isAsync = true;
	}

	@Override
	public URLHandler clone() {
		// A fresh handler that shares the same collaborators, with currentActivity unset.
		return new ModalWebViewHandler(appActivityManager, urlDispatcherFactory, notificationCenter);
	}

	@Override
	public void finish() {
		super.finish();
		// Drops the "request_notification" subscription that the in-app path adds in execute.
		notificationCenter.removeObserver(this);
	}

	@Override
	public void cancel() {
		super.cancel();

		// Only a handler still holding an activity has listeners to remove; after a result or
		// notification currentActivity is already null, so cancel then only runs super.cancel.
		if (currentActivity != null) {
			currentActivity.removeActivityResultListener(this);
			notificationCenter.removeObserver(this);
			currentActivity = null;
		}
	}

	@Override
	public void execute() {
		BaseActivity activity = appActivityManager.getCurrentActivity();

		if (activity == null) {
			finish();
		} else {
			currentActivity = activity;

			WebviewActionData data = new WebviewActionData();
			data.url 	= params.get(PARAM_URL);
			
			String type = params.get(PARAM_TYPE);
			if (type != null) {
				// A non-numeric or missing type leaves the default in data.type.
				try {
					data.type = Integer.parseInt(type);
				} catch (NumberFormatException e) {
				}
			}

			// Type 2 is external
			if (data.type != null && data.type == 2) {
				// An external launch needs a URL: with none, the handler ends at once without
				// registering any listener.
				if (data.url == null) {
					currentActivity = null;
					finish();
					return;
				}
				Uri uriUrl = Uri.parse(data.url);
				// External: open the URL in native app; entirely leaving the app
				Intent launchBrowser = new Intent(Intent.ACTION_VIEW, uriUrl);
				// The listener is registered before the launch so the result for request code 19
				// reaches onActivityResult.
				currentActivity.addActivityResultListener(this);
				currentActivity.startActivityForResult(launchBrowser, 19);
			} else {
				// Subscribed before navigating; code 19 is also passed into the screen's params,
				// and the event is matched on that code.
				notificationCenter.addObserver(this, "request_notification");
				PageIdentifierV2 pageId =
						new PageIdentifierV2(DetailsActivity.class,
								WebViewScreen.class,
								WebViewScreen.skParams(data, 19, null));
				currentActivity.goToScreenForPageIdentifierV2(pageId);
			}
		}
	}

	@Override
	public void onNotification(final String event, final HashMap<String, Object> args) {
		// Events with another request code leave the handler pending.
		if ("request_notification".equals(event) &&
				19 == TypeUtils.toInteger(args.get("request_code"))) {
			currentActivity = null;
			finish();
		}
	}

	@Override
	public void onActivityResult(BaseActivity activity, int requestCode, int resultCode, Intent data) {
		// Results with other request codes belong to other listeners on the activity and are
		// ignored.
		if (requestCode == 19) {
			currentActivity.removeActivityResultListener(this);
			currentActivity 	= null;
			finish();
		}
	}
}
