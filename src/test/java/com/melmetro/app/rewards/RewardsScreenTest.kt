package com.melmetro.app.rewards

import android.view.View
import android.widget.TextView
import app.rewards.mall.RewardsMallScreen
import app.rewards2.RewardsScreen
import com.melmetro.app.R
import com.melmetro.app.application.SKApp
import com.melmetro.app.view.SKListView
import com.melmetro.testing.LocatedApp
import com.melmetro.testing.StandInTest
import com.melmetro.testing.goOnline
import com.melmetro.testing.idleUntil
import com.melmetro.testing.layOutAtPhoneSize
import com.melmetro.app.widget.SKButton
import org.junit.Assert.assertTrue
import okhttp3.OkHttpClient
import okhttp3.Request
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.robolectric.fakes.RoboMenuItem
import rewards2.RedeemedRewardDetailsScreen
import java.time.Instant
import java.time.ZoneOffset
import java.time.format.DateTimeFormatter
import java.util.Locale

/**
 * "My rewards": a signed-in user who redeemed a reward at the stand-in opens the reward mall's "redeemed rewards"
 * menu item (the mall from home's kicks center), and RewardsScreen lists that reward (its redemption date under its
 * tile). From the kicks center's "my rewards" at phone size, the used rewards' link opens the used rewards, where the
 * used one opens with its code. Two rewards redeemed (a donation, PayPal cash) show in "my rewards" the day each was
 * redeemed as a user reads it, under its tile and as "Redeemed On" in its details.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = LocatedApp::class)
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
        walkIns(app)
        OkHttpClient().newCall(Request.Builder().url(server.baseUrl() + "/melmetro/v1/reward/redeem?reward_id=1003&denomination_id=5")
            .header("X-User-Id", userId).build()).execute().close()
        val redeemed = server.account(userId).redeemedRewards.single()

        // the reward mall from home's kicks center, then its "redeemed rewards" menu item
        val activity = rewardMallFromKicksCenter(app)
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
        layOutAtPhoneSize(activity.window)
    }

    @Test
    fun aUsedRewardIsFoundByItsLink() {
        val app = RuntimeEnvironment.getApplication() as SKApp
        app.contentResolver.acquireContentProviderClient("com.melmetro.app.firebaseinitprovider")!!.close()
        startStandIn(app)
        goOnline(app)
        signUp(app)
        val userId = server.accountByEmail("ana@example.com").userId
        // kicks from walk-ins and more earned since; two charity donations redeemed at the stand-in, the first since
        // used there
        walkIns(app)
        server.account(userId).kicksBalance = 200
        val http = OkHttpClient()
        repeat(2) {
            http.newCall(Request.Builder().url(server.baseUrl() + "/melmetro/v1/reward/redeem?reward_id=1003&denomination_id=5")
                .header("X-User-Id", userId).build()).execute().close()
        }
        val (used, unused) = server.account(userId).redeemedRewards
        used.addProperty("used", true)

        // home's kicks center, its "my rewards": the unused one, then "used rewards (1)" and its link, at phone size
        val details = kicksCenterArea(app, R.id.kicks_center_my_rewards).get()
        idleUntil("my rewards") { details.getTopScreen() is RewardsScreen }
        val mine = details.getTopScreen() as RewardsScreen
        val list = mine.requireView().findViewById<SKListView>(R.id.listview)!!
        idleUntil("one used reward") {
            (0 until list.childCount).any { list.getChildAt(it).findViewById<TextView>(R.id.archived_rewards_TextView)?.text?.toString() ==
                app.getString(R.string.rewards_list_used_rewards, "1") }
        }
        layOutAtPhoneSize(details.window)
        assertEquals(unused.get("redemption_date").asString,
            list.getChildAt(0).findViewById<View>(R.id.left_reward)!!.findViewById<TextView>(R.id.time_TextView)!!.text.toString())
        val link = list.getChildAt(1).findViewById<SKButton>(R.id.find_more)!!
        assertTrue(link.isShown && link.width > 0 && link.height > 0)
        assertTrue(link.buttonTextView.text.toString().equals(app.getString(R.string.rewards_list_see_used_rewards), true))

        // the link: the used rewards, whose tile opens the used reward with its code
        link.performClick()
        idleUntil("the used rewards") { details.getTopScreen().let { it is RewardsScreen && it !== mine } }
        val usedList = details.getTopScreen()!!.requireView().findViewById<SKListView>(R.id.listview)!!
        idleUntil("the used reward's tile") {
            usedList.childCount > 0 && usedList.getChildAt(0).findViewById<View>(R.id.left_reward)?.findViewById<TextView>(R.id.time_TextView)?.text?.toString() ==
                used.get("redemption_date").asString
        }
        layOutAtPhoneSize(details.window)
        usedList.getChildAt(0).findViewById<View>(R.id.left_reward)!!.performClick()
        idleUntil("its code") {
            details.getTopScreen()?.view?.findViewById<TextView>(R.id.number)?.text?.toString() == used.get("code").asString
        }
        layOutAtPhoneSize(details.window)
    }

    @Test
    fun twoRedeemedRewardsShowTheDayEachWasRedeemed() {
        val app = RuntimeEnvironment.getApplication() as SKApp
        app.contentResolver.acquireContentProviderClient("com.melmetro.app.firebaseinitprovider")!!.close()
        startStandIn(app)
        goOnline(app)
        signUp(app)
        val userId = server.accountByEmail("ana@example.com").userId
        // a donation and PayPal cash redeemed at the stand-in, 100 kicks each
        walkIns(app)
        server.account(userId).kicksBalance = 200
        val http = OkHttpClient()
        for (redeem in listOf("reward_id=1003&denomination_id=5", "reward_id=1004&denomination_id=1&user_email=ana@example.com")) {
            http.newCall(Request.Builder().url(server.baseUrl() + "/melmetro/v1/reward/redeem?" + redeem)
                .header("X-User-Id", userId).build()).execute().close()
        }
        val redeemed = server.account(userId).redeemedRewards
        assertEquals(2, redeemed.size)
        // the day each was redeemed, as a user reads a date: "Dec 16, 2026"
        val day = redeemed.associate { it.get("title").asString to Instant.ofEpochMilli(it.get("redemption_date_ms").asLong)
            .atZone(ZoneOffset.UTC).format(DateTimeFormatter.ofPattern("MMM d, yyyy", Locale.US)) }

        // home's kicks center, its "my rewards": both in one row, each with its day under its tile, at phone size
        val details = kicksCenterArea(app, R.id.kicks_center_my_rewards).get()
        idleUntil("my rewards") { details.getTopScreen() is RewardsScreen }
        val mine = details.getTopScreen() as RewardsScreen
        val list = mine.requireView().findViewById<SKListView>(R.id.listview)!!
        fun tile(side: Int) = list.getChildAt(0)?.findViewById<View>(side)
        idleUntil("both rewards") { tile(R.id.right_reward)?.findViewById<TextView>(R.id.time_TextView)?.visibility == View.VISIBLE }
        layOutAtPhoneSize(details.window)
        val shown = listOf(R.id.left_reward, R.id.right_reward).map { tile(it)!!.findViewById<TextView>(R.id.time_TextView)!!.text.toString() }
        assertEquals(day.values.sorted(), shown.sorted())

        // each opened: "Redeemed On" its day; back returns to the list
        for (side in listOf(R.id.left_reward, R.id.right_reward)) {
            val cell = tile(side)!!
            assertTrue(cell.isShown && cell.width > 0 && cell.height > 0)
            cell.performClick()
            idleUntil("the reward's details") { details.getTopScreen() is RedeemedRewardDetailsScreen }
            val screen = details.getTopScreen()!!.requireView()
            val title = details.findViewById<TextView>(R.id.tool_bar_title)!!
            idleUntil("its day") { screen.findViewById<TextView>(R.id.expiration_date)!!.text.toString() == day[title.text.toString()] }
            layOutAtPhoneSize(details.window)
            assertEquals(app.getString(R.string.redeemed_reward_details_screen_redemption_date_label),
                screen.findViewById<TextView>(R.id.expiration_label)!!.text.toString())
            assertTrue(screen.findViewById<View>(R.id.expiration_date)!!.isShown)
            details.onBackPressed()
            idleUntil("the list again") { details.getTopScreen() === mine }
        }
    }
}
