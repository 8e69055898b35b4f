package com.melmetro.app.storycards

import android.content.Intent
import com.melmetro.app.R
import com.melmetro.app.activities.DetailsActivity
import com.melmetro.app.application.SKApp
import com.melmetro.app.application.dialog.SKDialogFragment
import com.melmetro.app.widget.SKButton
import com.melmetro.app.store.StoreDetailsScreen
import com.melmetro.testing.StandInTest
import com.melmetro.testing.layOutAtPhoneSize
import com.melmetro.testing.LocatedApp
import com.melmetro.testing.launchHome
import com.melmetro.testing.shownPromo
import com.melmetro.testing.goOnline
import com.melmetro.testing.waitFor
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import storycard.StoryCardScreen

/**
 * A story card opened from home: from the launcher, home's promo carousel (the stand-in's feed's promos) at phone size,
 * swiped to the story card promo of the first store still to walk in today; its tap opens the story card screen in
 * DetailsActivity, which fetches the card from the stand-in and shows it: the store's walk-in kicks and its button, which
 * at phone size shows its word and opens the store's details. Back on that card, two other cards opened from their links
 * (the second unknown to the stand-in) leave it its own card, and the unknown card's error is shown once.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = LocatedApp::class)
class StoryCardTest : StandInTest() {
    @Test
    fun aStoryCardPromoTappedAtHomeOpensWithTheStandInsCard() {
        val app = RuntimeEnvironment.getApplication() as SKApp
        startStandIn(app)
        goOnline(app)
        signUp(app, birthdate = "1990-04-02")

        // from the launcher home: its promo carousel at phone size, swiped to the store's story card promo, shown with
        // its words, is tapped
        val home = launchHome(app)
        shadowOf(app).clearNextStartedActivities()
        shownPromo(home.get(), "Main Street Outfitters: 50 kicks for walking in today").performClick()
        val details: Intent = waitFor { generateSequence { shadowOf(app).nextStartedActivity }
            .firstOrNull { it.component?.className == DetailsActivity::class.java.name } }!!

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

        // back on the card, the second store's card opened over it by its link shows its own card, and the first keeps
        // its own only
        activity.onBackPressed()
        waitFor { (activity.getTopScreen() === screen).takeIf { it } }!!
        fun link(id: String) = app.screenGlobals.urlHandler.createRouter()
            .handleUrl("sk://screen/details/story_card_screen?story_card_id=$id")
        fun cards(screen: StoryCardScreen) = screen.adapter.getTiles().map { it?.storyCardId }
        link("story-5002")
        val other = waitFor { (activity.getTopScreen() as? StoryCardScreen)?.takeIf { it !== screen } }!!
        assertEquals(listOf("story-5002"), waitFor { cards(other).takeIf { it.isNotEmpty() } })
        assertEquals(listOf("story-5001"), cards(screen))

        // an unknown card's link: its error is shown once
        link("story-5999")
        waitFor { (activity.getTopScreen() as? StoryCardScreen)?.takeIf { it !== screen && it !== other } }!!
        waitFor { activity.supportFragmentManager.findFragmentByTag(SKDialogFragment.TAG) }!!
        assertEquals(1, activity.supportFragmentManager.fragments.count { it.tag == SKDialogFragment.TAG })
        assertEquals(listOf("story-5001"), cards(screen))
        assertEquals(listOf("story-5002"), cards(other))
    }
}
