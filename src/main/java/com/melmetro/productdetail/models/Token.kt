/*
 * Holds a cache key and entity ID, read from snake_case JSON fields by Moshi.
 */
package com.melmetro.productdetail.models

import com.squareup.moshi.Json

data class Token(
  @Json(name = "cache_key")
  val cacheKey: String,
  @Json(name = "entity_id")
  val entityID: String
)
