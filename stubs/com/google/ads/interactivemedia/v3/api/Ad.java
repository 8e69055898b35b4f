/*
 * Stand-in for the IMA (Interactive Media Ads) SDK, which no package registry here serves.
 * Written from how this program calls it: only the members the callers use. No ads are ever served.
 */
package com.google.ads.interactivemedia.v3.api;

/** One ad of a VAST response. */
public interface Ad {
    String getAdId();

    String getTitle();

    /** Length in seconds. */
    double getDuration();

    /** Ids of the wrapper ads that led to this one, outermost first. */
    String[] getAdWrapperIds();
}
