package com.melmetro.app.rewards

import android.content.Intent
import android.view.View
import android.widget.ListView
import app.rewards.mall.RewardsMallScreen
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
import com.melmetro.app.widget.SKButton
import com.melmetro.testing.LocatedApp
import com.melmetro.testing.StandInTest
import com.melmetro.testing.goOnline
import com.melmetro.testing.idleUntil
import com.melmetro.testing.layOutAtPhoneSize
import com.melmetro.app.browse.BrowseScreen
import com.melmetro.app.feed.FeedRecyclerViewAdapter
import okhttp3.OkHttpClient
import okhttp3.Request
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController

/**
 * A signed-in user's launch (on a device whose last location the app has: [LocatedApp]) to home, laid out at phone size
 * once its feed is shown, its kicks counter to the kicks center, laid out too, and the center's [area] tapped (its "all
 * rewards" opens the reward mall in its own activity, "my rewards" opens in the center's): the kicks center's activity.
 */
internal fun kicksCenterArea(app: SKApp, area: Int): ActivityController<DetailsActivity> {
    Robolectric.buildActivity(SplashActivity::class.java).setup()
    var next: Intent? = null
    idleUntil("home") { shadowOf(app).nextStartedActivity?.also { next = it } != null }
    val home = Robolectric.buildActivity(HomeActivity::class.java, next).setup().get()
    idleUntil("home's feed") { ((home.getTopScreen() as? BrowseScreen)?.getRecyclerView()?.adapter as? FeedRecyclerViewAdapter)?.getTiles()?.isNotEmpty() == true }
    layOutAtPhoneSize(home.window)
    val counter = home.findViewById<View>(R.id.kicks_counter)!!
    assertTrue(counter.isShown)
    counter.performClick()
    idleUntil("the kicks center") { shadowOf(app).nextStartedActivity?.also { next = it } != null }
    val center = Robolectric.buildActivity(DetailsActivity::class.java, next).setup()
    idleUntil("the kicks center's areas") { (center.get().getTopScreen() as? MivaNiaScreen)?.view?.findViewById<View>(area) != null }
    layOutAtPhoneSize(center.get().window)
    val shown = center.get().getTopScreen()!!.requireView().findViewById<View>(area)!!
    assertTrue(shown.isShown && shown.width > 0 && shown.height > 0)
    shown.performClick()
    return center
}

/** Walk-ins at the stand-in's three stores (50 + 40 + 25 kicks), as the walk-in controller checks in. */
internal fun walkIns(app: SKApp) {
    for (store in listOf("5001", "5002", "5003")) {
        var answer: DataResponse? = null
        app.screenGlobals.apiManager.fetch(LocationsCheckinRequest().apply { locationId = store }, object : IAPICallback {
            override fun receivedResponse(request: IAPIObject?, response: DataResponse?) {}
            override fun completedResponse(request: IAPIObject?, response: DataResponse?) { answer = response }
        })
        idleUntil("the walk-in at $store") { answer != null }
    }
}

/** The kicks center's "all rewards": the reward mall, at phone size with its rewards listed. */
internal fun rewardMallFromKicksCenter(app: SKApp): RewardActivity {
    val center = kicksCenterArea(app, R.id.kicks_center_all_rewards_half_width)
    var next: Intent? = null
    idleUntil("the reward mall") { shadowOf(app).nextStartedActivity?.also { next = it } != null }
    center.pause()
    val mall = Robolectric.buildActivity(RewardActivity::class.java, next).setup().get()
    idleUntil("the reward list") { (mall.getTopScreen() as RewardsMallScreen).rewardListView.adapter?.count ?: 0 > 0 }
    return mall
}

/** The reward [name]'s tile as the mall shows it at phone size, tapped: its details, laid out at phone size. */
internal fun openRewardDetails(mall: RewardActivity, name: String): RewardDetailsV2Screen {
    val rows: ListView = (mall.getTopScreen() as RewardsMallScreen).rewardListView
    layOutAtPhoneSize(mall.window)
    fun shownTile() = (0 until rows.childCount).map { rows.getChildAt(it) }
        .flatMap { listOf(it.findViewById<View>(R.id.left_reward), it.findViewById(R.id.right_reward)) }
        .firstOrNull { it?.findViewById<View>(R.id.reward_section)?.contentDescription == "$name image" }
    val tile = shownTile()!!
    assertTrue(tile.isShown && tile.width > 0 && tile.height > 0)
    tile.performClick()
    idleUntil("the details of $name") { mall.getTopScreen() is RewardDetailsV2Screen }
    layOutAtPhoneSize(mall.window)
    return mall.getTopScreen() as RewardDetailsV2Screen
}

/**
 * The goal reward, from home's kicks center at phone size: a reward's details (opened from the mall's tile, with its
 * pictures) set it as "my reward" at the stand-in by its shown button; a second reward set next replaces it, and the
 * reward already set offers no button. The mall's community info (how many members redeemed a reward) comes from the
 * stand-in.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = LocatedApp::class)
class RewardGoalTest : StandInTest() {
    @Test
    fun aRewardsDetailsSetItAsTheGoal() {
        val app = RuntimeEnvironment.getApplication() as SKApp
        app.contentResolver.acquireContentProviderClient("com.melmetro.app.firebaseinitprovider")!!.close()
        startStandIn(app)
        goOnline(app)
        signUp(app)
        val userId = server.accountByEmail("ana@example.com").userId
        walkIns(app)
        OkHttpClient().newCall(Request.Builder().url(server.baseUrl() + "/melmetro/v1/reward/redeem?reward_id=1003&denomination_id=5")
            .header("X-User-Id", userId).build()).execute().close()

        val mall = rewardMallFromKicksCenter(app)
        val catalog = app.screenGlobals.rewardsDataController
        idleUntil("the community info") { catalog.getCommunityRewardInfo("1003") != null }
        assertEquals("1 member redeemed this reward", catalog.getCommunityRewardInfo("1003").text)

        // two rewards set as the goal in turn: the stand-in keeps the last
        for ((name, id) in listOf("Coffee Shop Gift Card" to "1001", "Book Store Gift Card" to "1002")) {
            val view = openRewardDetails(mall, name).requireView()
            val carousel = view.findViewById<View>(R.id.reward_carousel_section)!!
            assertEquals(View.VISIBLE, carousel.visibility)
            assertTrue(carousel.height in 1..carousel.width)
            val button = view.findViewById<SKButton>(R.id.set_my_reward)!!
            assertTrue(button.isShown && button.width > 0 && button.height > 0)
            assertTrue(button.buttonTextView.text.toString().equals(app.getString(R.string.reward_details_v2_screen_set_my_reward), true))
            button.performClick()
            assertFalse(button.isEnabled)
            idleUntil("the goal $id at the stand-in") { server.account(userId).selectedRewardId == id }
            mall.onBackPressed()
            idleUntil("the mall again") { mall.getTopScreen() is RewardsMallScreen }
        }
        // the reward already set offers no button
        val again = openRewardDetails(mall, "Book Store Gift Card")
        assertEquals(View.GONE, again.requireView().findViewById<View>(R.id.set_my_reward)!!.visibility)
    }
}
