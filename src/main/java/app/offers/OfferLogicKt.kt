package app.offers

import analytics.EventData
import app.model.kickrate.KickRateValue
import offer.OfferDetails
import app.util.formatKickRate
import app.util.kickRateOf
import app.util.parseCount
import checks.isSet

/**
 * Extension for the [OfferDetails].
 *
 * When the receipt kick amount text is not numeric, sets [EventData.numReceiptScanKicksPerDollar]
 * to 0 if the receipt scan is completed, otherwise to the parsed amount when it is positive.
 * Otherwise, when [OfferDetails.receiptScanKicks] is set, sets it into
 * [EventData.numReceiptScanKicks], or 0 if the receipt scan is completed.
 *
 * @receiver nothing is done when it is null.
 * @param logRecord pass data object to the argument, nothing is done when it is null.
 */
fun OfferDetails?.applyToLog(
    logRecord: EventData?,
) {
    // Either side being null makes this a no-op rather than an error.
    if ((this == null) || (logRecord == null)) return
    if (hasNonNumericText()) {
        if (receiptScanCompleted == true) {
            logRecord.numReceiptScanKicksPerDollar = 0
        } else { // Let's check if we have any kickamount that is a number!
            // Only reached when the text is non-numeric, so this relies on parseCount pulling a
            // number out of mixed text; a non-positive result leaves the field untouched.
            val kickPerDollar: Int = parseCount(receiptKickAmountText)
            if (kickPerDollar > 0) logRecord.numReceiptScanKicksPerDollar = kickPerDollar
        }
    } else {
        if (receiptScanKicks != null) {
            // A completed receipt scan reports 0 kicks even when a kick value is set.
            logRecord.numReceiptScanKicks =
                if (receiptScanCompleted == true) {
                    0
                } else {
                    receiptScanKicks
                }
        }
    }
}

/**
 * Extension for the [OfferDetails].
 *
 * Returns true when the programmatic video is not completed, [OfferDetails.videoKicks]
 * is greater than zero and both the video URL and its type are set, otherwise false.
 *
 * @receiver does not accept null inputs.
 */
fun OfferDetails.isDiscountApplicable(): Boolean =
    programmaticVideoCompleted != true &&
        (videoKicks ?: 0) > 0 &&
        !videoUrl.isNullOrBlank() &&
        videoUrlType != null

/**
 * Extension for the [OfferDetails].
 *
 * Returns [OfferDetails.receiptKickAmountText] when it is non-numeric text or a kick rate
 * is present, otherwise the formatted [OfferDetails.receiptScanKicks], or null when that
 * is missing or 0.
 *
 * @receiver does not accept null inputs.
 */
fun OfferDetails.getQuantityText(): String? {
    val kickRate = kickRateOf(this)
    // Unset receipt scan kicks fall back to 0, which the else branch below treats as "no text".
    val receiptScanKicks = if (receiptScanKicks.isSet()) {
        receiptScanKicks
    } else {
        0
    }

    return when {
        hasNonNumericText() -> {
            this.receiptKickAmountText
        }

        // Any non-empty kick rate shows the raw amount text, even when it is numeric or null.
        kickRate !is KickRateValue.KickRateEmpty -> {
            this.receiptKickAmountText
        }

        else -> {
            // Example: receiptScanKicks of 0 or unset yields null; 5 yields
            // formatKickRate(5).
            if (receiptScanKicks == null || receiptScanKicks == 0) {
                null
            } else {
                return formatKickRate(receiptScanKicks)
            }
        }
    }
}

/**
 * Extension for the [OfferDetails].
 *
 * Sums the kick amount (when [hasValidCount]) and the video kicks (when the programmatic
 * video is not completed, video kicks are set and a video URL is present).
 *
 * @param scanLimitReached when true only the kick amount is returned, default value is false.
 * @return the product count when the offer is activated.
 * @receiver does not accept null inputs.
 */
fun OfferDetails.countItems(scanLimitReached: Boolean = false): Int? {
    val kickAmount = if (kickAmount.isSet()) kickAmount ?: 0 else 0

    var totalCount = 0
    // Scan kicks count only while the scan is not completed and the kick amount is set.
    val totalScanKicks = if (hasValidCount()) {
        kickAmount + (0)
    } else {
        0
    }

    totalCount += totalScanKicks

    // Unlike isDiscountApplicable, this requires the video to be explicitly not completed (false,
    // not null) and accepts a blank URL.
    totalCount += if (programmaticVideoCompleted == false &&
        videoKicks.isSet() && videoUrl != null
    ) {
        videoKicks ?: 0
    } else {
        0
    }

    // Example: kick amount 10, video kicks 5 gives 15 normally and 10 when the scan limit is
    // reached; the limit case ignores hasValidCount.
    return if (scanLimitReached) {
        kickAmount
    } else {
        totalCount
    }
}

/**
 * Extension for the [OfferDetails].
 *
 * Verifies the value of [scanCompleted] and [kickAmount].
 *
 * @return true when the [scanCompleted] is false
 *         and [kickAmount] is set.
 * @receiver does not accept null inputs.
 */
fun OfferDetails.hasValidCount(): Boolean =
    scanCompleted == false && kickAmount.isSet()

/**
 * True when no receipt scan kicks are set (null or 0) and the receipt kick amount text
 * is present but not purely numeric.
 */
fun OfferDetails.hasNonNumericText(): Boolean = ((this.receiptScanKicks == null || this.receiptScanKicks == 0) &&
        (!this.receiptKickAmountText.isNullOrEmpty() && this.receiptKickAmountText?.matches(Regex("^[0-9]+$")) == false))
