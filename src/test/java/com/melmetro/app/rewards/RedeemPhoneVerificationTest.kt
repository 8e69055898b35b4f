package com.melmetro.app.rewards

import android.app.AlertDialog
import android.app.ProgressDialog
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import app.rewards.mall.RewardsMallScreen
import com.google.android.gms.auth.api.phone.SmsRetriever
import com.google.android.gms.common.api.CommonStatusCodes
import com.google.android.gms.common.api.Status
import com.melmetro.app.R
import com.melmetro.app.activities.BaseActivity
import com.melmetro.app.activities.RewardActivity
import com.melmetro.app.application.SKApp
import com.melmetro.app.fetchers.DataResponse
import com.melmetro.app.fetchers.api.IAPICallback
import com.melmetro.app.fetchers.api.IAPIObject
import com.melmetro.app.fetchers.api.skapi.LocationsCheckinRequest
import com.melmetro.app.registration.EnterCodeScreen
import com.melmetro.app.registration.LinkPhoneNumberScreen
import com.melmetro.app.registration.VerifyPhoneScreen
import com.melmetro.app.util.INotificationObserver
import com.melmetro.app.widget.SKButton
import com.melmetro.testing.LocatedApp
import com.melmetro.testing.StandInTest
import com.melmetro.testing.goOnline
import com.melmetro.testing.idleUntil
import com.melmetro.testing.layOutAtPhoneSize
import rewards2.RewardCardScreen
import rewards2.RewardConfirmationScreen
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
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
import java.util.concurrent.TimeUnit

/**
 * A gift card asks for a verified phone: the stand-in refuses it to an account whose phone is not verified; from the
 * reward's details (home's kicks center, the mall, the card's tile, each at phone size), "redeem" asks the user to
 * verify, the phone verification texts its code, a wrong code is refused and the texted one, come by SMS while a wrong
 * code is checked, verifies the phone, leaving no progress dialog; "redeem"
 * then e-mails the gift card, and back leaves its confirmation for the details and then the mall. Two users without a number
 * on file each link one first, at phone size (the description, the number field with its hint, Continue under it): a
 * number too short leaves Continue greyed and sends nothing, one that is no US number is refused, the next is linked;
 * the verify screen shows no "Not now"; its code verifies it and closes the verification, and the card redeems.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = LocatedApp::class)
class RedeemPhoneVerificationTest : StandInTest() {
    private fun idleUntil(what: String, done: () -> Boolean) = idleUntil(what, tries = 150, idleMs = 100, done = done)

    private fun latestAlert(): AlertDialog? = (ShadowDialog.getLatestDialog() as? AlertDialog)?.takeIf { it.isShowing }

    /** The reward mall from home's kicks center, the $5 coffee shop gift card's tile there, and its details' redeem button, each at phone size. */
    private fun giftCardRedeemButton(app: SKApp): Pair<RewardActivity, View> {
        val rewards = rewardMallFromKicksCenter(app)
        val redeem = openRewardDetails(rewards, "Coffee Shop Gift Card").requireView().findViewById<SKButton>(R.id.redeem_button)!!
        assertTrue(shown(redeem))
        assertTrue(redeem.buttonTextView.text.toString().equals(app.getString(R.string.redeem_button), true))
        return rewards to redeem
    }

    /**
     * "redeem" on the verified phone asks to confirm; "yes" opens the e-mail screen, where the terms accepted and its
     * redeem e-mail the card to the account's address: the confirmation, each at phone size.
     */
    private fun redeemByEmail(app: SKApp, rewards: RewardActivity, redeem: View, address: String = "ana@example.com") {
        redeem.performClick()
        idleUntil("the confirmation") {
            latestAlert()?.let { shadowOf(it).message?.toString() } == app.getString(R.string.reward_details_screen_redeem_confirmation_message)
        }
        layOutAtPhoneSize(latestAlert()!!.window!!)
        latestAlert()!!.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        idleUntil("the e-mail screen") { rewards.getTopScreen() is RewardCardScreen }
        layOutAtPhoneSize(rewards.window)
        val email = rewards.getTopScreen()!!.requireView()
        assertEquals(address, email.findViewById<EditText>(R.id.email_field)!!.text.toString())
        email.findViewById<View>(R.id.tos_checkbox_click)!!.performClick()
        email.findViewById<View>(R.id.redeem_reward_button)!!.performClick()
        idleUntil("the redeemed card's confirmation") { rewards.getTopScreen() is RewardConfirmationScreen }
        layOutAtPhoneSize(rewards.window)
    }

    /** "redeem" asks for the phone's verification first; its button opens the phone verification. */
    private fun askedForVerification(app: SKApp, redeem: View): BaseActivity {
        redeem.performClick()
        idleUntil("the ask") { latestAlert() != null }
        assertEquals(app.getString(R.string.reward_details_screen_unverified_message), shadowOf(latestAlert()!!).message.toString())
        latestAlert()!!.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        var next: Intent? = null
        idleUntil("phone verification") { next = shadowOf(app).nextStartedActivity; next != null }
        @Suppress("UNCHECKED_CAST")
        return Robolectric.buildActivity(Class.forName(next!!.component!!.className) as Class<BaseActivity>, next)
            .setup().get()
    }

    /** Kicks saved up before, and the walk-in at Main Street Outfitters (50) that brings them to the $5 card's 1,250. */
    private fun earnTheCard(app: SKApp, userId: String) {
        server.account(userId).kicksBalance = 1200
        var walkIn: DataResponse? = null
        app.screenGlobals.apiManager.fetch(LocationsCheckinRequest().apply { locationId = "5001" }, object : IAPICallback {
            override fun receivedResponse(request: IAPIObject?, response: DataResponse?) {}
            override fun completedResponse(request: IAPIObject?, response: DataResponse?) { walkIn = response }
        })
        idleUntil("the walk-in") { walkIn != null }
        assertEquals(1250, app.screenGlobals.profilePoints.coinsBalance)
    }

    /** Shown on screen, laid out with a size. */
    private fun shown(view: View): Boolean = view.isShown && view.width > 0 && view.height > 0

    @Test
    fun aGiftCardAsksForTheVerifiedPhoneAndThenRedeems() {
        val app = RuntimeEnvironment.getApplication() as SKApp
        val globals = app.screenGlobals
        startStandIn(app)
        goOnline(app)
        val accounts = app.userAccountDataSource
        accounts.createGuest(0)
        idleUntil("a guest account") { accounts.hasAccount() }
        accounts.register("ana@example.com", "secret1", "Ana", "Lee", null, null, null, "+14155550134", "94105", false,
            null, null, null, null)
        idleUntil("the sign-up") { accounts.isLoggedInCheck() }
        val account = server.accountByEmail("ana@example.com")
        earnTheCard(app, account.userId)

        // the stand-in refuses the gift card while the phone is not verified
        val events = mutableListOf<String>()
        val observer = object : INotificationObserver {
            override fun onNotification(notificationName: String?, arguments: HashMap<String, Any>?) { events.add(notificationName!!) }
        }
        globals.notificationCenter.addObserver(observer, RedeemedRewardsDatasource.REWARD_REDEMPTION_SUCCESS_EVENT)
        globals.notificationCenter.addObserver(observer, RedeemedRewardsDatasource.REWARD_REDEMPTION_FAILURE_EVENT)
        globals.redeemedRewardsDatasource.redeemReward("1001", "1")
        idleUntil("the refusal") { events.isNotEmpty() }
        assertEquals(listOf(RedeemedRewardsDatasource.REWARD_REDEMPTION_FAILURE_EVENT), events)
        assertEquals(1250, server.kicksBalance(account.userId))

        val (rewards, redeem) = giftCardRedeemButton(app)
        val verification = askedForVerification(app, redeem)
        idleUntil("the verify screen") { verification.getTopScreen() is VerifyPhoneScreen }
        layOutAtPhoneSize(verification.window)
        verification.getTopScreen()!!.requireView().findViewById<View>(R.id.verify_phone_button)!!.performClick()
        idleUntil("the code screen") { verification.getTopScreen() is EnterCodeScreen }
        layOutAtPhoneSize(verification.window)
        val code = account.phoneVerificationCode!!
        val codeScreen = verification.getTopScreen()!!.requireView()
        val codeField = codeScreen.findViewById<EditText>(R.id.enter_code_text)!!
        val next = codeScreen.findViewById<View>(R.id.enter_code_next_button)!!
        // a wrong code is refused
        codeField.setText(if (code == "00000") "11111" else "00000")
        next.performClick()
        idleUntil("the refusal") { latestAlert() != null }
        layOutAtPhoneSize(latestAlert()!!.window!!)
        latestAlert()!!.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        assertFalse(account.phoneVerified)
        // the texted one, arriving by SMS while a retyped wrong code is checked, verifies the phone: no progress dialog stays
        codeField.setText(if (code == "00000") "11111" else "00000")
        next.performClick()
        (verification.getTopScreen() as EnterCodeScreen).smsReceiver.onReceive(app, Intent(SmsRetriever.SMS_RETRIEVED_ACTION)
            .putExtra(SmsRetriever.EXTRA_STATUS, Status(CommonStatusCodes.SUCCESS)).putExtra(SmsRetriever.EXTRA_SMS_MESSAGE, "Your code is $code"))
        idleUntil("the verified phone") { account.phoneVerified && globals.userAccount.isPhoneVerified }
        assertTrue(ShadowDialog.getShownDialogs().none { it is ProgressDialog && it.isShowing })

        // back on the details, "redeem" now e-mails the gift card
        redeemByEmail(app, rewards, redeem)
        assertEquals(0, server.kicksBalance(account.userId))
        assertEquals("1001", account.redeemedRewards.single().get("reward_id").asString)
        assertEquals("ana@example.com", account.redeemedRewards.single().get("email_address").asString)
        // back leaves the confirmation for the card's details, and back again for the mall: no way back to it
        rewards.onBackPressed()
        idleUntil("the card's details") { rewards.getTopScreen() is RewardDetailsV2Screen }
        layOutAtPhoneSize(rewards.window)
        rewards.onBackPressed()
        idleUntil("the mall") { rewards.getTopScreen() is RewardsMallScreen }
        globals.notificationCenter.removeObserver(observer) // held weakly: kept reachable until here
    }

    @Test
    fun usersWithoutANumberLinkOneFromTheGiftCardVerifyItAndRedeem() {
        val app = RuntimeEnvironment.getApplication() as SKApp
        startStandIn(app)
        goOnline(app)
        for ((email, phone) in listOf("ana@example.com" to "4155550134", "bo@example.com" to "6505550188")) {
            if (email != "ana@example.com") {
                app.userAccountDataSource.logout()
                idleUntil("the logout") { !app.userAccountDataSource.isLoggedInCheck() }
            }
            signUp(app, email, tries = 150, idleMs = 100)
            val account = server.account(app.userAccountDataSource.getUserId()!!)
            earnTheCard(app, account.userId)
            val (rewards, redeem) = giftCardRedeemButton(app)

            // no number on file: the verification asks for one, its description over the number field and Continue
            val verification = askedForVerification(app, redeem)
            idleUntil("the link number screen") { verification.getTopScreen() is LinkPhoneNumberScreen }
            layOutAtPhoneSize(verification.window)
            val linkScreen = verification.getTopScreen()!!.requireView()
            val description = linkScreen.findViewById<TextView>(R.id.description)!!
            val number = linkScreen.findViewById<EditText>(R.id.phone_number)!!
            val next = linkScreen.findViewById<SKButton>(R.id.next_button)!!
            assertEquals(app.getString(R.string.link_phone_number_screen_description), description.text.toString())
            assertEquals(app.getString(R.string.link_phone_number_screen_phone_hint), number.hint.toString())
            assertEquals(app.getString(R.string.common_alert_continue).uppercase(), next.buttonText.text.toString().uppercase())
            assertTrue(shown(description) && shown(number) && shown(next) && description.bottom <= number.top && number.bottom <= next.top)

            if (email == "ana@example.com") {
                // a number too short leaves Continue greyed: its tap sends nothing
                number.setText("415555")
                next.performClick()
                ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)
                assertEquals(R.drawable.blue_background_disabled_button_2dp_radius, shadowOf(next.background).createdFromResId)
                assertNull(latestAlert())
                // a number that is no US number is refused by the stand-in
                number.setText("0234567890")
                next.performClick()
                idleUntil("the refusal") { latestAlert()?.let { shadowOf(it).message?.toString() } == "Please enter a US mobile phone number." }
                latestAlert()!!.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
                assertNull(account.phoneNumber)
                assertTrue(verification.getTopScreen() is LinkPhoneNumberScreen)
            }

            // the number is linked, and its code verifies it: the verification closes
            number.setText(phone)
            assertEquals(R.drawable.blue_background_button_3dp_radius, shadowOf(next.background).createdFromResId)
            next.performClick()
            idleUntil("the verify screen") { verification.getTopScreen() is VerifyPhoneScreen }
            assertEquals("+1$phone", account.phoneNumber)
            layOutAtPhoneSize(verification.window)
            // under "text me a code": "I have a code" and the no-consent texts, each shown with its words; no "not now" that does nothing
            val verifyView = verification.getTopScreen()!!.requireView()
            fun texts(v: View): List<String> = if (v is ViewGroup) (0 until v.childCount).flatMap { texts(v.getChildAt(it)) }
                else listOfNotNull((v as? TextView)?.takeIf { shown(it) }?.text?.toString())
            assertFalse(app.getString(R.string.common_button_not_now) in texts(verifyView))
            val verifyButton = verifyView.findViewById<View>(R.id.verify_phone_button)!!
            var above = verifyButton
            for ((id, text) in listOf(R.id.verify_have_code_link to R.string.verify_phone_screen_have_a_verification_code_button_text,
                    R.id.disclaimer_no_consent to R.string.verify_phone_screen_no_consent_copy,
                    R.id.disclaimer_click_here to R.string.verify_phone_screen_no_consent_button_text)) {
                val view = verifyView.findViewById<TextView>(id)!!
                assertTrue(shown(view))
                assertEquals(app.getString(text), view.text.toString())
                assertTrue(view.top >= above.bottom && view.parent == verifyButton.parent)
                above = view
            }
            verifyButton.performClick()
            idleUntil("the code screen") { verification.getTopScreen() is EnterCodeScreen }
            layOutAtPhoneSize(verification.window)
            val codeScreen = verification.getTopScreen()!!.requireView()
            codeScreen.findViewById<EditText>(R.id.enter_code_text)!!.setText(account.phoneVerificationCode!!)
            codeScreen.findViewById<View>(R.id.enter_code_next_button)!!.performClick()
            idleUntil("the verification closed") { verification.isFinishing }
            assertTrue(account.phoneVerified && app.screenGlobals.userAccount.isPhoneVerified)

            // back on the gift card, "redeem" e-mails it
            redeemByEmail(app, rewards, redeem, email)
            assertEquals(email, account.redeemedRewards.single().get("email_address").asString)
            assertEquals(0, server.kicksBalance(account.userId))
        }
    }
}
