package com.melmetro.app.rewards

import android.content.Intent
import android.view.View
import android.widget.HeaderViewListAdapter
import android.widget.ListView
import android.widget.TextView
import com.melmetro.app.R
import com.melmetro.app.activities.DetailsActivity
import com.melmetro.app.activities.home.HomeActivity
import com.melmetro.app.activities.splash.SplashActivity
import com.melmetro.app.application.SKApp
import com.melmetro.app.mivaNia.MivaNiaScreen
import com.melmetro.testing.StandInTest
import com.melmetro.testing.idleUntil
import com.melmetro.testing.layOutAtPhoneSize
import com.melmetro.testing.goOnline
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * The kicks center's goal: from the kicks center the user changes the reward, the reward picker lists the mall's
 * rewards with their kick amounts over the word "kicks", the reward tapped is saved at the stand-in on the way back and
 * the kicks center counts the kicks to it; a second choice replaces it, and a reward the stand-in doesn't know is
 * refused. A choice the picker doesn't list has no name for its Next to log.
 */
@RunWith(RobolectricTestRunner::class)
class GoalRewardTest : StandInTest() {
    @Test
    fun theGoalRewardIsChosenFromTheKicksCenter() {
        val app = RuntimeEnvironment.getApplication() as SKApp
        startStandIn(app)
        goOnline(app)
        signUp(app)
        val account = server.accountByEmail("ana@example.com")
        account.birthdate = "1990-04-01"
        val profile = app.screenGlobals.profileInfo
        // refresh() reuses a fetch the sign-up started, which may answer without the birthdate: ask until it shows
        idleUntil("the profile") { profile.refresh(); profile.profileInfo?.birthdate == "1990-04-01" }

        Robolectric.buildActivity(SplashActivity::class.java).setup()
        var next: Intent? = null
        idleUntil("home") { shadowOf(app).nextStartedActivity?.also { next = it } != null }
        val home = Robolectric.buildActivity(HomeActivity::class.java, next).setup().get()
        home.findViewById<View>(R.id.kicks_counter)!!.performClick()
        idleUntil("the kicks center") { shadowOf(app).nextStartedActivity?.also { next = it } != null }
        val details = Robolectric.buildActivity(DetailsActivity::class.java, next).setup().get()
        val center = details.getTopScreen() as MivaNiaScreen

        // two choices in turn: the left cell of the first row, then its right cell
        for ((cell, rewardId, kicks) in listOf(Triple(R.id.reward_picker_left_reward, "1001", "1,250"),
                Triple(R.id.reward_picker_right_reward, "1002", "2,500"))) {
            layOutAtPhoneSize(details.window)
            center.view!!.findViewById<View>(R.id.kc_widget_change_reward_button)!!.performClick()
            idleUntil("the reward picker") { details.getTopScreen() is TaldaRoScreen }
            val picker = details.getTopScreen() as TaldaRoScreen
            val list = picker.view!!.findViewById<ListView>(R.id.reward_picker_grid)!!
            idleUntil("the picker's rewards") { list.childCount > 1 }
            layOutAtPhoneSize(details.window)
            val rewardCell = list.getChildAt(0).findViewById<View>(cell)!!
            assertEquals(kicks.replace(",", "") + "+",
                rewardCell.findViewById<TextView>(R.id.kick_amount)!!.text.toString().replace(",", ""))
            assertEquals(app.getString(R.string.common_kicks_label), rewardCell.findViewById<TextView>(R.id.kicks_label)!!.text.toString())
            // Next logs the chosen reward's name: a choice the picker doesn't list (a goal the mall dropped) has none
            val picked = (list.adapter as HeaderViewListAdapter).wrappedAdapter as TaldaRoAdapter
            picked.setSelectedRewardId("9999")
            assertNull(picked.selectedRewardName)
            rewardCell.performClick()
            details.onBackPressed()
            idleUntil("the goal saved at the stand-in") { account.selectedRewardId == rewardId }
            idleUntil("the kicks center again") { details.getTopScreen() === center }
            idleUntil("the kicks to the goal") {
                center.view!!.findViewById<TextView>(R.id.kc_widget_kicks_until_reward_count)!!.text.toString() == kicks
            }
        }
        // what the profile reads back from the stand-in
        profile.refresh()
        idleUntil("the profile's goal") { profile.profileInfo?.selectedRewardMallItemId == "1002" }

        // a reward the stand-in doesn't know is refused and the goal stays. A profile refresh that answers while a
        // choice is pending makes the pending id the profile's own (ProfileInfo's rule), so the choice is made only
        // once every request the app's API clients started has been answered and handled (refreshes start on the
        // main thread, from those answers or the test), and the refusal is awaited the same way
        val clients = listOf(inFlight(app.screenGlobals.apiManager, "apiToAPIRequestStateMap"),
            inFlight(app.screenGlobals.apiManagerV2, "pendingByRequest"))
        idleUntil("every request answered") { clients.all { it.isEmpty() } }
        profile.setSelectedRewardId("9999")
        idleUntil("the refusal") { clients.all { it.isEmpty() } }
        assertEquals("1002", profile.getSelectedRewardId())
        assertEquals("1002", account.selectedRewardId)
    }

    /** The requests an API client has in flight (its own map, emptied as each answer is handled). */
    private fun inFlight(client: Any, field: String): Map<*, *> =
        client.javaClass.getDeclaredField(field).apply { isAccessible = true }.get(client) as Map<*, *>
}
