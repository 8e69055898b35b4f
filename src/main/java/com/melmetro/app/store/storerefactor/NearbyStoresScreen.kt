/*
 * Tab screen that draws its content with Compose and adds a store search action to the options
 * menu. createTabScreen builds a ComposeView inside AppTheme that hands this screen to
 * NearbyStoresScreenTabContent. While the screen is active, onCreateOptionsMenu inflates the
 * search menu. Expanding the search item makes searchViewModel visible and hides every other item.
 * Collapsing it hides the search, asks the activity to rebuild the menu and logs an event. Each
 * query change goes to searchViewModel, and showing or hiding the screen resumes or pauses video
 * playback.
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
import androidx.compose.ui.platform.ComposeView
import androidx.fragment.app.activityViewModels
import androidx.fragment.app.viewModels
import com.melmetro.app.R
import com.melmetro.app.activities.home.HomeActivityViewModel
import com.melmetro.app.application.ScreenGlobals
import com.melmetro.app.util.NullUtils
import com.melmetro.compose.theme.AppTheme
import com.melmetro.storelistscreens.search.StoreListSearchViewModel
import com.melmetro.video.VideoPlayerViewModel
import dagger.hilt.android.AndroidEntryPoint
import analytics.EventData

@AndroidEntryPoint
class NearbyStoresScreen : NearbyStoresScreenBase() {

    /**
     * Scoped to this screen; it receives visibility and query text only from the menu listeners
     * and onScreenWillHide.
     */
    val searchViewModel: StoreListSearchViewModel by viewModels()

    /**
     * Scoped to this screen; playback is paused in onScreenWillHide and resumed in
     * onScreenDidShow.
     */
    val videoPlayerViewModel: VideoPlayerViewModel by viewModels()

    // Shared with the hosting activity
    internal val homeActivityViewModel: HomeActivityViewModel by activityViewModels()

    /**
     * Search item from the latest inflation; it stays null until a menu is created while this
     * screen is active.
     */
    private var searchMenuItem: MenuItem? = null

    private var searchView: SearchView? = null

    override fun createTabScreen(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View = ComposeView(requireContext()).apply {
        setContent {
            AppTheme {
                NearbyStoresScreenTabContent(
                    screen = this@NearbyStoresScreen
                )
            }
        }
    }

    override fun init(
        screenGlobals: ScreenGlobals,
        screenParams: Map<String, String>?
    ) {
        // No parameters to handle
    }

    override fun onRefresh() {}

    private fun refreshOptionsMenu() {
        val activity = getBaseActivity()
        // The menu is invalidated only when a base activity exists and NullUtils reports its
        // context as present; otherwise the call does nothing.
        if (activity != null && !NullUtils.isContextNull(activity)) {
            activity.invalidateOptionsMenu()
        }
    }

    @Suppress("DEPRECATION")
    private fun inflateSearchMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(R.menu.earn_screen_menu, menu)
        searchMenuItem = menu.findItem(R.id.action_search_stores)
        searchMenuItem?.isVisible = true
        searchMenuItem?.setOnActionExpandListener(object :
            MenuItem.OnActionExpandListener {
            override fun onMenuItemActionExpand(item: MenuItem): Boolean {
                searchViewModel.setVisible(true)
                // Items are compared by identity with searchMenuItem. The others are not re-shown
                // here; collapsing rebuilds the whole menu through refreshOptionsMenu.
                val itemCount = menu.size()
                for (i in 0 until itemCount) {
                    val menuItem = menu.getItem(i)
                    if (menuItem !== searchMenuItem) {
                        menuItem.isVisible = false
                    }
                }
                // Returning true lets the expansion go ahead.
                return true
            }

            override fun onMenuItemActionCollapse(item: MenuItem): Boolean {
                searchViewModel.setVisible(false)
                refreshOptionsMenu()
                val data = EventData(388, 50)
                getEventLogger().logEvent(data)
                return true
            }
        })

        // The menu resource must give this item a SearchView action view, because the non-null
        // cast throws on null or any other view type.
        searchView = menu.findItem(R.id.action_search_stores).actionView as SearchView
        searchView?.queryHint = getString(R.string.earn_screen_search_placeholder)
        searchView?.setOnQueryTextListener(object : SearchView.OnQueryTextListener {
            // Returning false leaves submission to SearchView's default handling, since the query
            // is already forwarded on every change.
            override fun onQueryTextSubmit(query: String): Boolean = false

            override fun onQueryTextChange(newText: String): Boolean {
                // Every edit forwards the full current text, including an empty string when the
                // field is cleared.
                searchViewModel.setQuery(newText)
                return true
            }
        })
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)
        // Only the active tab adds the search menu, so inactive tabs keep just what the superclass
        // adds.
        if (isActiveScreen()) {
            inflateSearchMenu(menu, inflater)
        }
    }

    @Suppress("DEPRECATION")
    override fun onScreenWillHide() {
        super.onScreenWillHide()
        // Search visibility is cleared on hide whether or not the collapse listener has run.
        searchViewModel.setVisible(false)
        videoPlayerViewModel.pausePlayback()
    }

    override fun onScreenDidShow() {
        super.onScreenDidShow()
        // Invalidating here rebuilds the menu, so onCreateOptionsMenu runs while this screen
        // counts as active and adds search.
        refreshOptionsMenu()
        videoPlayerViewModel.resumePlayback()
    }
}
