package com.melmetro.productdetail

import app.model.kickrate.KickRateDenominator
import app.model.kickrate.KickRateValue
import app.offer.KickButtonState
import offer.OfferDetails
import app.offers.hasNonNumericText
import app.offers.hasValidCount
import app.offers.isDiscountApplicable
import app.util.ResourceProvider
import app.util.formatKickRate
import app.util.kickRateOf
import checks.isSet
import java.util.regex.Pattern

/**
 * This is the function that returns the Offer details type screen Kick text, what to replace in place of Kick_amount,
 * based on the text or number in the Receipt_Kick_Amount_Text field.
 */
fun OfferDetails.formatKickText(stringResources: ResourceProvider): String {
    return when (val rate = kickRateOf(this)) {
        KickRateValue.KickRateEmpty -> when {
            hasNonNumericText() -> {
                // The first group takes an optional decimal number before the slash and the second
                // an optional "$" amount after it, so "2 / $5" gives "2" and "$5"; neither side
                // may hold another slash.
                val pattern = Pattern.compile("^(\\d*\\.?\\d*)[^\\/\\d\\.]*\\/[^\\/\\d\\.\\$]*(\\$?\\d*\\.?\\d*)")
                val matcher = pattern.matcher(receiptKickAmountText)

                // Both groups may match empty, so an input like "/" matches; a first group that is
                // no number falls back to the text.
                if (matcher.matches() && matcher.groupCount() >= 2 && matcher.group(1).toFloatOrNull() != null) {
                    // it's a success!
                    val value = Math.round(java.lang.Float.valueOf(matcher.group(1)))
                    stringResources.getQuantityString(
                        R.plurals.common_scan_kick_rate,
                        value,
                        value,
                        matcher.group(2)) ?: ""
                }
                else {
                    // we always will always show just the text if the above parsing fails.
                    receiptKickAmountText ?: ""
                }
            }
            else -> {
                // without a rate and without a non-numeric kick amount text,
                // show "{Scan kicks value} kicks"
                formatKickRate(receiptScanKicks ?: 0) + " kicks"
            }
        }
        is KickRateValue.KickRateWithLabels -> when (rate.kickRateDenominator) {
            // Without a denominator the raw text is shown as an amount spent; a null text prints
            // as "null spent".
            KickRateDenominator.Unspecified -> receiptKickAmountText + " spent"
            KickRateDenominator.Default -> receiptKickAmountText + " kicks"
        }
        is KickRateValue.KickRateBasic -> when (rate.kickRateDenominator) {
            KickRateDenominator.Unspecified -> receiptKickAmountText + " spent"
            // Plus signs are stripped only for the basic default rate, so "+50" shows as "50
            // kicks".
            KickRateDenominator.Default -> "${receiptKickAmountText?.replace("+", "")} kicks"
        }
    }
}

/**
 * This is the function that returns the widget button text and ready or locked state, for receipt section
 */
fun OfferDetails.scanStateOf(): KickButtonState.Ready? {
    // A non-integer scan value hides the receipt button entirely by returning null, rather than
    // showing a locked state.
    if (kickAmount.isSet()) {
        return if (hasValidCount()) {
            KickButtonState.Ready(
                kickAmount = kickAmount,
                enabled = true,
                kickGranted = false,
                onClick = null,
            )
        } else {
            KickButtonState.Ready(
                kickAmount = kickAmount,
                enabled = false,
                kickGranted = true,
                onClick = null,
            )
        }
    }
    return null
}

/**
 * This is the function that returns the widget button text and ready or locked state, for single image capture  section
 */
fun OfferDetails.singleImageCaptureStateOf(isSingleImageCaptureSkipped: Boolean?): KickButtonState.Countdown? {
    // Returns null when the shelf image reward is not an integer, so that section has no button.
    if (shelfImageRecScanKicks.isSet()) {
        return when {
            // Single image scanning capture Completed
            shelfImageRecScanCompleted == true -> {
                KickButtonState.Countdown(
                    kickAmount = shelfImageRecScanKicks,
                    enabled = false,
                    timeLeft = "",
                    showCountDown = false,
                    kickGranted = true,
                    onClick = null,
                )
            }
            // Receipt Capture Completed
            (scanCompleted == true) && isSingleImageCaptureSkipped != null -> {
                if (!isSingleImageCaptureSkipped) {
                    KickButtonState.Countdown(
                        kickAmount = shelfImageRecScanKicks,
                        enabled = true,
                        timeLeft = "",
                        showCountDown = true,
                        kickGranted = false,
                        onClick = null,
                    )
                } else {
                    KickButtonState.Countdown(
                        kickAmount = shelfImageRecScanKicks,
                        isSkipped = true,
                        enabled = false,
                        timeLeft = "",
                        showCountDown = false,
                        kickGranted = false,
                        onClick = null,
                    )
                }
            }
            else -> {
                KickButtonState.Countdown(
                    kickAmount = shelfImageRecScanKicks,
                    enabled = false,
                    timeLeft = "",
                    showCountDown = false,
                    kickGranted = false,
                    onClick = null,
                )
            }

        }
    }
    return null
}

fun OfferDetails.videoStateOf(isSingleImageCaptureSkipped: Boolean?): KickButtonState.Locked? {
    // The video button only unlocks once the receipt is scanned and the shelf image step is either
    // done or skipped; without a discount it is shown locked.
    if (videoKicks.isSet()) {
        return if (isDiscountApplicable()) {
            if (scanCompleted == true && isCaptureAllowed(isSingleImageCaptureSkipped)) {
                KickButtonState.Locked(
                    kickAmount = videoKicks,
                    enabled = true,
                    kickGranted = false,
                    onClick = null,
                )
            } else {
                KickButtonState.Locked(
                    kickAmount = videoKicks,
                    enabled = false,
                    kickGranted = false,
                    onClick = null,
                )
            }
        } else {
            KickButtonState.Locked(
                kickAmount = videoKicks,
                enabled = false,
                kickGranted = true,
                onClick = null,
            )
        }
    }
    return null
}

/**
 * Submitting needs a scannable reward, a receipt not yet completed, and at least one location
 * field present, whatever its content.
 */
val OfferDetails.canSubmit: Boolean
    get() = hasScannableSource && receiptScanCompleted != true &&
            (locationId != null || chainId != null || locationIds != null)


/**
 * A receipt reward counts as scannable if it is an integer or if the kick text holds non-numeric
 * wording.
 */
val OfferDetails.hasScannableSource: Boolean
    get() = (receiptScanKicks != null && receiptScanKicks.isSet()) ||
            hasNonNumericText()


/**
 * Requires both location text and value to be non-empty, and excludes bundles and offers that
 * carry a location list.
 */
val OfferDetails.hasNameAndPrice: Boolean
    get() = (locationIds == null && this.isOfferBundle != true) &&
            (this.chainId?.isNotEmpty() == true && this.locationId?.isNotEmpty() == true)

/**
 * When there is no integer shelf image reward the step does not exist, so capture is always
 * allowed.
 */
fun OfferDetails.isCaptureAllowed(isSingleImageCaptureSkipped: Boolean?): Boolean =
    if (shelfImageRecScanKicks.isSet()) {
        isSingleImageCaptureSkipped == true ||
                shelfImageRecScanCompleted == true
    } else true
