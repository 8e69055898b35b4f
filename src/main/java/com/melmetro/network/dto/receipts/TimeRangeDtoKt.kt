/*
 * Converts the DTO into a TimeRange, passing start and end through unchanged.
 */
@file:JvmName("TimeRangeDtoKt")

package com.melmetro.network.dto.receipts

import dorlavel.TimeRange

fun TimeRangeDto.toTimeRange(): TimeRange {
    return TimeRange(
        start = start,
        end = end,
    )
}
