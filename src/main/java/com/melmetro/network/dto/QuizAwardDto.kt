/*
 * Quiz award response: a required common block plus an optional status and error message.
 */
package com.melmetro.network.dto

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class QuizAwardDto(
  val common: Common,
  val status: Int? = null,
  @Json(name = "error_msg") val errorMsg: String? = null
)
