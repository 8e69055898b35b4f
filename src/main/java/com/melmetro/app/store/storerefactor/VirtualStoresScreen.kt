/*
 * Shows an online-stores tab in Compose behind a location permission gate, and switches between a
 * store search view and the online store list based on the search view model's visible flag. The
 * options menu's search item drives that flag: expanding it shows search and hides the other menu
 * items, and collapsing it hides search, rebuilds the menu and logs an event. Query text changes
 * go to the same search view model. Pausing hides search and pauses video; resuming rebuilds the
 * menu and resumes video.
 */
package com.melmetro.app.store.storerefactor

import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.SearchView
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.platform.ComposeView
import androidx.fragment.app.activityViewModels
import androidx.fragment.app.viewModels
import com.melmetro.app.R
import com.melmetro.app.activities.home.HomeActivityViewModel
import com.melmetro.app.application.ScreenGlobals
import com.melmetro.app.util.NullUtils
import com.melmetro.compose.permissions.LocationPermissionsView
import com.melmetro.compose.permissions.RequiresLocationPermission
import com.melmetro.compose.theme.MelmetroTheme
import com.melmetro.storelistscreens.online.OnlineScreen
import com.melmetro.storelistscreens.search.StoreListSearchViewModel
import com.melmetro.storelistscreens.search.StoreListSearchView
import com.melmetro.video.VideoPlayerViewModel
import analytics.EventData

@dagger.hilt.android.AndroidEntryPoint
class VirtualStoresScreen : VirtualStoresScreenBase() {
    /**
     * Both stay null until setupSearchMenu runs, which happens only when this screen is active
     * while the menu is created.
     */
    private var searchMenuItem: MenuItem? = null
    private var searchView: SearchView? = null

    val storeSearchViewModel: StoreListSearchViewModel by viewModels()
    val videoPlayerViewModel: VideoPlayerViewModel by viewModels()
    /**
     * Scoped to the host activity, so it is shared with the activity and its other screens, unlike
     * the two view models above, which are scoped to this screen.
     */
    private val homeActivityViewModel: HomeActivityViewModel by activityViewModels()

    override fun init(screenGlobals: ScreenGlobals, params: Map<String, String>?) {
    }

    override fun createTabScreen(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return ComposeView(requireContext()).apply {
            setContent {
                MelmetroTheme {
                    // Collecting the state here recomposes the content whenever the search view
                    // model changes visibility, so toggling the menu item swaps the views below.
                    val currentSearchState by storeSearchViewModel.state.collectAsState()
                    
                    RequiresLocationPermission { hasPermission, requestPermission ->
                        if (!hasPermission) {
                            // The click lambda is remembered and keyed on requestPermission, so it
                            // is rebuilt only when the request function changes.
                            LocationPermissionsView(
                                onClick = remember(requestPermission) { { requestPermission() } }
                            )
                        } else {
                            if (currentSearchState.visible) {
                                // Each navigation callback goes through getBaseActivity()?.let, so
                                // a click is ignored when no base activity is available.
                                StoreListSearchView(
                                    onNavigateToPhysical = { physicalStore ->
                                        getBaseActivity()?.let { activity ->
                                            activity.navigateToPhysicalStoreDetails(physicalStore)
                                        }
                                    },
                                    onNavigateToVirtual = { virtualStore ->
                                        getBaseActivity()?.let { activity ->
                                            activity.navigateToVirtualStoreDetails(virtualStore)
                                        }
                                    }
                                )
                            } else {
                                homeActivityViewModel.startLoading()
                                OnlineScreen(
                                    onStoreClick = { virtualStore ->
                                        getBaseActivity()?.let { activity ->
                                            activity.navigateToVirtualStoreDetails(virtualStore)
                                        }
                                    },
                                    onPromoUnitClick = { promoUnit ->
                                        getBaseActivity()?.let { activity ->
                                            activity.openPromoUnit(promoUnit)
                                        }
                                    },
                                    onBannerClick = { banner ->
                                        this@VirtualStoresScreen.handleBanner(banner)
                                    }
                                )
                            }
                        }
                    }
                }
            }
        }
    }

    private fun setupSearchMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(R.menu.earn_screen_menu, menu)
        searchMenuItem = menu.findItem(R.id.action_search_stores)
        searchMenuItem?.isVisible = true
        searchMenuItem?.setOnActionExpandListener(object : MenuItem.OnActionExpandListener {
            override fun onMenuItemActionCollapse(item: MenuItem): Boolean {
                // Setting visible to false recomposes the content back to the online list.
                // Invalidating the menu then rebuilds it, which brings back the items that
                // expansion hid.
                storeSearchViewModel.setVisible(visible = false)
                invalidateOptionsMenuIfAttached()
                
                // Analytics event for closing the store search
                val analyticsEvent = EventData(388, 50)
                getEventLogger().logEvent(analyticsEvent)
                
                // Returning true lets the action view collapse.
                return true
            }

            override fun onMenuItemActionExpand(item: MenuItem): Boolean {
                storeSearchViewModel.setVisible(visible = true)
                // Hides every item except the search item, matched by reference, so only the
                // search field is shown while it is expanded.
                for (menuItemIndex in 0 until menu.size()) {
                    val menuItem = menu.getItem(menuItemIndex)
                    if (menuItem !== searchMenuItem) {
                        menuItem.isVisible = false
                    }
                }
                return true
            }
        })

        // The action view declared for this item must be a SearchView, because the cast is
        // unchecked.
        searchView = menu.findItem(R.id.action_search_stores).actionView as SearchView
        searchView?.setQueryHint(getString(R.string.earn_screen_search_placeholder))
        searchView?.setOnQueryTextListener(object : SearchView.OnQueryTextListener {
            override fun onQueryTextSubmit(query: String): Boolean {
                // Returning false leaves submission to SearchView's default handling, since
                // queries are already applied as the text changes.
                return false
            }

            override fun onQueryTextChange(newText: String): Boolean {
                // Runs on every change, including an empty string when the field is cleared.
                storeSearchViewModel.setQuery(text = newText)
                return true
            }
        })
    }

    private fun invalidateOptionsMenuIfAttached() {
        val activity = getBaseActivity()
        // Skips invalidation when getBaseActivity() is null or when NullUtils.isContextNull
        // reports the activity.
        if (activity != null && !NullUtils.isContextNull(activity)) {
            activity.invalidateOptionsMenu()
        }
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)
        // Only the active screen inflates and wires the search item, so other tabs do not add it
        // to the shared menu.
        if (isActiveScreen()) {
            setupSearchMenu(menu, inflater)
        }
    }

    override fun onRefresh() {
    }

    override fun onPause() {
        super.onPause()
        // Clears search visibility so the online list shows when the screen returns.
        storeSearchViewModel.setVisible(visible = false)
        videoPlayerViewModel.pausePlayback()
    }

    override fun onResume() {
        super.onResume()
        // Rebuilding the menu makes onCreateOptionsMenu run again and re-check isActiveScreen.
        invalidateOptionsMenuIfAttached()
        videoPlayerViewModel.resumePlayback()
    }
}
