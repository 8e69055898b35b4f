package com.melmetro.app.buyandcollect

import android.content.Intent
import android.view.View
import android.widget.TextView
import com.melmetro.app.R
import com.melmetro.app.activities.DetailsActivity
import com.melmetro.app.activities.PageIdentifierV2
import com.melmetro.app.activities.BncActivity
import com.melmetro.app.activities.home.HomeActivity
import com.melmetro.app.activities.splash.SplashActivity
import com.melmetro.app.application.SKApp
import com.melmetro.app.url.DeepLinkRouter
import com.melmetro.testing.StandInTest
import com.melmetro.testing.goOnline
import com.melmetro.testing.idleUntil
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper

/**
 * Card linking, up to the card-linking service: a signed-in user follows the buy-and-collect link (from the kicks
 * center, a multi-screen activity, which opens the screen in place), the card linking
 * screen asks the stand-in for the programs and linked cards (none: the card-linking service is not here), shows the
 * how-it-works flow with the link-a-card button, and the button's program choice opens the card enrollment screen.
 */
@RunWith(RobolectricTestRunner::class)
class CardLinkingTest : StandInTest() {
    @Test
    fun theCardLinkingScreenShowsNoLinkedCardsAndOffersToLinkOne() {
        val app = RuntimeEnvironment.getApplication() as SKApp
        startStandIn(app)
        goOnline(app)
        signUp(app)
        Robolectric.buildActivity(SplashActivity::class.java).setup()
        var next: Intent? = null
        idleUntil("home") { shadowOf(app).nextStartedActivity?.also { next = it } != null }
        val home = Robolectric.buildActivity(HomeActivity::class.java, next).setup().get()
        // the kicks center (from the toolbar's kicks counter) is in front when the link is followed
        home.findViewById<View>(R.id.kicks_counter)!!.performClick()
        idleUntil("the kicks center") { shadowOf(app).nextStartedActivity?.also { next = it } != null }
        val activity = Robolectric.buildActivity(DetailsActivity::class.java, next).setup().get()

        app.screenGlobals.urlHandler.createRouter().handleUrl(DeepLinkRouter.buildSkUrl("launch_buy_and_collect", null))
        idleUntil("the card linking screen") { activity.getTopScreen() is GenericCardLinkingScreen }
        val screen = activity.getTopScreen() as GenericCardLinkingScreen
        idleUntil("the programs") { screen.programsListResponse != null }
        val root = screen.rootView
        assertEquals(app.getString(R.string.bnc_enrollment_header_no_linked_cards),
            root.findViewById<TextView>(R.id.earn_kicks_title)!!.text.toString())
        assertEquals(View.VISIBLE, root.findViewById<View>(R.id.how_it_works_flow)!!.visibility)
        assertEquals(View.GONE, root.findViewById<View>(R.id.linked_cards_view)!!.visibility)

        // link a card: the program prompt, then the card enrollment screen (the card goes to the card-linking service from there)
        root.findViewById<View>(R.id.action_button)!!.performClick()
        ShadowLooper.idleMainLooper()
        screen.dialog!!.dialog.findViewById<View>(R.id.mastercard_button)!!.performClick()
        idleUntil("the enrollment screen") { shadowOf(app).nextStartedActivity?.also { next = it } != null }
        assertEquals(BncActivity::class.java.name, next!!.component!!.className)
        assertEquals(BuyAndCollectEnrollScreen::class.java.name,
            next!!.getParcelableExtra<PageIdentifierV2>("page_identifier")!!.screenKey)
    }

    /** The same link followed from home: home sends it on to the details activity, which shows the same screen. */
    @Test
    fun theCardLinkingLinkFromHomeOpensTheSameScreen() {
        val app = RuntimeEnvironment.getApplication() as SKApp
        startStandIn(app)
        goOnline(app)
        signUp(app, "bo@example.com", "Bo", "Lee")
        Robolectric.buildActivity(SplashActivity::class.java).setup()
        var next: Intent? = null
        idleUntil("home") { shadowOf(app).nextStartedActivity?.also { next = it } != null }
        Robolectric.buildActivity(HomeActivity::class.java, next).setup()
        ShadowLooper.idleMainLooper()
        shadowOf(app).clearNextStartedActivities()

        app.screenGlobals.urlHandler.createRouter().handleUrl(DeepLinkRouter.buildSkUrl("launch_buy_and_collect", null))
        idleUntil("the details activity") { shadowOf(app).nextStartedActivity?.also { next = it } != null }
        assertEquals(DetailsActivity::class.java.name, next!!.component!!.className)
        val activity = Robolectric.buildActivity(DetailsActivity::class.java, next).setup().get()
        val screen = activity.getTopScreen() as GenericCardLinkingScreen
        idleUntil("the programs") { screen.programsListResponse != null }
        assertEquals(app.getString(R.string.bnc_enrollment_header_no_linked_cards),
            screen.rootView.findViewById<TextView>(R.id.earn_kicks_title)!!.text.toString())
    }
}
