/*
 * Keeps composable lambdas as fields of one object so that preview code can reuse the same
 * instances. Several lambdas build on others: the button label wraps the clipboard text in
 * SecondaryTextColor, and the two Surface lambdas host the bonus section and the success message.
 * Object properties initialize top to bottom, so a lambda must be declared before any field that
 * captures it.
 */
package com.melmetro.invitefriends

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.padding
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Surface
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.melmetro.compose.common.SecondaryTextColor
import app.pelnono.BonusAmountType
import app.pelnono.PelnoNoKicksAmountLayer
import sampledata.SampleData

/**
 * Holds the composable lambdas used by the preview functions in `InviteFriends.kt`.
 */
internal object ComposableSingletons {

    //region outlined button previews
    val copiedToClipboardText: @Composable () -> Unit = {
        Text(
            text = "copied to clipboard",
            style = MaterialTheme.typography.e(),
            fontSize = 16.sp,
        )
    }

    /**
     * Referencing copiedToClipboardText here reads its value during object initialization, so
     * moving that field below this one would leave it null.
     */
    val outlinedButtonLabel: @Composable RowScope.() -> Unit = {
        SecondaryTextColor(content = copiedToClipboardText)
    }
    //endregion

    val inviteFriendsWithPromoCode: @Composable () -> Unit = {
        InviteFriendsInternal(
            promoCode = "KICK450803",
            friendsToInvite = SampleData.sampleUsers,
        )
    }

    /**
     * Only the bonus type is overridden; all other parameters keep their defaults.
     */
    val inviteFriendsWithDefaultBonus: @Composable () -> Unit = {
        InviteFriendsInternal(
            pelnoNoKicksAmountLayer = PelnoNoKicksAmountLayer(
                bonusAmountType = BonusAmountType.PercentBonusType,
            ),
        )
    }

    /**
     * Uses an all-default PelnoNoKicksAmountLayer, so the section is shown with no overrides.
     */
    val pelnoNoAmountLayer: @Composable () -> Unit = {
        PelnoNoKicksAmountSection(
            pelnoNoKicksAmountLayer = PelnoNoKicksAmountLayer(),
        )
    }

    val surfaceWithBonusAmountLayer: @Composable () -> Unit = {
        Surface(content = pelnoNoAmountLayer)
    }

    val inviteSuccessMessage: @Composable () -> Unit = {
        InviteSuccessMessage(
            modifier = Modifier.padding(24.dp),
            promoCode = "YAY123450",
        )
    }

    /**
     * Uses the same Surface wrapping as above, here hosting the padded success message with a
     * fixed sample promo code.
     */
    val surfaceWithSuccessMessage: @Composable () -> Unit = {
        Surface(content = inviteSuccessMessage)
    }
}
