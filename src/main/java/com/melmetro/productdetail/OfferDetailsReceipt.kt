/*
 * Renders an offer's receipt block: a prompt with the reward amount beside a submit-receipt
 * button, then quantity-award labels and an explanation chosen by the model's KickRateValue.
 * OfferDetailsReceipt lays this out and passes the same OfferDetailsReceiptModel to ReceiptInfo,
 * SubmitReceiptButton and QuantityAwardingInfo. No state is kept, so every colour, style and
 * string is recomputed from the model on each recomposition. The enabled parameter only changes
 * the prompt's typography. The model's enabled and locked flags decide whether the button works
 * and which colour the reward takes.
 */
package com.melmetro.productdetail

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.Icon
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Surface
import androidx.compose.material.Text
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Lock
import androidx.compose.material.icons.filled.Receipt
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.melmetro.compose.R
import com.melmetro.compose.common.MelmetroSolidButton
import com.melmetro.compose.quantityawarding.LimitQuantityLabel
import com.melmetro.compose.quantityawarding.MustBuyQuantityLabel
import com.melmetro.compose.theme.AppColors
import com.melmetro.compose.theme.ComposeSingletons
import com.melmetro.compose.theme.MelmetroTheme
import com.melmetro.compose.theme.textButtonBig
import app.lookbook.model.OfferDetailsReceiptModel
import app.model.kickrate.KickRateDenominator
import app.model.kickrate.KickRateValue

/**
 * The enabled argument reaches only ReceiptInfo; the button reads model.enabled and model.locked
 * instead, so the two can differ.
 */
@Composable
fun OfferDetailsReceipt(
    modifier: Modifier = Modifier,
    model: OfferDetailsReceiptModel,
    onLockedClick: (() -> Unit)? = null,
    onClick: (() -> Unit)? = null,
    enabled: Boolean = true
) {
    Surface(
        modifier = modifier.fillMaxWidth()
    ) {
        Column(
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            Row(
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.CenterVertically
            ){
                // The weight gives the prompt whatever width remains after the button is measured,
                // so long text wraps rather than pushing the button off the row.
                ReceiptInfo(
                    modifier = Modifier.weight(1f),
                    model = model,
                    enabled = enabled
                )

                // Wrapping onClick means the button always gets a non-null handler, which simply
                // does nothing when the caller passed none.
                SubmitReceiptButton(
                    enabled = model.enabled,
                    locked = model.locked,
                    onLockedClick = onLockedClick,
                    onClick = { onClick?.invoke() }

                )
            }

            // Draws nothing unless quantityAwarding is one of the two KickRateValue cases handled
            // there.
            QuantityAwardingInfo(model = model)
        }
    }
}

@Composable
private fun SubmitReceiptButton(
    enabled: Boolean,
    locked: Boolean,
    onLockedClick: (() -> Unit)? = null,
    onClick: (() -> Unit)? = null
) {
    // Children stack in order, so the lock overlay added after the button is drawn and hit-tested
    // on top of it.
    Box(
        contentAlignment = Alignment.TopStart
    ) {
        // The button is clickable only when enabled and not locked. For example, enabled=true with
        // locked=true still disables it, and taps go to the overlay instead.
        MelmetroSolidButton(
            modifier = Modifier
                .defaultMinSize(minWidth = 145.dp)
                .height(48.dp),
            text = stringResource(id = R.string.offer_details_screen_submit_receipt),
            enabled = (enabled && !locked),
            style = ComposeSingletons.DefaultSingleton,
            onClick = onClick
        )

        if (locked) {
            // Catches clicks over the whole button while it is locked; the lock it holds gives it its words
            Box(modifier = Modifier
                .matchParentSize()
                .clickable { onLockedClick?.invoke() }
            ) {
            // Centred in the overlay, which is sized to the button, so the lock sits over the
            // button's middle.
            Icon(
                Icons.Filled.Lock,
                contentDescription = "Submit Receipt Locked",
                modifier = Modifier
                    .size(32.dp)
                    .align(Alignment.Center),
                tint = AppColors.gray5
            )
            }
        }
    }
}

@Composable
private fun ReceiptInfo(modifier: Modifier = Modifier, model: OfferDetailsReceiptModel, enabled: Boolean = true) {
    // Starts with the disabled look and is replaced below when enabled is true.
    var style = MaterialTheme.typography.body2
    var color = AppColors.getGray6(MaterialTheme.colors)
    if(enabled){
        style = MaterialTheme.typography.subtitle2
        color = AppColors.getGray6New(MaterialTheme.colors)
    }
    Column(
        modifier = modifier,
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // The explicit 14.sp overrides whatever font size the chosen typography style carries.
        Text(
            text = stringResource(R.string.offer_details_screen_buy_and_submit_receipt_label),
            color = color,
            fontSize = 14.sp,
            style = style
        )

        Spacer(modifier = Modifier.height(8.dp))

        ReceiptIconAndText(model = model, enabled = enabled)
    }
}

@Composable
private fun ReceiptIconAndText(model: OfferDetailsReceiptModel, enabled: Boolean = true) {
    // Defaults give body1 at 18.sp; enabled switches to textButtonBig at 16.sp, so the disabled
    // text is the larger one.
    var style = MaterialTheme.typography.body1
    var color = MaterialTheme.colors.onSurface
    var fontSize = 18.sp
    if(enabled){
        style = MaterialTheme.typography.textButtonBig()
        fontSize = 16.sp
    }
    val kickRate = model.quantityAwarding
    // Order matters: locked wins over disabled, which wins over the award type. The locked
    // preview, locked=true and enabled=false, therefore gets gray5, not gray2. Without an award,
    // the onSurface colour stays.
    color = when {
        model.locked -> AppColors.gray5
        !model.enabled -> AppColors.gray2
        kickRate is KickRateValue.KickRateBasic -> AppColors.orange
        kickRate is KickRateValue.KickRateWithLabels -> AppColors.steel
        else -> color
    }

    Row(
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically
    ) {
        // The icon and the reward text share one tint, so they always change colour together.
        Icon(
            imageVector = Icons.Filled.Receipt,
            modifier = Modifier.size(16.dp),
            contentDescription = "Receipt",
            tint = color
        )

        Spacer(modifier = Modifier.width(8.dp))
        Text(
            text = model.rewardAmountText,
            color = color,
            fontSize = fontSize,
            style = style
        )
    }
}

@Composable
private fun QuantityAwardingInfo(model: OfferDetailsReceiptModel) {
    // Only KickRateWithLabels and KickRateBasic add content; any other value adds no spacing
    // either.
    when (val quantityAwarding = model.quantityAwarding) {
        is KickRateValue.KickRateWithLabels -> {
            val kickRate = quantityAwarding.value

            Spacer(modifier = Modifier.height(16.dp))

            // With hideLabels set, the limit label and its trailing spacer are both skipped,
            // leaving only the top spacer before the explanation.
            if (!quantityAwarding.hideLabels) {
                LimitQuantityLabel(quantity = kickRate)
                Spacer(modifier = Modifier.height(16.dp))
            }

            // An Unspecified denominator uses the dollars wording, formatted with kickRate and the
            // reward text with every "+" removed, so "+$0.30" becomes "$0.30".
            val quantityAwardingExplanation = if (quantityAwarding.kickRateDenominator == KickRateDenominator.Unspecified) {
                stringResource(
                    R.string.offer_details_screen_limit_dollars_explanation,
                    kickRate,
                    model.rewardAmountText.replace("+", "")
                )
            } else {
                val resources = LocalContext.current.resources
                val quantity = kickRate.removePrefix("$").toDouble().toInt()
                // The count is passed twice: once to pick the plural form and once as the format
                // argument filling the text.
                resources.getQuantityString(
                    R.plurals.offer_details_screen_limit_explanation,
                    quantity,
                    quantity
                )
            }

            ShowQuantityAwardingExplanation(text = quantityAwardingExplanation)
        }

        is KickRateValue.KickRateBasic -> {
            val kickRate = quantityAwarding.value

            Spacer(modifier = Modifier.height(16.dp))

            // Unlike the labelled case, the must-buy label is always shown, with spacers above and
            // below.
            MustBuyQuantityLabel(quantity = kickRate)

            Spacer(modifier = Modifier.height(16.dp))

            // Both resources receive the same two format arguments, kickRate and the reward text
            // without "+", so they differ only in wording.
            val quantityAwardingExplanation = if (quantityAwarding.kickRateDenominator == KickRateDenominator.Unspecified) {
                R.string.offer_details_screen_must_buy_dollars_explanation
            } else {
                R.string.offer_details_screen_must_buy_explanation
            }

            ShowQuantityAwardingExplanation(
                text = stringResource(
                    id = quantityAwardingExplanation,
                    kickRate,
                    model.rewardAmountText.replace("+", "")
                )
            )
        }
        else -> { /* no-op */ }
    }
}

@Composable
private fun ShowQuantityAwardingExplanation(text: String) {
    // Colour, size and style are fixed here, so the explanation looks the same whichever award
    // case produced it.
    Text(
        text = text,
        color = AppColors.gray6,
        fontSize = 16.sp,
        style = MaterialTheme.typography.body1
    )
}

// ###################################################################
// Preview
// ###################################################################


@Preview(name = "Offer Details Receipt")
@Composable
fun OfferDetailsReceiptPreview() {
    MelmetroTheme {
        // With KickRateBasic("3", Default) this takes the non-dollar must-buy string, and the
        // button is active because the offer is enabled and unlocked.
        OfferDetailsReceipt(
            model = OfferDetailsReceiptModel(
                rewardAmountText = "$0.30",
                locked = false,
                enabled = true,
                quantityAwarding = KickRateValue.KickRateBasic("3", KickRateDenominator.Default)
            )
        )
    }
}

/**
 * A locked, disabled model shows the lock overlay on a disabled button, and the reward and icon
 * are tinted gray5.
 */
@Preview(name = "Offer Details Receipt - Locked")
@Composable
fun OfferDetailsReceiptLockedPreview() {
    MelmetroTheme {
        OfferDetailsReceipt(
            model = OfferDetailsReceiptModel(
                rewardAmountText = "$0.30",
                locked = true,
                enabled = false,
                quantityAwarding = KickRateValue.KickRateBasic("3", KickRateDenominator.Default)
            )
        )
    }
}

@Preview(name = "Must Buy")
@Composable
fun OfferDetailsReceiptMustBuyPreview() {
    MelmetroTheme {
        OfferDetailsReceipt(
            model = OfferDetailsReceiptModel(
                rewardAmountText = "",
                locked = false,
                enabled = true,
                quantityAwarding = KickRateValue.KickRateBasic("3", KickRateDenominator.Default)
            )
        )
    }
}

/**
 * A KickRateWithLabels value with an Unspecified denominator goes through the dollars explanation
 * rather than the plural resource, so "5" is never parsed as a number.
 */
@Preview(name = "Limit")
@Composable
fun OfferDetailsReceiptLimitPreview() {
    MelmetroTheme {
        OfferDetailsReceipt(
            model = OfferDetailsReceiptModel(
                rewardAmountText = "",
                locked = false,
                enabled = true,
                quantityAwarding = KickRateValue.KickRateWithLabels("5", KickRateDenominator.Unspecified)
            )
        )
    }
}
