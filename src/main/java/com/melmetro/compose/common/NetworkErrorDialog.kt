/*
 * Shows a network error dialog through MelmetroStackedDialog, with a title, a body and a refresh
 * button. The refresh button calls onRefresh, and dismissing the dialog calls onDismiss.
 */
package com.melmetro.compose.common

import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import com.melmetro.compose.R

@Composable
fun NetworkErrorDialog(
    onDismiss: () -> Unit,
    onRefresh: () -> Unit
) {
    val title = stringResource(R.string.network_error_dialog_title)
    val body = stringResource(R.string.network_error_dialog_body)
    val acceptButton = stringResource(R.string.network_error_dialog_refresh)

    // The second button gets empty text and a null handler, so refresh is the only action given a
    // callback.
    MelmetroStackedDialog(
        title = title,
        text = body,
        yesButtonText = acceptButton,
        noButtonText = "",
        onYes = { onRefresh() },
        onNo = null,
        onDismiss = { onDismiss() }
    )
}
