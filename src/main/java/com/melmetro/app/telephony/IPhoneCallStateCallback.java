/*
 * Declares the callback that receives each new phone call state.
 */
package com.melmetro.app.telephony;

public interface IPhoneCallStateCallback {
	public void onPhoneCallStateChanged(int state);
}
