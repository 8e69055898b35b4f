package time

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/** The time stamps that the scene's file names carry. */
object TimeConverter {
    private const val PATTERN = "yyyyMMddHHmmssSSS"

    fun format(timeMillis: Long): String = SimpleDateFormat(PATTERN, Locale.US).format(Date(timeMillis))
}
