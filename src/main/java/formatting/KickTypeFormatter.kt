package formatting

import java.text.NumberFormat
import java.util.Locale

/**
 * Texts of the store list badges: kick amounts (whole numbers with grouping, "1,500"; any other
 * wording such as "2x" or "$1 = 5" as given) and the distance to a store in miles.
 */
object KickTypeFormatter {

    private const val METERS_PER_MILE = 1609.344

    /** A distance in meters as miles: "0.4 mi", "12 mi"; a negative (unknown) distance gives "". */
    fun formatDistance(distance: Float): String {
        if (distance < 0f) {
            return ""
        }
        val miles = distance / METERS_PER_MILE
        return if (miles < 10) {
            String.format(Locale.US, "%.1f mi", miles)
        } else {
            String.format(Locale.US, "%d mi", Math.round(miles))
        }
    }

    fun formatKickAmount(kickAmount: String): String {
        val trimmed = kickAmount.trim()
        val number = trimmed.toLongOrNull() ?: return trimmed
        return NumberFormat.getIntegerInstance(Locale.US).format(number)
    }

    /** As formatKickAmount; a missing text gives "". */
    fun format(kickAmount: String?): String = kickAmount?.let { formatKickAmount(it) } ?: ""
}
