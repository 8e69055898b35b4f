package app.util

import app.model.kickrate.KickRateDenominator
import app.model.kickrate.KickRateValue
import offer.OfferDetails
import java.text.NumberFormat

/**
 * The kick rate of an offer, by the same rules as the kick rate of a tile: a denominator of
 * exactly 1 means the rate is per dollar and its bounds are in cents.
 */
fun kickRateOf(offerDetails: OfferDetails): KickRateValue {
    val kickRateMinimum = offerDetails.kickRateMinimum
    val kickRateMaximum = offerDetails.kickRateMaximum
    val denominator =
        if (offerDetails.kickRateDenominator == 1) KickRateDenominator.Default else KickRateDenominator.Unspecified

    return when {
        kickRateMinimum == null && kickRateMaximum == null -> KickRateValue.KickRateEmpty
        denominator == KickRateDenominator.Unspecified && kickRateMinimum == 1 -> KickRateValue.KickRateWithLabels(kickRateMaximum?.toString() ?: "", denominator)
        denominator == KickRateDenominator.Default && kickRateMinimum == 100 -> KickRateValue.KickRateWithLabels(kickRateMaximum.formatPriceCents(), denominator)
        denominator == KickRateDenominator.Unspecified && (kickRateMinimum ?: 0) > 1 -> KickRateValue.KickRateBasic(kickRateMinimum.toString(), denominator)
        denominator == KickRateDenominator.Default && (kickRateMinimum ?: 0) > 100 -> KickRateValue.KickRateBasic(kickRateMinimum.formatPriceCents(), denominator)
        kickRateMaximum != null -> KickRateValue.KickRateWithLabels(if (denominator == KickRateDenominator.Default) kickRateMaximum.formatPriceCents() else kickRateMaximum.toString(), denominator)
        else -> KickRateValue.KickRateEmpty
    }
}

/** A kick amount as shown to the user, with grouping: 1500 gives "1,500" (in the default locale). */
fun formatKickRate(kicks: Int): String = NumberFormat.getIntegerInstance().format(kicks)

/**
 * The first whole number in a text such as "5 kicks per $1", or 0 when the text holds none.
 */
fun parseCount(text: String?): Int =
    text?.let { Regex("[0-9]+").find(it)?.value?.toIntOrNull() } ?: 0
