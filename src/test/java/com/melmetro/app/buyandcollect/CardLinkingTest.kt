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
import com.melmetro.app.bnc.BCPostEnrollmentScreen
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
import okhttp3.FormBody
import okhttp3.OkHttpClient
import okhttp3.Request
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLog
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
     * from the program list, whose form links the card and whose "done" link ends the enrolment; back on the card-linking
     * screen the Visa card is listed, and its "link another card" offers Mastercard only (Visa's one card is linked).
     * Mastercard takes the card's number, its date and ZIP code and the cardholder consent, and the card number,
     * encrypted with the card network's certificate, links the card at the stand-in. Each post-enrolment screen shows
     * its two buttons with their words. The direct link with a program opens that program's enrolment; with a program
     * the app doesn't know, nothing. Back on the card-linking screen both cards are listed, laid out at phone size.
     */
    /** A new user signed up at the stand-in, launched to home, follows the card-linking link: the details activity it starts. */
    private fun cardLinkingLinkFollowedFromHome(app: SKApp, email: String, firstName: String): Intent {
        startStandIn(app)
        goOnline(app)
        signUp(app, email, firstName, "Lee")
        Robolectric.buildActivity(SplashActivity::class.java).setup()
        var next: Intent? = null
        idleUntil("home") { shadowOf(app).nextStartedActivity?.also { next = it } != null }
        Robolectric.buildActivity(HomeActivity::class.java, next).setup()
        ShadowLooper.idleMainLooper()
        shadowOf(app).clearNextStartedActivities()
        app.screenGlobals.urlHandler.createRouter().handleUrl(DeepLinkRouter.buildSkUrl("launch_buy_and_collect", null))
        idleUntil("the details activity") { shadowOf(app).nextStartedActivity?.also { next = it } != null }
        return next!!
    }

    @Test
    fun visaAndMastercardGoThroughTheirPromptsToTheEnrolment() {
        val app = RuntimeEnvironment.getApplication() as SKApp
        var next: Intent? = cardLinkingLinkFollowedFromHome(app, "cy@example.com", "Cy")
        val account = server.accountByEmail("cy@example.com")
        val linkingController = Robolectric.buildActivity(DetailsActivity::class.java, next).setup()
        val linking = linkingController.get()
        val screen = linking.getTopScreen() as GenericCardLinkingScreen
        idleUntil("the programs") { screen.programsListResponse != null }
        val layOut = { window: android.view.Window ->
            layOutAtPhoneSize(window)
        }
        /** A button shown at phone size with its word. */
        val shown = { button: SKButton, word: String ->
            assertEquals(word.uppercase(), button.buttonText.text.toString().uppercase())
            assertTrue(button.isShown && button.width > 0 && button.height > 0)
        }
        /** "Link a card" (or "link another card" once cards are listed), shown with its word: the program prompt. */
        val openPrompt = {
            layOut(linking.window)
            val linked = screen.rootView.findViewById<View>(R.id.linked_cards_view)!!
            val tap = if (linked.isShown) linked.findViewById<SKButton>(R.id.action_button)!! else
                screen.rootView.findViewById<View>(R.id.sticky_button_view)!!.findViewById<SKButton>(R.id.action_button)!!
            shown(tap, app.getString(if (linked.isShown) R.string.bnc_enrollment_button_link_another_card
                else R.string.bnc_enrollment_button_link_card))
            tap.performClick()
            ShadowLooper.idleMainLooper()
            val prompt = screen.dialog!!.dialog
            layOut(prompt.window!!)
            prompt
        }
        /** The program's button of the prompt, by its word: the enrolment it opens in its activity. */
        val choose = { prompt: android.app.Dialog, button: Int, word: String ->
            val chosen = prompt.findViewById<SKButton>(button)!!
            assertEquals(word, chosen.buttonText.text.toString().lowercase().replaceFirstChar { it.uppercase() })
            assertTrue(chosen.width > 0 && chosen.height > 0)
            chosen.performClick()
            idleUntil("the enrolment") { shadowOf(app).nextStartedActivity?.also { next = it } != null }
            assertEquals(BncActivity::class.java.name, next!!.component!!.className)
            Robolectric.buildActivity(BncActivity::class.java, next).setup()
        }

        // Visa: the verification prompt, its button opens phone verification
        val visaActivity = choose(openPrompt(), R.id.visa_button, "Visa")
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
        // the page's form, posted with the card's number as the web engine would, and its "done" link followed
        val http = OkHttpClient()
        val form = http.newCall(Request.Builder().url(shadowOf(page).lastLoadedUrl!!).build()).execute().body!!.string()
        val userId = Regex("name=\"user_id\" value=\"([^\"]+)\"").find(form)!!.groupValues[1]
        val post = { number: String -> http.newCall(Request.Builder().url(server.baseUrl() + "/bnc/visa_enroll")
            .post(FormBody.Builder().add("user_id", userId).add("card_number", number).build()).build()).execute().body!!.string() }
        assertFalse(post("5555 5555 5555 4444").contains("sk://close"))
        val done = Regex("href=\"(sk://close[^\"]*)\"").find(post("4111 1111 1111 1111"))!!.groupValues[1]
        assertTrue(shadowOf(page).webViewClient.shouldOverrideUrlLoading(page, done))
        idleUntil("the Visa enrolment done") { visaActivity.get().getTopScreen() is BCPostEnrollmentScreen }
        assertEquals(listOf("1111"), account.enrolledCards.map { it["pan_last_four_string"].asString })
        /** The post-enrolment screen's content, laid out at phone size: "link another card" and "find stores" shown with their words. */
        val postEnrolment = { activity: android.app.Activity ->
            val content = activity.findViewById<View>(R.id.screen_content)!!
            idleUntil("the post-enrolment content") { layOut(activity.window); content.isShown }
            shown(content.findViewById(R.id.link_another_button)!!, app.getString(R.string.bnc_enrollment_button_link_another_card))
            shown(content.findViewById(R.id.find_stores_button)!!, app.getString(R.string.bc_post_enrollment_button_find_stores))
        }
        postEnrolment(visaActivity.get())
        // back on the card-linking screen, which lists the Visa card
        visaActivity.get().onBackPressed()
        assertTrue(visaActivity.get().isFinishing)
        visaActivity.pause().stop().destroy()
        linkingController.pause().resume()
        /** The card-linking screen's linked cards, laid out at phone size: each card's last four digits, as shown. */
        val listed = {
            idleUntil("the linked cards") {
                layOut(linking.window)
                screen.programsListResponse != null && screen.rootView.findViewById<View>(R.id.linked_cards_view)!!.isShown
            }
            assertEquals(app.getString(R.string.bnc_enrollment_header_linked_cards),
                screen.rootView.findViewById<TextView>(R.id.earn_kicks_title)!!.text.toString())
            val rows = screen.rootView.findViewById<ViewGroup>(R.id.linked_cards)!!
            (0 until rows.childCount).flatMap { row -> listOf(R.id.left_card, R.id.right_card).map { rows.getChildAt(row).findViewById<View>(it)!! } }
                .filter { it.isShown }
                .map { it.findViewById<TextView>(R.id.card_number)!! }
                .onEach { assertTrue(it.isShown && it.width > 0 && it.height > 0) }
        }
        assertEquals(listOf("1111"), listed().map { it.text.toString() })

        // Mastercard: Visa's one card is linked, so the prompt says so and its button opens nothing; the card's number,
        // then its date, ZIP code and the consent; "link card" enrols it
        val prompt = openPrompt()
        val visaFull = prompt.findViewById<TextView>(R.id.visa_max_cards_linked)!!
        assertTrue(visaFull.isShown && visaFull.height > 0 && visaFull.text.isNotEmpty())
        assertTrue(visaFull.top >= prompt.findViewById<View>(R.id.visa_button)!!.bottom)
        shadowOf(app).clearNextStartedActivities()
        prompt.findViewById<View>(R.id.visa_button)!!.performClick()
        ShadowLooper.idleMainLooper()
        assertNull(shadowOf(app).nextStartedActivity)
        val mcActivity = choose(prompt, R.id.mastercard_button, "Mastercard")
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
        assertTrue(mc.checkmarkView.isShown && mc.checkmarkView.width > 0 && mc.checkmarkView.height > 0)
        mc.checkmarkView.performClick()
        assertTrue(mc.linkButton.isEnabled)
        assertEquals("Link card", mc.linkButton.text.toString())
        layOut(mcActivity.get().window)
        assertTrue(mc.linkButton.isShown && mc.linkButton.width > 0 && mc.linkButton.height > 0)
        mc.linkButton.performClick()
        val mastercards = { account.enrolledCards.filter { it["loyalty_program_id"].asInt == 10 } }
        idleUntil("the linked card") { mastercards().isNotEmpty() }
        assertEquals("4444", mastercards().single()["pan_last_four_string"].asString)
        idleUntil("the enrolment done") { mcActivity.get().getTopScreen() is BuyAndCollectPostEnrollmentScreen }
        postEnrolment(mcActivity.get())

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

        // back on the card-linking screen: both cards listed side by side, Visa's first
        linkingController.pause().resume()
        val cards = listed()
        assertEquals(listOf("1111", "4444"), cards.map { it.text.toString() })
        val (left, right) = cards.map { IntArray(2).also(it::getLocationInWindow) }
        assertTrue(right[0] >= left[0] + cards[0].width)
        // nothing the app did threw into the log (e.g. RetrofitUtils logs what an answer's handling throws); left out: the
        // SDKs that have no service on this host (Braze without its key, Play services) and Bundle's warning when the
        // activities try the page identifier as a string first
        assertEquals(emptyList<String>(), ShadowLog.getLogs().filter { it.throwable != null }
            .filterNot { it.tag.startsWith("Braze") || it.tag == "GoogleApiAvailability" || it.tag == "Bundle" }
            .map { it.tag + ": " + it.throwable.toString() })
    }

    /** A Mastercard number edited short after its date and ZIP code: ticking the consent leaves "link card" off. */
    @Test
    fun aCardNumberEditedShortLeavesLinkCardOff() {
        val app = RuntimeEnvironment.getApplication() as SKApp
        var next: Intent? = cardLinkingLinkFollowedFromHome(app, "di@example.com", "Di")
        server.accountByEmail("di@example.com").apply { phoneNumber = "4155550100"; phoneVerified = true }
        app.userAccountDataSource.fetchUserInfo()
        idleUntil("the verified phone") { app.screenGlobals.userAccount.isPhoneVerified }
        val screen = Robolectric.buildActivity(DetailsActivity::class.java, next).setup().get().getTopScreen() as GenericCardLinkingScreen
        idleUntil("the programs") { screen.programsListResponse != null }
        screen.rootView.findViewById<View>(R.id.action_button)!!.performClick()
        ShadowLooper.idleMainLooper()
        screen.dialog!!.dialog.findViewById<View>(R.id.mastercard_button)!!.performClick()
        idleUntil("the enrollment screen") { shadowOf(app).nextStartedActivity?.also { next = it } != null }
        val mc = Robolectric.buildActivity(BncActivity::class.java, next).setup().get().getTopScreen() as BuyAndCollectEnrollScreen
        idleUntil("the programs") { mc.programsLoaded }
        for (digit in "5555555555554444") mc.cardNumberField.append(digit.toString())
        mc.expMonthField.setText("12")
        mc.expYearField.setText("%02d".format((java.time.Year.now().value + 4) % 100))
        mc.zipField.setText("94105")
        mc.cardNumberField.text.delete(mc.cardNumberField.length() - 1, mc.cardNumberField.length())
        mc.checkmarkView.performClick()
        assertFalse(mc.linkButton.isEnabled)
    }

    /** The same link followed from home: home sends it on to the details activity, which shows the same screen. */
    @Test
    fun theCardLinkingLinkFromHomeOpensTheSameScreen() {
        val app = RuntimeEnvironment.getApplication() as SKApp
        val next = cardLinkingLinkFollowedFromHome(app, "bo@example.com", "Bo")
        assertEquals(DetailsActivity::class.java.name, next!!.component!!.className)
        val activity = Robolectric.buildActivity(DetailsActivity::class.java, next).setup().get()
        val screen = activity.getTopScreen() as GenericCardLinkingScreen
        idleUntil("the programs") { screen.programsListResponse != null }
        assertEquals(app.getString(R.string.bnc_enrollment_header_no_linked_cards),
            screen.rootView.findViewById<TextView>(R.id.earn_kicks_title)!!.text.toString())
    }
}
