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
import contentcards.ContentCardViewModel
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

    private val viewModel: ContentCardViewModel by viewModels()

    override val composable = @Composable {
        val cards by viewModel.cards().collectAsState()
        val isRefreshing by viewModel.isRefreshing().collectAsState()
        NewsfeedClick(cards = cards, isRefreshing = isRefreshing, onCardClick = { card -> openContentCard(getScreenGlobals(), card) })
    }

    @Composable
    private fun NewsfeedClick(cards: ArrayList<ShortNewsCard>, isRefreshing: Boolean = false, onCardClick: (ShortNewsCard) -> Unit) {
        // Recreated state follows isRefreshing from the view model, so the spinner reflects the
        // view model's value rather than only the gesture.
        val swipeRefreshState = rememberSwipeRefreshState(isRefreshing = isRefreshing)
        SwipeRefresh(state = swipeRefreshState,
            onRefresh = { viewModel.refresh() },
            modifier = Modifier.fillMaxWidth().fillMaxHeight()
        ) {
            LazyColumn {
                items(cards) { card ->
                    Newsfeed(notification = card, onCardClick = onCardClick)
                }
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // The view model needs the Braze instance before it can listen or load, so this call comes
        // first.
        viewModel.setBraze(Braze.getInstance(requireContext()))
        // Registering the view model as a lifecycle observer lets it react to this fragment's
        // lifecycle events.
        lifecycle.addObserver(viewModel)
        viewModel.startListening()
        viewModel.loadCards()
        // The collector is tied to lifecycleScope, so it stops when the fragment is destroyed; a
        // listener assigned after this point still receives later counts because it is read on
        // each emission.
        lifecycleScope.launch {
            viewModel.unViewedCardCount().collect {
                unViewedCardListener?.onUnViewedCardCountChanged(it)
            }
        }
        return super.onCreateView(inflater, container, savedInstanceState)
    }

    /**
     * Held weakly so this screen does not keep the hosting AppScreen alive.
     */
    private var appScreenRef: WeakReference<AppScreen>? = null
    var unViewedCardListener: UnViewedCountListener? = null

    /**
     * Screen globals must be set before a card is clicked, since the click handler reads them.
     */
    fun attachScreen(screenGlobals: ScreenGlobals, appScreen: AppScreen) {
        setScreenGlobals(screenGlobals)
        appScreenRef = WeakReference(appScreen)
    }

    // Notified with the number of content cards the user has not viewed yet.
    interface UnViewedCountListener {
        fun onUnViewedCardCountChanged(unViewedCardCount: Int)
    }
}
