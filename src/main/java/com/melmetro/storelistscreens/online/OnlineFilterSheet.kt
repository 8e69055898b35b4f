/*
 * Builds the online store list's filter sheet in Compose, with a row of sort chips and, when
 * categories exist, a category section with a clear-all action. OnlineFilterSheet observes the
 * view model's state and passes the selected sort type and the category lists down to two private
 * chip-row composables. Those rows report taps back through callbacks that call the view model.
 * The sheet keeps no local selection, so what it shows changes only when the view model emits new
 * state.
 */
package com.melmetro.storelistscreens.online

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.google.accompanist.flowlayout.FlowRow
import com.melmetro.compose.common.filterChip
import com.melmetro.compose.common.FilterSheet
import com.melmetro.compose.common.FilterSheetDivider
import com.melmetro.compose.common.FilterSheetHeader
import com.melmetro.compose.theme.MelmetroTheme
import com.melmetro.compose.theme.inputFieldLabels
import com.melmetro.storelistscreens.R
import app.storelisting.LocationCategory

@Composable
private fun SortByChips(
    modifier: Modifier = Modifier,
    sortTypes: List<SortType>,
    selectedSortType: SortType,
    onSortTypeSelected: ((SortType) -> Unit)? = null
) {
    // FlowRow wraps chips onto further lines when they do not fit the sheet's width.
    FlowRow(modifier = modifier) {
        sortTypes.forEach { option ->
            filterChip(
                modifier = Modifier.padding(4.dp),
                selected = option == selectedSortType,
                text = when (option) {
                    is SortType.SortByDefault -> stringResource(R.string.online_filter_sort_by_featured)
                    // The `when` is used as an expression, so it must cover every SortType, and
                    // adding a new sort type needs a label here.
                    SortType.SortByNameAscending -> stringResource(R.string.online_filter_sort_by_alphabetical_ascending)
                    SortType.SortByNameDescending -> stringResource(R.string.online_filter_sort_by_alphabetical_descending)
                    SortType.SortByPrice -> stringResource(R.string.online_filter_sort_by_kicks_descending)
                },
                // Selecting a sort chip always applies it, whatever the chip's toggle state
                onClick = { _ -> onSortTypeSelected?.invoke(option) }
            )
        }
    }
}

@Composable
fun OnlineFilterSheet(
    modifier: Modifier = Modifier,
    model: OnlineViewModel = viewModel()
) {
    // collectAsState subscribes to the state for as long as the sheet is composed and recomposes
    // it on each new value.
    val filterState = model.state.collectAsState()

    FilterSheet(modifier = modifier) {
        FilterSheetHeader(text = stringResource(R.string.stores_filter_sort_by))
        // The chips mark whichever sort type the view model reports as selected, so a tap shows up
        // only after selectSortType changes the state.
        SortByChips(
            modifier = Modifier.padding(start = 8.dp, end = 8.dp),
            sortTypes = model.sortOptions,
            selectedSortType = filterState.value.selectedSortType,
            onSortTypeSelected = { sortType -> model.selectSortType(sortType) }
        )
        Spacer(Modifier.size(12.dp))
        FilterSheetDivider(Modifier.padding(start = 16.dp, end = 16.dp))
        // With no categories the whole section is skipped, including the header and clear-all, so
        // no empty heading is shown.
        if (filterState.value.categoryFilters.isNotEmpty()) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                FilterSheetHeader(
                    modifier = Modifier.weight(1f),
                    text = stringResource(R.string.stores_filter_categories)
                )
                Text(
                    modifier = Modifier
                        .clickable {
                            // Clearing happens in the view model, and the chips deselect only when
                            // the resulting state is collected.
                            model.clearCategories()
                        }
                        .padding(16.dp),
                    text = stringResource(R.string.stores_filter_clear_all),
                    color = MaterialTheme.colors.primary,
                    style = MaterialTheme.typography.inputFieldLabels()
                )
            }
            // The two category lists come from one state snapshot, so the available and selected
            // categories stay consistent within a frame.
            CategoryChips(
                modifier = Modifier.padding(start = 8.dp, end = 8.dp),
                categories = filterState.value.categoryFilters,
                selectedCategories = filterState.value.selectedCategoryFilters,
                onCategoryToggled = { filter, selected -> model.selectCategory(filter, selected) }
            )
        }
        Spacer(Modifier.size(8.dp))
    }
}

@Preview(name = "Online Filter")
@Composable
fun OnlineFilterPreview() {
    MelmetroTheme {
    }
}

/**
 * A chip counts as selected when any selected category has the same categoryId, not when the
 * objects are equal. A selected entry therefore still matches even if its name differs from the
 * copy in the list. The callback receives the category together with the chip's new selected flag.
 */
@Composable
private fun CategoryChips(
    modifier: Modifier = Modifier,
    categories: List<LocationCategory>,
    selectedCategories: List<LocationCategory>,
    onCategoryToggled: ((LocationCategory, Boolean) -> Unit)? = null
) {
    FlowRow(modifier = modifier) {
        categories.forEach { option ->
            filterChip(
                modifier = Modifier.padding(4.dp),
                selected = selectedCategories.any { it.categoryId == option.categoryId },
                text = option.categoryName,
                onClick = { selected -> onCategoryToggled?.invoke(option, selected) }
            )
        }
    }
}
