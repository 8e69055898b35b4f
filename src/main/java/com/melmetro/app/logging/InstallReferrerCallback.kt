package com.melmetro.app.logging

/**
 * Interface for listening to install referrer result callback.
 */
fun interface InstallReferrerCallback {
    /**
     * Callback to notify result of fetch referrer data call. Valid response codes
     * are defined in {@link com.android.installreferrer.api.InstallReferrerClient.InstallReferrerResponse}
     *
     * @param responseCode the response code for the fetch referrer call
     */
    fun onReferrerResult(responseCode: Int)
}
