package com.melmetro.app.rewards

import android.app.AlertDialog
import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.TextView
import app.rewards2.RewardsScreen
import com.melmetro.app.R
import com.melmetro.app.activities.DetailsActivity
import com.melmetro.app.activities.RewardActivity
import com.melmetro.app.activities.home.HomeActivity
import com.melmetro.app.activities.splash.SplashActivity
import com.melmetro.app.application.SKApp
import com.melmetro.app.fetchers.DataResponse
import com.melmetro.app.fetchers.api.IAPICallback
import com.melmetro.app.fetchers.api.IAPIObject
import com.melmetro.app.fetchers.api.skapi.LocationsCheckinRequest
import com.melmetro.app.mivaNia.MivaNiaScreen
import com.melmetro.app.view.SKListView
import com.melmetro.testing.StandInTest
import com.melmetro.testing.dialog
import com.melmetro.testing.goOnline
import com.melmetro.testing.idleUntil
import com.melmetro.testing.layOutAtPhoneSize
import okhttp3.OkHttpClient
import okhttp3.Request
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.fakes.RoboMenuItem
import rewards2.RedeemedRewardDetailsScreen
import rewards2.RewardCardScreen
import rewards2.RewardConfirmationScreen

/**
 * "My rewards", from the program's start: two donations redeemed by the e-mail link, one after the other (the first
 * try without the terms accepted is refused); each confirmation's Share opens the SMS share its link names and its
 * "see reward" opens that reward with its code. They are listed once each in "my rewards"; opened in turn, each shows its own
 * code, and back returns to the same list. The older one is shared through the stand-in's link and, marked used, moves
 * to the used rewards. A reward redeemed elsewhere, which the app doesn't hold yet, opens from its link with its code;
 * a link to a reward the user doesn't have says so, in view without scrolling.
 */
@RunWith(RobolectricTestRunner::class)
class RedeemedRewardDetailsTest : StandInTest() {
    @Test
    fun twoRewardsOpenInTurnWithTheirOwnCodesAndOneMarkedUsedMovesToTheUsedRewards() {
        val app = RuntimeEnvironment.getApplication() as SKApp
        app.contentResolver.acquireContentProviderClient("com.melmetro.app.firebaseinitprovider")!!.close()
        startStandIn(app)
        goOnline(app)
        signUp(app, birthdate = "1990-04-01")
        val userId = server.accountByEmail("ana@example.com").userId
        val account = server.account(userId)
        // walk-ins at the stand-in's three stores (115 kicks), as the walk-in controller checks in, and more kicks
        // earned since: two charity donations of 100 kicks
        for (store in listOf("5001", "5002", "5003")) {
            var answer: DataResponse? = null
            app.screenGlobals.apiManager.fetch(LocationsCheckinRequest().apply { locationId = store }, object : IAPICallback {
                override fun receivedResponse(request: IAPIObject?, response: DataResponse?) {}
                override fun completedResponse(request: IAPIObject?, response: DataResponse?) { answer = response }
            })
            idleUntil("the walk-in at $store") { answer != null }
        }
        account.kicksBalance = 200

        // home, its kicks counter to the kicks center, its "all rewards" to the reward mall
        Robolectric.buildActivity(SplashActivity::class.java).setup()
        var next: Intent? = null
        idleUntil("home") { shadowOf(app).nextStartedActivity?.also { next = it } != null }
        val home = Robolectric.buildActivity(HomeActivity::class.java, next).setup().get()
        home.findViewById<View>(R.id.kicks_counter)!!.performClick()
        idleUntil("the kicks center") { shadowOf(app).nextStartedActivity?.also { next = it } != null }
        val detailsController = Robolectric.buildActivity(DetailsActivity::class.java, next).setup()
        val details = detailsController.get()
        val center = details.getTopScreen() as MivaNiaScreen
        center.requireView().findViewById<View>(R.id.kicks_center_all_rewards_half_width)!!.performClick()
        idleUntil("the reward mall") { shadowOf(app).nextStartedActivity?.also { next = it } != null }
        detailsController.pause()
        val mallController = Robolectric.buildActivity(RewardActivity::class.java, next).setup()
        val mall = mallController.get()

        // the e-mail link, twice: a donation each time
        val router = app.screenGlobals.urlHandler.createRouter()
        for (n in 1..2) {
            router.handleUrl("sk://screen/main/redeemed_reward_email_confirmation?reward_id=1003&denomination_id=5")
            idleUntil("the e-mail screen") { mall.getTopScreen() is RewardCardScreen }
            val screen = mall.getTopScreen()!!.requireView()
            val redeem = screen.findViewById<TextView>(R.id.redeem_reward_button)!!
            assertEquals("ana@example.com", screen.findViewById<EditText>(R.id.email_field)!!.text.toString())
            assertTrue(redeem.width > 0 && redeem.height > 0)
            if (n == 1) {
                // the terms not accepted: refused, nothing redeemed
                redeem.performClick()
                idleUntil("the refusal") { dialog(mall) != null }
                assertEquals(app.getString(R.string.redeemed_reward_email_confirmation_screen_alert_checkbox_msg),
                    shadowOf(dialog(mall)!!).message.toString())
                dialog(mall)!!.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
                assertEquals(0, account.redeemedRewards.size)
                screen.findViewById<View>(R.id.tos_checkbox_click)!!.performClick()
            }
            redeem.performClick()
            idleUntil("the confirmation") { mall.getTopScreen() is RewardConfirmationScreen }
            assertEquals(n, account.redeemedRewards.size)

            // the confirmation at phone size: its Share opens the SMS share its link names, "see reward" this reward
            val reward = account.redeemedRewards.last()
            layOutAtPhoneSize(mall.window)
            val confirmation = mall.getTopScreen()!!.requireView()
            val share = confirmation.findViewById<TextView>(R.id.share_button)!!
            val seeReward = confirmation.findViewById<TextView>(R.id.see_reward_button)!!
            assertEquals(app.getString(R.string.redeemed_reward_details_screen_share_title), share.text.toString())
            assertEquals(app.getString(R.string.profile_see_reward), seeReward.text.toString())
            assertTrue(share.width > 0 && share.height > 0 && seeReward.width > 0 && seeReward.height > 0)
            assertTrue(seeReward.top >= share.bottom)
            share.performClick()
            var sent: Intent? = null
            idleUntil("the reward's share") { sent = shadowOf(mall).nextStartedActivity; sent != null }
            val text = sent!!.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
            assertEquals("sms:", text.dataString)
            assertEquals("I got a Charity Donation $1 with my kicks on Melmetro!", text.getStringExtra("sms_body"))
            seeReward.performClick()
            idleUntil("the reward's details") { mall.getTopScreen() is RedeemedRewardDetailsScreen }
            idleUntil("its code") {
                mall.getTopScreen()!!.view?.findViewById<TextView>(R.id.number)?.text?.toString() == reward.get("code").asString
            }
            layOutAtPhoneSize(mall.window)
            assertTrue(mall.getTopScreen()!!.requireView().findViewById<TextView>(R.id.number)!!.width > 0)
        }
        // back to the last confirmation; its back opens the donation's details, whose back leaves the confirmation behind
        mall.onBackPressed()
        idleUntil("the confirmation again") { mall.getTopScreen() is RewardConfirmationScreen }
        mall.onBackPressed()
        idleUntil("the donation's details") { mall.getTopScreen() is RewardDetailsV2Screen }
        layOutAtPhoneSize(mall.window)
        mall.onBackPressed()
        idleUntil("the screen under the confirmation") { mall.getTopScreen() is RewardCardScreen }
        assertEquals(0, server.kicksBalance(userId))
        val (second, first) = account.redeemedRewards.reversed().map { it.get("code").asString }
        assertNotEquals(first, second)
        mall.finish()
        mallController.pause().stop().destroy()
        detailsController.resume()

        // back in the kicks center, its "my rewards": both, once each (one row), newest first, then "used rewards"
        center.requireView().findViewById<View>(R.id.kicks_center_my_rewards)!!.performClick()
        idleUntil("my rewards") { details.getTopScreen() is RewardsScreen }
        val rewards = details.getTopScreen() as RewardsScreen
        val list = rewards.requireView().findViewById<SKListView>(R.id.listview)!!
        fun usedRow() = (0 until list.childCount).map { list.getChildAt(it) }
            .firstNotNullOfOrNull { it.findViewById<TextView>(R.id.archived_rewards_TextView) }?.text?.toString()
        idleUntil("the rows on screen") { usedRow() != null }
        assertEquals(2, list.childCount)
        assertEquals("Used rewards (0)", usedRow())

        // each opens with its own code; back returns to the same list
        for ((tile, code) in listOf(R.id.left_reward to second, R.id.right_reward to first)) {
            val cell = list.getChildAt(0).findViewById<View>(tile)!!
            assertTrue(cell.width > 0 && cell.height > 0)
            cell.performClick()
            idleUntil("the reward's details") { details.getTopScreen() is RedeemedRewardDetailsScreen }
            val number = details.getTopScreen()!!.requireView().findViewById<TextView>(R.id.number)!!
            assertEquals(code, number.text.toString())
            assertTrue(number.width > 0)
            assertEquals("Charity Donation $1", details.findViewById<TextView>(R.id.tool_bar_title)!!.text.toString())
            if (code == second) {
                details.onBackPressed()
                idleUntil("the list again") { details.getTopScreen() is RewardsScreen }
                assertSame(rewards, details.getTopScreen())
            }
        }

        // the older donation shared: the stand-in's link opens the SMS chooser with the reward's text
        val shown = details.getTopScreen() as RedeemedRewardDetailsScreen
        shown.onOptionsItemSelected(RoboMenuItem(R.id.action_share))
        var chooser: Intent? = null
        idleUntil("the share") { chooser = shadowOf(details).nextStartedActivity; chooser != null }
        val sms = chooser!!.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals("sms:", sms.dataString)
        assertTrue(sms.getStringExtra("sms_body")!!.contains("Charity Donation $1"))

        // marked used: at the stand-in, and in the list under the used rewards
        shown.requireView().findViewById<View>(R.id.mark_as_used_button)!!.performClick()
        idleUntil("the used mark") { account.redeemedRewards.first().get("used").asBoolean }
        details.onBackPressed()
        idleUntil("the list again") { details.getTopScreen() is RewardsScreen }
        assertSame(rewards, details.getTopScreen())
        idleUntil("one used reward") { usedRow() == "Used rewards (1)" }
        assertEquals(View.GONE, list.getChildAt(0).findViewById<View>(R.id.right_reward)!!.findViewById<View>(R.id.time_TextView)!!.visibility)

        // a reward redeemed elsewhere (not yet in the app) opens from its link with its code
        account.kicksBalance = 100
        OkHttpClient().newCall(Request.Builder().url(server.baseUrl() + "/melmetro/v1/reward/redeem?reward_id=1003&denomination_id=5")
            .header("X-User-Id", userId).build()).execute().close()
        val third = account.redeemedRewards.last()
        router.handleUrl("sk://screen/main/redeemed_reward_details?redeemed_reward_entity_key=" + third.get("entity_key").asString)
        idleUntil("its details") {
            details.getTopScreen()?.view?.findViewById<TextView>(R.id.number)?.text?.toString() == third.get("code").asString
        }
    }

    @Test
    fun anUnknownRewardsLinkSaysItIsNotFound() {
        val app = RuntimeEnvironment.getApplication() as SKApp
        startStandIn(app)
        goOnline(app)
        signUp(app, birthdate = "1990-04-01")
        Robolectric.buildActivity(SplashActivity::class.java).setup()
        var next: Intent? = null
        idleUntil("home") { shadowOf(app).nextStartedActivity?.also { next = it } != null }
        Robolectric.buildActivity(HomeActivity::class.java, next).setup()

        // from home, the link to a reward the user doesn't have: its details say it isn't found
        app.screenGlobals.urlHandler.createRouter().handleUrl("sk://screen/main/redeemed_reward_details?redeemed_reward_entity_key=nobodys-reward")
        idleUntil("the details") { shadowOf(app).nextStartedActivity?.also { next = it } != null }
        val details = Robolectric.buildActivity(DetailsActivity::class.java, next).setup().get()
        idleUntil("the reward not found") {
            details.getTopScreen()?.view?.findViewById<View>(R.id.reward_not_found)?.isShown == true
        }
        layOutAtPhoneSize(details.window)
        val notFound = details.getTopScreen()!!.requireView().findViewById<TextView>(R.id.reward_not_found)!!
        assertEquals("We couldn't find this reward.", notFound.text.toString())
        // in view without scrolling: its rect lies within the window
        val at = IntArray(2).also { notFound.getLocationInWindow(it) }
        assertTrue(notFound.width > 0 && notFound.height > 0 && at[1] >= 0 && at[1] + notFound.height <= details.window.decorView.height)
    }
}
