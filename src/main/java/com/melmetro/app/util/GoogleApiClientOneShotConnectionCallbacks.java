/*
 * Runs a task when a GoogleApiClient connects and then unregisters itself, so the task runs once;
 * the caller must register it. A failing task is only logged, and the unregister call sits in
 * finally so it still happens.
 */
package com.melmetro.app.util;

import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.common.api.GoogleApiClient;

public class GoogleApiClientOneShotConnectionCallbacks implements GoogleApiClient.ConnectionCallbacks {

    /**
     * Kept so onConnected can unregister from the same client it was added to.
     */
    public final GoogleApiClient googleApiClient;
    public final Runnable runnable;

    public GoogleApiClientOneShotConnectionCallbacks(final GoogleApiClient googleApiClient, final Runnable runnable) {
        if (null == googleApiClient) throw new IllegalArgumentException("'googleApiClient' can not be null");
        if (null == runnable) throw new IllegalArgumentException("'runnable' can not be null");

        this.runnable = runnable;
        this.googleApiClient = googleApiClient;
    }

    @Override
    public void onConnected(final Bundle bundle) {
        try {
            runnable.run();
        } catch (Exception e) {
            Log.e("dealsapp", "GoogleApiClientOneShotConnectionCallbacks.onConnected() failed", e);
        } finally {
            try {
                googleApiClient.unregisterConnectionCallbacks(this);
            } catch (Exception e) {
                Log.e("dealsapp", "GoogleApiClient.unregisterConnectionCallbacks() failed", e);
            }
        }
    }

    @Override
    public void onConnectionSuspended(final int reason) {
    }

}
