/*
 * Holds answer text, an id and a valid flag, none defaulted.
 */
package com.melmetro.models

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class Answer(
	val answer: String,
	val id: String,
	val valid: Boolean
)
