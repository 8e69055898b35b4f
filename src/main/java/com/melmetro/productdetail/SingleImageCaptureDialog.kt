/*
 * Runs a two-step prompt while the given DialogState has show set: a bonus dialog first, then an
 * "are you sure" dialog if the user leaves the first without accepting. Two remembered flags track
 * which step is visible, and every callback clears the flag of its own step. The caller's onYes
 * can fire from either step, but onNo fires only from the second.
 */
package com.melmetro.productdetail

import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.res.stringResource
import app.offer.DialogState
import com.melmetro.compose.common.StackedAlertDialog

@Composable
fun SingleImageCaptureDialog(state: DialogState? = null) {
    // Returning before the remember calls drops both flags from composition while hidden, so the
    // flow restarts at the first dialog each time show turns true again.
    if (state == null || !state.show) {
        return
    }

    // Starts true so the first dialog appears at once; after any callback at most one flag is
    // true.
    val openBonusUnlockDialog = remember { mutableStateOf(true) }
    val openMissingDialog = remember { mutableStateOf(false) }

    if (openBonusUnlockDialog.value) {
        val title = stringResource(R.string.you_unlocked_a_bonus_kick)
        val message = stringResource(R.string.single_image_capture_dialog_des)
        val clickHereText = stringResource(R.string.get_kicks)
        val cancelText = stringResource(R.string.skip)

        StackedAlertDialog(
            title = title,
            message = message,
            clickHereText = clickHereText,
            cancelText = cancelText,
            onClickHereClick = remember(openMissingDialog, openBonusUnlockDialog) {
                {
                    // Moves to the second step instead of reporting a choice, so onNo is not
                    // called yet.
                    openMissingDialog.value = true
                    openBonusUnlockDialog.value = false
                }
            },
            onOkClick = {
                state.onYes?.invoke()
                openBonusUnlockDialog.value = false
            },
            onDismissRequest = remember(openMissingDialog, openBonusUnlockDialog) {
                {
                    // Dismissing the first dialog is handled like the click-here action and also
                    // leads to the confirmation step.
                    openMissingDialog.value = true
                    openBonusUnlockDialog.value = false
                }
            },
            isDoubleCenteredText = true
        )
    }

    // Once this step ends, both flags are false, and neither dialog shows again until state.show
    // goes false and back to true.
    if (openMissingDialog.value) {
        val title = stringResource(R.string.are_you_sure)
        val message = stringResource(R.string.you_will_be_missing_out_on_bonus_kicks)
        val clickHereText = stringResource(R.string.get_kicks)
        val cancelText = stringResource(R.string.yes_im_sure)

        StackedAlertDialog(
            title = title,
            message = message,
            clickHereText = clickHereText,
            cancelText = cancelText,
            onClickHereClick = {
                state.onNo?.invoke()
                openMissingDialog.value = false
            },
            onOkClick = {
                state.onYes?.invoke()
                openMissingDialog.value = false
            },
            onDismissRequest = {
                state.onNo?.invoke()
                openMissingDialog.value = false
            },
            isDoubleCenteredText = true
        )
    }
}
