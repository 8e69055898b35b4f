/*
 * Wraps the Material AlertDialog in two ways, each showing a title and body text in the theme's
 * dialog styles. MelmetroStackedDialog lays out a confirm button and an optional decline button,
 * either side by side or stacked. It keeps no visibility state: it closes only when the caller
 * stops composing it. SkAlertDialog holds its own visibility state, hides itself on dismiss or on
 * a tap of its single button, and then runs an optional callback. The previews render each variant
 * inside a theme.
 */
package com.melmetro.compose.common

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material.AlertDialog
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import com.melmetro.compose.R
import com.melmetro.compose.theme.NewMelmetroTheme
import com.melmetro.compose.theme.MelmetroTheme
import com.melmetro.compose.theme.dialogTitle
import com.melmetro.compose.theme.sixteenMediumNewGray4

/**
 * onDismiss, onYes and onNo are only forwarded, so the caller must drop this composable from
 * composition to close it. Passing null for onNo removes the decline button, and noButtonText is
 * then ignored.
 */
@Composable
fun MelmetroStackedDialog(
    title: String,
    text: String,
    yesButtonText: String,
    noButtonText: String,
    onDismiss: () -> Unit,
    onYes: () -> Unit,
    onNo: (() -> Unit)?,
    horizontal: Boolean = false,
) {
    AlertDialog(
        onDismissRequest = { onDismiss() },
        buttons = {
            if (horizontal) {
                // With two buttons, SpaceBetween pins decline to the left edge and confirm to the
                // right. With onNo null, End pushes the lone confirm button to the right instead
                // of the left.
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(horizontal = 24.dp, vertical = 0.dp),
                    horizontalArrangement = if (onNo != null) Arrangement.SpaceBetween else Arrangement.End,
                    verticalAlignment = Alignment.CenterVertically

                ) {
                    if (onNo != null) {
                        // Decline is emitted before confirm so it sits on the left in the row.
                        MelmetroOutlinedButton(
                            text = noButtonText,
                            onClick = onNo,
                            modifier = Modifier
                                .defaultMinSize(minWidth = 120.dp, minHeight = 48.dp)
                        )
                    }
                    // A 120dp minimum width keeps short labels from shrinking the button, and 48dp
                    // sets the minimum touch height.
                    MelmetroSolidButton(
                        text = yesButtonText,
                        onClick = onYes,
                        modifier = Modifier
                            .defaultMinSize(minWidth = 120.dp, minHeight = 48.dp)
                    )
                }
                // Adds 24dp of space below the button row, inside the buttons slot.
                Spacer(modifier = Modifier.height(24.dp))
            } else {
                // In the stacked layout confirm always comes first, on top, and decline goes below
                // it.
                Column(
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.CenterHorizontally,
                ) {
                    // Padding is applied after fillMaxWidth, so the button spans the full width
                    // with a 24dp inset on each side.
                    MelmetroSolidButton(
                        text = yesButtonText,
                        onClick = onYes,
                        modifier = Modifier
                            .defaultMinSize(minHeight = 48.dp)
                            .fillMaxWidth()
                            .padding(horizontal = 24.dp, vertical = 0.dp)
                    )
                    // This 8dp gap is emitted even when onNo is null. A single-button dialog
                    // therefore has 8 + 16 = 24dp below confirm, matching the row layout's 24dp
                    // spacer.
                    Spacer(modifier = Modifier.height(8.dp))
                    if (onNo != null) {
                        MelmetroOutlinedButton(
                            text = noButtonText,
                            onClick = onNo,
                            modifier = Modifier
                                .defaultMinSize(minHeight = 48.dp)
                                .fillMaxWidth()
                                .padding(horizontal = 24.dp, vertical = 0.dp)
                        )
                    }
                    // With both buttons present, this leaves 16dp below the decline button.
                    Spacer(modifier = Modifier.height(16.dp))
                }
            }
        },
        title = {
            Text(
                text = title,
                style = MaterialTheme.typography.dialogTitle()
            )
        },
        text = {
            Text(
                text = text,
                style = MaterialTheme.typography.sixteenMediumNewGray4()
            )
        }
    )
}

@Preview
@Composable
fun MelmetroStackedDialogPreview() {
    NewMelmetroTheme {
        MelmetroStackedDialog(
            title = "Sorry, we weren't able to check you in successfully",
            text = "OK",
            yesButtonText = "CASH THE POINTS IN",
            noButtonText = "CONTINUE SHOPPING",
            onDismiss = {},
            onYes = {},
            onNo = {},
            horizontal = false
        )
    }
}

/**
 * Covers the single-button stacked case; the empty noButtonText is never shown because onNo is
 * null.
 */
@Preview
@Composable
fun MelmetroStackedDialogSinglePreview() {
    NewMelmetroTheme {
        MelmetroStackedDialog(
            title = "Cash In Points?",
            text = "Cash in your points now",
            yesButtonText = "Redeem now",
            noButtonText = "", onDismiss = {},
            onYes = {},
            onNo = null,
            horizontal = false
        )
    }
}

/**
 * Covers the side-by-side case with two buttons, where SpaceBetween applies.
 */
@Preview
@Composable
fun MelmetroStackedDialogHorizontalPreview() {
    NewMelmetroTheme {
        MelmetroStackedDialog(
            title = "Sorry, we weren't able to check you in successfully",
            text = "OK",
            yesButtonText = "CASH THE POINTS IN",
            noButtonText = "CONTINUE SHOPPING",
            onDismiss = {},
            onYes = {},
            onNo = {},
            horizontal = true
        )
    }
}

/**
 * Covers the side-by-side case with one button, where End arrangement applies.
 */
@Preview
@Composable
fun MelmetroStackedDialogHorizontalSinglePreview() {
    NewMelmetroTheme {
        MelmetroStackedDialog(
            title = "Cash In Points?",
            text = "Cash in your points now",
            yesButtonText = "Redeem now",
            noButtonText = "", onDismiss = {},
            onYes = {},
            onNo = null,
            horizontal = true
        )
    }
}

/**
 * The default texts are resolved from string resources during composition, so they follow the
 * current locale.
 */
@Composable
fun SkAlertDialog(title: String = stringResource(id = R.string.common_alert_sorry), text: String = stringResource(id = R.string.common_alert_generic), buttonText: String = stringResource(id = R.string.common_alert_ok), onClick: (() -> Unit)? = null) {
    // Visibility starts true and is remembered. Once it is set to false, later recompositions with
    // new arguments do not show the dialog again, unless this call leaves composition and
    // re-enters it.
    val (visible, setVisible) = remember { mutableStateOf(true) }
    if (visible) {
        AlertDialog(
            onDismissRequest = { setVisible(false) },
            confirmButton = {
                Text(
                    modifier = Modifier.padding(16.dp).clickable {
                        // Hides the dialog before the callback runs, so the callback cannot see
                        // the dialog still open.
                        setVisible(false)
                        // onClick runs only on a button tap. Dismissing by tapping outside or
                        // pressing back just hides the dialog.
                        onClick?.invoke()
                    },
                    text = buttonText,
                    color = MaterialTheme.colors.primary,
                    style = MaterialTheme.typography.body1
                )
            },
            title = {
                Text(
                    text = title,
                    style = MaterialTheme.typography.dialogTitle()
                )
            },
            text = {
                Text(
                    text = text,
                    style = MaterialTheme.typography.sixteenMediumNewGray4()
                )
            }
        )
    }
}

/**
 * Uses MelmetroTheme, not NewMelmetroTheme, and all default texts.
 */
@Preview
@Composable
fun SkAlertDialogPreview() {
    MelmetroTheme {
        SkAlertDialog()
    }
}
