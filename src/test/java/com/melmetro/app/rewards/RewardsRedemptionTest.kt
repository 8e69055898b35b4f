package com.melmetro.app.rewards

import android.content.Intent
import android.view.View
import android.widget.ListView
import android.widget.TextView
import app.rewards.mall.RewardsMallScreen
import com.melmetro.app.R
import com.melmetro.app.activities.PageIdentifierV2
import com.melmetro.app.activities.RewardActivity
import com.melmetro.app.activities.splash.SplashActivity
import com.melmetro.app.application.SKApp
import com.melmetro.app.fetchers.DataResponse
import com.melmetro.app.fetchers.api.IAPICallback
import com.melmetro.app.fetchers.api.IAPIObject
import com.melmetro.app.fetchers.api.skapi.LocationsCheckinRequest
import com.melmetro.app.util.INotificationObserver
import com.melmetro.testing.StandInTest
import com.melmetro.testing.idleUntil
import com.melmetro.testing.layOutAtPhoneSize
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/**
 * Rewards: kicks from walk-ins, the reward mall lists what they buy, a reward the user can afford is redeemed (the
 * balance drops and it is among the redeemed rewards), one the user can't afford is refused.
 */
@RunWith(RobolectricTestRunner::class)
class RewardsRedemptionTest : StandInTest() {
    @Test
    fun theMallListsRewardsAndRedeemsOnlyWhatTheKicksBuy() {
        val app = RuntimeEnvironment.getApplication() as SKApp
        val globals = app.screenGlobals
        startStandIn(app)
        Robolectric.buildActivity(SplashActivity::class.java).setup()
        idleUntil("a guest account") { app.userAccountDataSource.hasAccount() }
        val userId = globals.userAccount.getUserId()!!

        // walk-ins at the stand-in's three stores: 50 + 40 + 25 kicks
        for (store in listOf("5001", "5002", "5003")) {
            var answer: DataResponse? = null
            globals.apiManager.fetch(LocationsCheckinRequest().apply { locationId = store }, object : IAPICallback {
                override fun receivedResponse(request: IAPIObject?, response: DataResponse?) {}
                override fun completedResponse(request: IAPIObject?, response: DataResponse?) { answer = response }
            })
            idleUntil("the walk-in at $store") { answer != null }
        }
        assertEquals(115, server.kicksBalance(userId))
        assertEquals(115, globals.profilePoints.coinsBalance)

        // the reward mall, opened as the kicks center's "all rewards" opens it (goToActivityWithScreen)
        val page = PageIdentifierV2(RewardActivity::class.java, RewardsMallScreen::class.java,
            mapOf("origin_screen" to "108", "origin_element" to "154"))
        val intent = Intent(app, RewardActivity::class.java).putExtra("page_identifier", page)
        val activity = Robolectric.buildActivity(RewardActivity::class.java, intent).setup().get()
        val mall = activity.getTopScreen() as RewardsMallScreen
        idleUntil("the reward list") { mall.rewardListView.adapter?.count ?: 0 > 0 }
        layOutAtPhoneSize(activity.window)
        val catalog = globals.rewardsDataController
        val ids = catalog.getRewardIds()
        // 100 kicks (the charity donation) can be redeemed now; the gift cards (1250, 2500) come after
        assertEquals("1003", ids[0])
        assertTrue(ids.indexOf("1001") >= catalog.almostThereIndex)
        assertTrue(ids.indexOf("1002") >= catalog.almostThereIndex)
        val rows: ListView = mall.rewardListView
        assertEquals((ids.size + 1) / 2, rows.adapter.count)
        assertEquals("115", mall.mainView.findViewById<TextView>(R.id.kicks_header_kicks_number)!!.text.toString())
        // the first row: the "redeem now" header over the charity donation
        val first = rows.adapter.getView(0, null, rows)
        assertEquals(app.getString(R.string.rewards_mall_screen_redeem_now_header),
            first.findViewById<TextView>(R.id.cost_group_header_text)!!.text.toString())
        assertEquals("Charity Donation image",
            first.findViewById<View>(R.id.left_reward)!!.findViewById<View>(R.id.reward_section)!!.contentDescription)

        // redeeming as the details screen does (RewardDetailsV2Screen.redeem, action 1)
        val events = mutableListOf<String>()
        val observer = object : INotificationObserver {
            override fun onNotification(notificationName: String?, arguments: HashMap<String, Any>?) {
                events.add(notificationName!!)
            }
        }
        globals.notificationCenter.addObserver(observer, RedeemedRewardsDatasource.REWARD_REDEMPTION_SUCCESS_EVENT)
        globals.notificationCenter.addObserver(observer, RedeemedRewardsDatasource.REWARD_REDEMPTION_FAILURE_EVENT)
        val denomination = catalog.getReward("1003").denominations[0]
        globals.redeemedRewardsDatasource.redeemReward("1003", denomination.denominationId.toString())
        idleUntil("the redemption") { events.isNotEmpty() }
        assertEquals(listOf(RedeemedRewardsDatasource.REWARD_REDEMPTION_SUCCESS_EVENT), events)
        assertEquals(15, globals.profilePoints.coinsBalance)
        assertEquals(15, server.kicksBalance(userId))
        // among the unused redeemed rewards, as "my rewards" reads them
        val entityKey = server.account(userId).redeemedRewards.single().get("entity_key").asString
        idleUntil("the redeemed reward") {
            globals.redeemedRewardsDatasource.getUnusedRewards(null).any { it.entityKey == entityKey }
        }

        // a gift card of 1,250 kicks is refused, and nothing is taken
        events.clear()
        globals.redeemedRewardsDatasource.redeemReward("1001", catalog.getReward("1001").denominations[0].denominationId.toString())
        idleUntil("the refusal") { events.isNotEmpty() }
        assertEquals(listOf(RedeemedRewardsDatasource.REWARD_REDEMPTION_FAILURE_EVENT), events)
        assertEquals(15, globals.profilePoints.coinsBalance)
        assertEquals(15, server.kicksBalance(userId))
        assertEquals(1, server.account(userId).redeemedRewards.size)
        globals.notificationCenter.removeObserver(observer) // held weakly: kept reachable until here
    }
}
