/*
 * Holds an ad's id and type, both required strings, for Moshi.
 */
package com.melmetro.models.discover

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class AdInfo(
        val id: String,
        val type: String
        )
