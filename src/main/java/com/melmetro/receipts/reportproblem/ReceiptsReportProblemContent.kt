/*
 * Builds a screen as one column: a loading indicator, a padded list fed from screen state, and a
 * footer for claiming selected items. Tapping a list entry sends its ad id to the view model. The
 * footer appears only after at least one ad id has been chosen, and its click asks the view model
 * to claim the selection.
 */
package com.melmetro.receipts.reportproblem

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

/**
 * isLoading and claimKickId are fixed per instance, while screenState and dpState are State
 * objects read during composition, so changes to them recompose the content.
 */
internal class ReceiptsReportProblemContent(
    private val isLoading: Boolean,
    private val listState: LazyListState,
    private val screenState: State<ReceiptsReportProblemScreenState>,
    private val viewModel: ReceiptsReportProblemViewModel,
    private val dpState: State<Dp>,
    private val claimKickId: Long,
    private val onSelect: (Long) -> Unit,
) {
    @Composable
    fun renderContent(it: PaddingValues) {
        Column(
            modifier = Modifier,
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            AnimatedVisibility(
                visible = isLoading,

                content = {
                    LegacyKickcodeLoadingIndicatorUI()
                },
            )

            val receiptClaimableKicksUIState = screenState.readCategories()
            val offerListPadding = 16.dp
            // weight(1f) lets the list take the height left over by the indicator and footer,
            // keeping the footer at the bottom.
            ShowProductsList(
                modifier = Modifier
                    .weight(1f)
                    .padding(start = offerListPadding, end = offerListPadding),
                screenUiState = receiptClaimableKicksUIState,
                lazyListState = listState,
                displaySelectedAds = { adId ->
                    viewModel.toggleAdSelection(adId)
                },
            )

            // An empty userSpecifiedAdIdList hides the footer, so a claim cannot start with
            // nothing selected.
            AnimatedVisibility(
                visible = screenState.readCategories().userSpecifiedAdIdList.isNotEmpty(),

                content = {
                    ShowClaimKicksFooter(dpState.readDp(), onClick = { viewModel.claimSelectedKicks(claimKickId, onKickRequested = { onSelect(claimKickId) }) })
                },
            )
        }
    }
}
