package com.melmetro.compose.common

import androidx.compose.runtime.Composable

/**
 * Two-button stacked dialog: the click-here button (clickHereText) confirms through onOkClick, the
 * cancel button (cancelText) goes through onClickHereClick, and dismissing calls onDismissRequest.
 * isDoubleCenteredText lays the two buttons out side by side.
 */
@Composable
fun StackedAlertDialog(
    title: String,
    message: String,
    clickHereText: String,
    cancelText: String,
    onClickHereClick: () -> Unit,
    onOkClick: () -> Unit,
    onDismissRequest: () -> Unit,
    isDoubleCenteredText: Boolean = false,
) {
    MelmetroStackedDialog(
        title = title,
        text = message,
        yesButtonText = clickHereText,
        noButtonText = cancelText,
        onDismiss = onDismissRequest,
        onYes = onOkClick,
        onNo = onClickHereClick,
        horizontal = isDoubleCenteredText,
    )
}
