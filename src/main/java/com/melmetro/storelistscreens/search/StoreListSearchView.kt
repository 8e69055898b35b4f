/*
 * Shows the store search screen as one lazy list whose sections follow the current search state
 * from the view model. With blank search text, only suggested stores are listed. With text but no
 * online or nearby matches, a no-results panel is shown. Otherwise online matches come before
 * nearby ones, each under its own header. The section builders extend LazyListScope: each adds one
 * header item and then one row per store, and passes taps to the optional navigation callbacks,
 * which do nothing when null.
 */
package com.melmetro.storelistscreens.search

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Surface
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.melmetro.compose.theme.sixteenMediumNewGray4
import com.melmetro.compose.theme.subsectionOrBannerTitle
import com.melmetro.compose.theme.textPrimary
import com.melmetro.compose.theme.textSecondary
import com.melmetro.storelistscreens.PhysicalStoreListingView
import com.melmetro.storelistscreens.VirtualStoreListingView
import com.melmetro.storelistscreens.R
import kotlin.text.isNullOrBlank
import app.storelisting.PhysicalStoreListing
import app.storelisting.VirtualStoreListing

@Composable
internal fun StoreListSearchView(
    model: StoreListSearchViewModel = viewModel(),
    onNavigateToPhysical: ((PhysicalStoreListing) -> Unit)? = null,
    onNavigateToVirtual: ((VirtualStoreListing) -> Unit)? = null
) {

    // Collecting the state here recomposes the whole list on each new state, so the sections
    // switch as soon as the search text or results change.
    val state by model.state.collectAsState()
    // The list state is remembered, so the scroll position survives recompositions triggered by
    // new search state.
    val listState: LazyListState = rememberLazyListState()
    LazyColumn(
        state = listState,
        verticalArrangement = Arrangement.spacedBy(1.dp)
    ){
        // Without a search text only the suggested stores are listed
        if(state.searchText.isNullOrBlank()) {
           // Suggested rows are virtual listings and reuse the online navigation callback, so
           // tapping one behaves like tapping an online result.
           suggestedSearchesView(state, onNavigateToVirtual)
        } else if(state.virtualStores.isEmpty() &&
            state.physicalStores.isEmpty()){
            // This branch is reached only for non-blank text with both result lists empty. It is a
            // single item, and the text is passed on so the subheader can quote it.
            item { NoResults(state.searchText) }
        } else {
            // A section is added only when it has stores, so no header appears alone. For example,
            // 0 online and 3 nearby results give just the nearby header and 3 rows.
            if(state.virtualStores.isNotEmpty()) {
                onlineSearchesView(state, onNavigateToVirtual)
            }

            // This check comes after the online one, so nearby stores always come below online
            // stores when both are present.
            if(state.physicalStores.isNotEmpty()) {
                nearbySearchesView(state, onNavigateToPhysical)
            }
        }
    }
}

@Composable
private fun NoResults(searchText: String) {
    Column(
        modifier = Modifier.fillMaxSize(),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Spacer(Modifier.height(32.dp))
        Image(
            painter = painterResource(R.drawable.no_results),
            contentDescription = stringResource(R.string.store_listing_search_no_results_header),
            modifier = Modifier.size(200.dp)
        )
        Spacer(Modifier.height(24.dp))
        Text(
            text = stringResource(R.string.store_listing_search_no_results_header),
            style = MaterialTheme.typography.h3,
            color = MaterialTheme.colors.textPrimary,
            fontSize = 20.sp
        )
        Spacer(Modifier.height(8.dp))
        // The search text fills the format argument of the subheader string resource.
        Text(
            text = stringResource(R.string.store_listing_search_no_results_subheader, searchText),
            style = MaterialTheme.typography.sixteenMediumNewGray4(),
            color = MaterialTheme.colors.textSecondary
        )
    }
}

/**
 * The header is a full-width surface with padded title text, used as the first item of every
 * section.
 */
@Composable
private fun SearchHeader(
    searchString: String
) {
    Surface(
        modifier = Modifier.fillMaxWidth()
    ) {
        Text(
            text = searchString,
            color = MaterialTheme.colors.textPrimary,
            modifier = Modifier.padding(16.dp),
            style = MaterialTheme.typography.subsectionOrBannerTitle()
        )
    }
}

private fun LazyListScope.nearbySearchesView(
    state: StoreListSearchState,
    onNavigateToPhysical: ((PhysicalStoreListing) -> Unit)? = null
) {
    item {
        SearchHeader("Nearby Stores")
    }
    // Each row captures its own store, and the safe call means a missing callback turns the tap
    // into a no-op.
    items(state.physicalStores) { store ->
        PhysicalStoreListingView(
            storeListing = store,
            onClick = { onNavigateToPhysical?.invoke(store) }
        )
    }
}

private fun LazyListScope.onlineSearchesView(
    state: StoreListSearchState,
    onNavigateToVirtual: ((VirtualStoreListing) -> Unit)? = null
) {
    item {
        SearchHeader("Online Stores")
    }
    items(state.virtualStores) { store ->
        VirtualStoreListingView(
            storeListing = store,
            onClick = { onNavigateToVirtual?.invoke(store) }
        )
    }
}

private fun LazyListScope.suggestedSearchesView(
    state: StoreListSearchState,
    onNavigateToVirtual: ((VirtualStoreListing) -> Unit)? = null
    ) {
    item {
        SearchHeader("Other Similar Stores")
    }
    // This section reads suggestedStores, not virtualStores, so it lists suggestions regardless of
    // any search results.
    items(state.suggestedStores) { store ->
        VirtualStoreListingView(
            storeListing = store,
            onClick = { onNavigateToVirtual?.invoke(store) }
        )
    }
}
