/*
 * Publishes short-news content cards, the count of clicked ones and a loading flag as state flows
 * fed by Braze. setBrazeInstance must come first; refreshCards raises the flag, and trigger, run
 * on each update event, replaces the list and count and clears it.
 */
package contentcards

import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ViewModel
import com.braze.Braze
import com.braze.enums.CardType
import com.braze.events.ContentCardsUpdatedEvent
import com.braze.events.IEventSubscriber
import com.braze.models.cards.ShortNewsCard
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

class ContentCardsViewModel: ViewModel(), IEventSubscriber<ContentCardsUpdatedEvent>,
    DefaultLifecycleObserver {

    private val contentCards = MutableStateFlow<ArrayList<ShortNewsCard>>(arrayListOf())

    /**
     * Counts only the clicked cards from the latest update, not all cards.
     */
    private val cardCount = MutableStateFlow(0)

    internal fun getContentCards(): StateFlow<ArrayList<ShortNewsCard>> = contentCards

    internal fun getCardCount(): StateFlow<Int> = cardCount

    /**
     * Reading this before setBrazeInstance throws, so subscribe, refreshCards and unsubscribe all
     * need it set first.
     */
    private lateinit var brazeInstance: Braze

    internal fun setBrazeInstance(brazeInstance: Braze) {
        this.brazeInstance = brazeInstance
    }

    private val loading = MutableStateFlow(false)

    internal fun isLoading(): StateFlow<Boolean> = loading

    fun unsubscribe() {
        brazeInstance.removeSingleSubscription(this, ContentCardsUpdatedEvent::class.java)
    }

    fun refreshCards() {
        loading.value = true
        brazeInstance.requestContentCardsRefresh(false)
    }

    fun subscribe() {
        brazeInstance.subscribeToContentCardsUpdates(this)
    }

    /**
     * Keeps only cards of type SHORT_NEWS that cast to ShortNewsCard; for example, three
     * short-news cards with one clicked, plus a banner, give a list of three and a count of one.
     */
    override fun trigger(contentCardsUpdatedEvent: ContentCardsUpdatedEvent) {
        val cards = ArrayList<ShortNewsCard>()
        var clicks = 0
        contentCardsUpdatedEvent.allCards.forEach { card ->
            if (card.cardType == CardType.SHORT_NEWS) {
                val shortNewsCard = card as? ShortNewsCard
                shortNewsCard?.let {
                    if(it.isClicked) clicks++

                    cards.add(it)
                }
            }
        }
        cardCount.value = clicks
        contentCards.value = cards
        // Loading stays true from refreshCards until an update event arrives here.
        loading.value = false
    }

    override fun onResume(owner: LifecycleOwner) {
        super.onResume(owner)
        refreshCards()
    }

    override fun onDestroy(owner: LifecycleOwner) {
        super.onDestroy(owner)
        unsubscribe()
    }
}
