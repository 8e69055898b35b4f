package util

import java.math.BigDecimal
import java.math.RoundingMode

/**
 * Rounds to [precision] decimal places (half up), so that nearby coordinates sent to the server
 * read the same.
 */
fun Double.roundToPrecision(precision: Int): Double =
    BigDecimal(this).setScale(precision, RoundingMode.HALF_UP).toDouble()
