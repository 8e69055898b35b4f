/*
 * Builds GoogleApiClient instances for a context and one API, optionally registering connection
 * callbacks and a connection-failure listener. build() does not connect the client; callers must
 * connect it themselves.
 */
package com.melmetro.sdk.sensor;

import android.content.Context;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;

/**
 * Factory class to provide GoogleApiClient instances.
 */
public final class GoogleApiClientProvider {
    public static GoogleApiClient createGoogleApiClient(Context context, Api<? extends Api.ApiOptions.NotRequiredOptions> location) {
        return new GoogleApiClient.Builder(context)
			.addApi(location)
			.build();
    }

	public static GoogleApiClient createGoogleApiClient(Context context, Api<? extends Api.ApiOptions.NotRequiredOptions> location, GoogleApiClient.ConnectionCallbacks connectionCallbacks, GoogleApiClient.OnConnectionFailedListener connectionFailedListener) {
		return new GoogleApiClient.Builder(context)
			.addConnectionCallbacks(connectionCallbacks)
			.addOnConnectionFailedListener(connectionFailedListener)
			.addApi(location)
			.build();
		}
}
