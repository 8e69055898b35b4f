package com.melmetro.app.buyandcollect

import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.TextView
import com.melmetro.app.R
import com.melmetro.app.activities.DetailsActivity
import com.melmetro.app.activities.PageIdentifierV2
import com.melmetro.app.activities.BncActivity
import com.melmetro.app.activities.PhoneVerificationActivity
import com.melmetro.app.bnc.VisaCardEnrollmentScreen
import com.melmetro.app.widget.BuyAndCollectCustomDialog
import com.melmetro.app.widget.SKButton
import com.melmetro.app.activities.home.HomeActivity
import com.melmetro.app.activities.splash.SplashActivity
import com.melmetro.app.application.SKApp
import com.melmetro.app.url.DeepLinkRouter
import com.melmetro.testing.layOutAtPhoneSize
import com.melmetro.testing.StandInTest
import com.melmetro.testing.goOnline
import com.melmetro.testing.idleUntil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper

/**
 * Card linking: a signed-in user follows the buy-and-collect link (from the kicks
 * center, a multi-screen activity, which opens the screen in place), the card linking
 * screen asks the stand-in for the programs and linked cards (none yet), shows the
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

    /**
     * Visa and Mastercard from the card-linking screen's program prompt, each to the enrolment step its screen sends:
     * Visa asks the registered user without a verified phone to verify it, then loads the card network's enrolment page
     * from the program list; Mastercard takes the card's number, its date and ZIP code and the cardholder consent, and
     * the card number, encrypted with the card network's certificate, links the card at the stand-in. The direct link
     * with a program opens that program's enrolment; with a program the app doesn't know, nothing.
     */
    @Test
    fun visaAndMastercardGoThroughTheirPromptsToTheEnrolment() {
        val app = RuntimeEnvironment.getApplication() as SKApp
        startStandIn(app)
        goOnline(app)
        signUp(app, "cy@example.com", "Cy", "Lee")
        val account = server.accountByEmail("cy@example.com")
        Robolectric.buildActivity(SplashActivity::class.java).setup()
        var next: Intent? = null
        idleUntil("home") { shadowOf(app).nextStartedActivity?.also { next = it } != null }
        Robolectric.buildActivity(HomeActivity::class.java, next).setup()
        ShadowLooper.idleMainLooper()
        shadowOf(app).clearNextStartedActivities()
        app.screenGlobals.urlHandler.createRouter().handleUrl(DeepLinkRouter.buildSkUrl("launch_buy_and_collect", null))
        idleUntil("the details activity") { shadowOf(app).nextStartedActivity?.also { next = it } != null }
        val linking = Robolectric.buildActivity(DetailsActivity::class.java, next).setup().get()
        val screen = linking.getTopScreen() as GenericCardLinkingScreen
        idleUntil("the programs") { screen.programsListResponse != null }
        val layOut = { window: android.view.Window ->
            layOutAtPhoneSize(window)
        }
        /** "Link a card", then the program's button of the prompt, by its word: the enrolment it opens in its activity. */
        val choose = { button: Int, word: String ->
            screen.rootView.findViewById<View>(R.id.action_button)!!.performClick()
            ShadowLooper.idleMainLooper()
            val prompt = screen.dialog!!.dialog
            layOut(prompt.window!!)
            val chosen = prompt.findViewById<SKButton>(button)!!
            assertEquals(word, chosen.buttonText.text.toString().lowercase().replaceFirstChar { it.uppercase() })
            assertTrue(chosen.width > 0)
            chosen.performClick()
            idleUntil("the enrolment") { shadowOf(app).nextStartedActivity?.also { next = it } != null }
            assertEquals(BncActivity::class.java.name, next!!.component!!.className)
            Robolectric.buildActivity(BncActivity::class.java, next).setup()
        }

        // Visa: the verification prompt, its button opens phone verification
        val visaActivity = choose(R.id.visa_button, "Visa")
        val visa = visaActivity.get().getTopScreen() as VisaCardEnrollmentScreen
        val verify = ShadowDialog.getLatestDialog() as BuyAndCollectCustomDialog
        layOut(verify.window!!)
        val verifyButton = verify.findViewById<SKButton>(R.id.next_button)!!
        assertEquals("VERIFY PHONE", verifyButton.buttonText.text.toString().uppercase())
        assertTrue(verifyButton.width > 0 && verifyButton.height > 0)
        verifyButton.performClick()
        idleUntil("phone verification") { shadowOf(app).nextStartedActivity?.also { next = it } != null }
        assertEquals(PhoneVerificationActivity::class.java.name, next!!.component!!.className)
        // the phone verified there (PhoneVerificationTest), the app learns it with the account's info
        account.phoneNumber = "4155550100"
        account.phoneVerified = true
        app.userAccountDataSource.fetchUserInfo()
        idleUntil("the verified phone") { app.screenGlobals.userAccount.isPhoneVerified }
        // back on the Visa screen: the card network's enrolment page, from the program list
        visaActivity.pause().resume()
        val visaPage = visa.view as ViewGroup
        val page = (0 until visaPage.childCount).map { visaPage.getChildAt(it) }.single { it is WebView } as WebView
        idleUntil("the Visa enrolment page") { shadowOf(page).lastLoadedUrl != null }
        layOut(visaActivity.get().window)
        // (the host's WebView measures nothing itself: the page's view around it has the size)
        assertTrue(visaPage.isShown && visaPage.width > 0 && visaPage.height > 0)
        assertEquals(server.baseUrl() + "/bnc/visa_enroll?user_id=" + account.userId, shadowOf(page).lastLoadedUrl)

        // Mastercard: the card's number, then its date, ZIP code and the consent; "link card" enrols it
        val mcActivity = choose(R.id.mastercard_button, "Mastercard")
        val mc = mcActivity.get().getTopScreen() as BuyAndCollectEnrollScreen
        idleUntil("the programs") { mc.programsLoaded }
        for (digit in "5555555555554444") mc.cardNumberField.append(digit.toString())
        assertEquals("5555 5555 5555 4444", mc.cardNumberField.text.toString())
        idleUntil("the consent") { layOut(mcActivity.get().window); mc.consentTextView.isShown && mc.consentTextView.height > 0 }
        assertTrue(mc.consentTextView.text.startsWith("I allow Mastercard to share"))
        assertTrue(mc.expMonthField.isShown && mc.expMonthField.width > 0)
        mc.expMonthField.setText("12")
        mc.expYearField.setText("%02d".format((java.time.Year.now().value + 4) % 100))
        mc.zipField.setText("94105")
        mc.checkmarkView.performClick()
        assertTrue(mc.linkButton.isEnabled)
        assertEquals("Link card", mc.linkButton.text.toString())
        mc.linkButton.performClick()
        idleUntil("the linked card") { account.enrolledCards.isNotEmpty() }
        assertEquals("4444", account.enrolledCards.single()["pan_last_four_string"].asString)
        idleUntil("the enrolment done") { mcActivity.get().getTopScreen() is BuyAndCollectPostEnrollmentScreen }

        // the direct link with a program, here over the enrolled card's screen: an unknown program's opens nothing,
        // Mastercard's its enrolment again
        val direct = { program: String -> DeepLinkRouter.buildSkUrl("launch_buy_and_collect",
            hashMapOf("mode" to "DetailsDirect", "loyalty_program_id" to program)) }
        shadowOf(app).clearNextStartedActivities()
        app.screenGlobals.urlHandler.createRouter().handleUrl(direct("99"))
        ShadowLooper.idleMainLooper()
        assertNull(shadowOf(app).nextStartedActivity)
        assertTrue(mcActivity.get().getTopScreen() is BuyAndCollectPostEnrollmentScreen)
        app.screenGlobals.urlHandler.createRouter().handleUrl(direct("10"))
        idleUntil("the direct enrolment") { (mcActivity.get().getTopScreen() as? BuyAndCollectEnrollScreen)?.let { it !== mc } == true }
        assertNull(shadowOf(app).nextStartedActivity)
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
