package app.offers

import analytics.LogRecord
import app.model.kickrate.KickRateValue
import app.offer.OfferDetails
import app.util.formatKickRate
import app.util.kickRateOf
import app.util.parseCount
import checks.isSet

/**
 * Extension for the [OfferDetails].
 *
 * When the receipt kick amount text is not numeric, sets [LogRecord.numReceiptScanKicksPerDollar]
 * to 0 if the receipt scan is completed, otherwise to the parsed amount when it is positive.
 * Otherwise, when [OfferDetails.receiptScanKicksValue] is set, sets it into
 * [LogRecord.numReceiptScanKicks], or 0 if the receipt scan is completed.
 *
 * @receiver nothing is done when it is null.
 * @param logRecord pass data object to the argument, nothing is done when it is null.
 */
fun OfferDetails?.applyToLog(
    logRecord: LogRecord?,
) {
    // Either side being null makes this a no-op rather than an error.
    if ((this == null) || (logRecord == null)) return
    if (hasNonNumericText()) {
        if (receiptScanCompletedValue == true) {
            logRecord.numReceiptScanKicksPerDollar = 0
        } else { // Let's check if we have any kickamount that is a number!
            // Only reached when the text is non-numeric, so this relies on parseCount pulling a
            // number out of mixed text; a non-positive result leaves the field untouched.
            val kickPerDollar: Int = parseCount(receiptKickAmountTextValue)
            if (kickPerDollar > 0) logRecord.numReceiptScanKicksPerDollar = kickPerDollar
        }
    } else {
        if (receiptScanKicksValue != null) {
            // A completed receipt scan reports 0 kicks even when a kick value is set.
            logRecord.numReceiptScanKicks =
                if (receiptScanCompletedValue == true) {
                    0
                } else {
                    receiptScanKicksValue
                }
        }
    }
}

/**
 * Extension for the [OfferDetails].
 *
 * Returns true when the programmatic video is not completed, [OfferDetails.videoKicksValue]
 * is greater than zero and both the video URL and its type are set, otherwise false.
 *
 * @receiver does not accept null inputs.
 */
fun OfferDetails.isDiscountApplicable(): Boolean =
    programmaticVideoCompletedValue != true &&
        (videoKicksValue ?: 0) > 0 &&
        !videoUrlValue.isNullOrBlank() &&
        videoUrlTypeValue != null

/**
 * Extension for the [OfferDetails].
 *
 * Returns [OfferDetails.receiptKickAmountTextValue] when it is non-numeric text or a kick rate
 * is present, otherwise the formatted [OfferDetails.receiptScanKicksValue], or null when that
 * is missing or 0.
 *
 * @receiver does not accept null inputs.
 */
fun OfferDetails.getQuantityText(): String? {
    val kickRate = kickRateOf(this)
    // Unset receipt scan kicks fall back to 0, which the else branch below treats as "no text".
    val receiptScanKicks = if (receiptScanKicksValue.isSet()) {
        receiptScanKicksValue
    } else {
        0
    }

    return when {
        hasNonNumericText() -> {
            this.receiptKickAmountTextValue
        }

        // Any non-empty kick rate shows the raw amount text, even when it is numeric or null.
        kickRate !is KickRateValue.KickRateEmpty -> {
            this.receiptKickAmountTextValue
        }

        else -> {
            // Example: receiptScanKicksValue of 0 or unset yields null; 5 yields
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
    val kickAmount = if (kickAmountValue.isSet()) kickAmountValue ?: 0 else 0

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
    totalCount += if (programmaticVideoCompletedValue == false &&
        videoKicksValue.isSet() && videoUrlValue != null
    ) {
        videoKicksValue ?: 0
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
 * Verifies the value of [scanCompletedValue] and [kickAmountValue].
 *
 * @return true when the [scanCompletedValue] is false
 *         and [kickAmountValue] is set.
 * @receiver does not accept null inputs.
 */
fun OfferDetails.hasValidCount(): Boolean =
    scanCompletedValue == false && kickAmountValue.isSet()

/**
 * True when no receipt scan kicks are set (null or 0) and the receipt kick amount text
 * is present but not purely numeric.
 */
fun OfferDetails.hasNonNumericText(): Boolean = ((this.receiptScanKicksValue == null || this.receiptScanKicksValue == 0) &&
        (!this.receiptKickAmountTextValue.isNullOrEmpty() && this.receiptKickAmountTextValue?.matches(Regex("^[0-9]+$")) == false))
