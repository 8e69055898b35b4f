package com.melmetro.app.paypal

import android.app.AlertDialog
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.TextView
import app.overlay6.OverlaysManager
import app.rewards.OverlaySuccessScreen
import app.rewards.PayPalRedemptionOverlay
import app.rewards2.RewardsScreen
import com.melmetro.app.R
import com.melmetro.app.activities.RewardActivity
import com.melmetro.app.activities.home.HomeActivity
import com.melmetro.app.application.SKApp
import com.melmetro.app.view.SKListView
import com.melmetro.app.widget.SKButton
import com.melmetro.app.rewards.RewardDetailsV2Screen
import com.melmetro.app.rewards.openRewardDetails
import com.melmetro.app.rewards.rewardMallFromKicksCenter
import com.melmetro.app.rewards.walkIns
import com.melmetro.testing.LocatedApp
import com.melmetro.testing.StandInTest
import com.melmetro.testing.idleUntil
import com.melmetro.testing.goOnline
import com.melmetro.testing.layOutAtPhoneSize
import com.melmetro.testing.waitFor
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import rewards2.RedeemedRewardDetailsScreen
import java.util.concurrent.TimeUnit

/**
 * PayPal cash-out, from home's kicks center at phone size: the mall's PayPal tile, its details and their redeem open the
 * e-mail screen (back returns to the details); an empty address and two that differ are refused there (no submit), a
 * matching one is checked at the stand-in, confirmed in the overlay and redeems the PayPal reward to it.
 * Its Done leads home; after a second cash-out, from the mall again, the success screen's "see my reward" opens my
 * rewards, where each cash-out opens with its claim date.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = LocatedApp::class)
class PayPalCashOutTest : StandInTest() {
    /**
     * The mall's PayPal tile (unless its [details] are shown), the details showing [kicks] for the denomination they
     * chose, "redeem" and its confirmation's "yes": the e-mail screen, each at phone size.
     */
    private fun payPalEmailScreen(app: SKApp, mall: RewardActivity, kicks: String,
                                  details: View = openRewardDetails(mall, "PayPal Cash").requireView()): PayPalEnterEmailScreen {
        assertEquals(kicks, details.findViewById<TextView>(R.id.kick_amount)!!.text.toString())
        val redeem = details.findViewById<SKButton>(R.id.redeem_button)!!
        assertTrue(redeem.isShown && redeem.width > 0 && redeem.height > 0)
        redeem.performClick()
        val confirmation = waitFor { (ShadowDialog.getLatestDialog() as? AlertDialog)?.takeIf { it.isShowing } }!!
        assertEquals(app.getString(R.string.reward_details_screen_redeem_confirmation_message), shadowOf(confirmation).message.toString())
        layOutAtPhoneSize(confirmation.window!!)
        confirmation.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        idleUntil("the e-mail screen") { mall.getTopScreen() is PayPalEnterEmailScreen }
        layOutAtPhoneSize(mall.window)
        return mall.getTopScreen() as PayPalEnterEmailScreen
    }

    @Test
    fun onlyAMatchingAddressRedeemsThePayPalReward() {
        val app = RuntimeEnvironment.getApplication() as SKApp
        app.contentResolver.acquireContentProviderClient("com.melmetro.app.firebaseinitprovider")!!.close()
        startStandIn(app)
        goOnline(app)
        signUp(app)
        val userId = server.accountByEmail("ana@example.com").userId
        walkIns(app) // 50 + 40 + 25 kicks

        // the user's phone was verified before (PhoneVerificationTest): the app learns it with the account's info
        server.account(userId).apply { phoneNumber = "+14155550134"; phoneVerified = true }
        app.userAccountDataSource.fetchUserInfo()
        idleUntil("the verified phone") { app.screenGlobals.userAccount.isPhoneVerified }

        // from home's kicks center, the mall's PayPal tile, its details ($1, 100 kicks, the most the 115 kicks buy) and
        // their redeem: the e-mail screen; its back returns to the details, whose redeem opens it again
        val activity = rewardMallFromKicksCenter(app)
        payPalEmailScreen(app, activity, "100")
        activity.onBackPressed()
        idleUntil("the details again") { activity.getTopScreen() is RewardDetailsV2Screen }
        layOutAtPhoneSize(activity.window)
        val screen = payPalEmailScreen(app, activity, "100", activity.getTopScreen()!!.requireView())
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

        // a second cash-out, of $5 (the details choose it with 500 kicks on hand), from the kicks center's reward mall
        // again to the same address
        server.account(userId).kicksBalance = 500
        val mall = rewardMallFromKicksCenter(app)
        val again = payPalEmailScreen(app, mall, "500")
        again.emailEditText.setText("ana@example.com")
        again.confirmEmailEditText.setText("ana@example.com")
        again.confirmEmailEditText.onEditorAction(EditorInfo.IME_ACTION_DONE)
        idleUntil("the second confirmation", idleMs = 500) { overlays.getShownOverlay() is PayPalRedemptionOverlay }
        layOutAtPhoneSize(overlays.getCurrentDialog()!!.window!!)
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
