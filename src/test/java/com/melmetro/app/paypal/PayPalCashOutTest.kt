package com.melmetro.app.paypal

import android.content.Intent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.TextView
import app.overlay6.OverlaysManager
import app.rewards.OverlaySuccessScreen
import app.rewards.PayPalRedemptionOverlay
import app.rewards.mall.RewardsMallScreen
import com.melmetro.app.R
import com.melmetro.app.activities.PageIdentifierV2
import com.melmetro.app.activities.RewardActivity
import com.melmetro.app.application.SKApp
import com.melmetro.testing.StandInTest
import com.melmetro.testing.idleUntil
import com.melmetro.testing.goOnline
import okhttp3.OkHttpClient
import okhttp3.Request
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLooper
import java.util.concurrent.TimeUnit

/**
 * PayPal cash-out, from the app's link to the e-mail screen: an empty address and two that differ are refused there
 * (no submit), a matching one is checked at the stand-in, confirmed in the overlay and redeems the PayPal reward to it.
 */
@RunWith(RobolectricTestRunner::class)
class PayPalCashOutTest : StandInTest() {
    @Test
    fun onlyAMatchingAddressRedeemsThePayPalReward() {
        val app = RuntimeEnvironment.getApplication() as SKApp
        app.contentResolver.acquireContentProviderClient("com.melmetro.app.firebaseinitprovider")!!.close()
        startStandIn(app)
        goOnline(app)
        signUp(app)
        val userId = server.accountByEmail("ana@example.com").userId
        val http = OkHttpClient()
        for (store in listOf("5001", "5002", "5003")) { // 50 + 40 + 25 kicks
            http.newCall(Request.Builder().url(server.baseUrl() + "/melmetro/v1/locations/checkin?location_id=$store")
                .header("X-User-Id", userId).build()).execute().close()
        }

        // the reward mall, then the app's link to the PayPal e-mail screen for $1 (100 kicks) of the PayPal reward
        val page = PageIdentifierV2(RewardActivity::class.java, RewardsMallScreen::class.java,
            mapOf("origin_screen" to "108", "origin_element" to "154"))
        val activity = Robolectric.buildActivity(RewardActivity::class.java,
            Intent(app, RewardActivity::class.java).putExtra("page_identifier", page)).setup().get()
        assertTrue(app.screenGlobals.urlHandler.createRouter()
            .handleUrl("sk://screen/main/paypal_enter_email_screen?reward_id=1004&denomination_id=1&quantity=100"))
        idleUntil("the e-mail screen") { activity.getTopScreen() is PayPalEnterEmailScreen }
        val screen = activity.getTopScreen() as PayPalEnterEmailScreen
        val email = screen.emailEditText
        val confirm = screen.confirmEmailEditText
        fun submitShown(): Boolean {
            ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS)
            return screen.submitButton.visibility == View.VISIBLE
        }

        // an empty address: refused
        confirm.setText("ana@example.com")
        confirm.onEditorAction(EditorInfo.IME_ACTION_DONE)
        assertEquals(app.getString(R.string.paypal_enter_email_screen_error_invalid_email), screen.emailInputLayout.error)
        assertTrue(!submitShown())
        // two that differ: refused
        email.setText("ana@example.com")
        confirm.setText("ana@exampel.com")
        confirm.onEditorAction(EditorInfo.IME_ACTION_DONE)
        assertEquals(app.getString(R.string.paypal_enter_email_screen_error_emails_dont_match),
            screen.confirmEmailInputLayout.error)
        assertTrue(!submitShown())

        // a matching one: checked at the stand-in, then confirmed in the overlay
        confirm.setText("ana@example.com")
        confirm.onEditorAction(EditorInfo.IME_ACTION_DONE)
        assertTrue(submitShown())
        val overlays = OverlaysManager.getInstance()
        idleUntil("the confirmation") { overlays.getShownOverlay() is PayPalRedemptionOverlay }
        val dialog = overlays.getCurrentDialog()!!
        assertEquals("to ana@example.com?", dialog.findViewById<TextView>(R.id.title_second_line)!!.text.toString())
        dialog.findViewById<View>(R.id.ok_button)!!.performClick()
        idleUntil("the success screen") { activity.getTopScreen() is OverlaySuccessScreen }
        assertEquals("Sent to ana@example.com",
            activity.getTopScreen()!!.requireView().findViewById<TextView>(R.id.title)!!.text.toString())
        val redeemed = server.account(userId).redeemedRewards.single()
        assertEquals("1004", redeemed.get("reward_id").asString)
        assertEquals("ana@example.com", redeemed.get("email_address").asString)
        assertEquals(15, server.kicksBalance(userId))
    }
}
