package com.melmetro.app.offline

import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.widget.TextView
import app.rewards.mall.RewardsMallScreen
import app.rewards2.RewardsScreen
import com.melmetro.app.R
import com.melmetro.app.activities.PageIdentifierV2
import com.melmetro.app.activities.RewardActivity
import com.melmetro.app.application.SKApp
import com.melmetro.app.view.SKListView
import com.melmetro.testing.StandInTest
import com.melmetro.testing.idleUntil
import com.melmetro.testing.goOnline
import okhttp3.OkHttpClient
import okhttp3.Request
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.fakes.RoboMenuItem
import org.robolectric.shadows.ShadowNetworkCapabilities
import org.robolectric.shadows.ShadowNetworkInfo
import java.io.File

/**
 * The offline store: a user who redeemed a reward on another device signs in here; the account change makes
 * RedeemedRewardsDatasource sync the offline store's unused rewards (category 2) from the stand-in
 * (get_offline_data_versions, then get_offline_data), and OfflineDataStore writes the entity to disk. Then, without
 * a network, the reward mall's "redeemed rewards" screen lists the reward as read back from disk.
 * The device's part played: an active network with internet, then none (its NetworkInfo disconnected, its
 * capabilities without internet).
 */
@RunWith(RobolectricTestRunner::class)
class OfflineDataTest : StandInTest() {
    @Test
    fun rewardsSyncedOnlineAreListedFromDiskOffline() {
        val app = RuntimeEnvironment.getApplication() as SKApp
        app.contentResolver.acquireContentProviderClient("com.melmetro.app.firebaseinitprovider")!!.close()
        startStandIn(app)
        goOnline(app)
        val connectivity = app.getSystemService(ConnectivityManager::class.java)!!

        // the user's account, its kicks (walk-ins 50 + 40 + 25) and a reward, made at the stand-in from another device
        val http = OkHttpClient()
        val token = http.newCall(Request.Builder().url(server.baseUrl() + "/melmetro/v1/user/create_guest?device_id=other")
            .build()).execute().use { it.header("X-Token")!! }
        http.newCall(Request.Builder().url(server.baseUrl() +
            "/melmetro/v1/user/register?email=ana%40example.com&password=secret1&first_name=Ana").header("X-K", token)
            .build()).execute().close()
        val userId = server.accountByEmail("ana@example.com").userId
        for (path in listOf("5001", "5002", "5003").map { "/melmetro/v1/locations/checkin?location_id=$it" } + listOf(
                "/melmetro/v1/reward/redeem?reward_id=1003&denomination_id=5")) {
            http.newCall(Request.Builder().url(server.baseUrl() + path).header("X-User-Id", userId).build()).execute().close()
        }
        val reward = server.account(userId).redeemedRewards.single()
        val entityKey = reward.get("entity_key").asString

        // signing in here syncs the unused rewards to disk
        val accounts = app.userAccountDataSource
        accounts.createGuest(0)
        idleUntil("a guest account") { accounts.hasAccount() }
        accounts.loginWithCredentials(false, null, "ana@example.com", "secret1", false, null)
        idleUntil("the sign-in") { accounts.isLoggedInCheck() }
        val entityDir = File(app.filesDir, OfflineDataStore.OFFLINE_DIRECTORY_NAME + "/2/" + entityKey)
        idleUntil("the reward on disk") { !entityDir.list().isNullOrEmpty() }

        // no network from here on
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
            ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED))
        shadowOf(connectivity).setNetworkCapabilities(connectivity.activeNetwork, ShadowNetworkCapabilities.newInstance())

        // the reward mall, then its "redeemed rewards" menu item: the reward's row, its date under its tile
        val page = PageIdentifierV2(RewardActivity::class.java, RewardsMallScreen::class.java,
            mapOf("origin_screen" to "108", "origin_element" to "154"))
        val activity = Robolectric.buildActivity(RewardActivity::class.java,
            Intent(app, RewardActivity::class.java).putExtra("page_identifier", page)).setup().get()
        (activity.getTopScreen() as RewardsMallScreen).onOptionsItemSelected(RoboMenuItem(R.id.action_redeemed_rewards))
        idleUntil("the rewards screen") { activity.getTopScreen() is RewardsScreen }
        val list = activity.getTopScreen()!!.requireView().findViewById<SKListView>(R.id.listview)!!
        idleUntil("the reward's row") { list.childCount >= 1 && list.getChildAt(0).findViewById<TextView>(R.id.time_TextView) != null }
        assertEquals(reward.get("redemption_date").asString,
            list.getChildAt(0).findViewById<android.view.View>(R.id.left_reward)!!.findViewById<TextView>(R.id.time_TextView)!!.text.toString())
    }
}
