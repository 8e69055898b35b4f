/*
 * Saves an offer for a web view request and reports true or false through the callback parameter.
 * execute checks for a current activity, for no save already in flight and for both offer_id and
 * list_cache_key, then subscribes to the two fave result notifications before calling saveOffer.
 * onNotification unsubscribes and turns the event into the boolean callback.
 */
package com.melmetro.app.urlhandlers;

import android.app.Activity;

import com.melmetro.app.application.AppActivityManager;
import com.melmetro.app.offers.OffersDataSource;
import com.melmetro.app.url.URLHandler;
import com.melmetro.app.util.INotificationObserver;
import com.melmetro.app.util.NotificationCenter;

import java.util.HashMap;

public class FaveHandler extends URLHandler implements INotificationObserver {
	public static final String DISPATCHER_KEY = "fave";
	private static final String PARAM_OFFER_ID = "offer_id";
	private static final String PARAM_CALLBACK = "callback";
	private static final String PARAM_LIST_CACHE_KEY = "list_cache_key";
	private AppActivityManager appActivityManager;
	private OffersDataSource offersDataSource;
	private NotificationCenter notificationCenter;

	public FaveHandler(AppActivityManager appActivityManager, OffersDataSource offersDataSource, NotificationCenter notificationCenter){
		this.appActivityManager = appActivityManager;
		this.offersDataSource = offersDataSource;
		this.notificationCenter = notificationCenter;
		isAsync = true;
	}

	@Override
	public URLHandler clone() {
		return new FaveHandler(appActivityManager, offersDataSource, notificationCenter);
	}
	
	@Override
	public void finish() {
		// Removing the observer here also covers runs that end through faveCompletedWithSuccess.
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
			// With no activity it finishes without invoking the callback.
			finish();
		} else if (offersDataSource.isSaveOrUnsaveRequestInFlight()) {
			// A save or unsave already in flight makes this request fail at once rather than wait.
			faveUpdateDidFail();
		} else {
			if (params.get(PARAM_OFFER_ID) == null || params.get(PARAM_LIST_CACHE_KEY) == null) {
				faveUpdateDidFail();
				return;
			}
            // Subscribing before saveOffer means a result notification posted during that call
            // still reaches this handler.
            subscribe();
			offersDataSource.saveOffer(params.get(PARAM_OFFER_ID), params.get(PARAM_LIST_CACHE_KEY));
		}
	}
	
	@Override
	public void onNotification(String eventType, HashMap<String, Object> eventArgs) {
		// Unsubscribes on any notification, before the outcome is decided.
		unsubscribe();
		if (eventType == "offerUpdatedEventTypeFaveSuccess") {
			faveUpdateDidSucceed();
		} else if (eventType == "offerUpdatedEventTypeFaveFailed") {
			faveUpdateDidFail();
		}
	}
	
	private void faveUpdateDidSucceed() {
		faveCompletedWithSuccess(true);
	}
	
	private void faveUpdateDidFail() {
		faveCompletedWithSuccess(false);
	}
	
	private void faveCompletedWithSuccess(boolean success) {
        finishWithWebViewCallback(PARAM_CALLBACK, success);
	}
	
	private void subscribe() {
		notificationCenter.addObserver(this, "offerUpdatedEventTypeFaveSuccess");
		notificationCenter.addObserver(this, "offerUpdatedEventTypeFaveFailed");
	}
	
	private void unsubscribe() {
        if (notificationCenter != null) {
		    notificationCenter.removeObserver(this);
        }
	}
}
