package com.melmetro.invitefriends.referrals

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.fadeOut
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import app.pelnono.BonusAmountType
import app.pelnono.PelnoNoKicksAmountLayer
import app.pelnono.kicksToDollars
import com.melmetro.compose.R
import com.melmetro.compose.common.OnCreate
import com.melmetro.compose.theme.MelmetroTheme
import com.melmetro.compose_experimental.common.MelmetroInLinePrompt
import com.melmetro.invitefriends.InviteFriendsScreenState
import com.melmetro.invitefriends.InviteFriendsViewModel

/**
 * Referrals inline prompt.
 *
 * @param modifier Modifier
 * @param model Referrals inline prompt view model. Creates a new instance if one is not provided
 * @param screenModel Invite screen view model
 * @param onInvite Callback when the user has clicked the invite button
 * @param onShare Callback when the user has clicked the share button
 * @param onDismissed Callback when the user has dismissed the prompt via the 'x' button
 */
@Composable
fun ReferralsInLinePrompt(
    modifier: Modifier = Modifier,
    model: ReferralsInlinePromptViewModel = viewModel(),
    screenModel: InviteFriendsViewModel = viewModel(),
    onInvite: (() -> Unit)? = null,
    onShare: ((shareMessage: String) -> Unit)? = null,
    onDismissed: (() -> Unit)? = null
) {
    // These three flows are collected here so that the internal composable receives plain values
    // and the previews can supply fixed state without view models.
    val promptState = model.uiState.collectAsState()
    val screenState = screenModel.promoCodeState.collectAsState()
    val bonusLayer = screenModel.inviteStats.collectAsState()

    // Runs once when the prompt enters composition, so the promo code request is not repeated on
    // every recomposition.
    OnCreate {
        screenModel.getPromoCode()
    }

    // The dismiss wrapper updates the prompt model before notifying the caller, so the caller sees
    // the prompt already marked dismissed.
    ReferralsInLinePromptInternal(
        modifier = modifier,
        state = promptState.value,
        screenState = screenState.value,
        bonusLayer = bonusLayer.value,
        onInvite = onInvite,
        onShare = onShare,
        onDismissed = {
            model.onDismiss()
            onDismissed?.invoke()
        }
    )
}

/**
 * Render a preview of the [ReferralsInLinePrompt] at 340w.
 */
@Preview(widthDp = 340, name = "Referrals In-Line Prompt (340w)")
@Composable
private fun ReferralsInLinePrompt340wPreview() {
    // Dynamic color is turned on to show the prompt under the device palette, next to the default
    // theme in the other preview.
    MelmetroTheme {
        // A grey backdrop makes the prompt's edges visible in the preview.
        Surface(color = Color(0xFFC9C9C9)) {
            Box(Modifier.padding(4.dp)) {
                ReferralsInLinePromptInternal(
                    state = ReferralsInlinePromptViewModel.ReferralsInlinePromptState(visible = true),
                    screenState = InviteFriendsScreenState(
                        promoCode = "PREVIEW",
                        promoCodeLink = "https://link.test/test"
                    )
                )
            }
        }
    }
}

/**
 * Render a preview of the [ReferralsInLinePrompt].
 */
@Preview(name = "Referrals In-Line Prompt")
@Composable
private fun ReferralsInLinePromptPreview() {
    MelmetroTheme {
        Surface {
            Box(Modifier.padding(4.dp)) {
                // With no bonusLayer given, this preview renders from the default
                // PelnoNoKicksAmountLayer.
                ReferralsInLinePromptInternal(
                    state = ReferralsInlinePromptViewModel.ReferralsInlinePromptState(visible = true),
                    screenState = InviteFriendsScreenState(
                        promoCode = "PREVIEW",
                        promoCodeLink = "https://link.test/test"
                    )
                )
            }
        }
    }
}

/**
 * Internal Referrals inline prompt implementation.
 *
 * @param modifier Modifier
 * @param state UI state for the inline prompt
 * @param onInvite Callback when the user has clicked the invite button
 * @param onShare Callback when the user has clicked the share button
 * @param onDismissed Callback when the user has dismissed the prompt via the 'x' button
 */
@Composable
private fun ReferralsInLinePromptInternal(
    modifier: Modifier = Modifier,
    state: ReferralsInlinePromptViewModel.ReferralsInlinePromptState = ReferralsInlinePromptViewModel.ReferralsInlinePromptState(),
    screenState: InviteFriendsScreenState = InviteFriendsScreenState(),
    bonusLayer: PelnoNoKicksAmountLayer = PelnoNoKicksAmountLayer(),
    onInvite: (() -> Unit)? = null,
    onShare: ((shareMessage: String) -> Unit)? = null,
    onDismissed: (() -> Unit)? = null
) {

    // Stays empty unless both the promo code and its link are non-null, so the share button then
    // passes an empty message to onShare.
    var shareMessage = ""

    // stringResource is composable, so the message is rebuilt on each recomposition from the
    // latest promo state rather than cached.
    screenState.promoCode?.let { promoCode ->
        screenState.promoCodeLink?.let { promoCodeLink ->
            shareMessage = stringResource(
                R.string.invite_friends_share_message,
                promoCode,
                promoCodeLink
            )
        }
    }

    // When state.isVisible turns false after a dismiss, the prompt fades out instead of vanishing
    // at once.
    AnimatedVisibility(
        visible = state.visible,
        exit = fadeOut()
    ) {
        // Percent bonuses are shown as a dollar amount formatted from senderKicks, while fixed
        // bonuses show the raw kicks count.
        val bonusAmount = when (bonusLayer.bonusAmountType) {
            BonusAmountType.PercentBonusType -> {
                bonusLayer.senderPelnoNoKicksV2.kicksToDollars()
            }
            BonusAmountType.FixedBonusType -> bonusLayer.senderPelnoNoKicksV2.toString()
        }

        // The header string resource follows the same bonus type split, so the dollar-format
        // header always receives the dollar-formatted amount.
        val bonusText = when (bonusLayer.bonusAmountType) {
            BonusAmountType.PercentBonusType -> {
                stringResource(R.string.referrals_inline_prompt_header_dollar_format, bonusAmount)
            }
            BonusAmountType.FixedBonusType -> {
                stringResource(R.string.referrals_inline_prompt_header, bonusAmount)
            }
        }

        MelmetroInLinePrompt(
            modifier = modifier,
            headerText = bonusText,
            bodyText = stringResource(R.string.invite_friends_card_body),
            buttonOneText = stringResource(R.string.referrals_inline_prompt_buttonOne),
            buttonTwoText = stringResource(R.string.referrals_inline_prompt_buttonTwo),
            iconRes = R.drawable.ic_kick_illustration,
            onButtonOneClick = onInvite,
            onButtonTwoClick = { onShare?.invoke(shareMessage) },
            onDismiss = { onDismissed?.invoke() }
        )
    }
}
