package app.pelmedor

import android.content.Intent
import android.text.method.PasswordTransformationMethod
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.compose.ui.semantics.SemanticsActions
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.RecyclerView
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ImageButton
import android.widget.ImageView
import androidx.appcompat.widget.Toolbar
import app.args.UnableToLinkDialog
import com.melmetro.app.R
import com.melmetro.app.activities.DetailsActivity
import com.melmetro.app.activities.home.HomeActivity
import com.melmetro.app.activities.splash.SplashActivity
import com.melmetro.app.application.SKApp
import com.melmetro.app.store.StoreDetailsScreen
import com.melmetro.app.store.storerefactor.VirtualStoresScreen
import com.melmetro.testing.LocatedApp
import com.melmetro.testing.ShadowLocationServices
import com.melmetro.testing.node
import com.melmetro.testing.placeInTown
import com.melmetro.testing.StandInTest
import com.melmetro.testing.goOnline
import com.melmetro.testing.idleUntil
import com.melmetro.testing.layOutAtPhoneSize
import com.melmetro.app.widget.SKButton
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowLooper
import java.util.concurrent.TimeUnit

/**
 * Linking an e-mail for e-receipts, from home as the user starts it: with e-receipts on (the stand-in's client flag),
 * home's online tab, an online store's page, its online offer's "shop now" (its purchase earns kicks by e-receipt)
 * asks whether the user wants to earn kicks, and its "link email" opens the e-receipt details (its title and words
 * above get started): get started, AOL and then Yahoo, each through its terms (under its logo, title, box and continue
 * within the window unscrolled; their words shown, a labelled box; continue only once it is checked) to its login (under
 * its logo, both fields and Continue within the window unscrolled, the password hidden, no spinner), whose Continue
 * stays off until a valid address and password are typed; Yahoo's (its Continue with its word, the address's error
 * only once a wrong one is typed) goes on with the address and password; the e-receipt SDK's licence is refused, so the
 * setup ends "unknown" and the details screen says it was unable to link.
 */
@RunWith(RobolectricTestRunner::class)
class EReceiptLinkTest : StandInTest() {
    @Test
    @Config(application = LocatedApp::class, shadows = [ShadowLocationServices::class])
    fun aLinkEndsUnableToLinkWhileTheLicenceIsRefused() {
        val app = RuntimeEnvironment.getApplication() as SKApp
        startStandIn(app).eReceipts = true
        goOnline(app)
        placeInTown(app)
        signUp(app)
        Robolectric.buildActivity(SplashActivity::class.java).setup()
        var next: Intent? = null
        idleUntil("home") { shadowOf(app).nextStartedActivity?.also { next = it } != null }
        val home = Robolectric.buildActivity(HomeActivity::class.java, next).setup().get()

        // home's online tab, tapped where it shows: the online stores; Corner Electronics tapped opens its page
        layOutAtPhoneSize(home.window)
        home.tabLayout!!.getTabAt(2)!!.view.also { assertTrue(it.isShown && it.width > 0) }.performClick()
        lateinit var root: View
        idleUntil("the online tab") { (home.getTopScreen() as? VirtualStoresScreen)?.view?.also { root = it } != null }
        shadowOf(app).clearNextStartedActivities()
        idleUntil("the online stores") { layOutAtPhoneSize(home.window); node(root, "Corner Electronics") != null }
        node(root, "Corner Electronics")!!.config[SemanticsActions.OnClick].action!!.invoke()
        idleUntil("the store page") { shadowOf(app).nextStartedActivity?.also { next = it } != null }
        val details = Robolectric.buildActivity(DetailsActivity::class.java, next).setup().get()
        assertEquals("302", (details.getTopScreen() as StoreDetailsScreen).getParams()!!["chain_id"])
        // the page's first-visit tooltip, closed once it has shown
        var close: View? = null
        idleUntil("the tooltip") { layOutAtPhoneSize(details.window); close = details.findViewById(R.id.tooltip_close_button); close != null }
        ShadowLooper.idleMainLooper(7, TimeUnit.SECONDS)
        close!!.performClick()
        // its first online offer's "shop now", shown at phone size: the purchase's kicks come with its e-receipt
        var shopNow: SKButton? = null
        idleUntil("the online offers") {
            layOutAtPhoneSize(details.window)
            val offers = details.findViewById<ViewGroup>(R.id.store_details_list_view)!!.findViewById<RecyclerView>(R.id.recycler_view)
            shopNow = offers?.getChildAt(0)?.findViewById(R.id.link_button)
            shopNow?.takeIf { it.isShown && it.width > 0 } != null
        }
        shopNow!!.performClick()
        // no e-mail linked yet: "want to earn kicks?", at phone size, whose "link email" opens the e-receipt details
        var ask: DialogFragment? = null
        idleUntil("the e-receipt question") {
            ask = details.supportFragmentManager.findFragmentByTag("READY_TO_SHOP_DIALOG_TAG") as? DialogFragment
            ask?.dialog?.isShowing == true
        }
        layOutAtPhoneSize(ask!!.dialog!!.window!!)
        val question = ask!!.requireView()
        assertEquals(app.getString(R.string.ready_to_shop_earn_kicks_title), question.findViewById<TextView>(R.id.textViewTitle).text.toString())
        val linkEmail = question.findViewById<TextView>(R.id.letsGoBtn)
        assertEquals(app.getString(R.string.ready_to_shop_link_email), linkEmail.text.toString())
        assertTrue(linkEmail.isShown && linkEmail.width > 0 && linkEmail.height > 0)
        linkEmail.performClick()
        idleUntil("the e-receipt details") { details.getTopScreen() is PelmedorDetailsFragment }
        // its title and words over "get started", shown with its words at phone size
        layOutAtPhoneSize(details.window)
        fun bottom(v: View) = IntArray(2).also(v::getLocationInWindow)[1] + v.height
        val getStarted = details.getTopScreen()!!.requireView().findViewById<SKButton>(R.id.getStartButton)!!
        assertTrue(getStarted.isShown && getStarted.width > 0 && getStarted.height > 0)
        val top = IntArray(2).also(getStarted::getLocationInWindow)[1]
        assertEquals(listOf(R.string.ereceipts, R.string.ready_to_shop_earn_kicks_body).map { app.getString(it) },
            listOf(R.id.ereceipts_title, R.id.textView7).map { details.findViewById<TextView>(it)!!
                .takeIf { v -> v.isShown && v.height > 0 && bottom(v) <= top }?.text.toString() })
        assertTrue(getStarted.buttonTextView.text.toString().equals(app.getString(R.string.ereceipts_get_started), true))
        getStarted.performClick()
        idleUntil("the providers") { details.getTopScreen() is ProviderSelectScreen }
        // a provider's terms (continue only once they are accepted), then its login at phone size
        fun termsThenLogin(provider: Int): View {
            layOutAtPhoneSize(details.window)
            details.getTopScreen()!!.requireView().findViewById<View>(provider)!!.performClick()
            idleUntil("the terms") { details.getTopScreen() is PelmedorProviderFragment }
            // under the provider's logo, these lie within the window, unscrolled
            fun underLogo(vararg ids: Int): View = details.getTopScreen()!!.requireView().also { screen ->
                idleUntil("the logo") { layOutAtPhoneSize(details.window); screen.findViewById<ImageView>(R.id.providerLogoImageView)!!.drawable != null }
                layOutAtPhoneSize(details.window)
                for (id in ids) screen.findViewById<View>(id)!!.let {
                    assertTrue("${it.javaClass.simpleName} ends at ${bottom(it)}", bottom(it) <= details.window.decorView.height)
                }
            }
            val terms = underLogo(R.id.terms_of_service_title, R.id.tosCheckBox, R.id.continueBtn)
            // its words as shown, the box with its own: what the user accepts
            assertEquals(listOf(R.string.ereceipts_link_your_email, R.string.ready_to_shop_earn_kicks_body,
                R.string.ereceipts_terms_bottom, R.string.redeemed_reward_email_confirmation_screen_accept_terms).map { app.getString(it) },
                listOf(R.id.terms_of_service_title, R.id.terms_of_service_desc, R.id.tos_text_bottom, R.id.tosCheckBox)
                    .map { terms.findViewById<TextView>(it)!!.takeIf { v -> v.isShown && v.height > 0 }?.text.toString() })
            assertFalse(terms.findViewById<View>(R.id.continueBtn)!!.isEnabled)
            terms.findViewById<CheckBox>(R.id.tosCheckBox)!!.performClick()
            assertTrue(terms.findViewById<View>(R.id.continueBtn)!!.isEnabled)
            terms.findViewById<View>(R.id.continueBtn)!!.performClick()
            idleUntil("the login") { details.getTopScreen() is EmailLoginScreen }
            // the login's fields and Continue, the password hidden, no spinner before Continue
            return underLogo(R.id.editTextEmail, R.id.editTextPassword, R.id.continueBtn).also {
                assertTrue(it.findViewById<EditText>(R.id.editTextPassword)!!.transformationMethod is PasswordTransformationMethod)
                assertFalse(it.findViewById<View>(R.id.progressBar)!!.isShown)
            }
        }
        // AOL's login: Continue stays off until a valid address and a password are typed; the toolbar's back
        // button, twice, back to the providers
        val aol = termsThenLogin(R.id.aolButton)
        assertEquals("Link your Aol account", aol.findViewById<TextView>(R.id.linkAccountTextView)!!.text.toString())
        assertFalse(aol.findViewById<View>(R.id.continueBtn)!!.isEnabled)
        aol.findViewById<EditText>(R.id.editTextEmail)!!.setText("ana@aol.com")
        assertFalse(aol.findViewById<View>(R.id.continueBtn)!!.isEnabled)
        aol.findViewById<EditText>(R.id.editTextPassword)!!.setText("app-password")
        assertTrue(aol.findViewById<View>(R.id.continueBtn)!!.isEnabled)
        for (back in listOf(PelmedorProviderFragment::class.java, ProviderSelectScreen::class.java)) {
            layOutAtPhoneSize(details.window)
            val bar = details.findViewById<Toolbar>(R.id.tool_bar)
            (0 until bar.childCount).map { bar.getChildAt(it) }
                .single { it is ImageButton && it.isShown && it.drawable === bar.navigationIcon }.performClick()
            idleUntil("back to ${back.simpleName}") { back.isInstance(details.getTopScreen()) }
        }

        // Yahoo's login: its words, Continue with its word, off and no error before anything is typed; a mistyped
        // address shows the error until the address is whole; Continue on once the password is typed too
        val login = termsThenLogin(R.id.yahooButton)
        val emailError = login.findViewById<TextView>(R.id.textViewEmailError)!!
        val loginContinue = login.findViewById<TextView>(R.id.continueBtn)!!
        assertEquals("Link your Yahoo account", login.findViewById<TextView>(R.id.linkAccountTextView)!!.text.toString())
        assertEquals(app.getString(R.string.common_alert_continue), loginContinue.text.toString())
        assertTrue(loginContinue.isShown && loginContinue.width > 0 && loginContinue.height > 0)
        assertFalse(emailError.isShown || loginContinue.isEnabled)
        login.findViewById<EditText>(R.id.editTextEmail)!!.setText("ana@")
        assertEquals("Please enter a valid Yahoo e-mail address", emailError.text.toString())
        assertTrue(emailError.isShown)
        login.findViewById<EditText>(R.id.editTextEmail)!!.setText("ana@yahoo.com")
        assertFalse(emailError.isShown || loginContinue.isEnabled)
        login.findViewById<EditText>(R.id.editTextPassword)!!.setText("app-password")
        assertTrue(loginContinue.isEnabled)
        layOutAtPhoneSize(details.window)
        loginContinue.performClick()

        // the SDK's licence is refused: the setup ends unknown, shown on the details screen
        idleUntil("the result on the details") {
            details.getTopScreen() is PelmedorDetailsFragment &&
                details.supportFragmentManager.findFragmentByTag(UnableToLinkDialog.tag) != null
        }
    }
}
