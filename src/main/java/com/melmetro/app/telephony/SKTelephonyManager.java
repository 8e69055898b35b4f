/*
 * Wraps the platform TelephonyManager, tolerating a null manager, and places outgoing calls.
 * listen and getCallState forward to the manager, and getCallState returns -1 when there is no
 * manager. call starts a dialing activity and reports any failure through the alert factory.
 */
package com.melmetro.app.telephony;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.melmetro.app.R;
import com.melmetro.app.application.AlertViewFactory;

public class SKTelephonyManager {
	private TelephonyManager telephonyManager;
	private AlertViewFactory alertFactory;
	
	public SKTelephonyManager(TelephonyManager telMan, AlertViewFactory alertFactory) {
		this.telephonyManager = telMan;
		this.alertFactory = alertFactory;
	}
	
	public void listen(PhoneStateListener listener, int events) {
		if (this.telephonyManager != null) {
			this.telephonyManager.listen(listener, events);
		}
	}
	
	public int getCallState() {
		return this.telephonyManager != null ? this.telephonyManager.getCallState() : -1;
	}
	
	public void call (Activity activity, String phoneNumber) {
		try {
			// ACTION_CALL dials directly. If startActivity throws, the error text, formatted with
			// the number, is logged and shown as an alert instead.
			Intent callIntent = new Intent(Intent.ACTION_CALL);
			callIntent.setData(Uri.parse("tel:" + phoneNumber));
			
	    	activity.startActivity(callIntent);
		} catch (Exception exception) {
			String errorMessage = activity.getString(R.string.telephony_manager_phone_call_error, phoneNumber);
			
			Log.e(getClass().getSimpleName(), errorMessage,  exception);
			
			this.alertFactory.showCustomAlert(errorMessage);
		}
	}
}
