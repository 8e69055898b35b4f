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
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.fakes.RoboMenuItem
import rewards2.RedeemedRewardDetailsScreen

/**
 * "My rewards": a redeemed reward opened from the rewards list shows its details (title, code), is shared (the
 * stand-in's share link opens the SMS chooser with its text) and, marked used, moves to the used rewards.
 */
@RunWith(RobolectricTestRunner::class)
class RedeemedRewardDetailsTest : StandInTest() {
    @Test
    fun aRedeemedRewardOpensIsSharedAndMovesToTheUsedRewards() {
        val app = RuntimeEnvironment.getApplication() as SKApp
        app.contentResolver.acquireContentProviderClient("com.melmetro.app.firebaseinitprovider")!!.close()
        startStandIn(app)
        goOnline(app)
        signUp(app)
        val userId = server.accountByEmail("ana@example.com").userId

        // kicks from walk-ins (50 + 40 + 25), 100 of them spent on the charity donation
        val http = OkHttpClient()
        for (path in listOf("5001", "5002", "5003").map { "/melmetro/v1/locations/checkin?location_id=$it" } + listOf(
                "/melmetro/v1/reward/redeem?reward_id=1003&denomination_id=5")) {
            http.newCall(Request.Builder().url(server.baseUrl() + path).header("X-User-Id", userId).build()).execute().close()
        }
        val redeemed = server.account(userId).redeemedRewards.single()

        // the mall's "redeemed rewards", then the reward's tile
        val page = PageIdentifierV2(RewardActivity::class.java, RewardsMallScreen::class.java,
            mapOf("origin_screen" to "108", "origin_element" to "154"))
        val controller = Robolectric.buildActivity(RewardActivity::class.java,
            Intent(app, RewardActivity::class.java).putExtra("page_identifier", page)).setup()
        val activity = controller.get()
        (activity.getTopScreen() as RewardsMallScreen).onOptionsItemSelected(RoboMenuItem(R.id.action_redeemed_rewards))
        idleUntil("the rewards screen") { activity.getTopScreen() is RewardsScreen }
        val list = activity.getTopScreen()!!.requireView().findViewById<SKListView>(R.id.listview)!!
        idleUntil("the rows on screen") { list.childCount >= 2 }
        list.getChildAt(0).findViewById<View>(R.id.left_reward)!!.performClick()
        idleUntil("the reward's details") { activity.getTopScreen() is RedeemedRewardDetailsScreen }
        val details = activity.getTopScreen() as RedeemedRewardDetailsScreen
        val view = details.requireView()
        assertEquals("Charity Donation $1", activity.findViewById<TextView>(R.id.tool_bar_title)!!.text.toString())
        assertEquals(redeemed.get("code").asString, view.findViewById<TextView>(R.id.number)!!.text.toString())

        // shared: the stand-in's link opens the SMS chooser with the reward's text
        details.onOptionsItemSelected(RoboMenuItem(R.id.action_share))
        var chooser: Intent? = null
        idleUntil("the share") { chooser = shadowOf(activity).nextStartedActivity; chooser != null }
        val sms = chooser!!.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals("sms:", sms.dataString)
        assertTrue(sms.getStringExtra("sms_body")!!.contains("Charity Donation $1"))

        // marked used: at the stand-in, and among the used rewards
        view.findViewById<View>(R.id.mark_as_used_button)!!.performClick()
        idleUntil("the used mark") { server.account(userId).redeemedRewards.single().get("used").asBoolean }
        idleUntil("the app's used mark") {
            app.screenGlobals.redeemedRewardsDatasource.getRedeemedRewardInfo(redeemed.get("entity_key").asString)?.used == true
        }
        activity.onBackPressed()
        idleUntil("the rewards screen again") { activity.getTopScreen() is RewardsScreen }
        val rows = activity.getTopScreen()!!.requireView().findViewById<SKListView>(R.id.listview)!!
        idleUntil("one used reward") {
            (0 until rows.childCount).any {
                rows.getChildAt(it).findViewById<TextView>(R.id.archived_rewards_TextView)?.text?.toString() == "Used rewards (1)"
            }
        }
    }
}
