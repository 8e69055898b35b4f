/*
 * Saves a story by its cache_key through StoriesDataSource and reports true or false to the
 * webview callback. The save outcome arrives later as a done or failed event. execute subscribes
 * to both events before calling saveStory. A false return from saveStory counts as an immediate
 * failure and drops the subscription. The first event to arrive unsubscribes the handler and
 * reports the result, and finish and cancel also remove the observer.
 */
package com.melmetro.app.urlhandlers;

import android.app.Activity;

import com.melmetro.app.application.AppActivityManager;
import com.melmetro.app.stories.StoriesDataSource;
import com.melmetro.app.url.URLHandler;
import com.melmetro.app.util.INotificationObserver;
import com.melmetro.app.util.NotificationCenter;

import java.util.HashMap;

public class SaveStoryHandler  extends URLHandler implements INotificationObserver {

	public static final String DISPATCHER_KEY = "save_story";

	private static final String PARAM_CACHE_KEY = "cache_key";
	private static final String PARAM_CALLBACK = "callback";

	private AppActivityManager appActivityManager;
	private StoriesDataSource storiesDataSource;
	private NotificationCenter notificationCenter;

	public SaveStoryHandler(AppActivityManager appActivityManager,
			StoriesDataSource storiesDataSource,
			NotificationCenter notificationCenter) {
		this.appActivityManager = appActivityManager;
		this.storiesDataSource = storiesDataSource;
		this.notificationCenter = notificationCenter;
		isAsync = true;
	}


	@Override
	public URLHandler clone() {
		return new SaveStoryHandler(appActivityManager, storiesDataSource, notificationCenter);
	}

	@Override
	public void finish() {
		super.finish();
		notificationCenter.removeObserver(this);
	}

	@Override
	public void cancel() {
		super.cancel();
		unsubscribe();
	}

	@Override
	public void execute() {
		Activity activity = appActivityManager.getCurrentActivity();

		if (activity == null) {
			finish();
		} else {
			// A missing cache_key is reported as a failure through the callback, without
			// contacting the data source.
			if (params.get(PARAM_CACHE_KEY) == null) {
				faveUpdateDidFail();
				return;
			}
			// Subscribing first means an event posted during saveStory itself is still received.
			subscribe();
			boolean isValidResponse = storiesDataSource.saveStory(params.get(PARAM_CACHE_KEY));
			if (!isValidResponse) {
				unsubscribe();
				faveUpdateDidFail();
			}
		}
	}

	private void faveUpdateDidSucceed() {
		faveCompletedWithSuccess(true);
	}

	private void faveUpdateDidFail() {
		faveCompletedWithSuccess(false);
	}

	/**
	 * Both outcomes end through finishWithWebViewCallback under the callback param key, so success
	 * and failure share one exit.
	 */
	private void faveCompletedWithSuccess(boolean success) {
		finishWithWebViewCallback(PARAM_CALLBACK, success);
	}

	private void subscribe() {
		notificationCenter.addObserver(this,
				"storiesSaveDoneEvent");
		notificationCenter.addObserver(this,
				"storiesSaveFailedEvent");
	}

	private void unsubscribe() {
		// Skips removal when the handler was built without a NotificationCenter.
		if (notificationCenter != null) {
			notificationCenter.removeObserver(this);
		}
	}

	@Override
	public void onNotification(String event, HashMap<String, Object> args) {
		// Unsubscribed before reporting, so a later event does not report a second time.
		unsubscribe();
		if (event == "storiesSaveDoneEvent") {
			faveUpdateDidSucceed();
		} else if (event == "storiesSaveFailedEvent") {
			faveUpdateDidFail();
		}
	}
}
