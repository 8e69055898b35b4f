/*
 * Receives a Google Plus authorization result: token and user id, or failure.
 */
package com.melmetro.app.registration;

public interface IGooglePlusConnectControllerCallback {
	public void onGooglePlusConnectSuccess(String token, String googlePlusUserId);
	public void onGooglePlusConnectFailure();
}
