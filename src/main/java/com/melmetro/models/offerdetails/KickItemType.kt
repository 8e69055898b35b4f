/*
 * Lists the three kinds of kick item: scan, single image capture and video.
 */
package com.melmetro.models.offerdetails

enum class KickItemType {
    SCAN,
    SINGLE_IMAGE_CAPTURE,
    VIDEO
}
