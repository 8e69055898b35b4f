/*
 * Turns a tile's receipt-kick fields into an OfferDetailsReceiptModel and publishes it through a
 * StateFlow. updateState builds a fresh model on each call, taking the reward text from
 * formatKickText, eligibility from the tile and the locked flag from the unlock manager. Until the
 * first updateState, observers see a default OfferDetailsReceiptModel().
 */
package com.melmetro.app.offerdetails

import androidx.lifecycle.ViewModel
import app.util.ResourceProvider
import com.melmetro.app.R
import com.melmetro.app.fetchers.api.skapi.TileInfoV2
import com.melmetro.app.store.isReceiptScanEligible
import com.melmetro.app.ui.receipts.utils.UnlockReceiptManager
import com.melmetro.app.util.NumberFormatter
import com.melmetro.app.util.TileUtils
import java.util.regex.Pattern
import javax.inject.Inject
import app.util.toKickRateOffer
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import dagger.hilt.android.lifecycle.HiltViewModel
import app.lookbook.model.OfferDetailsReceiptModel
import app.model.kickrate.KickRateDenominator
import app.model.kickrate.KickRateValue

@HiltViewModel
class OfferDetailsReceiptTileViewModel @Inject constructor(
    val stringResources: ResourceProvider
): ViewModel() {

    /**
     * Only this class writes the flow; state exposes it read-only.
     */
    private val _state = MutableStateFlow(OfferDetailsReceiptModel())
    val state: StateFlow<OfferDetailsReceiptModel> = _state

    fun formatKickText(tileInfo: TileInfoV2): String {
        val kickRateValue = tileInfo.toKickRateOffer()

        // The pattern path runs only when the amount is text-only and no structured kick rate
        // exists; every other case goes to the when below.
        return if (TileUtils.isReceiptAmountTextOnly(tileInfo) && kickRateValue == KickRateValue.KickRateEmpty) {
            val regularExpression =
                Pattern.compile("^(\\d*\\.?\\d*)[^\\/\\d\\.]*\\/[^\\/\\d\\.\\$]*(\\$?\\d*\\.?\\d*)")
            val matcher = regularExpression.matcher(tileInfo.receiptKickAmountText)
            // Falls back to the raw text when the whole string doesn't fit the pattern or group 1
            // isn't a number, for example an empty group 1 when the text starts with a slash.
            if (!matcher.matches() || matcher.groupCount() < 2 || matcher.group(1).toFloatOrNull() == null) {
                tileInfo.receiptKickAmountText
            } else {
                // Group 1 is a parseable number here. For "2.5 / $1", 2.5 rounds
                // to 3.
                val frozenNuggetCount = Math.round(matcher.group(1).toFloat())
                stringResources.getQuantityString(
                    R.plurals.common_scan_kick_rate,
                    frozenNuggetCount,
                    frozenNuggetCount,
                    matcher.group(2)
                ).orEmpty()
            }
        } else {
            // Any other value, including KickRateEmpty when the text isn't text-only, falls to the
            // else branch and formats receiptScanKicks as a whole number.
            when (kickRateValue) {
                is KickRateValue.KickRateWithLabels -> {
                    when (kickRateValue.kickRateDenominator) {
                        KickRateDenominator.Default -> "${tileInfo.receiptKickAmountText} kicks"
                        KickRateDenominator.Unspecified -> "${tileInfo.receiptKickAmountText} spent"
                    }
                }
                is KickRateValue.KickRateBasic -> {
                    when (kickRateValue.kickRateDenominator) {
                        // Only the Default basic case strips plus signs, so "+5" becomes "5
                        // kicks".
                        KickRateDenominator.Default -> "${tileInfo.receiptKickAmountText.replace("+", "")} kicks"
                        KickRateDenominator.Unspecified -> "${tileInfo.receiptKickAmountText} spent"
                    }
                }
                else -> NumberFormatter.formatWholeNumber(tileInfo.receiptScanKicks) + " kicks"
            }
        }
    }

    fun updateState(tileInfo: TileInfoV2, unlockReceiptManager: UnlockReceiptManager) {
        _state.value = OfferDetailsReceiptModel(
            rewardAmountText = formatKickText(tileInfo),
            enabled = tileInfo.isReceiptScanEligible,
            locked = unlockReceiptManager.isUnlockAvailable(),
            quantityAwarding = tileInfo.toKickRateOffer()
        )
    }
}
