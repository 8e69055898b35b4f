/*
 * Holds a start date and an end date together as one range value.
 */
package dorlavel

import java.util.Date

data class TimeRange(
    val start: Date,
    val end: Date
)
