package com.melmetro.app.storycards

import android.content.Intent
import android.view.View
import com.melmetro.app.R
import com.melmetro.app.activities.DetailsActivity
import com.melmetro.app.activities.home.HomeActivity
import com.melmetro.app.activities.splash.SplashActivity
import com.melmetro.app.application.SKApp
import com.melmetro.app.fetchers.api.skapi.TileInfoV2
import com.melmetro.app.tileViewHolderConfigurators.StoryCardSaveTileConfigurator
import com.melmetro.app.widget.SKButton
import com.melmetro.app.store.StoreDetailsScreen
import com.melmetro.testing.StandInTest
import com.melmetro.testing.layOutAtPhoneSize
import com.melmetro.testing.goOnline
import com.melmetro.testing.waitFor
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import storycard.StoryCardScreen

/**
 * A story card opened from a feed: the card tile's tap (as the feed adapter binds it) opens the story card screen in
 * DetailsActivity, which fetches the card from the stand-in and shows it: the store's walk-in kicks and its button, which
 * at phone size shows its word and opens the store's details.
 */
@RunWith(RobolectricTestRunner::class)
class StoryCardTest : StandInTest() {
    @Test
    fun aStoryCardTappedInTheFeedOpensWithTheStandInsCard() {
        val app = RuntimeEnvironment.getApplication() as SKApp
        startStandIn(app)
        goOnline(app)
        signUp(app, birthdate = "1990-04-02")

        Robolectric.buildActivity(SplashActivity::class.java).setup()
        val home = waitFor { shadowOf(app).nextStartedActivity }
        assertEquals(HomeActivity::class.java.name, home?.component?.className)
        val homeActivity = Robolectric.buildActivity(HomeActivity::class.java, home).setup().get()

        // the story card tile of a feed (a saved card: its id, no link of its own) is tapped
        val tile = TileInfoV2().apply { type = 31; storyCardId = "story-5001" }
        StoryCardSaveTileConfigurator.StoryCardClickListener(app.screenGlobals.urlHandler.createRouter(), tile, 1)
            .onClick(View(homeActivity))
        val details: Intent = waitFor { shadowOf(app).nextStartedActivity }!!
        assertEquals(DetailsActivity::class.java.name, details.component?.className)

        val activity = Robolectric.buildActivity(DetailsActivity::class.java, details).setup().get()
        val screen = waitFor { activity.getTopScreen() as? StoryCardScreen }!!
        val card = waitFor { screen.adapter.getTiles().firstOrNull { it?.storyCardId == "story-5001" } }!!
        assertEquals("<b>Main Street Outfitters</b>: 50 kicks for walking in today", card.descriptionHtml)
        val list = screen.recyclerView
        waitFor { list.childCount.takeIf { it > 0 } }
        // at phone size the card shows its button with its word; its tap opens the store's details in place
        layOutAtPhoneSize(activity.window)
        val button = list.getChildAt(0).findViewById<SKButton>(R.id.usage_button)!!
        assertEquals("VISIT MAIN STREET OUTFITTERS", button.buttonTextView.text.toString())
        button.performClick()
        val store = waitFor { activity.getTopScreen() as? StoreDetailsScreen }!!
        assertEquals("5001", store.params["location_id"])
    }
}
