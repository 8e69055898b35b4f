/*
 * Builds a Compose screen for reporting a problem with a receipt, where the user marks ads grouped
 * under category titles and then claims kicks for the ones marked. Data flows one way: the view
 * model's state flow is collected as Compose state and passed down to the composables, and user
 * actions go back up as view model method references (category filter updates, ad toggles, the
 * claim). A modal bottom sheet holds the category filter chips and is opened from the app bar's
 * filter icon. The list's scroll position drives an animated shadow on the claim footer, and an
 * error flag in state shows a dialog that leaves the screen.
 */
package com.melmetro.receipts.reportproblem

import android.annotation.SuppressLint
import androidx.activity.compose.BackHandler
import androidx.compose.animation.core.animateDp
import androidx.compose.animation.core.updateTransition
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.material.ExperimentalMaterialApi
import androidx.compose.material.Icon
import androidx.compose.material.IconButton
import androidx.compose.material.ModalBottomSheetLayout
import androidx.compose.material.ModalBottomSheetValue
import androidx.compose.material.Scaffold
import androidx.compose.material.Text
import androidx.compose.material.TopAppBar
import androidx.compose.material.MaterialTheme
import androidx.compose.material.rememberModalBottomSheetState
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.compose.foundation.shape.RoundedCornerShape
import com.google.accompanist.flowlayout.FlowRow
import com.melmetro.compose.common.MelmetroSolidButton
import com.melmetro.compose.common.filterChip
import com.melmetro.compose.common.FilterSheet
import com.melmetro.compose.common.FilterSheetHeader
import com.melmetro.compose.common.NetworkErrorDialog
import com.melmetro.compose.theme.MelmetroTheme
import com.melmetro.compose.theme.darkNavy
import com.melmetro.compose.theme.extraInfo
import com.melmetro.compose.theme.header
import com.melmetro.compose.theme.lightGray
import com.melmetro.compose.theme.orange
import com.melmetro.compose.theme.sectionHeader
import com.melmetro.compose.theme.white
import com.melmetro.receipts.R
import dorlavel.ReceiptReward
import kotlinx.coroutines.launch

@OptIn(ExperimentalMaterialApi::class)
@SuppressLint("UnusedMaterialScaffoldPaddingParameter")
@Composable
fun ReceiptsReportProblem(
    receiptId: Long,
    viewModel: ReceiptsReportProblemViewModel = hiltViewModel(),
    onNavigateToDetails: (Long) -> Unit,
    onNavigateBack: () -> Unit,
) {
    // Each new value from the state flow causes recomposition, so every child below always reads
    // one consistent state snapshot.
    val state by viewModel.state.collectAsState()
    val coroutineScope = rememberCoroutineScope()
    val filterSheetState = rememberModalBottomSheetState(initialValue = ModalBottomSheetValue.Hidden)
    val productsListState = rememberLazyListState()
    val isOnTop = productsListState.firstVisibleItemIndex == 0

    // The transition target is true once the first visible item index is not 0, and the shadow
    // animates between 0dp and 4dp. For example, scrolling until the third item is first gives a
    // 4dp shadow. Scrolling partway through item 0 keeps the index at 0, so the shadow stays at
    // 0dp.
    val elevation by updateTransition(
        targetState = productsListState.firstVisibleItemIndex != 0,
        label = "Scrolling",
    ).animateDp(
        label = "Footer Elevation"
    ) { isScrolling ->
        if (isScrolling) 4.dp else 0.dp
    }

    // The handler is enabled only while the sheet is visible, so back closes the sheet instead of
    // leaving the screen. The hide call suspends, which is why it runs in the remembered coroutine
    // scope.
    BackHandler(filterSheetState.isVisible) {
        coroutineScope.launch { filterSheetState.hide() }
    }
    ModalBottomSheetLayout(
        sheetContent = {
            BottomSheet(
                modifier = Modifier.fillMaxWidth(),
                state = state,
                onCategorySelected = viewModel::updateCategoryFilter
            )
        },
        sheetState = filterSheetState,
        sheetShape = RoundedCornerShape(topStart = 16.dp, topEnd = 16.dp),
        content = {
            Scaffold(
                topBar = {
                    Box(
                        modifier = Modifier.wrapContentHeight()
                    ) {
                        // The app bar gets only the count of selected category filters, and it
                        // shows the count only when it is above zero.
                        AppBar(
                            onBackClick = onNavigateBack,
                            selectedFilters = state.selectedCategoryFilters.size,
                            onFilterClick = {
                                coroutineScope.launch { filterSheetState.show() }
                            }
                        )
                        // Box stacks its children, so this rounded strip is drawn over the lower
                        // edge of the app bar, aligned to the bottom.
                        AppBarExtension(
                            modifier = Modifier.align(Alignment.BottomCenter)
                        )
                    }
                },
                content = { padding ->
                    Column(
                        modifier = Modifier
                            .padding(padding)
                            .background(MaterialTheme.colors.lightGray),
                    ) {
                        // Weight 1f gives the list all the height the footer leaves free. This
                        // keeps the claim footer pinned to the bottom, even when the list is long.
                        Column(modifier = Modifier.weight(weight = 1f)) {
                            ProductsList(
                                state = state,
                                listState = productsListState,
                                onToggleAd = viewModel::toggleAdSelection,
                            )
                        }
                        ClaimKicksFooter(
                            elevation = elevation,
                        ) {
                            // The same receiptId is used for the claim and for the navigation that
                            // follows, and navigation waits until the view model calls
                            // onCompleted.
                            viewModel.claimSelectedKicks(
                                receiptId = receiptId,
                                onCompleted = {
                                    onNavigateToDetails(receiptId)
                                }
                            )
                        }
                    }
                })
        })

    // Dismiss and refresh both navigate back, so this dialog offers no retry on this screen.
    if (state.error) {
        NetworkErrorDialog(
            onDismiss = onNavigateBack,
            onRefresh = onNavigateBack
        )
    }
}

@Composable
private fun AppBar(
    selectedFilters: Int,
    onBackClick: () -> Unit,
    onFilterClick: () -> Unit,
) {
    // Elevation is 0dp here because the extension strip below supplies the shadow along the app
    // bar's bottom edge.
    TopAppBar(
        title = {
            Text(
                text = stringResource(R.string.receipts_report_problem),
                style = MaterialTheme.typography.header,
                color = MaterialTheme.colors.darkNavy,
            )
        },
        navigationIcon = {
            IconButton(onClick = onBackClick) {
                Icon(
                    painter = painterResource(R.drawable.ic_back),
                    contentDescription = null,
                    tint = MaterialTheme.colors.darkNavy
                )
            }
        },
        actions = {
            IconButton(onClick = onFilterClick) {
                Icon(
                    painter = painterResource(R.drawable.ic_filter),
                    contentDescription = null,
                    tint = MaterialTheme.colors.darkNavy
                )
            }
            if (selectedFilters > 0) {
                // The text shows the selected filter count in parentheses, for example "(2)" when
                // two categories are selected. The spacer after it keeps the count off the screen
                // edge.
                Text(
                    text = "($selectedFilters)",
                )
                Spacer(modifier = Modifier.width(16.dp))
            }
        },
        backgroundColor = MaterialTheme.colors.white,
        elevation = 0.dp
    )
}

@Composable
private fun AppBarExtension(modifier: Modifier = Modifier) {
    // This surface has no content and exists only as a 24dp white strip with 32dp rounded bottom
    // corners and a 4dp shadow.
    Surface(
        modifier = modifier
            .height(24.dp)
            .fillMaxWidth(),
        shape = RoundedCornerShape(
            bottomStart = 32.dp,
            bottomEnd = 32.dp
        ),
        color = MaterialTheme.colors.white,
        tonalElevation = 0.dp,
        shadowElevation = 4.dp,
        content = {},
    )
}

@Composable
private fun BottomSheet(
    modifier: Modifier = Modifier,
    state: ReceiptsReportProblemScreenState,
    onCategorySelected: (String, Boolean) -> Unit,
) {
    // The sheet content is a header, the category chips and 8dp of bottom spacing, all inside the
    // shared FilterSheet container.
    FilterSheet(
        modifier = modifier,
        content = {
            FilterSheetHeader(
                text = stringResource(id = R.string.stores_filter_sort_by)
            )
            CategoryChips(
                modifier = Modifier.padding(start = 8.dp, end = 8.dp),
                state = state,
                onCategorySelected = onCategorySelected,
            )
            Spacer(modifier = Modifier.height(8.dp))
        }
    )
}

@Composable
private fun CategoryChips(
    modifier: Modifier = Modifier,
    state: ReceiptsReportProblemScreenState,
    onCategorySelected: (String, Boolean) -> Unit,
) {
    FlowRow(
        modifier = modifier
    ) {
        // Chips follow the order of state.categoryFilters. A chip counts as selected when an equal
        // string is in state.selectedCategoryFilters. Its click passes the category and the chip's
        // new selected flag to the callback, which the screen wires to the view model's category
        // filter update.
        state.categoryFilters.forEach { category ->
            val isSelected = state.selectedCategoryFilters.any { it == category }
            filterChip(
                modifier = Modifier
                    .padding(4.dp),
                selected = isSelected,
                text = category,
                onClick = { selected ->
                    onCategorySelected.invoke(category, selected)
                }
            )
        }
    }
}

@Composable
private fun ProductsList(
    modifier: Modifier = Modifier,
    state: ReceiptsReportProblemScreenState,
    listState: LazyListState,
    onToggleAd: (String) -> Unit,
) {
    LazyColumn(
        modifier = modifier,
        state = listState,
        contentPadding = PaddingValues(8.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        // Each category key adds one title item and then one row per ad, in the map's key order. A
        // key that maps to null still gets its title, followed by no rows.
        state.ads.keys.forEach { category ->
            item { RenderTitle(category) }
            val ads = state.ads[category]?.toList() ?: emptyList()
            items(ads) { ad ->
                ProductRow(ad = ad, state = state, onToggleAd = onToggleAd)
            }
        }
    }
}

@Composable
private fun RenderTitle(title: String) {
    Text(title, style = MaterialTheme.typography.sectionHeader)
}

/**
 * A row reads as selected when its reward id is in state.userSpecifiedAdIds.
 */
@Composable
private fun ProductRow(
    ad: ReceiptReward,
    state: ReceiptsReportProblemScreenState,
    onToggleAd: (String) -> Unit,
) {
    // The arguments are positional, so their order must match the parameter order of
    // ReceiptsReportProblemProductRow: modifier, ad, selected flag, then click handler.
    ReceiptsReportProblemProductRow(
        Modifier.padding(start = 16.dp, end = 16.dp),
        ad,
        state.userSpecifiedAdIds.contains(ad.id),
        ProductRowClickHandler(onToggleAd, ad)
    )
}

@Composable
private fun ClaimKicksFooter(
    elevation: Dp = 0.dp,
    onClaimClick: () -> Unit,
) {
    // The shadow comes from the animated elevation passed in, so the footer is raised only while
    // the list is scrolled past its first item.
    Surface(
        color = MaterialTheme.colors.white,
        tonalElevation = 0.dp,
        shadowElevation = elevation,
    ) {
        Column(
            modifier = Modifier.padding(16.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            // The warning text sits above the claim button, separated from it by a 16dp spacer.
            Text(
                text = stringResource(R.string.receipts_report_problem_claim_kicks_warning),
                color = MaterialTheme.colors.orange,
                style = MaterialTheme.typography.extraInfo()
            )
            Spacer(modifier = Modifier.height(16.dp))
            MelmetroSolidButton(
                modifier = Modifier
                    .height(48.dp)
                    .fillMaxWidth(),
                text = stringResource(R.string.receipts_report_problem_claim_kicks_button),
                onClick = onClaimClick
            )
        }
    }
}

@Preview(device = "id:pixel_6")
@Preview(device = "id:pixel_3a")
@Preview(device = "spec:width=360dp,height=800dp,dpi=394", name = "Galaxy S21")
@Preview(device = "spec:width=412dp,height=915dp,dpi=411", name = "Galaxy A32")
@Composable
fun ReceiptsReportProblemPreview() {
    // The preview renders only the app bar extension inside the theme, on four device
    // configurations, so it needs no view model or state.
    MelmetroTheme {
        AppBarExtension()
    }
}
