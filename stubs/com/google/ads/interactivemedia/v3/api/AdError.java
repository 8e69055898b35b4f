/*
 * Stand-in for the IMA (Interactive Media Ads) SDK, which no package registry here serves.
 * Written from how this program calls it: only the members the callers use. No ads are ever served.
 */
package com.google.ads.interactivemedia.v3.api;

/** Why an ad could not be loaded or played. */
public class AdError extends Exception {
    public AdError(String message) {
        super(message);
    }
}
