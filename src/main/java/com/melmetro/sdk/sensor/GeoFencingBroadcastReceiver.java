package com.melmetro.sdk.sensor;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * receives the GeoFence broadcast and enqueues it as work for GeoFencingIntentService
 */
public class GeoFencingBroadcastReceiver extends BroadcastReceiver {
	/**
	 * Hands work off at once, since a receiver must return quickly.
	 */
	@Override
	public void onReceive(Context context, Intent intent) {
		GeoFencingIntentService.enqueueWork(context, intent);
	}
}
