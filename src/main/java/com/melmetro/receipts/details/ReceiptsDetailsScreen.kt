/*
 * Shows one submitted receipt. The screen reads ReceiptsDetailsScreenState from the view model and
 * asks it to load the receipt once. It lays out an app bar, an elevated header with the kick
 * estimate and submit button, optional banners, and a scrolling card with the product count and
 * submission date. The shared LazyListState ties these together: scrolling past the first item
 * raises the header shadow, collapses the total and date row, and can hide the banners. Local
 * flags drive the confirm and cancel dialogs, while view model state drives the loading overlay,
 * the network error dialog, the kicks-on-the-way dialog and the award bubble.
 */
package com.melmetro.receipts.details

import androidx.activity.compose.BackHandler
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.core.animateDp
import androidx.compose.animation.core.updateTransition
import androidx.compose.animation.expandVertically
import androidx.compose.animation.shrinkVertically
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.ContentAlpha
import androidx.compose.material.Divider
import androidx.compose.material.Icon
import androidx.compose.material.IconButton
import androidx.compose.material.LocalContentAlpha
import androidx.compose.material.MaterialTheme
import androidx.compose.material.ProvideTextStyle
import androidx.compose.material.Scaffold
import androidx.compose.material.Text
import androidx.compose.material.TopAppBar
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material.icons.filled.Receipt
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.layout.onSizeChanged
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import com.melmetro.compose.common.SkAlertDialog
import com.melmetro.compose.common.MelmetroOutlinedButton
import com.melmetro.compose.common.MelmetroSolidButton
import com.melmetro.compose.common.MelmetroStackedDialog
import com.melmetro.compose.common.NetworkErrorDialog
import com.melmetro.compose.common.ReceiptsAwardBubble
import com.melmetro.compose.common.StoreLogo
import com.melmetro.compose.common.FullScreenLoading
import com.melmetro.compose.common.pxToDp
import com.melmetro.compose.theme.MelmetroTheme
import com.melmetro.compose.theme.body
import com.melmetro.compose.theme.bodyBold
import com.melmetro.compose.theme.bodySmall
import com.melmetro.compose.theme.confirmation
import com.melmetro.compose.theme.extraInfo
import com.melmetro.compose.theme.gray4
import com.melmetro.compose.theme.gray5
import com.melmetro.compose.theme.gray6
import com.melmetro.compose.theme.melmetroRed
import com.melmetro.compose.theme.subtitle
import com.melmetro.compose.theme.titleText
import com.melmetro.compose.theme.white
import com.melmetro.compose_experimental.common.MelmetroErrorBanner
import com.melmetro.compose_experimental.common.MelmetroBannerCard
import com.melmetro.receipts.R
import com.melmetro.receipts.details.KicksOnTheWayDialog
import com.melmetro.receipts.details.ReceiptsDetailsScreenState
import com.melmetro.receipts.details.ReceiptsDetailsViewModel
import com.melmetro.compose.common.formatDate
import dorlavel.ReceiptScan
import dorlavel.isMissingDateOrChain
import dorlavel.isAccepted
import dorlavel.isFinalized
import kotlinx.coroutines.launch

/**
 * Screen entry point that hands navigation back to the caller: onSubmit fires after the award
 * bubble completes, onNavigateToReportProblem gets the same submissionId, and onNavigateToExit
 * covers back, cancel, error dismissal and the kicks-on-the-way dialog.
 */
@Composable
fun ReceiptsDetailsScreen(
    submissionId: Long,
    model: ReceiptsDetailsViewModel = hiltViewModel(),
    onSubmit: () -> Unit,
    onNavigateToReportProblem: (Long) -> Unit,
    onNavigateToExit: () -> Unit
) {
    // Recomposes whenever the view model publishes a new state, and every branch below reads this
    // one snapshot.
    val state by model.state.collectAsState()
    // Hoisted here rather than inside ProductsList so its scroll position can drive the header
    // elevation, the header collapse and the banner visibility.
    val listState = rememberLazyListState()
    // Header height in pixels, written by onSizeChanged on ReceiptHeader. It starts at 0, so the
    // first frame has no top gap until the header has been measured and the screen recomposes.
    var headerHeight by remember { mutableStateOf(0) }
    var footerHeight by remember { mutableStateOf(0f) }
    // Used only to relaunch loadReceipt from the network error dialog's refresh action.
    val coroutineScope = rememberCoroutineScope()
    // Target state becomes true once the first list item has scrolled fully out of view, and the
    // transition animates between the two elevations instead of jumping.
    val transition = updateTransition(listState.firstVisibleItemIndex != 0, label = "Scrolling")
    val elevation by transition.animateDp(label = "Header Elevation") { scrolling ->
        if (scrolling) 4.dp else 0.dp
    }
    // Items the list holds but is not showing right now; for example, 4 total with 2 visible gives
    // 2.
    val hiddenItemsCount = listState.layoutInfo.totalItemsCount - listState.layoutInfo.visibleItemsInfo.size
    // Same test as the transition target, read directly so the header can collapse its total and
    // date row.
    val isScrolled = listState.firstVisibleItemIndex != 0
    // Both conditions must hold. With 4 items, 2 visible and the list scrolled, 2 are hidden and
    // the banners collapse. With only 1 hidden they stay, even when scrolled.
    val hideBanners = isScrolled && hiddenItemsCount > 1
    // Local dialog flags kept across recompositions by remember: the confirm dialog sends the
    // submission, and the cancel dialog asks before leaving an unfinalized receipt.
    var showConfirmDialog by remember { mutableStateOf(false) }
    var showCancelDialog by remember { mutableStateOf(false) }

    // Keyed on Unit, so the load runs once when the screen enters composition and does not run
    // again if submissionId changes while the screen stays composed.
    LaunchedEffect(Unit) {
        model.loadReceipt(submissionId)
    }

    // Back is intercepted only while the receipt is not finalized. Once it is finalized, no
    // handler is registered here and system back passes to other handlers.
    if (!state.receiptScan.isFinalized) {
        BackHandler {
            showCancelDialog = true
        }
    }

    Scaffold(
        topBar = {
            ReceiptAppBar(
                receipt = state.receiptScan,
                onBack = {
                    if (state.receiptScan.isFinalized) {
                        // The app bar's back arrow follows the same rule as system back: a
                        // finalized receipt exits directly, and any other first asks through the
                        // cancel dialog.
                        onNavigateToExit()
                    } else {
                        showCancelDialog = true
                    }
                }
            )
        },
        content = { paddingValues ->
            Column(
                modifier = Modifier.padding(paddingValues)
            ) {
                // Takes all the height left over by the report-problem button below, so that
                // button stays pinned at the bottom.
                Box(
                    modifier = Modifier.weight(1f)
                ) {
                    // A Box stacks its children in order, so the header composed after this Column
                    // is drawn on top of the banners and the list.
                    if (state.receiptScan != null) {
                        Column {
                            // Leaves room for the header that is drawn on top of the list
                            Spacer(modifier = Modifier.height(headerHeight.pxToDp().dp))
                            // Whether each banner exists depends on the receipt's status; whether
                            // it is shown depends only on scrolling, through hideBanners.
                            if (state.receiptScan.isAccepted) {
                                AnimatedVisibility(
                                    visible = !hideBanners,
                                    enter = expandVertically(),
                                    exit = shrinkVertically()
                                ) {
                                    ReceiptBeingProcessedBanner()
                                }
                            }
                            if (state.receiptScan.isMissingDateOrChain) {
                                AnimatedVisibility(
                                    visible = !hideBanners,
                                    enter = expandVertically(),
                                    exit = shrinkVertically()
                                ) {
                                    MissingRequiredInformationBanner()
                                }
                            }
                            // The value reported through onCountChanged is written to footerHeight.
                            ProductsList(
                                state = state,
                                onCountChanged = { footerHeight = it },
                                listState = listState
                            )
                        }
                        // Its measured height goes back into headerHeight, which sizes the Spacer
                        // above so list content starts below the overlaid header. The estimate and
                        // submit button show only for an unfinalized receipt while nothing is
                        // loading, and submitting here only opens the confirm dialog.
                        ReceiptHeader(
                            modifier = Modifier.onSizeChanged { headerHeight = it.height },
                            receipt = state.receiptScan,
                            isEstimatedKicksVisible = !state.receiptScan.isFinalized && !state.networkLoading,
                            elevation = elevation,
                            isCollapsed = isScrolled,
                            onSubmit = { showConfirmDialog = true }
                        )
                    }

                    // Composed last in the Box, so the loading indicator covers both the list and
                    // the header.
                    if (state.networkLoading) {
                        FullScreenLoading()
                    }
                }
                // Sits outside the Box, below the list. It appears under the same unfinalized,
                // not-loading rule as the submit button, plus a non-null receipt.
                if (!state.receiptScan.isFinalized && state.receiptScan != null && !state.networkLoading) {
                    MelmetroOutlinedButton(
                        modifier = Modifier.fillMaxWidth()
                            .padding(start = 16.dp, end = 16.dp, bottom = 16.dp)
                            .size(145.dp, 40.dp),
                        text = stringResource(id = R.string.receipts_submit_claim_missing_kicks),
                        onClick = { onNavigateToReportProblem(submissionId) }
                    )
                }
            }
        }
    )

    // Yes closes the dialog before asking the view model to submit; dismissing and No both just
    // close it without submitting.
    if (showConfirmDialog) {
        MelmetroStackedDialog(
            title = stringResource(id = R.string.receipts_submit_confirm_dialog_title),
            text = stringResource(id = R.string.receipts_submit_confirm_dialog_text),
            yesButtonText = stringResource(id = R.string.receipts_submit_confirm_dialog_yes),
            noButtonText = stringResource(id = R.string.receipts_submit_confirm_dialog_no),
            onDismiss = { showConfirmDialog = false },
            onYes = {
                showConfirmDialog = false
                model.submitReceipt(submissionId)
            },
            onNo = { showConfirmDialog = false }
        )
    }

    // Yes only closes the dialog and keeps the user on the screen, while No leaves through
    // onNavigateToExit; dismissing also stays.
    if (showCancelDialog) {
        MelmetroStackedDialog(
            title = stringResource(id = R.string.receipts_submit_cancel_dialog_title),
            text = stringResource(id = R.string.receipts_submit_cancel_dialog_text),
            yesButtonText = stringResource(id = R.string.receipts_submit_cancel_dialog_yes),
            noButtonText = stringResource(id = R.string.receipts_submit_cancel_dialog_no),
            onDismiss = { showCancelDialog = false },
            onYes = { showCancelDialog = false },
            onNo = { onNavigateToExit() }
        )
    }
    // There is no close-only path here. Dismissing this dialog always exits the screen.
    // A submitted receipt with no estimated kicks gets the kicks-on-the-way note instead of a count.
    if (state.showAwardingAnimation && state.receiptScan?.estimatedKicks == 0) {
        // With no receipt loaded, the comparison null == 0 is false, so this dialog cannot appear
        // before a scan exists.
        KicksOnTheWayDialog(
            onDismiss = { onNavigateToExit() }
        )
    }

    // Dismissing exits the screen. Refresh reruns loadReceipt in the screen's coroutine scope, and
    // the dialog stays up for as long as the published state keeps networkError set.
    if (state.networkError) {
        NetworkErrorDialog(
            onDismiss = onNavigateToExit,
            onRefresh = {
                coroutineScope.launch {
                    model.loadReceipt(submissionId)
                }
            }
        )
    }

    // Show awarding animation
    ReceiptsAwardBubble(
        visible = state.showAwardingAnimation,
        amount = state.receiptScan?.estimatedKicks ?: 0,
        onComplete = { onSubmit() }
    )
}

/**
 * Flat white top bar with the back arrow on the left, then the chain logo and name filling the
 * rest of the width. With a null receipt, only the arrow and an empty title show.
 */
@Composable
private fun ReceiptAppBar(
    modifier: Modifier = Modifier,
    receipt: ReceiptScan? = null,
    onBack: () -> Unit
) {
    TopAppBar(
        modifier = modifier,
        backgroundColor = MaterialTheme.colors.white,
        elevation = 0.dp
    ) {
        Row(
            verticalAlignment = Alignment.CenterVertically
        ) {
            // Forces full content alpha, so the arrow is not dimmed by whatever alpha the bar
            // provides to its content.
            CompositionLocalProvider(LocalContentAlpha provides ContentAlpha.high) {
                IconButton(onClick = onBack) {
                    Icon(
                        imageVector = Icons.Filled.ArrowBack,
                        contentDescription = null
                    )
                }
            }
        }
        // weight(1f) gives this row all the space after the back button, so a long chain name is
        // cut to one line with an ellipsis.
        Row(
            modifier = Modifier.fillMaxHeight().weight(1f),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // The logo is drawn only when both locationInfo and chainLogoUrl are present. The 8dp
            // spacer stays either way, so the name keeps its gap.
            receipt?.locationInfo?.chainLogoUrl?.let { StoreLogo(it, 32.dp) }
            Spacer(modifier = Modifier.width(8.dp))
            ProvideTextStyle(MaterialTheme.typography.h6) {
                Text(
                    text = receipt?.locationInfo?.chainName ?: "",
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis
                )
            }
        }
    }
}

/**
 * Informational card shown for accepted receipts. It is padded on the top and sides only, so two
 * stacked banners are separated by the second one's top padding.
 */
@Composable
fun ReceiptBeingProcessedBanner() {
    MelmetroBannerCard(
        headerText = stringResource(id = R.string.receipts_details_submitted_banner_card_header),
        bodyText = stringResource(id = R.string.receipts_details_submitted_banner_card_body),
        modifier = Modifier.padding(start = 16.dp, top = 16.dp, end = 16.dp)
    )
}

/**
 * Error-styled card shown when the receipt lacks a date or chain, with the same padding as the
 * other banner.
 */
@Composable
fun MissingRequiredInformationBanner() {
    MelmetroErrorBanner(
        headerText = stringResource(id = R.string.receipts_details_submitted_banner_error_title),
        bodyText = stringResource(id = R.string.receipts_details_submitted_banner_error_body),
        modifier = Modifier.padding(start = 16.dp, top = 16.dp, end = 16.dp)
    )
}

/**
 * White surface with rounded bottom corners whose shadow follows the animated elevation passed in
 * by the screen. It stacks a title row, the kick value, the optional estimate with its submit
 * button, and the total and date row, which animates closed while isCollapsed is true.
 */
@Composable
private fun ReceiptHeader(
    modifier: Modifier = Modifier,
    receipt: ReceiptScan? = null,
    isEstimatedKicksVisible: Boolean = false,
    elevation: Dp,
    isCollapsed: Boolean,
    onSubmit: () -> Unit
) {
    Surface(
        modifier = modifier,
        shape = RoundedCornerShape(bottomEnd = 32.dp, bottomStart = 32.dp),
        color = MaterialTheme.colors.white,
        tonalElevation = 0.dp,
        shadowElevation = elevation
    ){
        Column(
            modifier = Modifier.fillMaxWidth(),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
                Row(
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    Icon(
                        imageVector = Icons.Default.Receipt,
                        contentDescription = null,
                        modifier = Modifier.size(16.dp)
                    )
                    Text(
                        text = stringResource(R.string.receipts_submit_receipt),
                        style = MaterialTheme.typography.subtitle(),
                        color = MaterialTheme.colors.titleText
                    )
                }
            Spacer(modifier = Modifier.height(16.dp))

            KicksValue(receipt = receipt)

            Spacer(modifier = Modifier.height(8.dp))

            // The estimate falls back to 0 when the receipt is null. The button only invokes
            // onSubmit, leaving the outcome to the caller.
            if (isEstimatedKicksVisible) {
                Text(
                    text = stringResource(R.string.receipts_submit_estimated_kicks, receipt?.estimatedKicks ?: 0),
                    style = MaterialTheme.typography.bodySmall,
                    color = MaterialTheme.colors.gray5
                )

                Spacer(modifier = Modifier.height(24.dp))

                // Submit Button
                MelmetroSolidButton(
                    modifier = Modifier.size(145.dp, 40.dp),
                    text = stringResource(R.string.receipts_submit_submit_receipt),
                    onClick = {
                        onSubmit.invoke()
                    },
                )

                Spacer(modifier = Modifier.height(16.dp))
            }

            // Collapsing this row makes the overlaid header shorter once the list is scrolled, and
            // through onSizeChanged that also shrinks the spacer reserved above the list.
            AnimatedVisibility(
                visible = !isCollapsed,
                enter = expandVertically(),
                exit = shrinkVertically()
            ) {
                ReceiptTotalAndPurchaseDate(receipt = receipt)
            }
        }
    }
}

/**
 * Draws nothing for a null receipt. A receipt with a rejectionReason gets the with-error string in
 * red. Any other gets the plain count string with Color.Unspecified, so the color comes from the
 * style or the surrounding content color. Both strings take estimatedKicks as their format
 * argument.
 */
@Composable
fun KicksValue(receipt: ReceiptScan?) {
    receipt?.let {
        val text = if (receipt.rejectionReason == null) {
            stringResource(
                R.string.receipts_submit_kick_count,
                receipt.estimatedKicks
            )
        } else {
            stringResource(
                R.string.receipts_submit_kick_count_with_error,
                receipt.estimatedKicks
            )
        }

        val color = if (receipt.rejectionReason == null) {
            Color.Unspecified
        } else {
            MaterialTheme.colors.melmetroRed
        }
        Text(
            text = text,
            style = MaterialTheme.typography.confirmation(),
            color = color
        )
    }
}

/**
 * Shows the total on the left and the purchase date on the right, each over a small caption and
 * pushed apart by a weighted spacer. The total is a dollar sign followed by purchaseTotal's
 * toString with no other formatting, so a null total shows a bare dollar sign. A null date shows
 * an empty string.
 */
@Composable
internal fun ReceiptTotalAndPurchaseDate(
    modifier: Modifier = Modifier,
    receipt: ReceiptScan? = null
) {
    Row(
        modifier= modifier.padding(horizontal = 24.dp, vertical = 0.dp)
    ){
        Column {
            Text(
                text = "$"+ (receipt?.purchaseTotal?.toString() ?: ""),
                style = MaterialTheme.typography.bodyBold,
                color = MaterialTheme.colors.gray5
            )
            Text(
                text = stringResource(R.string.receipts_submit_receipt_total),
                style = MaterialTheme.typography.extraInfo(),
                color = MaterialTheme.colors.gray6
            )
        }
        Spacer(modifier = Modifier.weight(1f))
        Column(
            horizontalAlignment = Alignment.End
        ) {
            Text(
                text = receipt?.purchaseDate?.time?.formatDate() ?: "",
                style = MaterialTheme.typography.bodyBold,
                color = MaterialTheme.colors.gray5
            )
            Text(
                text = stringResource(R.string.receipts_submit_purchase_date),
                style = MaterialTheme.typography.extraInfo(),
                color = MaterialTheme.colors.gray6
            )
        }
    }
    // Emitted after the Row, into whatever layout calls this function rather than inside the Row,
    // to add the bottom gap below the total and date.
    Spacer(modifier = Modifier.height(16.dp))
}

/**
 * Card hosting the scrolling list. It uses the listState owned by the screen, so scrolling here
 * drives the header and the banners. The list gets the products header, with the size of
 * recognizedProducts or 0 when the scan or the list is null, then the submission footer.
 */
@Composable
private fun ProductsList(
    modifier: Modifier = Modifier,
    state: ReceiptsDetailsScreenState,
    onCountChanged: (Float) -> Unit,
    listState: LazyListState
) {
    Surface(
        modifier = modifier.padding(16.dp),
        shape = RoundedCornerShape(24.dp),
        color = MaterialTheme.colors.white,
        tonalElevation = 0.dp,
        shadowElevation = 1.dp
    ){
        Spacer(modifier = Modifier.height(16.dp))
        LazyColumn(
            modifier = Modifier
                .padding(horizontal = 16.dp),
            state = listState,
            verticalArrangement = Arrangement.spacedBy(16.dp)
        ) {
            productsHeader(state.receiptScan?.recognizedProducts?.size ?: 0, onCountChanged)
            submittedFooter(state.receiptScan)
        }
    }
}

/**
 * Adds one list item with the products title and an items-detected count. Its onGloballyPositioned
 * modifier reports the item's width in pixels as a Float each time its layout position is
 * reported, which can include while the list scrolls.
 */
internal fun LazyListScope.productsHeader(count: Int = 0, onReportWidth: (Float) -> Unit) {
    item {
        Column(
            modifier = Modifier
                .onGloballyPositioned { onReportWidth(it.size.width.toFloat()) }
        ) {
            Spacer(modifier = Modifier.height(8.dp))
            Row(
                verticalAlignment = Alignment.CenterVertically
            ) {
                Text(
                    text = stringResource(R.string.receipts_submit_products),
                    style = MaterialTheme.typography.subtitle(),
                    color = MaterialTheme.colors.gray4
                )
                Spacer(modifier = Modifier.weight(1f))
                Text(
                    text = stringResource(R.string.receipts_submit_items_detected_count, count),
                    style = MaterialTheme.typography.bodySmall,
                    color = MaterialTheme.colors.gray5
                )
            }
            Spacer(modifier = Modifier.height(8.dp))
        }
    }
}

/**
 * Adds one list item: a full-width divider, then the submitted-date label and the formatted
 * submission date, which is empty when the receipt or its date is null, followed by 32dp of bottom
 * space.
 */
internal fun LazyListScope.submittedFooter(receipt: ReceiptScan?) {
    item {
        Column(
            verticalArrangement = Arrangement.Top
        ) {
            Divider(
                modifier = Modifier.fillMaxWidth(),
                color = MaterialTheme.colors.gray5
            )

            Spacer(modifier = Modifier.height(16.dp))

            // Submission date
            Row {
                Text(
                    text = stringResource(R.string.receipts_details_submitted_date_label),
                    style = MaterialTheme.typography.body(),
                    color = MaterialTheme.colors.gray6

                )
                Spacer(modifier = Modifier.weight(1f))
                Text(
                    text = receipt?.submissionDate?.time?.formatDate() ?: "",
                    style = MaterialTheme.typography.body(),
                    color = MaterialTheme.colors.gray5
                )
            }

            Spacer(modifier = Modifier.height(32.dp))
        }
    }
}

/**
 * Renders the whole screen inside the app theme on each listed device size, with submissionId 0
 * and no-op navigation callbacks. The model comes from the default hiltViewModel() argument.
 */
@Composable
@Preview(device = "id:pixel_6")
@Preview(device = "id:pixel_3a")
@Preview(device = "spec:width=360dp,height=800dp,dpi=394", name = "Galaxy S21")
@Preview(device = "spec:width=412dp,height=915dp,dpi=411", name = "Galaxy A32")
fun ReceiptsSubmitScreenPreview() {
    MelmetroTheme {
        ReceiptsDetailsScreen(
            submissionId = 0,
            onSubmit = {},
            onNavigateToReportProblem = {},
            onNavigateToExit = {}
        )
    }
}
