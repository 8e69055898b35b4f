/*
 * Turns a tile's kick-rate fields into a display value. When the denominator is 1, amounts are
 * cents shown as dollar prices; otherwise they are plain integers. hasKickRate runs the same
 * conversion and checks for the empty result.
 */
package app.util

import com.melmetro.app.fetchers.api.skapi.TileInfoV2
import app.model.kickrate.KickRateDenominator
import app.model.kickrate.KickRateValue
import java.text.DecimalFormat

/**
 * Null gives an empty string. Cents are divided as a float and shown with at most one decimal, so
 * 1250 gives "$12.5" and 1200 gives "$12".
 */
fun Int?.formatPriceCents(): String = this?.let {"$${DecimalFormat("0.#").format(it / 100.0f)}"} ?: ""

@Deprecated("Can be removed when offer details has been refactored")
fun TileInfoV2.toKickRateOffer(): KickRateValue {
    val showDenominator = kickRateDenominator == 1
    val denominator = if (showDenominator) KickRateDenominator.Default else KickRateDenominator.Unspecified

    return when {
        kickRateMinimum == null && kickRateMaximum == null -> KickRateValue.KickRateEmpty
        // Minimum equal to 1 (or 100 in cents) means the range is shown by its maximum with
        // labels, which is "" when the maximum is null.
        denominator == KickRateDenominator.Unspecified && kickRateMinimum == 1 -> KickRateValue.KickRateWithLabels(kickRateMaximum?.toString() ?: "", denominator)
        denominator == KickRateDenominator.Default && kickRateMinimum == 100 -> KickRateValue.KickRateWithLabels(kickRateMaximum.formatPriceCents(), denominator)
        denominator == KickRateDenominator.Unspecified && (kickRateMinimum ?: 0) > 1 -> KickRateValue.KickRateBasic(kickRateMinimum.toString(), denominator)
        // A minimum above the label threshold is shown on its own, e.g. denominator 1 and minimum
        // 250 give KickRateBasic("$2.5").
        denominator == KickRateDenominator.Default && (kickRateMinimum ?: 0) > 100 -> KickRateValue.KickRateBasic(kickRateMinimum.formatPriceCents(), denominator)
        // Reached when the minimum is null or below the threshold; a present maximum is then shown
        // with labels.
        kickRateMaximum != null -> KickRateValue.KickRateWithLabels(if (showDenominator) kickRateMaximum.formatPriceCents() else kickRateMaximum.toString(), denominator)
        else -> KickRateValue.KickRateEmpty
    }
}

val TileInfoV2.hasKickRate: Boolean
    get() = toKickRateOffer() != KickRateValue.KickRateEmpty
