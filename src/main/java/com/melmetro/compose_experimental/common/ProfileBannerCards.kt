package com.melmetro.compose_experimental.common

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.tooling.preview.Preview
import com.melmetro.compose.R
import com.melmetro.compose.theme.AppColors
import com.melmetro.compose.theme.MelmetroTheme
import app.pelnono.BonusAmountType
import app.pelnono.PelnoNoKicksAmountLayer
import app.pelnono.kicksToDollars

/**
 * Promotional banner cards for the profile screen.
 *
 * 1. Invite Friends card: header with the bonus amount, body text and the Kick illustration.
 * 2. Promo Code card: header, body text and the promo bubble illustration.
 *
 * Both are drawn by the shared melmetro banner card.
 */

/**
 * Invite Friends card. The amount is shown as dollars or as a plain number,
 * depending on the bonus type.
 */
@Composable
fun InviteFriendsCard(
    modifier: Modifier = Modifier,
    bonus: PelnoNoKicksAmountLayer = PelnoNoKicksAmountLayer(),
    onClick: (() -> Unit)? = null
) {
    // The when is exhaustive over BonusAmountType, so adding a bonus type fails compilation here
    // until it gets a format; only the dollar type goes through KicksFormatter, the fixed type
    // shows the raw number.
    val formattedAmount = when (bonus.bonusAmountType) {
        BonusAmountType.FixedBonusType -> bonus.senderPelnoNoKicksV2.kicksToDollars()
        BonusAmountType.PercentBonusType -> bonus.senderPelnoNoKicksV2.toString()
    }
    val headerColor = AppColors.pink
    // Each bonus type has its own header string resource, and both take the formatted amount as
    // their single format argument.
    val header = when (bonus.bonusAmountType) {
        BonusAmountType.FixedBonusType -> stringResource(
            R.string.invite_friends_card_header_dollar_format,
            formattedAmount
        )
        BonusAmountType.PercentBonusType -> stringResource(
            R.string.invite_friends_card_header,
            formattedAmount
        )
    }
    val body = stringResource(R.string.invite_friends_card_body)
    // remember keyed on onClick keeps the same lambda across recompositions until a different
    // onClick is passed, so the banner card sees a stable click handler; a null onClick still
    // yields a non-null handler that does nothing.
    val cardClick = remember(onClick) { { onClick?.invoke(); Unit } }

    // formattedAmount is passed along with the header that already contains it.
    MelmetroBannerCard(
        modifier = modifier,
        headerText = header,
        bodyText = body,
        iconRes = R.drawable.ic_kick_illustration,
        iconText = formattedAmount,
        onClick = cardClick
    )
}

/**
 * Promo Code card with the default header color and no amount.
 */
@Composable
fun PromoCodeCard(
    modifier: Modifier = Modifier,
    onClick: (() -> Unit)? = null
) {
    val header = stringResource(R.string.promo_code_card_header)
    val body = stringResource(R.string.promo_code_card_body)
    val cardClick = remember(onClick) { { onClick?.invoke(); Unit } }

    // No headerColor or formattedAmount is passed, so the banner card's defaults apply.
    MelmetroBannerCard(
        modifier = modifier,
        headerText = header,
        bodyText = body,
        iconRes = R.drawable.ic_promo_banner_bubble,
        onClick = cardClick
    )
}

@Preview(name = "Invite Friends Card")
@Composable
private fun InviteFriendsPreview() {
    MelmetroTheme {
        // With 2000 and the fixed type, the header shows the plain number "2000".
        InviteFriendsCard(
            bonus = PelnoNoKicksAmountLayer(
                senderPelnoNoKicksV2 = 2000,
                bonusAmountType = BonusAmountType.PercentBonusType
            )
        )
    }
}

@Preview(name = "Promo Code Card")
@Composable
private fun PromoCodePreview() {
    MelmetroTheme {
        PromoCodeCard()
    }
}

@Preview(name = "Both Cards Stacked")
@Composable
private fun BothCardsStackedPreview() {
    MelmetroTheme {
        Column(
            modifier = Modifier.fillMaxWidth()
        ) {
            // Default arguments, so this card shows whatever PelnoNoKicksAmountLayer() holds
            // by default.
            InviteFriendsCard()
            PromoCodeCard()
        }
    }
}
