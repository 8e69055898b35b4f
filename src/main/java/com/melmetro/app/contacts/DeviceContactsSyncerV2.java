package com.melmetro.app.contacts;

/**
 * Sends the device contacts to the server for matching against melmetro users (the answer is
 * what DeviceContactsUtils' contact id to user id map holds).
 */
public class DeviceContactsSyncerV2 {

	public void syncDeviceContactsToServer() {
		// The API (fetchers/api/SKAPI, raw/skapi.json) has no request that uploads device contacts,
		// so nothing is sent and the user id map keeps what it holds.
	}
}
