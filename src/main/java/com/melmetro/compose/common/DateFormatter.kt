package com.melmetro.compose.common

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/** Short date format pattern (e.g., "1/15/25"). */
val SHORT_DATE_PATTERN = "M/d/yy"

/**
 * Formats this timestamp (milliseconds since epoch) with the given pattern using the default
 * locale.
 *
 * @param pattern SimpleDateFormat pattern (e.g., "M/d/yy", "MMM d, yyyy")
 * @return formatted date string
 */
fun Long.formatDate(pattern: String = SHORT_DATE_PATTERN): String {
  // Formatting uses the default time zone: 0L prints 1/1/70 in UTC but 12/31/69 west of it.
  val date = Date(this)
  // A new formatter is made on each call, so no SimpleDateFormat instance is shared across
  // threads.
  val formatter = SimpleDateFormat(pattern, Locale.getDefault())
  return formatter.format(date)
}
