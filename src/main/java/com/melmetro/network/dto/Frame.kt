/*
 * Holds y, x, height and width as Long values, serialized by FrameJsonAdapter.
 */
package com.melmetro.network.dto

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class Frame(
    val y: Long,
    val x: Long,
    val height: Long,
    val width: Long
) {
}
