package com.melmetro.app.rewards

import android.content.Intent
import android.view.View
import android.widget.ListView
import app.rewards.mall.RewardsMallScreen
import com.melmetro.app.R
import com.melmetro.app.activities.PageIdentifierV2
import com.melmetro.app.activities.RewardActivity
import com.melmetro.app.application.SKApp
import com.melmetro.app.widget.SKButton
import com.melmetro.testing.StandInTest
import com.melmetro.testing.goOnline
import com.melmetro.testing.idleUntil
import okhttp3.OkHttpClient
import okhttp3.Request
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/**
 * The goal reward: a reward's details (opened from the mall, with its pictures) set it as "my reward" at the stand-in;
 * a second reward set next replaces it, and the reward already set offers no button. The mall's community info
 * (how many members redeemed a reward) comes from the stand-in.
 */
@RunWith(RobolectricTestRunner::class)
class RewardGoalTest : StandInTest() {
    @Test
    fun aRewardsDetailsSetItAsTheGoal() {
        val app = RuntimeEnvironment.getApplication() as SKApp
        app.contentResolver.acquireContentProviderClient("com.melmetro.app.firebaseinitprovider")!!.close()
        startStandIn(app)
        goOnline(app)
        signUp(app)
        val userId = server.accountByEmail("ana@example.com").userId
        val http = OkHttpClient()
        for (path in listOf("5001", "5002", "5003").map { "/melmetro/v1/locations/checkin?location_id=$it" } + listOf(
                "/melmetro/v1/reward/redeem?reward_id=1003&denomination_id=5")) {
            http.newCall(Request.Builder().url(server.baseUrl() + path).header("X-User-Id", userId).build()).execute().close()
        }

        val page = PageIdentifierV2(RewardActivity::class.java, RewardsMallScreen::class.java,
            mapOf("origin_screen" to "108", "origin_element" to "154"))
        val activity = Robolectric.buildActivity(RewardActivity::class.java,
            Intent(app, RewardActivity::class.java).putExtra("page_identifier", page)).setup().get()
        val mall = activity.getTopScreen() as RewardsMallScreen
        idleUntil("the reward list") { mall.rewardListView.adapter?.count ?: 0 > 0 }
        val catalog = app.screenGlobals.rewardsDataController
        idleUntil("the community info") { catalog.getCommunityRewardInfo("1003") != null }
        assertEquals("1 member redeemed this reward", catalog.getCommunityRewardInfo("1003").text)

        fun openDetails(name: String): RewardDetailsV2Screen {
            val rows: ListView = mall.rewardListView
            val cell = (0 until rows.adapter.count).map { rows.adapter.getView(it, null, rows) }
                .flatMap { listOf(it.findViewById<View>(R.id.left_reward), it.findViewById(R.id.right_reward)) }
                .first { it?.findViewById<View>(R.id.reward_section)?.contentDescription == "$name image" }!!
            cell.performClick()
            idleUntil("the details of $name") { activity.getTopScreen() is RewardDetailsV2Screen }
            return activity.getTopScreen() as RewardDetailsV2Screen
        }

        // two rewards set as the goal in turn: the stand-in keeps the last
        for ((name, id) in listOf("Coffee Shop Gift Card" to "1001", "Book Store Gift Card" to "1002")) {
            val details = openDetails(name)
            val view = details.requireView()
            assertEquals(View.VISIBLE, view.findViewById<View>(R.id.reward_carousel_section)!!.visibility)
            val button = view.findViewById<SKButton>(R.id.set_my_reward)!!
            assertEquals(View.VISIBLE, button.visibility)
            button.performClick()
            assertFalse(button.isEnabled)
            idleUntil("the goal $id at the stand-in") { server.account(userId).selectedRewardId == id }
            activity.onBackPressed()
            idleUntil("the mall again") { activity.getTopScreen() is RewardsMallScreen }
        }
        // the reward already set offers no button
        val again = openDetails("Book Store Gift Card")
        assertEquals(View.GONE, again.requireView().findViewById<View>(R.id.set_my_reward)!!.visibility)
    }
}
