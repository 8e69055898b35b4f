/*
 * Builds the receipt capture screen: a live camera view sits under a transparent Scaffold whose
 * content layers a captured-image preview, a corner-bracket outline with edge labels, hint text,
 * close and help buttons, a loading overlay and error dialogs. State comes from two view-model
 * flows, the blink controller's state and uiState, collected as Compose state so each change
 * recomposes the screen. The controller's receiptState picks the controls: until a receipt is
 * Accepted a shutter FAB captures a picture and plays a click; once Accepted a bottom bar offers
 * retake and done, with an add-section FAB docked between them. The outline's measured height is
 * written back to the controller, and a tutorial overlay is drawn over everything while it is
 * needed.
 */
package com.melmetro.receipts.capture

import android.annotation.SuppressLint
import android.media.MediaActionSound
import androidx.compose.foundation.Image
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.BottomAppBar
import androidx.compose.material.FabPosition
import androidx.compose.material.Icon
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Scaffold
import androidx.compose.material.Surface
import androidx.compose.material.Text
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Help
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.rotate
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.compose.runtime.collectAsState
import com.melmetro.compose.common.MelmetroSolidButton
import com.melmetro.compose.common.closeButton
import com.melmetro.compose.common.FullScreenLoading
import com.melmetro.compose.common.NetworkErrorDialog
import com.melmetro.compose.common.MelmetroStackedDialog
import com.melmetro.compose.permissions.PromptForCameraPermissionIfRequired
import com.melmetro.compose.receiptscan.ReceiptFab
import com.melmetro.compose.theme.AppColors
import com.melmetro.compose.theme.MelmetroTheme
import com.melmetro.compose.theme.twelveMediumGray7
import com.melmetro.compose.theme.extraInfo
import com.melmetro.models.receipts.ReceiptScanRejectionReason
import com.melmetro.receipts.tutorial.ReceiptsTutorial
import com.melmetro.receipts.R

/**
 * Size of each of the four corner bracket icons that mark the capture region.
 */
private val CornerIconSize = 48.dp
/**
 * Used both for the FAB and for the spacer between the bottom bar buttons, so the gap in the bar
 * matches the docked FAB.
 */
private val FabSize = 80.dp

@Composable
private fun BlinkPreview(
    state: BlinkReceiptControllerState,
    modifier: Modifier = Modifier
) {
    // Draws nothing while bitmapResult is null; otherwise the bitmap is converted to an
    // ImageBitmap, crop-scaled to fill the given modifier's bounds and clipped to rounded corners.
    state.bitmapResult?.let { bitmap ->
        Image(
            bitmap = bitmap.bitmap().asImageBitmap(),
            contentDescription = null,
            modifier = modifier.clip(RoundedCornerShape(16.dp)),
            contentScale = ContentScale.Crop,
        )
    }
}

/**
 * Runs three independent checks rather than one chain, so a rejection dialog, a duplicate dialog
 * and a network dialog can be composed in the same pass.
 */
@Composable
private fun BoxScope.ErrorDialogs(
    state: ReceiptsCaptureScreenState,
    blinkState: BlinkReceiptControllerState,
    onRetry: () -> Unit,
    onExitWithReset: () -> Unit,
    model: ReceiptsCaptureViewModel,
) {
    // Only the controller's Rejected state leads to the unable-to-process dialogs; the two
    // branches differ only in their string resources and no-button text.
    if (blinkState.receiptState == ReceiptState.Rejected) {
        // isUnableToProcess() selects the "second" copy; in both branches confirming and
        // dismissing do the same thing, clearing state and then marking the error as shown.
        if (model.isUnableToProcess()) {
            MelmetroStackedDialog(
                title = stringResource(id = R.string.receipts_capture_unable_to_process_second_title),
                text = stringResource(id = R.string.receipts_capture_unable_to_process_second_body),
                yesButtonText = stringResource(id = R.string.receipts_capture_unable_to_process_second_button),
                noButtonText = "todo",
                onYes = {
                    model.clearState()
                    model.setErrorShown(true)
                },
                onDismiss = {
                    model.clearState()
                    model.setErrorShown(true)
                },
                onNo = null,
            )
        } else {
            // First-variant copy, shown when isUnableToProcess() is false.
            MelmetroStackedDialog(
                title = stringResource(id = R.string.receipts_capture_unable_to_process_title),
                text = stringResource(id = R.string.receipts_capture_unable_to_process_body),
                yesButtonText = stringResource(id = R.string.receipts_capture_unable_to_process_button),
                noButtonText = "[Perception] If I look closely enough, this actually is a receipt.",
                onYes = {
                    model.clearState()
                    model.setErrorShown(true)
                },
                onDismiss = {
                    model.clearState()
                    model.setErrorShown(true)
                },
                onNo = null,
            )
        }
    }

    // A null receiptScan yields a null reason and falls through to the empty else branch, as does
    // any reason other than the two duplicate values.
    when (state.receiptScan?.rejectionReason) {
        ReceiptScanRejectionReason.USER_DUPLICATE,
        ReceiptScanRejectionReason.GLOBAL_DUPLICATE -> {
            // Both duplicate reasons share one dialog; unlike the rejection dialogs, confirming or
            // dismissing here only clears state and does not call setErrorShown.
            MelmetroStackedDialog(
                title = stringResource(id = R.string.receipts_capture_duplicate_error_title),
                text = stringResource(id = R.string.receipts_capture_duplicate_error_body),
                yesButtonText = stringResource(id = R.string.receipts_capture_duplicate_error_button),
                noButtonText = "",
                onYes = { model.clearState() },
                onDismiss = { model.clearState() },
                onNo = null,
            )
        }
        else -> {}
    }

    // Dismissing the network dialog calls onExitWithReset and refreshing calls onRetry, both
    // supplied by the caller.
    if (state.networkError) {
        NetworkErrorDialog(
            onDismiss = onExitWithReset,
            onRefresh = onRetry,
        )
    }
}

/**
 * Help icon with no content description.
 */
@Composable
private fun HelpButton(
    modifier: Modifier = Modifier,
    onClick: () -> Unit
) {
    // clickable comes before padding in the chain, so the 16.dp padding is part of the touch area
    // and not only the glyph.
    Icon(
        imageVector = Icons.Default.Help,
        contentDescription = null,
        modifier = modifier
            .clickable { onClick() }
            .padding(16.dp),
        tint = AppColors.getGray6(MaterialTheme.colors)
    )
}

/**
 * Hint shown near the bottom of the capture area.
 */
@Composable
private fun OverlayText(
    isAdditionalSection: Boolean,
    modifier: Modifier = Modifier
) {
    // Gray background at 90% alpha so the camera image stays faintly visible behind the hint.
    Surface(
        modifier = modifier,
        shape = RoundedCornerShape(8.dp),
        color = AppColors.getGray6(MaterialTheme.colors).copy(alpha = 0.9f),
    ) {
        // Accepted state shows the add-another-section message; any other state shows the
        // add-a-section-later message.
        Text(
            text = if (isAdditionalSection) {
                stringResource(R.string.receipts_capture_you_can_add_another_section)
            } else {
                stringResource(R.string.receipts_capture_you_can_add_section_later)
            },
            modifier = Modifier
                .padding(8.dp)
                .defaultMinSize(minWidth = 224.dp),
            color = AppColors.getWhite(MaterialTheme.colors),
            style = MaterialTheme.typography.extraInfo(),
            textAlign = TextAlign.Center,
        )
    }
}

/**
 * Outline of the capture region plus three labels placed around its edges.
 */
@Composable
fun ReceiptOutline(
    modifier: Modifier = Modifier,
) {
    Box(
        modifier = modifier
    ) {
        ReceiptOutlineRectangle()
        // Aligned to the top centre and shifted up 16.dp so the label sits just above the top
        // brackets.
        Text(
            text = stringResource(id = R.string.receipts_capture_top_of_receipt),
            modifier = Modifier
                .align(Alignment.TopCenter)
                .offset(y = -16.dp),
            style = MaterialTheme.typography.twelveMediumGray7(),
        )
        // rotate is applied before offset, so the offset acts in the rotated frame; with -90
        // degrees, y = -40.dp moves the label sideways away from the left edge instead of up.
        Text(
            text = stringResource(id = R.string.receipts_capture_receipt_edge),
            modifier = Modifier
                .align(Alignment.CenterStart)
                .rotate(-90f)
                .offset(y = -40.dp),
            style = MaterialTheme.typography.twelveMediumGray7(),
        )
        // Mirror of the left label: 90 degrees of rotation turns the same y = -40.dp shift toward
        // the right, away from the right edge.
        Text(
            text = stringResource(id = R.string.receipts_capture_receipt_edge),
            modifier = Modifier
                .align(Alignment.CenterEnd)
                .rotate(90f)
                .offset(y = -40.dp),
            style = MaterialTheme.typography.twelveMediumGray7(),
        )
    }
}

/**
 * Fills its parent and places one bracket icon in each corner; only the corners are drawn, not a
 * full border.
 */
@Composable
private fun ReceiptOutlineRectangle(
    modifier: Modifier = Modifier
) {
    Box(
        modifier = modifier
            .fillMaxSize()
    ) {
        // No align modifier, so this icon takes the Box default top-start position.
        Icon(
            modifier = Modifier.size(CornerIconSize),
            painter = painterResource(id = R.drawable.ic_rectangle_top_left),
            contentDescription = null,
        )

        Icon(
            modifier = Modifier
                .size(CornerIconSize)
                .align(Alignment.TopEnd),
            painter = painterResource(id = R.drawable.ic_rectangle_top_right),
            contentDescription = null,
        )

        Icon(
            modifier = Modifier
                .size(CornerIconSize)
                .align(Alignment.BottomStart),
            painter = painterResource(id = R.drawable.ic_rectangle_bottom_left),
            contentDescription = null,
        )

        Icon(
            modifier = Modifier
                .size(CornerIconSize)
                .align(Alignment.BottomEnd),
            painter = painterResource(id = R.drawable.ic_rectangle_bottom_right),
            contentDescription = null,
        )
    }
}

/**
 * Screen entry point; the view model comes from Hilt by default, and onNavigateToSubmit receives
 * the Long passed back by submitReceiptScan.
 */
@Composable
@SuppressLint("UnusedMaterialScaffoldPaddingParameter")
fun ReceiptsCaptureScreen(
    model: ReceiptsCaptureViewModel = hiltViewModel(),
    onNavigateToSubmit: (Long) -> Unit,
    onNavigateToExit: () -> Unit,
) {
    val blinkState by model.blinkController.state.collectAsState()
    val screenState by model.uiState.collectAsState()

    // Kept with remember, not rememberSaveable, so a help-opened tutorial flag is lost when the
    // composition is recreated.
    var isTutorialShown by remember { mutableStateOf(false) }

    // Created and loaded once for this screen and released when the screen leaves the
    // composition.
    val sound = remember { MediaActionSound().apply { load(MediaActionSound.SHUTTER_CLICK) } }
    // Keyed on the remembered sound, so release runs once when the screen leaves the composition.
    DisposableEffect(sound) { onDispose { sound.release() } }

    PromptForCameraPermissionIfRequired()

    Box(modifier = Modifier) {
        // Composed first in the Box, so every later child, including the Scaffold, draws over the
        // camera view.
        BlinkCameraView()
        // The transparent scaffold lets the camera view underneath show through.
        Scaffold(
            bottomBar = {
                if (blinkState.receiptState == ReceiptState.Accepted) {
                    BottomAppBar(
                        backgroundColor = Color.White,
                        cutoutShape = CircleShape,
                        contentPadding = PaddingValues(
                            top = 16.dp,
                            bottom = 32.dp,
                        )
                    ) {
                        // Retake clears state, which takes the screen out of Accepted and brings
                        // back the shutter FAB.
                        MelmetroSolidButton(
                            modifier = Modifier
                                .padding(start = 16.dp, end = 16.dp)
                                .weight(1f),
                            text = stringResource(id = R.string.receipts_capture_retake),
                            color = AppColors.getActionButtonColor(MaterialTheme.colors),
                            onClick = { model.clearState() },
                        )
                        // Reserves a FabSize-wide gap in the middle of the bar for the FAB docked
                        // in the circular cutout.
                        Spacer(modifier = Modifier.width(FabSize))
                        // Done resets the capture before starting the submission; navigation
                        // happens only when submitReceiptScan invokes its callback.
                        MelmetroSolidButton(
                            modifier = Modifier
                                .padding(start = 16.dp, end = 16.dp)
                                .weight(1f),
                            text = stringResource(id = R.string.receipts_capture_done),
                            color = AppColors.getActionButtonColor(MaterialTheme.colors),
                            onClick = {
                                model.resetCapture()
                                model.submitReceiptScan { onNavigateToSubmit(it) }
                            },
                        )
                    }
                }
            },
            floatingActionButton = {
                if (blinkState.receiptState == ReceiptState.Accepted) {
                    // Resets only the blink controller to capture another section; while Accepted,
                    // the overlay text advertises adding another section.
                    ReceiptAddSectionFab(
                        size = FabSize,
                        onClick = { model.blinkController.reset() }
                    )
                } else {
                    // Capture is requested first, then the shutter sound loaded at the top of the
                    // screen is played.
                    ReceiptFab(
                        height = FabSize,
                        modifier = Modifier.padding(bottom = 48.dp),
                        onClick = {
                            model.blinkController.capturePicture()
                            sound.play(MediaActionSound.SHUTTER_CLICK)
                        }
                    )
                }
            },
            floatingActionButtonPosition = FabPosition.Center,
            isFloatingActionButtonDocked = true,
            backgroundColor = Color.Transparent
        ) {
            // The Scaffold's inner padding is not applied (hence the suppressed lint), so this
            // content spans the whole screen under the bottom bar.
            Box(
                modifier = Modifier
                    .fillMaxSize()
                    .padding(0.dp)
            ) {
                // Uses the same padding, alignment and 86% fill as the outline, so a captured
                // image lands exactly inside the brackets; it is composed first, so the outline
                // draws on top.
                BlinkPreview(
                    state = blinkState,
                    modifier = Modifier
                        .padding(bottom = 96.dp)
                        .align(Alignment.Center)
                        .fillMaxSize(0.86f),
                )

                // The height in pixels is written to the controller every time the outline is
                // placed, so a resize or rotation keeps regionHeight in step with the drawn
                // region.
                ReceiptOutline(
                    modifier = Modifier
                        .padding(bottom = 96.dp)
                        .align(Alignment.Center)
                        .fillMaxSize(0.86f)
                        .onGloballyPositioned { coords ->
                            model.blinkController.regionHeight = coords.size.height.toFloat()
                        },
                )

                // Placed 192.dp above the bottom so it clears the bar and the docked FAB.
                OverlayText(
                    isAdditionalSection = blinkState.receiptState == ReceiptState.Accepted,
                    modifier = Modifier
                        .align(Alignment.BottomCenter)
                        .padding(bottom = 192.dp),
                )

                // No align modifier, so the close button takes the Box default top-start corner,
                // opposite the help button.
                closeButton(
                    color = AppColors.getCloseButtonColor(MaterialTheme.colors),
                    onClick = { onNavigateToExit() },
                )

                // Sets the local flag, which reopens the tutorial even after it has been seen.
                HelpButton(
                    modifier = Modifier.align(Alignment.TopEnd),
                    onClick = { isTutorialShown = true },
                )

                // Composed after the buttons, so the loading overlay draws above them.
                if (screenState.networkLoading) {
                    FullScreenLoading()
                }

                // onNavigateToExit is passed positionally as onExitWithReset, so dismissing the
                // network dialog leaves the screen, while retry repeats the submission with the
                // same navigation callback.
                ErrorDialogs(
                    screenState,
                    blinkState,
                    onRetry = { model.submitReceiptScan { onNavigateToSubmit(it) } },
                    onNavigateToExit,
                    model,
                )
            }
        }

        // Shown while either the user opened help or the stored flag says the tutorial is unseen;
        // closing clears the local flag and records that it was seen.
        if (isTutorialShown || !screenState.hasSeenTutorial) {
            ReceiptsTutorial(
                onClose = {
                    isTutorialShown = false
                    model.userHasSeenTutorial()
                }
            )
        }
    }
}

/**
 * Renders the same screen on four device configurations.
 */
@Preview(device = "id:pixel_6")
@Preview(device = "id:pixel_3a")
@Preview(device = "spec:width=360dp,height=800dp,dpi=394", name = "Galaxy S21")
@Preview(device = "spec:width=412dp,height=915dp,dpi=411", name = "Galaxy A32")
@Composable
fun ReceiptsCaptureScreenPreview() {
    // Wrapped in the app theme so MaterialTheme colors and typography resolve as in the app.
    MelmetroTheme {
        ReceiptsCaptureScreen(
            onNavigateToSubmit = {},
            onNavigateToExit = {},
        )
    }
}

/**
 * Same screen content as the preview but without the theme wrapper, exposed internally for use as
 * a composable value.
 */
internal val receiptsCaptureScreenPreviewContent: @Composable () -> Unit = {
    ReceiptsCaptureScreen(
        onNavigateToSubmit = {},
        onNavigateToExit = {},
    )
}
