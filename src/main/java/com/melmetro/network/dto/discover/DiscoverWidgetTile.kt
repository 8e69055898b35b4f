/*
 * Holds one discover widget tile read from JSON, where only type and widget_id are required and
 * refresh_timestamp maps to refreshTimestamp.
 */
package com.melmetro.network.dto.discover

import androidx.annotation.Nullable
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
public data class DiscoverWidgetTile(
  @Json(name = "refresh_timestamp")
  @Nullable
  public val refreshTimestamp: Long?,
  @Nullable
  public val title: String?,
  public val type: Int,
  @Json(name = "widget_id")
  public val widgetId: String
)
