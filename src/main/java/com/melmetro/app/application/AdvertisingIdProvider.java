/*
 * Abstract account type that adds a concrete advertising-id lookup: each call builds a new fetcher
 * from the given context and returns that fetcher's current id, which can be null.
 */
package com.melmetro.app.application;

import android.content.Context;

public abstract class AdvertisingIdProvider extends Account {

	public abstract boolean accountExists();

	public abstract String getUserId();

	public abstract String getExperimentId();

	public abstract byte[] getSessionKey();

	public abstract boolean matchesEncryptedSessionKey(String encryptedSessionKey);

	public String getAdvertisingId(Context context) {
		AdvertisingIdFetcher advertisingIdFetcher = new AdvertisingIdFetcher(context);
		return advertisingIdFetcher.getAdvertisingId();
	}
}
