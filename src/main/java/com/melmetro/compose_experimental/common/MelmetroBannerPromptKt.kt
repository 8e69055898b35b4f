/*
 * Renders a dismissible in-line prompt card: a close icon, an illustration next to a header and
 * body text, and two equal-width action buttons. MelmetroInLinePrompt places the card
 * (InLinePromptCard, a Material3 Surface) inside a SwipeToDismiss. A swipe and a tap on the close
 * icon both lead to the same optional onDismiss callback. Every callback is nullable, so the
 * prompt still renders and can be swiped when the caller wires nothing. The preview shows the
 * prompt with sample text inside MelmetroTheme.
 */
package com.melmetro.compose_experimental.common

import androidx.annotation.DrawableRes
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material.DismissState
import androidx.compose.material.DismissValue
import androidx.compose.material.ExperimentalMaterialApi
import androidx.compose.material.SwipeToDismiss
import androidx.compose.material.rememberDismissState
import androidx.compose.material.MaterialTheme
import androidx.compose.material.icons.Icons
import androidx.compose.material3.Icon
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp

import com.melmetro.compose.R
import com.melmetro.compose.common.CardIcon
import com.melmetro.compose.common.MelmetroOutlinedButton
import com.melmetro.compose.common.MelmetroSolidButton
import com.melmetro.compose.common.SecondaryTextColor
import com.melmetro.compose.theme.MelmetroTheme
import com.melmetro.compose.theme.extraInfo
import com.melmetro.compose.theme.gray4
import com.melmetro.compose.theme.gray5
import com.melmetro.compose.theme.subsectionOrBannerTitle

import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.QrCodeScanner

/**
 * Uses the default icon and passes no callbacks, so taps and swipes in the preview trigger
 * nothing.
 */
@Preview(name = "Melmetro In-Line Prompt")
@Composable
fun MelmetroInLinePromptPreview() {
    MelmetroTheme {
        MelmetroInLinePrompt(
            headerText = "Got a barcode?",
            bodyText = "Scan it here for Scan & Pay at checkout.",
            buttonOneText = "Choose photo",
            buttonTwoText = "Scan",
        )
    }
}

/**
 * Takes its shape and surface color from the Material MaterialTheme, but draws with the Material3
 * Surface, giving a 1dp shadow and no tonal tint.
 */
@Composable
fun InLinePromptCard(
    modifier: Modifier = Modifier,
    content: @Composable () -> Unit,
) {
    Surface(
        modifier = modifier,
        shape = MaterialTheme.shapes.medium,
        color = MaterialTheme.colors.surface,
        tonalElevation = 0.dp,
        shadowElevation = 1.dp,
        content = content
    )
}

/**
 * The opt-in is required because SwipeToDismiss and rememberDismissState are experimental Material
 * APIs.
 */
@OptIn(ExperimentalMaterialApi::class)
@Composable
fun MelmetroInLinePrompt(
    modifier: Modifier = Modifier,
    headerText: String,
    bodyText: String,
    buttonOneText: String,
    buttonTwoText: String,
    @DrawableRes iconRes: Int = R.drawable.ic_kick_illustration,
    contentDescription: String? = null,
    onButtonOneClick: (() -> Unit)? = null,
    onButtonTwoClick: (() -> Unit)? = null,
    onDismiss: (() -> Unit)? = null,
) {
    // Returning true for every target accepts any swipe. onDismiss fires only when the target is
    // DismissedToEnd or DismissedToStart, not when the state settles back to Default.
    val dismissState: DismissState = rememberDismissState(confirmStateChange = {
        if (it != DismissValue.Default) onDismiss?.invoke()
        true
    })
    // The background is empty, so nothing shows behind the card while it moves. After a swipe the
    // state stays dismissed, and the caller must stop showing the prompt through onDismiss.
    SwipeToDismiss(
        state = dismissState,
        background = {
        },
        dismissContent = {
            InLinePromptCard(
                modifier = modifier,
                content = {
                    Column(
                        modifier = Modifier.padding(16.dp),
                    ) {
                        // Tapping the icon calls onDismiss directly and leaves dismissState
                        // unchanged, so no slide-out animation plays.
                        Icon(
                            imageVector = Icons.Default.Close,
                            contentDescription = stringResource(id = R.string.melmetro_banner_close_prompt),
                            modifier = Modifier
                                .clickable(
                                    onClick = {
                                        onDismiss?.invoke()
                                    }
                                )
                                .align(Alignment.End),
                            tint = MaterialTheme.colors.gray4
                        )
                        Row {
                            // The optional contentDescription is passed as CardIcon's text and
                            // stays null unless the caller supplies one.
                            CardIcon(
                                iconRes = iconRes,
                                text = contentDescription
                            )

                            // This spacer sets a fixed 16dp gap between the illustration and the
                            // text column.
                            Spacer(Modifier.width(16.dp))

                            Column (
                                verticalArrangement = Arrangement.Top
                            ){
                                Text(
                                    text = headerText,
                                    color = MaterialTheme.colors.onSurface,
                                    style = MaterialTheme.typography.subsectionOrBannerTitle(),

                                )
                                SecondaryTextColor {
                                    Text(
                                        text = bodyText,
                                        color = MaterialTheme.colors.gray5,
                                        style = MaterialTheme.typography.extraInfo(),
                                    )
                                }
                            }
                        }

                        Spacer(Modifier.height(16.dp))

                        // Min intrinsic height makes the row as tall as its tallest button, and
                        // fillMaxHeight stretches the other button to match. For example, if one
                        // label wraps to two lines, both buttons become two lines tall.
                        Row (
                            modifier = Modifier
                                .height(IntrinsicSize.Min), //this is so that weights act as expected,
                            horizontalArrangement = Arrangement.SpaceBetween
                        ) {
                            // Each button has weight 1f, so the two split the width left after the
                            // 24dp spacer evenly.
                            MelmetroOutlinedButton(
                                modifier = Modifier.weight(1f).fillMaxHeight(),
                                text = buttonOneText,
                                onClick = {
                                    onButtonOneClick?.invoke()
                                }
                            )

                            Spacer(Modifier.width(24.dp))

                            MelmetroSolidButton(
                                modifier = Modifier.weight(1f).fillMaxHeight(),
                                text = buttonTwoText,
                                icon = Icons.Default.QrCodeScanner,
                                onClick = {
                                    onButtonTwoClick?.invoke()
                                }
                            )
                        }
                        // Together with the column's 16dp padding, this leaves 24dp below the
                        // buttons.
                        Spacer(Modifier.height(8.dp))
                    }
                }
            )
        }
    )
}
