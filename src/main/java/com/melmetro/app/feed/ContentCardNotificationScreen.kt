/*
 * Shows Braze short news content cards in a pull-to-refresh list and reports how many are still
 * unviewed to an optional listener. In onCreateView the view model receives the Braze instance, is
 * added as a lifecycle observer, subscribes and starts a refresh, all before the base class builds
 * the view. The Compose content then collects the card and loading flows as state. Tapping a card
 * goes through openContentCard, which reads the screen globals stored by attachScreen.
 */
package com.melmetro.app.feed

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.fragment.app.viewModels
import androidx.lifecycle.lifecycleScope
import contentcards.ContentCardsViewModel
import com.braze.Braze
import com.braze.models.cards.ShortNewsCard
import com.google.accompanist.swiperefresh.SwipeRefresh
import com.google.accompanist.swiperefresh.rememberSwipeRefreshState
import com.melmetro.app.application.ScreenGlobals
import com.melmetro.app.screens.AppScreen
import dagger.hilt.android.AndroidEntryPoint
import kotlinx.coroutines.launch
import java.lang.ref.WeakReference

@AndroidEntryPoint
class ContentCardNotificationScreen : BaseHiltComposeableScreen() {

    /**
     * Scoped to this fragment by viewModels(), so it is created lazily on first use in
     * onCreateView and kept across configuration changes.
     */
    private val viewModel: ContentCardsViewModel by viewModels()

    override val content: @Composable () -> Unit = {
        val cards by viewModel.getContentCards().collectAsState()
        val isRefreshing by viewModel.isLoading().collectAsState()
        NewsfeedClick(cards = cards, isRefreshing = isRefreshing, onCardClick = { card -> openContentCard(getScreenGlobals(), card) })
    }

    @Composable
    private fun NewsfeedClick(cards: ArrayList<ShortNewsCard>, isRefreshing: Boolean = false, onCardClick: (ShortNewsCard) -> Unit) {
        // The state is remembered, but its isRefreshing is reset to the passed value on each
        // recomposition, so the spinner follows the view model's loading flow.
        val swipeRefreshState = rememberSwipeRefreshState(isRefreshing = isRefreshing)
        SwipeRefresh(state = swipeRefreshState,
            onRefresh = { viewModel.refreshCards() },
            modifier = Modifier.fillMaxWidth().fillMaxHeight()
        ) {
            LazyColumn {
                // No key is given, so rows are identified by their position in the list.
                items(cards) { card ->
                    Newsfeed(card = card, newsfeedClicked = onCardClick)
                }
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // requireContext would throw if the fragment were detached, but onCreateView only runs
        // while it is attached.
        viewModel.setBrazeInstance(Braze.getInstance(requireContext()))
        // The lifecycle registry ignores an observer that is already registered, so calling this
        // again when the view is recreated does not register it twice.
        lifecycle.addObserver(viewModel)
        viewModel.subscribe()
        viewModel.refreshCards()
        // The collector is tied to the view's lifecycleScope, so it stops when the view is destroyed; a
        // listener assigned after this point still receives later counts because it is read on
        // each emission.
        viewLifecycleOwner.lifecycleScope.launch {
            viewModel.getCardCount().collect {
                unViewedCardListener?.onUnViewedCardCountChanged(it)
            }
        }
        // The base class builds the view that hosts content, and the refresh has already been
        // requested by the time this returns.
        return super.onCreateView(inflater, container, savedInstanceState)
    }

    /**
     * Held weakly, so this screen does not keep the AppScreen alive.
     */
    private var appScreenRef: WeakReference<AppScreen>? = null
    var unViewedCardListener: UnViewedCountListener? = null

    /**
     * Stores the globals on the base screen's field.
     */
    fun attachScreen(screenGlobals: ScreenGlobals, appScreen: AppScreen) {
        this.screenGlobals = screenGlobals
        appScreenRef = WeakReference(appScreen)
    }

    /**
     * Marks the card clicked with Braze and opens its link through the app's deep-link router; a
     * card without a link is only marked.
     */
    private fun openContentCard(screenGlobals: ScreenGlobals?, card: ShortNewsCard) {
        card.logClick()
        val url = card.url
        if (screenGlobals != null && !url.isNullOrEmpty()) {
            // The safe calls mean no route opens when urlHandler is null, even after the click has
            // been logged.
            screenGlobals.urlHandler?.createRouter()?.handleUrl(url)
        }
    }

    // Notified with the number of content cards the user has not viewed yet.
    interface UnViewedCountListener {
        fun onUnViewedCardCountChanged(unViewedCardCount: Int)
    }
}
