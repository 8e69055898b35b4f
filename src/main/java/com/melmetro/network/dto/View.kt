/*
 * Describes on-screen text with its frame and separate Android and iPhone styles, all required.
 */
package com.melmetro.network.dto

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class View(
  val text: String,
  val frame: Frame,
  @Json(name = "android_style") val androidStyle: AndroidStyle,
  @Json(name = "iphone_style") val iphoneStyle: IphoneStyle
)
