package com.melmetro.app.contacts;

/**
 * The contacts sync service's server step: sending the device contacts for matching against melmetro users. The API
 * in the tree has no request for that, so it sends nothing.
 */
public class DeviceContactsSyncerV2 {

	public void syncDeviceContactsToServer() {
		// The API (fetchers/api/SKAPI, raw/skapi.json) has no request that uploads device contacts,
		// so nothing is sent and the user id map keeps what it holds.
	}
}
