package com.melmetro.app.rewards

import android.content.Intent
import android.view.View
import android.widget.TextView
import app.rewards.mall.RewardsMallScreen
import app.rewards2.RewardsScreen
import com.melmetro.app.R
import com.melmetro.app.activities.PageIdentifierV2
import com.melmetro.app.activities.RewardActivity
import com.melmetro.app.application.SKApp
import com.melmetro.app.view.SKListView
import com.melmetro.testing.StandInTest
import com.melmetro.testing.goOnline
import com.melmetro.testing.idleUntil
import okhttp3.OkHttpClient
import okhttp3.Request
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.fakes.RoboMenuItem

/**
 * "My rewards": a signed-in user who redeemed a reward at the stand-in opens the reward mall's "redeemed rewards"
 * menu item, and RewardsScreen lists that reward (its redemption date under its tile).
 */
@RunWith(RobolectricTestRunner::class)
class RewardsScreenTest : StandInTest() {
    @Test
    fun theScreenListsTheRewardsTheUserRedeemed() {
        val app = RuntimeEnvironment.getApplication() as SKApp
        // The host's part: a device installs the manifest's content providers as the process starts, which is when
        // FirebaseInitProvider starts Firebase (the crash log this path writes to); Robolectric makes a manifest
        // provider only when it is first resolved.
        app.contentResolver.acquireContentProviderClient("com.melmetro.app.firebaseinitprovider")!!.close()
        startStandIn(app)
        goOnline(app)
        signUp(app)
        val userId = server.accountByEmail("ana@example.com").userId

        // kicks from walk-ins at the stand-in's stores (50 + 40 + 25), 100 of them spent on the charity donation
        val http = OkHttpClient()
        for (path in listOf("5001", "5002", "5003").map { "/melmetro/v1/locations/checkin?location_id=$it" } + listOf(
                "/melmetro/v1/reward/redeem?reward_id=1003&denomination_id=5")) {
            http.newCall(Request.Builder().url(server.baseUrl() + path).header("X-User-Id", userId).build()).execute().close()
        }
        val redeemed = server.account(userId).redeemedRewards.single()

        // the reward mall (as the kicks center opens it), then its "redeemed rewards" menu item
        val page = PageIdentifierV2(RewardActivity::class.java, RewardsMallScreen::class.java,
            mapOf("origin_screen" to "108", "origin_element" to "154"))
        val activity = Robolectric.buildActivity(RewardActivity::class.java,
            Intent(app, RewardActivity::class.java).putExtra("page_identifier", page)).setup().get()
        (activity.getTopScreen() as RewardsMallScreen).onOptionsItemSelected(RoboMenuItem(R.id.action_redeemed_rewards))
        idleUntil("the rewards screen") { activity.getTopScreen() is RewardsScreen }
        val list = activity.getTopScreen()!!.requireView().findViewById<SKListView>(R.id.listview)!!

        // on screen, from the stand-in's get_rewards: the reward's row (its date under the left tile, the right one
        // empty), then "used rewards"
        idleUntil("the rows on screen") { list.childCount >= 2 }
        val row = list.getChildAt(0)
        assertEquals(redeemed.get("redemption_date").asString,
            row.findViewById<View>(R.id.left_reward)!!.findViewById<TextView>(R.id.time_TextView)!!.text.toString())
        assertEquals(View.GONE, row.findViewById<View>(R.id.right_reward)!!.findViewById<View>(R.id.time_TextView)!!.visibility)
        assertEquals("Used rewards (0)",
            list.getChildAt(1).findViewById<TextView>(R.id.archived_rewards_TextView)!!.text.toString())
    }
}
