/*
 * Stand-in for the IMA (Interactive Media Ads) SDK, which no package registry here serves.
 * Written from how this program calls it: only the members the callers use. No ads are ever served.
 */
package com.google.ads.interactivemedia.v3.api;

/** Something that happened to an ad: loaded, started, a quartile reached, completed. */
public interface AdEvent {

    AdEventType getType();

    /** The ad the event is about; null for events that concern no single ad. */
    Ad getAd();

    enum AdEventType {
        ALL_ADS_COMPLETED, AD_BREAK_READY, AD_BREAK_STARTED, AD_BREAK_ENDED, AD_PROGRESS, CLICKED,
        COMPLETED, CONTENT_PAUSE_REQUESTED, CONTENT_RESUME_REQUESTED, FIRST_QUARTILE, LOADED,
        MIDPOINT, PAUSED, RESUMED, SKIPPED, STARTED, TAPPED, THIRD_QUARTILE
    }

    interface AdEventListener {
        void onAdEvent(AdEvent event);
    }
}
