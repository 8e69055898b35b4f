/*
 * Listens for battery-change broadcasts and, when geofencing is on without the experimental
 * algorithm, schedules a repeating wake-up alarm whose broadcast comes back to this class as
 * LOCATION_UPDATE. onReceive holds a partial wake lock while it hands battery intents to
 * nearbyStoresManager, or takes the last known location from the application and passes it on for
 * a nearby-stores fetch. registerReceivers must run before destroy, which undoes both the
 * registration and the alarm.
 */
package com.melmetro.app.activity;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.os.PowerManager;

import com.melmetro.app.application.ClientFlagsManager;
import com.melmetro.app.application.SKApp;
import com.melmetro.app.geofencing.NearbyStoresManager;
import com.melmetro.app.location.LocationNotifier;

public class BackgroundReceiver extends BroadcastReceiver {
	private Context context;
	private ClientFlagsManager clientFlagsManager;
	private NearbyStoresManager nearbyStoresManager;
	private LocationNotifier locationNotifier;
	private AlarmManager alarmManager;
	private PendingIntent alarmIntent;

	private final String LOCATION_UPDATE = "LOCATION_UPDATE";
	
	/**
	 * Leaves every field null; only the four-argument constructor sets up what registerReceivers
	 * and destroy use.
	 */
	public BackgroundReceiver() {
		
	}
	
	public BackgroundReceiver(Context context, ClientFlagsManager clientFlagsManager, NearbyStoresManager nearbyStoresManager, LocationNotifier locationNotifier) {
		this.context = context;
		this.clientFlagsManager = clientFlagsManager;
		this.nearbyStoresManager = nearbyStoresManager;
		this.locationNotifier = locationNotifier;
	}

    public void registerReceivers() {
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(Intent.ACTION_BATTERY_CHANGED);
		context.registerReceiver(this, intentFilter);
	
		if (nearbyStoresManager.isGeofencingOn() && !clientFlagsManager.clientFlags.geofencingUseExperimentalGeofencingAlgorithm) {
			alarmManager = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
			Intent intent = new Intent(context, getClass());
			intent.setAction(LOCATION_UPDATE);
			// Request code 0 and flags 0; the Intent targets this class with the LOCATION_UPDATE
			// action.
			alarmIntent = PendingIntent.getBroadcast(context, 0, intent, 0);
			// The first alarm fires at once; the period comes from nearbyStoresManager for the
			// current locationNotifier mode.
			alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis(), nearbyStoresManager.computeUpdateIntervalFromMode(locationNotifier.getMode()), alarmIntent);
		}
    }
	 
	@Override
	public void onReceive(Context context, Intent intent) {
		PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
		// Keeps the CPU awake while the broadcast is handled; it is released after both branches.
		PowerManager.WakeLock wl = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "melmetro");
        wl.acquire();
		
		// Broadcasts without an action are ignored but still release the wake lock.
		if (intent.getAction() != null) {
			if (intent.getAction().equals(Intent.ACTION_BATTERY_CHANGED)) {
	            nearbyStoresManager.handleNotification(context, intent);
			}
			else if (intent.getAction().equals(LOCATION_UPDATE)) {
				// get a new location and trigger nearby stores fetch
				SKApp app = (SKApp)context.getApplicationContext();
				Location loc = null;
				// If no location manager exists or it has no last location, no fetch is triggered.
				if (app.skLocMan != null) {
					loc = app.skLocMan.getLastKnownLocation();
				}
				if (loc != null) {
					app.nearbyStoresManager.onLocationReceived(loc);
				}
			}
			
		}
        wl.release();
	}
	
	public void destroy() {
		context.unregisterReceiver(this);
		// the alarm is only set up when geofencing was on at registration
		if (alarmManager != null) {
			alarmManager.cancel(alarmIntent);
			alarmManager = null;
		}
	}
}
