/*
 * Groups an impression id with position, type and window index; equality compares all four fields.
 */
package com.melmetro.app.video

data class VideoStatus(
    val impressionId: String,
    val position: Long,
    val type: Int,
    val windowIndex: Int
)
