/*
 * Stand-in for the IMA (Interactive Media Ads) SDK, which no package registry here serves.
 * Written from how this program calls it: only the members the callers use. No ads are ever served.
 */
package com.google.ads.interactivemedia.v3.api;

/** Reports an {@link AdError}. */
public interface AdErrorEvent {
    AdError getError();

    interface AdErrorListener {
        void onAdError(AdErrorEvent event);
    }
}
