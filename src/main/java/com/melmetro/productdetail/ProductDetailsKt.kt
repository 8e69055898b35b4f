package com.melmetro.productdetail

import app.model.kickrate.KickRateDenominator
import app.model.kickrate.KickRateValue
import app.offer.KickButtonState
import offer.OfferDetails
import offers.hasNonNumericText
import offers.hasValidCount
import offers.isDiscountApplicable
import app.util.ResourceProvider
import util.formatAmount
import util.kickRateOf
import validation.isInteger
import java.util.regex.Pattern

/**
 * This is the function that returns the Offer details type screen Kick text, what to replace in place of Kick_amount,
 * based on the text or number in the Receipt_Kick_Amount_Text field.
 */
fun OfferDetails.formatKickText(stringResources: ResourceProvider): String {
    return when (val rate = kickRateOf()) {
        KickRateValue.KickRateEmpty -> when {
            hasNonNumericText() -> {
                // The first group takes an optional decimal number before the slash and the second
                // an optional "$" amount after it, so "2 / $5" gives "2" and "$5"; neither side
                // may hold another slash.
                val pattern = Pattern.compile("^(\\d*\\.?\\d*)[^\\/\\d\\.]*\\/[^\\/\\d\\.\\$]*(\\$?\\d*\\.?\\d*)")
                val matcher = pattern.matcher(receiptKickAmountTextValue)

                // Both groups may match empty, so an input like "/" passes here and Float.valueOf
                // then throws on the empty first group.
                if (matcher.matches() && matcher.groupCount() >= 2) {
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
                    receiptKickAmountTextValue ?: ""
                }
            }
            else -> {
                // without a rate and without a non-numeric kick amount text,
                // show "{Scan kicks value} kicks"
                formatAmount(value = receiptScanKicksValue) + " kicks"
            }
        }
        is KickRateValue.KickRateWithLabels -> when (rate.kickRateDenominator) {
            // Without a denominator the raw text is shown as an amount spent; a null text prints
            // as "null spent".
            KickRateDenominator.Unspecified -> receiptKickAmountTextValue + " spent"
            KickRateDenominator.Default -> receiptKickAmountTextValue + " kicks"
        }
        is KickRateValue.KickRateBasic -> when (rate.kickRateDenominator) {
            KickRateDenominator.Unspecified -> receiptKickAmountTextValue + " spent"
            // Plus signs are stripped only for the basic default rate, so "+50" shows as "50
            // kicks".
            KickRateDenominator.Default -> "${receiptKickAmountTextValue?.replace("+", "")} kicks"
        }
    }
}

/**
 * This is the function that returns the widget button text and ready or locked state, for receipt section
 */
fun OfferDetails.scanStateOf(): KickButtonState.Ready? {
    // A non-integer scan value hides the receipt button entirely by returning null, rather than
    // showing a locked state.
    if (scanKicksValue.isInteger()) {
        return if (hasValidCount()) {
            KickButtonState.Ready(
                score = scanKicksValue,
                isUnlocked = true,
                isLocked = false,
                message = null,
            )
        } else {
            KickButtonState.Ready(
                score = scanKicksValue,
                isUnlocked = false,
                isLocked = true,
                message = null,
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
    if (shelfImageRecScanKicksValue.isInteger()) {
        return when {
            // Single image scanning capture Completed
            shelfImageRecScanCompletedValue == true -> {
                KickButtonState.Countdown(
                    score = shelfImageRecScanKicksValue,
                    isUnlocked = false,
                    text = "",
                    isCanPlay = false,
                    isComplete = true,
                    message = null,
                )
            }
            // Receipt Capture Completed
            (scanCompletedValue == true) && isSingleImageCaptureSkipped != null -> {
                if (!isSingleImageCaptureSkipped) {
                    KickButtonState.Countdown(
                        score = shelfImageRecScanKicksValue,
                        isUnlocked = true,
                        text = "",
                        isCanPlay = true,
                        isComplete = false,
                        message = null,
                    )
                } else {
                    KickButtonState.Countdown(
                        score = shelfImageRecScanKicksValue,
                        isSkip = true,
                        isUnlocked = false,
                        text = "",
                        isCanPlay = false,
                        isComplete = false,
                        message = null,
                    )
                }
            }
            else -> {
                KickButtonState.Countdown(
                    score = shelfImageRecScanKicksValue,
                    isUnlocked = false,
                    text = "",
                    isCanPlay = false,
                    isComplete = false,
                    message = null,
                )
            }

        }
    }
    return null
}

fun OfferDetails.videoStateOf(isSingleImageCaptureSkipped: Boolean?): KickButtonState.Locked? {
    // The video button only unlocks once the receipt is scanned and the shelf image step is either
    // done or skipped; without a discount it is shown locked.
    if (videoKicksValue.isInteger()) {
        return if (isDiscountApplicable) {
            if (scanCompletedValue == true && isCaptureAllowed(isSingleImageCaptureSkipped)) {
                KickButtonState.Locked(
                    kickText = videoKicksValue,
                    isUnlocked = true,
                    isLocked = false,
                    message = null,
                )
            } else {
                KickButtonState.Locked(
                    kickText = videoKicksValue,
                    isUnlocked = false,
                    isLocked = false,
                    message = null,
                )
            }
        } else {
            KickButtonState.Locked(
                kickText = videoKicksValue,
                isUnlocked = false,
                isLocked = true,
                message = null,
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
    get() = hasScannableSource && receiptScanCompletedValue != true &&
            (locationIdValue != null || locationIdText != null || locationIds != null)


/**
 * A receipt reward counts as scannable if it is an integer or if the kick text holds non-numeric
 * wording.
 */
val OfferDetails.hasScannableSource: Boolean
    get() = (receiptScanKicksValue != null && receiptScanKicksValue.isInteger()) ||
            hasNonNumericText()


/**
 * Requires both location text and value to be non-empty, and excludes bundles and offers that
 * carry a location list.
 */
val OfferDetails.hasNameAndPrice: Boolean
    get() = (locationIds == null && this.isOfferBundleValue != true) &&
            (this.locationIdText?.isNotEmpty() == true && this.locationIdValue?.isNotEmpty() == true)

/**
 * When there is no integer shelf image reward the step does not exist, so capture is always
 * allowed.
 */
fun OfferDetails.isCaptureAllowed(isSingleImageCaptureSkipped: Boolean?): Boolean =
    if (shelfImageRecScanKicksValue.isInteger()) {
        isSingleImageCaptureSkipped == true ||
                shelfImageRecScanCompletedValue == true
    } else true
