package com.melmetro.network.dto.receipts

import com.squareup.moshi.JsonClass
import java.util.Date

/**
 * DTO for [dorlavel.TimeRange]
 *
 * @property start Beginning of time range
 * @property end End of time range
 */
@JsonClass(generateAdapter = true)
data class TimeRangeDto(
    val start: Date,
    val end: Date,
)
