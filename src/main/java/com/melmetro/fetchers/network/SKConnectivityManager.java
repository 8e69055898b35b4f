/*
 * Reports network state through an Android ConnectivityManager that may be null.
 * isNetworkConnected is true only when a manager exists and its active network reports connected.
 * isBackgroundEnabled only tells whether a manager was supplied.
 */
package com.melmetro.fetchers.network;

import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Wrapper around the Android ConnectivityManager.
 */
public class SKConnectivityManager {

    private ConnectivityManager connectivityManager;

    public SKConnectivityManager(ConnectivityManager connMgr) {
        this.connectivityManager = connMgr;
    }

    public boolean isNetworkConnected() {
        boolean connected = false;
        if (connectivityManager != null) {
            // getActiveNetworkInfo returns null when no network is active, which the next check
            // covers.
            NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
            if (activeNetworkInfo != null && activeNetworkInfo.isConnected()) {
                connected = true;
            }
        }
        return connected;
    }

    public boolean isBackgroundEnabled() {
        return (connectivityManager != null);
    }
}
