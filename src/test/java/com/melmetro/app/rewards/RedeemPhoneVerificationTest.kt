package com.melmetro.app.rewards

import android.app.AlertDialog
import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.ListView
import app.rewards.mall.RewardsMallScreen
import com.melmetro.app.R
import com.melmetro.app.activities.BaseActivity
import com.melmetro.app.activities.PageIdentifierV2
import com.melmetro.app.activities.RewardActivity
import com.melmetro.app.application.SKApp
import com.melmetro.app.fetchers.DataResponse
import com.melmetro.app.fetchers.api.IAPICallback
import com.melmetro.app.fetchers.api.IAPIObject
import com.melmetro.app.fetchers.api.skapi.LocationsCheckinRequest
import com.melmetro.app.registration.EnterCodeScreen
import com.melmetro.app.registration.VerifyPhoneScreen
import com.melmetro.app.util.INotificationObserver
import com.melmetro.testing.StandInTest
import com.melmetro.testing.goOnline
import com.melmetro.testing.idleUntil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/**
 * A gift card asks for a verified phone: the stand-in refuses it to an account whose phone is not verified; from the
 * reward's details, "redeem" asks the user to verify, the phone verification texts its code and the code verifies the
 * phone, and "redeem" then redeems the gift card.
 */
@RunWith(RobolectricTestRunner::class)
class RedeemPhoneVerificationTest : StandInTest() {
    private fun idleUntil(what: String, done: () -> Boolean) = idleUntil(what, tries = 150, idleMs = 100, done = done)

    private fun latestAlert(): AlertDialog? = (ShadowDialog.getLatestDialog() as? AlertDialog)?.takeIf { it.isShowing }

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
        // kicks saved up before, and a walk-in that brings the balance to the $5 card's 1,250
        account.kicksBalance = 1200
        var walkIn: DataResponse? = null
        globals.apiManager.fetch(LocationsCheckinRequest().apply { locationId = "5001" }, object : IAPICallback {
            override fun receivedResponse(request: IAPIObject?, response: DataResponse?) {}
            override fun completedResponse(request: IAPIObject?, response: DataResponse?) { walkIn = response }
        })
        idleUntil("the walk-in") { walkIn != null }
        assertEquals(1250, globals.profilePoints.coinsBalance)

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

        // the reward's details, from the mall
        val page = PageIdentifierV2(RewardActivity::class.java, RewardsMallScreen::class.java,
            mapOf("origin_screen" to "108", "origin_element" to "154"))
        val rewards = Robolectric.buildActivity(RewardActivity::class.java,
            Intent(app, RewardActivity::class.java).putExtra("page_identifier", page)).setup().get()
        val mall = rewards.getTopScreen() as RewardsMallScreen
        idleUntil("the reward list") { mall.rewardListView.adapter?.count ?: 0 > 0 }
        val rows: ListView = mall.rewardListView
        (0 until rows.adapter.count).map { rows.adapter.getView(it, null, rows) }
            .flatMap { listOf(it.findViewById<View>(R.id.left_reward), it.findViewById(R.id.right_reward)) }
            .first { it?.findViewById<View>(R.id.reward_section)?.contentDescription == "Coffee Shop Gift Card image" }!!
            .performClick()
        idleUntil("the details") { rewards.getTopScreen() is RewardDetailsV2Screen }
        val redeem = rewards.getTopScreen()!!.requireView().findViewById<View>(R.id.redeem_button)!!
        assertEquals(View.VISIBLE, redeem.visibility)

        // "redeem" asks for the phone's verification first
        redeem.performClick()
        idleUntil("the ask") { latestAlert() != null }
        assertEquals(app.getString(R.string.reward_details_screen_unverified_message), shadowOf(latestAlert()!!).message.toString())
        latestAlert()!!.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        var next: Intent? = null
        idleUntil("phone verification") { next = shadowOf(app).nextStartedActivity; next != null }
        @Suppress("UNCHECKED_CAST")
        val verification = Robolectric.buildActivity(Class.forName(next!!.component!!.className) as Class<BaseActivity>, next)
            .setup().get()
        idleUntil("the verify screen") { verification.getTopScreen() is VerifyPhoneScreen }
        verification.getTopScreen()!!.requireView().findViewById<View>(R.id.verify_phone_button)!!.performClick()
        idleUntil("the code screen") { verification.getTopScreen() is EnterCodeScreen }
        val code = account.phoneVerificationCode!!
        val codeScreen = verification.getTopScreen()!!.requireView()
        codeScreen.findViewById<EditText>(R.id.enter_code_text)!!.setText(code)
        codeScreen.findViewById<View>(R.id.enter_code_next_button)!!.performClick()
        idleUntil("the verified phone") { account.phoneVerified && globals.userAccount.isPhoneVerified }

        // back on the details, "redeem" now redeems the gift card
        events.clear()
        redeem.performClick()
        idleUntil("the confirmation") { latestAlert() != null }
        assertEquals(app.getString(R.string.reward_details_screen_redeem_confirmation_message),
            shadowOf(latestAlert()!!).message.toString())
        latestAlert()!!.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        idleUntil("the redemption") { events.isNotEmpty() }
        assertEquals(listOf(RedeemedRewardsDatasource.REWARD_REDEMPTION_SUCCESS_EVENT), events)
        assertEquals(0, server.kicksBalance(account.userId))
        assertEquals("1001", account.redeemedRewards.single().get("reward_id").asString)
        globals.notificationCenter.removeObserver(observer) // held weakly: kept reachable until here
    }
}
