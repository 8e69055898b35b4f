/*
 * Turns an ad event into an analytics tap event: start, the three quartile points and completion
 * each get a name, with the quartiles sharing one, and any other event type logs nothing.
 */
package com.melmetro.video

import app.analytics.AnalyticsTracker
import com.google.ads.interactivemedia.v3.api.AdEvent
import com.google.ads.interactivemedia.v3.api.AdEvent.AdEventType

fun AdEvent.trackAdEvent(playerState: VideoPlayerState) {
    val content = when (type) {
        AdEventType.STARTED -> "Video Ad Started"
        AdEventType.FIRST_QUARTILE,
        AdEventType.MIDPOINT,
        AdEventType.THIRD_QUARTILE, -> "Video Ad Playing"

        AdEventType.COMPLETED -> "Video Ad Completed"
        else -> null
    }

    content?.let {
        // The metadata title wins over the ad title, and kicks default to 0; with no ad, the event
        // is still logged with empty parameters.
        val parameters: HashMap<String, Any> = if (ad != null) {
            hashMapOf(
                "ad_id" to ad.adId,
                "kicks_amount" to (playerState.metaData?.kicksToGrant ?: 0),
                "title" to (playerState.metaData?.title ?: ad.title) as Any,
                "total_length" to ad.duration,
            )
        } else {
            HashMap()
        }

        AnalyticsTracker.logTapEvent(content, parameters)
    }
}
