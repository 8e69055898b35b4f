/*
 * Turns three sync-request events on the NotificationCenter into runs of a background service. The
 * constructor registers for the events, each notification starts SKContactsDatabaseSyncService
 * with the event name as an extra, and onDestroy unregisters.
 */
package com.melmetro.app.contacts;

import android.content.Context;
import android.content.Intent;

import com.melmetro.app.util.INotificationObserver;
import com.melmetro.app.util.NotificationCenter;

import java.util.HashMap;

public class SKContactsDatabaseSyncObserver implements INotificationObserver {

	public static final String START_DEVICE_SYNC = "StartDeviceSync";
	public static final String START_SK_SYNC = "StartSkSync";
	public static final String START_DEVICE_CONTACTS_TO_SERVER_SYNC = "StartDeviceContactsToServerSync";
	/**
	 * Extra key that carries the triggering event name to the service.
	 */
	public static final String INTENT_TO_PROCESS = "IntentToProcess";

	private NotificationCenter notificationCenter;
	private Context context;

	public SKContactsDatabaseSyncObserver(Context context, NotificationCenter notificationCenter){
		this.notificationCenter = notificationCenter;
		this.context = context;

		notificationCenter.addObserver(this, START_DEVICE_SYNC);
		notificationCenter.addObserver(this, START_SK_SYNC);
		notificationCenter.addObserver(this, START_DEVICE_CONTACTS_TO_SERVER_SYNC);
	}

	@Override
	public void onNotification(String eventName, HashMap<String, Object> data) {
		Intent intent = new Intent(context, SKContactsDatabaseSyncService.class);
		intent.putExtra(INTENT_TO_PROCESS, eventName);
		context.startService(intent);
	}

	public void onDestroy(){
		notificationCenter.removeObserver(this);
	}
}
