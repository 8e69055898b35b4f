package app.pelmedor

import android.content.Intent
import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import app.args.UnableToLinkDialog
import com.melmetro.app.R
import com.melmetro.app.activities.DetailsActivity
import com.melmetro.app.activities.home.HomeActivity
import com.melmetro.app.activities.splash.SplashActivity
import com.melmetro.app.application.SKApp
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

/**
 * Linking an e-mail for e-receipts, from the app's link to the e-receipt details (their first screen): get started,
 * Yahoo, the terms (continue only once they are accepted), the address and password; the e-receipt SDK's licence is
 * refused, so the setup ends "unknown" and the details screen says it was unable to link.
 */
@RunWith(RobolectricTestRunner::class)
class EReceiptLinkTest : StandInTest() {
    @Test
    fun aLinkEndsUnableToLinkWhileTheLicenceIsRefused() {
        val app = RuntimeEnvironment.getApplication() as SKApp
        startStandIn(app)
        goOnline(app)
        signUp(app)
        Robolectric.buildActivity(SplashActivity::class.java).setup()
        var next: Intent? = null
        idleUntil("home") { shadowOf(app).nextStartedActivity?.also { next = it } != null }
        Robolectric.buildActivity(HomeActivity::class.java, next).setup()

        // the app's link to the e-receipt details
        assertTrue(app.screenGlobals.urlHandler.createRouter().handleUrl("sk://screen/details/pelmedor_details"))
        idleUntil("the details activity") { shadowOf(app).nextStartedActivity?.also { next = it } != null }
        assertEquals(DetailsActivity::class.java.name, next?.component?.className)
        val details = Robolectric.buildActivity(DetailsActivity::class.java, next).setup().get()
        idleUntil("the e-receipt details") { details.getTopScreen() is PelmedorDetailsFragment }
        // "get started", shown with its words at phone size
        layOutAtPhoneSize(details.window)
        val getStarted = details.getTopScreen()!!.requireView().findViewById<SKButton>(R.id.getStartButton)!!
        assertTrue(getStarted.isShown && getStarted.width > 0 && getStarted.height > 0)
        assertTrue(getStarted.buttonTextView.text.toString().equals(app.getString(R.string.ereceipts_get_started), true))
        getStarted.performClick()
        idleUntil("the providers") { details.getTopScreen() is ProviderSelectScreen }
        layOutAtPhoneSize(details.window)
        details.getTopScreen()!!.requireView().findViewById<View>(R.id.yahooButton)!!.performClick()
        idleUntil("the terms") { details.getTopScreen() is PelmedorProviderFragment }

        // continue only once the terms are accepted
        val terms = details.getTopScreen()!!.requireView()
        assertFalse(terms.findViewById<View>(R.id.continueBtn)!!.isEnabled)
        terms.findViewById<CheckBox>(R.id.tosCheckBox)!!.performClick()
        assertTrue(terms.findViewById<View>(R.id.continueBtn)!!.isEnabled)
        terms.findViewById<View>(R.id.continueBtn)!!.performClick()
        idleUntil("the login") { details.getTopScreen() is EmailLoginScreen }

        val login = details.getTopScreen()!!.requireView()
        login.findViewById<EditText>(R.id.editTextEmail)!!.setText("ana@yahoo.com")
        login.findViewById<EditText>(R.id.editTextPassword)!!.setText("app-password")
        login.findViewById<View>(R.id.continueBtn)!!.performClick()

        // the SDK's licence is refused: the setup ends unknown, shown on the details screen
        idleUntil("the result on the details") {
            details.getTopScreen() is PelmedorDetailsFragment &&
                details.supportFragmentManager.findFragmentByTag(UnableToLinkDialog.tag) != null
        }
    }
}
