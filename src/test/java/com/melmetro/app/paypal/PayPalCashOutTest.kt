package com.melmetro.app.paypal

import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.TextView
import app.overlay6.OverlaysManager
import app.rewards.OverlaySuccessScreen
import app.rewards.PayPalRedemptionOverlay
import app.rewards2.RewardsScreen
import com.melmetro.app.R
import com.melmetro.app.activities.home.HomeActivity
import com.melmetro.app.application.SKApp
import com.melmetro.app.view.SKListView
import com.melmetro.app.widget.SKButton
import com.melmetro.app.rewards.rewardMallFromKicksCenter
import com.melmetro.app.rewards.walkIns
import com.melmetro.testing.LocatedApp
import com.melmetro.testing.StandInTest
import com.melmetro.testing.idleUntil
import com.melmetro.testing.goOnline
import com.melmetro.testing.layOutAtPhoneSize
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import rewards2.RedeemedRewardDetailsScreen
import java.util.concurrent.TimeUnit

/**
 * PayPal cash-out, from the app's link to the e-mail screen (over the reward mall that home's kicks center opens): an empty address and two that differ are refused there
 * (no submit), a matching one is checked at the stand-in, confirmed in the overlay and redeems the PayPal reward to it.
 * Its Done leads home; after a second cash-out, from the mall again, the success screen's "see my reward" opens my
 * rewards, where each cash-out opens with its claim date.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = LocatedApp::class)
class PayPalCashOutTest : StandInTest() {
    @Test
    fun onlyAMatchingAddressRedeemsThePayPalReward() {
        val app = RuntimeEnvironment.getApplication() as SKApp
        app.contentResolver.acquireContentProviderClient("com.melmetro.app.firebaseinitprovider")!!.close()
        startStandIn(app)
        goOnline(app)
        signUp(app)
        val userId = server.accountByEmail("ana@example.com").userId
        walkIns(app) // 50 + 40 + 25 kicks

        // the reward mall from home's kicks center, then the app's link to the PayPal e-mail screen for $1 (100 kicks)
        // of the PayPal reward
        val activity = rewardMallFromKicksCenter(app)
        val router = app.screenGlobals.urlHandler.createRouter()
        assertTrue(router.handleUrl("sk://screen/main/paypal_enter_email_screen?reward_id=1004&denomination_id=1&quantity=100"))
        idleUntil("the e-mail screen") { activity.getTopScreen() is PayPalEnterEmailScreen }
        layOutAtPhoneSize(activity.window)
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
        layOutAtPhoneSize(dialog.window!!)
        assertEquals("to ana@example.com?", dialog.findViewById<TextView>(R.id.title_second_line)!!.text.toString())
        dialog.findViewById<View>(R.id.ok_button)!!.performClick()
        idleUntil("the success screen") { activity.getTopScreen() is OverlaySuccessScreen }
        assertEquals("Sent to ana@example.com",
            activity.getTopScreen()!!.requireView().findViewById<TextView>(R.id.title)!!.text.toString())
        val redeemed = server.account(userId).redeemedRewards.single()
        assertEquals("1004", redeemed.get("reward_id").asString)
        assertEquals("ana@example.com", redeemed.get("email_address").asString)
        assertEquals(15, server.kicksBalance(userId))

        // its Done, at phone size, leads home
        layOutAtPhoneSize(activity.window)
        val done = activity.getTopScreen()!!.requireView().findViewById<SKButton>(R.id.done_button)!!
        assertTrue(done.buttonTextView.text.toString().equals(app.getString(R.string.common_button_done), true))
        assertTrue(done.width > 0 && done.height > 0)
        done.performClick()
        assertEquals(HomeActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
        assertTrue(activity.isFinishing)

        // a second cash-out, of $5 (500 kicks more earned since), from the kicks center's reward mall again to the
        // same address
        server.account(userId).kicksBalance = 500
        val mall = rewardMallFromKicksCenter(app)
        assertTrue(router.handleUrl("sk://screen/main/paypal_enter_email_screen?reward_id=1004&denomination_id=5&quantity=500"))
        idleUntil("the second e-mail screen") { mall.getTopScreen() is PayPalEnterEmailScreen }
        val again = mall.getTopScreen() as PayPalEnterEmailScreen
        again.emailEditText.setText("ana@example.com")
        again.confirmEmailEditText.setText("ana@example.com")
        again.confirmEmailEditText.onEditorAction(EditorInfo.IME_ACTION_DONE)
        idleUntil("the second confirmation", idleMs = 500) { overlays.getShownOverlay() is PayPalRedemptionOverlay }
        overlays.getCurrentDialog()!!.findViewById<View>(R.id.ok_button)!!.performClick()
        idleUntil("the second success screen") { mall.getTopScreen() is OverlaySuccessScreen }
        assertEquals(0, server.kicksBalance(userId))

        // its "see my reward", at phone size: my rewards, newest first; each cash-out opens with its claim date
        layOutAtPhoneSize(mall.window)
        val seeMyReward = mall.getTopScreen()!!.requireView().findViewById<SKButton>(R.id.see_my_reward_button)!!
        assertTrue(seeMyReward.buttonTextView.text.toString()
            .equals(app.getString(R.string.paypal_redemption_success_screen_see_my_reward), true))
        assertTrue(seeMyReward.width > 0 && seeMyReward.height > 0)
        seeMyReward.performClick()
        idleUntil("my rewards") { mall.getTopScreen() is RewardsScreen }
        val rewards = mall.getTopScreen() as RewardsScreen
        val list = rewards.requireView().findViewById<SKListView>(R.id.listview)!!
        idleUntil("the rows on screen") { list.childCount >= 2 }
        // both cash-outs, side by side in the first row
        layOutAtPhoneSize(mall.window)
        assertEquals(View.VISIBLE, list.getChildAt(0).findViewById<View>(R.id.right_reward)!!.findViewById<View>(R.id.time_TextView)!!.visibility)
        val (fiveDollars, oneDollar) = server.account(userId).redeemedRewards.reversed()
        for ((tile, reward) in listOf(R.id.left_reward to fiveDollars, R.id.right_reward to oneDollar)) {
            layOutAtPhoneSize(mall.window)
            val cell = list.getChildAt(0).findViewById<View>(tile)!!
            assertTrue(cell.width > 0 && cell.height > 0)
            cell.performClick()
            idleUntil("the cash-out's details") { mall.getTopScreen() is RedeemedRewardDetailsScreen }
            val details = mall.getTopScreen()!!.requireView()
            idleUntil("its claim date") { details.findViewById<TextView>(R.id.claim_date)!!.visibility == View.VISIBLE }
            layOutAtPhoneSize(mall.window)
            assertEquals(reward.get("title").asString, mall.findViewById<TextView>(R.id.tool_bar_title)!!.text.toString())
            val label = details.findViewById<TextView>(R.id.claim_date_label)!!
            val date = details.findViewById<TextView>(R.id.claim_date)!!
            assertEquals(app.getString(R.string.redeemed_reward_details_screen_claim_date_label), label.text.toString())
            assertEquals(reward.get("balance_date").asString, date.text.toString())
            assertTrue(label.width > 0 && date.width > 0 && date.top >= label.bottom)
            mall.onBackPressed()
            idleUntil("my rewards again") { mall.getTopScreen() === rewards }
        }
    }
}
