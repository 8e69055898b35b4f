/*
 * Fetches pull notifications from the server and turns each into a local alarm, replacing the
 * previous set when the server reports a new version. A request starts from
 * reloadPullNotifications or an account id change, and completedResponse schedules the results.
 * pullNotificationRequest holds the single in-flight request and also guards against duplicate
 * requests and stale responses. Alarm ids share a prefix so the whole set can be cleared together.
 */
package com.melmetro.app.localNotificationCenter;

import android.content.Context;

import com.melmetro.app.R;
import com.melmetro.app.application.AppPreferences;
import com.melmetro.app.fetchers.DataResponse;
import com.melmetro.app.fetchers.api.APIManager;
import com.melmetro.app.fetchers.api.IAPICallback;
import com.melmetro.app.fetchers.api.IAPIObject;
import com.melmetro.app.fetchers.api.SKAPI;
import com.melmetro.app.util.AlarmScheduler;
import com.melmetro.app.util.INotificationObserver;
import com.melmetro.app.util.NotificationCenter;

import java.util.Date;
import java.util.HashMap;
import java.util.TimeZone;
import com.melmetro.app.fetchers.api.skapi.PullNotification;
import com.melmetro.app.fetchers.api.skapi.PullNotificationsRequest;
import com.melmetro.app.fetchers.api.skapi.PullNotificationsResponse;

public class LocalNotificationCenter implements 
	INotificationObserver,
	IAPICallback {
	
	private final static String LOG_TAG = LocalNotificationCenter.class.getSimpleName();
	private final static boolean DEBUG = false;
	
	/**
	 * Every pull alarm id starts with this prefix, which cancelAllWithPrefix matches.
	 */
	private final static String PULL_NOTIFICATION_PREFIX = "pull_notification-";
	/**
	 * Declared as a float, so the minute counts below divide in floating point before the cast
	 * truncates.
	 */
	private final static float ONE_MIN_MS = 60 * 1000;
	
	private AlarmScheduler alarmScheduler;
	private APIManager apiManager;
	private AppPreferences appPreferences;
	private Context context;
	private NotificationCenter notificationCenter;
	
	private PullNotificationsRequest pullNotificationRequest;

	public LocalNotificationCenter(
			AlarmScheduler alarmScheduler, 
			NotificationCenter notifcationCenter, 
			AppPreferences appPreferences, 
			APIManager apiManager, 
			Context context) {
		this.alarmScheduler = alarmScheduler;
		this.appPreferences = appPreferences;
		this.notificationCenter = notifcationCenter;
		this.apiManager = apiManager;
		this.context = context;
		
		// Only account changes trigger a reload here; other callers must call
		// reloadPullNotifications themselves.
		notificationCenter.addObserver(this, "UserAccountIdChangedEvent");
	}

	public void destroy() {
		if (pullNotificationRequest != null) {
			apiManager.cancel(pullNotificationRequest, this);
			pullNotificationRequest = null;
		}
		
		apiManager = null;
		
		notificationCenter.removeObserver(this);
	}
	
	// INotificationObserver implementation
	@Override
	public void onNotification(String event, HashMap<String, Object> args) {
		if ("UserAccountIdChangedEvent".equals(event)) {
			// Alarms are cleared before the reload so none from the previous account outlives the
			// switch.
			alarmScheduler.cancelAll();
			reloadPullNotifications();
		}		
	}

	// IAPICallback implementation
	@Override
	public void receivedResponse(IAPIObject request, DataResponse response) {
		// Nothing to do until the response is completed
	}
	
	/**
	 * Responses are dropped when notifications are disabled or when the request is not the one
	 * currently held, for example one replaced after a cancel.
	 */
	@Override
	public void completedResponse(IAPIObject request, DataResponse response) {
		// Schedule only if notifications are enabled
		if (appPreferences.arePushNotificationsEnabled() && request == pullNotificationRequest) {		
			if (response.success) {
				if (response.responseData != null) {
					PullNotificationsResponse resp = (PullNotificationsResponse) response.responseData;
					
					// Reschedule only when the server sent a different version
					if (appPreferences.getPullNotificationVersion() != resp.version) {
						// pullNotificationRequest still equals request here, so this also passes
						// it to apiManager.cancel and clears the field before the prefixed alarms
						// are removed.
						cancelAllPullNotifications();
						
						for (PullNotification pullNotification : resp.notifications) {
							schedulePullNotification(pullNotification);
							// Set inside the loop, so the new version is stored only when the
							// response lists at least one notification; an empty list keeps the
							// old version and a later reload asks again.
							appPreferences.setPullNotificationVersion(resp.version);
						}
					}
				}
			}
			
			// Clearing the field lets the next reloadPullNotifications start a new request.
			pullNotificationRequest = null;
		}
	}
	
	private void schedulePullNotification(PullNotification pullNotification) {
		if (pullNotification.notificationIdentifier != null) {
			String id = PULL_NOTIFICATION_PREFIX + pullNotification.notificationIdentifier;
			// A display time 90 seconds ahead gives 1.5, cast to 1 minute; one 30 seconds ahead
			// gives 0 and is skipped.
			int minsUntilWakeup = (int) 
					((pullNotification.displayTimestamp - System.currentTimeMillis()) / ONE_MIN_MS);
			
			if (minsUntilWakeup > 0) {
				alarmScheduler.scheduleAlarmWithUrl(
						id, 
						minsUntilWakeup,
						context.getString(R.string.local_pull_notification_title),
						pullNotification.message,
						pullNotification.skUrl,
						pullNotification.message, 
						1);
			}
		}
	}
	
	public void cancelAllPullNotifications() {
		if (pullNotificationRequest != null) {
			apiManager.cancel(pullNotificationRequest, this);
			pullNotificationRequest = null;
		}
		
		alarmScheduler.cancelAllWithPrefix(PULL_NOTIFICATION_PREFIX);
	}
	
	public void reloadPullNotifications() {
		// Check if already exists or disabled
		if (pullNotificationRequest == null && appPreferences.arePushNotificationsEnabled()) {
			// Make request
			pullNotificationRequest = new PullNotificationsRequest();
			pullNotificationRequest.clientTimestamp = System.currentTimeMillis();
			pullNotificationRequest.currentVersion = appPreferences.getPullNotificationVersion();
			
			Date now = new Date();
	        TimeZone tz = TimeZone.getDefault();
	        int millis = tz.getOffset(now.getTime());
	        // getOffset for the current instant includes daylight saving, so a zone at UTC+10 with
	        // one hour of DST in effect sends 39600.
	        int seconds = millis / 1000;
			pullNotificationRequest.timezoneInSecondsFromUtc = seconds;
			apiManager.fetchInBackground(pullNotificationRequest, this);
		}
	}

}
