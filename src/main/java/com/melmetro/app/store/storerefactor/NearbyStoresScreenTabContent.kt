package com.melmetro.app.store.storerefactor

import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import com.melmetro.compose.permissions.LocationPermissionsView
import com.melmetro.compose.permissions.RequiresLocationPermission
import com.melmetro.storelistscreens.NearbyScreen
import com.melmetro.storelistscreens.search.StoreListSearchView

/**
 * Content of the nearby stores tab. Until location permission is granted only the permission
 * prompt is shown; then either the store search results (while the search view model reports
 * visible, driven by the menu search item) or the nearby store list.
 */
@Composable
internal fun NearbyStoresScreenTabContent(screen: NearbyStoresScreen) {
    val searchState by screen.searchViewModel.state.collectAsState()

    RequiresLocationPermission { hasPermission, requestPermission ->
        if (!hasPermission) {
            LocationPermissionsView(
                onClick = remember(requestPermission) { { requestPermission() } }
            )
        } else if (searchState.visible) {
            StoreListSearchView(
                onNavigateToPhysical = remember(screen) { OnPhysicalStoreSelected(screen) },
                onNavigateToVirtual = remember(screen) { OnVirtualStoreClicked(screen) }
            )
        } else {
            screen.homeActivityViewModel.startLoading()
            NearbyScreen(
                onStoreClick = remember(screen) { OnPhysicalStoreClicked(screen) },
                onPromoUnitClick = remember(screen) { OnPromoUnitClicked(screen) },
                onBannerClick = remember(screen) { OnBannerClicked(screen) },
                // The in-line referrals prompt: invite, share the invite message, dismiss.
                onInviteClick = remember(screen) { OnRegisterInviteClicked(screen) },
                onCategoryClick = remember(screen) { OnInviteMessageSent(screen) },
                onRefreshClick = remember(screen) { LogNearbyStoreAction(screen) },
                // the store list's receipt button opens the receipts module
                onPromptDismissed = remember(screen) { OpenReceiptsAction(screen) }
            )
        }
    }
}
