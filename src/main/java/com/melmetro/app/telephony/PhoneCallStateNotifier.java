/*
 * Wraps an SKTelephonyManager as a call-state listener and passes each call-state change on to
 * every registered callback. start subscribes to call-state events and stop unsubscribes. The
 * started flag makes both calls do nothing when repeated, and events that arrive while stopped are
 * dropped.
 */
package com.melmetro.app.telephony;

import android.telephony.PhoneStateListener;

import java.util.ArrayList;
import java.util.ListIterator;

public class PhoneCallStateNotifier extends PhoneStateListener {
	private SKTelephonyManager telephonyManager;
	private ArrayList<IPhoneCallStateCallback> listeners;
	
	private boolean started = false;
	
	public PhoneCallStateNotifier(SKTelephonyManager telMan) {
		telephonyManager = telMan;
		
		listeners = new ArrayList<IPhoneCallStateCallback>();
	}
	
	public void start() {
		if (!this.started) {
			if (this.telephonyManager != null) {
				this.telephonyManager.listen(this, PhoneStateListener.LISTEN_CALL_STATE);
			}
			
			this.started = true;
		}
	}
	
	public boolean hasStarted() {
		return this.started;
	}
	
	public void stop() {
		if (this.started) {
			if (this.telephonyManager != null) {
				this.telephonyManager.listen(this, PhoneStateListener.LISTEN_NONE);
			}
			
			this.started = false;
		}
	}
	
	public int getCallState() {
		// Returns -1 when no manager was supplied; otherwise returns the manager's current state.
		return telephonyManager != null ? telephonyManager.getCallState() : -1;
	}
	
	public void registerListener(IPhoneCallStateCallback listener) {
		if (listener != null) {
			// Duplicates are not rejected, so a listener added twice is called twice per change
			// and needs two unregister calls.
			this.listeners.add(listener);
		}
	}
	
	public void unregisterListener(IPhoneCallStateCallback listener) {
		if (listener != null) {
			this.listeners.remove(listener);
		}
	}
	
	@Override
	public void onCallStateChanged(int state, String incomingNumber) {
		if (this.started && this.listeners != null) {
			// Iterating a copy lets a callback register or unregister listeners during dispatch
			// without a ConcurrentModificationException.
			@SuppressWarnings("unchecked")
			ArrayList<IPhoneCallStateCallback> tempListeners = (ArrayList<IPhoneCallStateCallback>)this.listeners.clone();
			
			ListIterator<IPhoneCallStateCallback> iter = tempListeners.listIterator();
			
			while (iter.hasNext()) {
				IPhoneCallStateCallback callback = iter.next();
				
				callback.onPhoneCallStateChanged(state);
			}
		}			
	}
}
