/*
 * Holds three required strings mapped to snake_case JSON names: cache_key, cache_version and
 * entity_id.
 */
package com.melmetro.models.discover

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class Token(
        @Json(name = "cache_key")
        val cacheKey: String,
        @Json(name = "cache_version")
        val cacheVersion: String,
        @Json(name = "entity_id")
        val entityId: String
)
