/*
 * Builds the invite-friends screen in Jetpack Compose from three flows on InviteFriendsViewModel:
 * promo-code state, invited friends and bonus amounts. InviteFriends collects those flows and asks
 * the view model to load friends and the promo code. It then hands plain values and callbacks to
 * InviteFriendsInternal, which stacks a bonus header, a button section and the tracked-invites
 * list in one scrolling column. The bonus amount type decides every amount's text: for
 * PercentBonusType an amount goes through kicksToDollars, and for FixedBonusType it shows as the
 * bare integer. Button clicks are only forwarded to the caller's optional callbacks; sharing and
 * copying happen outside this code.
 */
package com.melmetro.invitefriends

import androidx.compose.animation.Crossfade
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.Button
import androidx.compose.material.Icon
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Surface
import androidx.compose.material.Text
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Check
import androidx.compose.material.icons.filled.ContentCopy
import androidx.compose.material.icons.filled.Facebook
import androidx.compose.material.icons.filled.Share
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.viewmodel.compose.viewModel

import com.melmetro.compose.R
import com.melmetro.compose.common.ButtonState
import com.melmetro.compose.common.MelmetroOutlinedButton
import com.melmetro.compose.common.MelmetroSolidButton
import com.melmetro.compose.common.OnCreate
import com.melmetro.compose.modifiers.spacing
import com.melmetro.compose.theme.AppColors
import com.melmetro.compose.theme.MelmetroTheme
import com.melmetro.compose.theme.sectionTitle
import com.melmetro.compose_experimental.invitefriends.TrackedInvites

import app.pelnono.BonusAmountType
import app.pelnono.PelnoNoKicksAmountLayer
import app.pelnono.kicksToDollars

import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

import app.lookbook.model.InvitedFriend

/**
 * How long, in milliseconds, the copy button shows its checkmark before going back to its copy
 * state (3,000 ms).
 */
internal const val resetDelayMillis = 3_000L

/**
 * Large headline amount flanked by confetti, with a caption that matches the bonus type. With the
 * default kicksAmount of 250, FixedBonusType shows "250" and the plain kicks caption, while
 * PercentBonusType shows the kicksToDollars text of 250 and the dollars caption.
 */
@Composable
internal fun BonusKicksBanner(
    modifier: Modifier = Modifier,
    bonusAmountType: BonusAmountType,
    kicksAmount: Int = 250,
) {
    val kicksAmountText = when (bonusAmountType) {
        BonusAmountType.PercentBonusType -> kicksAmount.kicksToDollars()
        BonusAmountType.FixedBonusType -> kicksAmount.toString()
    }
    Column(modifier = modifier, horizontalAlignment = Alignment.CenterHorizontally) {
        Row(modifier = Modifier.spacing(8.dp), verticalAlignment = Alignment.CenterVertically) {
            LeftConfetti()
            Text(text = kicksAmountText, modifier = Modifier.padding(start = 24.dp, end = 24.dp), color = AppColors.Rose, fontSize = 88.sp, style = MaterialTheme.typography.h6)
            RightConfetti()
        }
        // The caption branch must match the amount branch above, so that the dollars caption
        // appears only next to an amount formatted by kicksToDollars.
        when (bonusAmountType) {
            BonusAmountType.PercentBonusType -> {
                Text(text = stringResource(R.string.invite_friends_bonus_kicks_dollars), fontSize = 32.sp, style = MaterialTheme.typography.sectionTitle())
            }
            BonusAmountType.FixedBonusType -> {
                Text(text = stringResource(R.string.invite_friends_bonus_kicks), fontSize = 32.sp, style = MaterialTheme.typography.sectionTitle())
            }
        }
    }
}

/**
 * Copy button that swaps, with a crossfade, between the promo-code button and a checkmark for
 * resetDelayMillis after a tap. buttonState is local to this composable, so each instance tracks
 * its own pressed state.
 */
@Composable
private fun CopyPromoCodeButton(
    promoCode: String? = null,
    isLoading: Boolean = false,
    onClick: (() -> Unit)? = null,
) {
    // This scope is tied to the composition; if the button leaves the screen during the delay, the
    // reset coroutine is cancelled along with it.
    val coroutineScope = rememberCoroutineScope()
    var buttonState by remember { mutableStateOf(ButtonState.IDLE) }

    Crossfade(targetState = buttonState) { state ->
        when (state) {
            ButtonState.IDLE -> {
                // With a null promoCode the button has empty text and no icon and is disabled, so
                // it cannot be tapped before a code arrives.
                MelmetroOutlinedButton(
                    text = promoCode ?: "",
                    icon = if (promoCode != null) Icons.Default.ContentCopy else null,
                    enabled = promoCode != null,
                    modifier = Modifier
                        .fillMaxWidth()
                        .defaultMinSize(minHeight = 48.dp),
                    isLoading = isLoading,
                    onClick = {
                        onClick?.invoke()
                        buttonState = ButtonState.PRESSED
                        // Show the pressed state for a while, then go back to idle
                        coroutineScope.launch {
                            // The caller's callback has already run and the checkmark is already
                            // showing; this only times how long the confirmation stays up.
                            delay(resetDelayMillis)
                            buttonState = ButtonState.IDLE
                        }
                    },
                )
            }

            // The checkmark button has an empty onClick, so repeated taps during the delay neither
            // call onCopy again nor start more reset timers.
            ButtonState.PRESSED -> {
                Button(
                    onClick = {},
                    modifier = Modifier
                        .fillMaxWidth()
                        .defaultMinSize(minHeight = 48.dp),
                    shape = CircleShape,
                    border = BorderStroke(1.dp, MaterialTheme.colors.primary),
                ) {
                    Icon(imageVector = Icons.Default.Check, contentDescription = null)
                }
            }

            else -> {}
        }
    }
}

/**
 * Explains the offer: what the sender and the receiver get, then the condition the receiver must
 * meet. All three values switch on the same bonusAmountType, so the two amounts always share one
 * format.
 */
@Composable
internal fun GetKicksBanner(experimentalValues: PelnoNoKicksAmountLayer) =
    Column(horizontalAlignment = Alignment.CenterHorizontally) {
        val senderKicksText = when (experimentalValues.bonusAmountType) {
            BonusAmountType.PercentBonusType -> experimentalValues.senderPelnoNoKicksV2.kicksToDollars()
            BonusAmountType.FixedBonusType -> experimentalValues.senderPelnoNoKicksV2.toString()
        }
        val receiverKicksText = when (experimentalValues.bonusAmountType) {
            BonusAmountType.PercentBonusType -> experimentalValues.receiverPelnoNoKicksV2.kicksToDollars()
            BonusAmountType.FixedBonusType -> experimentalValues.receiverPelnoNoKicksV2.toString()
        }
        // The dollar and kicks format strings each take two arguments: the sender amount first,
        // then the receiver amount.
        val giveKicksFormatResId = when (experimentalValues.bonusAmountType) {
            BonusAmountType.PercentBonusType -> R.string.invite_friends_get_kicks_give_kicks_dollar_format
            BonusAmountType.FixedBonusType -> R.string.invite_friends_get_kicks_give_kicks
        }
        Text(text = stringResource(giveKicksFormatResId, senderKicksText, receiverKicksText), color = AppColors.Gray4, fontSize = 16.sp, style = MaterialTheme.typography.h6)
        Text(text = stringResource(R.string.invite_friends_when_a_friend_signs_up), color = AppColors.Gray4, fontSize = 16.sp, style = MaterialTheme.typography.body1)
        // Fills the condition sentence with the number of kicks the receiver must earn, then the
        // number of days before activation expires, in that argument order.
        Text(
            text = stringResource(
                R.string.invite_friends_earn_kicks_in_days,
                experimentalValues.numberOfKicksReceiverMustEarnToGetBonus,
                experimentalValues.numberOfDaysBeforeActivationExpires,
            ),
            modifier = Modifier.padding(start = 16.dp, end = 16.dp),
            style = MaterialTheme.typography.sectionTitle(),
            textAlign = TextAlign.Center,
        )
    }

/**
 * Stateful entry point that connects the view model to the stateless layout and turns the layout's
 * no-argument callbacks into the caller's richer callbacks.
 */
@Composable
fun InviteFriends(
    inviteViewModel: InviteFriendsViewModel = viewModel(),
    onCopyPromoCode: ((String?) -> Unit)? = null,
    onShareInvite: ((inviteUrl: String, promoCode: String?, bonusAmountLayer: PelnoNoKicksAmountLayer) -> Unit)? = null,
    onShareFacebook: ((inviteUrl: String, promoCode: String?, bonusAmountLayer: PelnoNoKicksAmountLayer) -> Unit)? = null,
    onTrackedInvitesClick: (() -> Unit)? = null,
) {
    val state by inviteViewModel.promoCodeState.collectAsState()
    val invitedFriends by inviteViewModel.invitedFriendsList.collectAsState()
    val bonusKicksAmountLayer by inviteViewModel.inviteStats.collectAsState()
    // inviteLink stays empty unless both the promo code and its link are present; only then is the
    // share message resource formatted with code and link.
    var inviteLink = ""
    if (state.promoCode != null && state.promoCodeLink != null) {
        inviteLink = stringResource(
            R.string.invite_friends_share_message,
            state.promoCode.orEmpty(),
            state.promoCodeLink.orEmpty()
        )
    }
    // Starts both loads; the collected flows above recompose the screen as results arrive.
    OnCreate {
        inviteViewModel.getInvitedFriends()
        inviteViewModel.getPromoCode()
    }
    // Sharing is enabled only when promoCodeLink is non-empty, while the copy button depends on
    // promoCode alone, so the two can become available at different times.
    InviteFriendsInternal(
        promoCode = state.promoCode,
        isLoading = state.promoCodeLoading,
        isShareDisabled = state.promoCodeLink.isNullOrEmpty(),
        bonus = bonusKicksAmountLayer,
        onCopy = {
            onCopyPromoCode?.invoke(
                state.promoCode
            )
        },
        onShareInvite = {
            onShareInvite?.invoke(
                inviteLink,
                state.promoCode.orEmpty(),
                bonusKicksAmountLayer
            )
        },
        onShareFacebook = {
            onShareFacebook?.invoke(
                inviteLink,
                state.promoCode.orEmpty(),
                bonusKicksAmountLayer
            )
        },
        invites = invitedFriends,
        onTrackedInvitesClick = onTrackedInvitesClick
    )
}

/**
 * Stateless layout that takes plain values and defaults, so previews can render it without a view
 * model.
 */
@Composable
private fun InviteFriendsInternal(
    promoCode: String? = null,
    isLoading: Boolean = false,
    isShareDisabled: Boolean = false,
    bonus: PelnoNoKicksAmountLayer = PelnoNoKicksAmountLayer(),
    onCopy: (() -> Unit)? = null,
    onShareInvite: (() -> Unit)? = null,
    onShareFacebook: (() -> Unit)? = null,
    invites: List<InvitedFriend> = listOf(),
    onTrackedInvitesClick: (() -> Unit)? = null,
) {
    val scrollState = rememberScrollState()
    Surface(modifier = Modifier.fillMaxWidth()) {
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .verticalScroll(scrollState),
        ) {
            // Top to bottom: bonus header, 24 dp side-padded buttons, a 32 dp gap, then the
            // tracked-invites list. The whole column scrolls vertically, so everything stays
            // reachable on short screens.
            InviteFriendsTopSection(bonus)
            InviteFriendsButtonsSection(
                modifier = Modifier
                    .padding(start = 24.dp, end = 24.dp)
                    .fillMaxWidth(),
                promoCode = promoCode,
                isLoading = isLoading,
                isShareDisabled = isShareDisabled,
                onCopy = onCopy,
                onShareInvite = onShareInvite,
                onShareFacebook = onShareFacebook,
            )
            Spacer(Modifier.height(32.dp))
            TrackedInvites(
                modifier = Modifier.padding(start = 24.dp, end = 24.dp),
                list = invites,
                onClick = { onTrackedInvitesClick?.invoke() },
            )
        }
    }
}

/**
 * Wide preview with a promo code present, showing the enabled copy button.
 */
@Preview(name = "Invite Friends (480w)", widthDp = 480)
@Composable
private fun InviteFriendsPreview480() = MelmetroTheme {
    InviteFriendsInternal(
        promoCode = "SK12345",
        bonus = PelnoNoKicksAmountLayer(),
        invites = listOf()
    )
}

/**
 * Narrow preview with no promo code and sharing disabled, showing the disabled state of every
 * button.
 */
@Preview(name = "Invite Friends (340w)", widthDp = 340)
@Composable
private fun InviteFriendsPreview340() = MelmetroTheme {
    InviteFriendsInternal(
        promoCode = null,
        isShareDisabled = true,
        bonus = PelnoNoKicksAmountLayer(),
        invites = listOf()
    )
}

/**
 * Header block: 24 dp top gap, the big sender amount, 24 dp gap, the offer text, then 32 dp before
 * the buttons.
 */
@Composable
fun InviteFriendsTopSection(experimentalValues: PelnoNoKicksAmountLayer) = Column(
    modifier = Modifier.fillMaxWidth(),
    horizontalAlignment = Alignment.CenterHorizontally,
) {
    Spacer(Modifier.height(24.dp))
    // The headline shows the sender amount, not the receiver amount.
    BonusKicksBanner(bonusAmountType = experimentalValues.bonusAmountType, kicksAmount = experimentalValues.senderPelnoNoKicksV2)
    Spacer(Modifier.height(24.dp))
    GetKicksBanner(experimentalValues = experimentalValues)
    Spacer(Modifier.height(32.dp))
}

/**
 * Column of three full-width buttons, each at least 48 dp tall, separated by 24 dp spacers: copy
 * code, share link and share via Facebook.
 */
@Composable
fun InviteFriendsButtonsSection(
    modifier: Modifier = Modifier,
    promoCode: String? = null,
    isLoading: Boolean = false,
    isShareDisabled: Boolean = false,
    onCopy: (() -> Unit)? = null,
    onShareInvite: (() -> Unit)? = null,
    onShareFacebook: (() -> Unit)? = null,
) = Column(
    modifier = modifier,
) {
    // The copy button's enabled state comes from promoCode, while the two share buttons below use
    // only isShareDisabled.
    CopyPromoCodeButton(promoCode, isLoading, { onCopy?.invoke() })
    Spacer(Modifier.height(24.dp))
    MelmetroSolidButton(
        text = stringResource(R.string.invite_friends_share_invite_link),
        icon = Icons.Default.Share,
        enabled = !isShareDisabled,
        modifier = Modifier
            .fillMaxWidth()
            .defaultMinSize(minHeight = 48.dp),
        onClick = {
            onShareInvite?.invoke()
        },
    )
    Spacer(Modifier.height(24.dp))
    MelmetroSolidButton(
        text = stringResource(R.string.invite_friends_share_invite_link_via_facebook_post),
        icon = Icons.Default.Facebook,
        enabled = !isShareDisabled,
        modifier = Modifier
            .fillMaxWidth()
            .defaultMinSize(minHeight = 48.dp),
        onClick = {
            onShareFacebook?.invoke()
        },
    )
}

/**
 * Preview of the buttons alone, with a code present and the default isShareDisabled of false.
 */
@Preview(name = "Invite Friends Buttons Section")
@Composable
private fun InviteFriendsButtonsSectionPreview() = MelmetroTheme {
    InviteFriendsButtonsSection(
        promoCode = "SK12345"
    )
}

/**
 * Preview of the header with a default PelnoNoKicksAmountLayer.
 */
@Preview(name = "Invite Friends Top Section")
@Composable
private fun InviteFriendsTopSectionPreview() = MelmetroTheme {
    InviteFriendsTopSection(PelnoNoKicksAmountLayer())
}

/**
 * Decorative image with no content description, so accessibility services skip it; it is cropped
 * to its bounds.
 */
@Composable
private fun LeftConfetti() = Image(
    painter = painterResource(R.drawable.ic_confetti_left),
    contentDescription = null,
    contentScale = ContentScale.Crop
)

/**
 * Mirror of LeftConfetti for the right side of the headline amount, also decorative and skipped by
 * accessibility.
 */
@Composable
private fun RightConfetti() = Image(
    painter = painterResource(R.drawable.ic_confetti_right),
    contentDescription = null,
    contentScale = ContentScale.Crop
)
