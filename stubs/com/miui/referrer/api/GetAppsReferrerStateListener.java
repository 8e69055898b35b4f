/*
 * Stand-in for the listener interface of a store's optional install referrer library (com.miui.referrer.api, not
 * served by the registry), which the attribution SDK names in its referrer collector. A device's runtime loads that
 * collector without the library; the JVM's verifier needs the interface to load it. The library's client class stays
 * absent, so the SDK finds no such referrer and never collects one.
 */
package com.miui.referrer.api;

public interface GetAppsReferrerStateListener {
    void onGetAppsReferrerSetupFinished(int responseCode);

    void onGetAppsServiceDisconnected();
}
