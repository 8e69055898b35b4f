package com.melmetro.app.friends

import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ListView
import android.widget.TextView
import com.google.gson.JsonParser
import com.melmetro.app.R
import com.melmetro.app.activities.DeeplinkInvisibleActivity
import com.melmetro.app.activities.DetailsActivity
import com.melmetro.app.activities.home.HomeActivity
import com.melmetro.app.activities.InviteActivity
import com.melmetro.app.activities.PageIdentifierV2
import com.melmetro.app.activities.splash.SplashActivity
import com.melmetro.app.application.SKApp
import com.melmetro.testing.StandInTest
import com.melmetro.testing.goOnline
import com.melmetro.testing.idleUntil
import com.melmetro.testing.layOutAtPhoneSize
import com.melmetro.testing.waitFor
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController

/**
 * The friends screen by its link (melmetro://screen/details/friends): on a fresh launch, through Splash and home, a
 * user with no friends yet sees the invite header, whose button opens the contact picker its link names; once two
 * friends joined with the user's promo code and one of them walked in, the link while home runs shows the kickbacks
 * header with its number before "kicks" and both friends listed; so it does for a second user, with the one friend.
 * Each time, the header's row opens "Friends who joined", from which back returns to the friends screen and a second
 * back closes it.
 */
@RunWith(RobolectricTestRunner::class)
class FriendsScreenTest : StandInTest() {
    private fun next(app: SKApp, type: Class<*>): Intent = waitFor { generateSequence { shadowOf(app).nextStartedActivity }
        .firstOrNull { it.component?.className == type.name } } ?: throw AssertionError("${type.simpleName} not started")

    /** The friends screen that [intent] opens, its list loaded and laid out at phone size. */
    private fun friendsList(intent: Intent): Pair<ActivityController<DetailsActivity>, ListView> {
        val details = Robolectric.buildActivity(DetailsActivity::class.java, intent).setup()
        val list = (details.get().getTopScreen() as FriendsScreen).requireView().findViewById<ListView>(R.id.listview)
        // laid out once loaded: the list is empty, with no words, until its header comes
        idleUntil("the friends screen's header") { (list.adapter as FriendTilesAdapter).hasHeader() }
        idleUntil("the friends screen's rows") { layOutAtPhoneSize(details.get().window); list.childCount == list.adapter.count }
        return details to list
    }

    private fun shows(view: View, text: String): Boolean = view.isShown && (view is TextView && view.text.toString() == text
        || view is ViewGroup && (0 until view.childCount).any { shows(view.getChildAt(it), text) })

    /**
     * The header's [row], shown with its words, touched: the friends who joined by an invite open over the friends screen
     * (none here: the friends joined with the code alone); back returns to that friends screen, and a second back closes
     * the activity.
     */
    private fun joinedThenBack(details: ActivityController<DetailsActivity>, list: ListView, row: Int) {
        val activity = details.get()
        val friends = activity.getTopScreen()
        val view = list.getChildAt(0).findViewById<ViewGroup>(row)
        assertTrue(view.isShown && view.width > 0 && view.height > 0 && (view.getChildAt(0) as TextView).text.isNotEmpty())
        listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP).forEach { view.dispatchTouchEvent(MotionEvent.obtain(0, 0, it, 1f, 1f, 0)) }
        idleUntil("the friends who joined") {
            (activity.getTopScreen() as? CompletedInvitesScreen)?.view?.let { shows(it, "No completed invites yet") } == true }
        layOutAtPhoneSize(activity.window)
        activity.onBackPressed()
        shadowOf(Looper.getMainLooper()).idle()
        assertSame(friends, activity.getTopScreen())
        assertFalse(activity.isFinishing)
        layOutAtPhoneSize(activity.window)
        assertTrue(friends!!.requireView().isShown)
        activity.onBackPressed()
        assertTrue(activity.isFinishing)
    }

    @Test
    fun theFriendsLinkShowsTheInviteHeaderThenTheKickbacksAndTheFriends() {
        val app = RuntimeEnvironment.getApplication() as SKApp
        startStandIn(app)
        goOnline(app)
        signUp(app, birthdate = "1990-04-01")
        val link = Intent(Intent.ACTION_VIEW, Uri.parse("melmetro://screen/details/friends"))

        // a fresh launch by the link: the invite header's words, and its button opens the contact picker
        Robolectric.buildActivity(DeeplinkInvisibleActivity::class.java, link).setup()
        Robolectric.buildActivity(SplashActivity::class.java, next(app, SplashActivity::class.java)).setup()
        val home = Robolectric.buildActivity(HomeActivity::class.java, next(app, HomeActivity::class.java)).setup()
        val (first, invite) = friendsList(next(app, DetailsActivity::class.java))
        val header = invite.getChildAt(0)
        assertEquals("Invite friends: you both get 250 kicks.", header.findViewById<TextView>(R.id.friends_header_text).text.toString())
        header.findViewById<TextView>(R.id.friends_header_button).also { assertEquals("Invite friends", it.text.toString()) }.performClick()
        val picker = next(app, InviteActivity::class.java).getParcelableExtra<PageIdentifierV2>("page_identifier")!!
        assertEquals("contact_picker_v2_screen" to "14", picker.screenKey to picker.params["location_source"])
        // its details row opens the friends who joined, and back returns to the friends screen, then closes it
        joinedThenBack(first, invite, R.id.friends_header_details_row)

        // two friends join with the user's code at the stand-in; the first one's walk-in brings the user the invite kicks
        fun call(path: String, body: String, userId: String?) = OkHttpClient().newCall(Request.Builder()
            .url(server.baseUrl() + path).post(body.toRequestBody()).apply { if (userId != null) header("X-User-Id", userId) }
            .build()).execute().use { it.body!!.string() }
        val code = server.accountByEmail("ana@example.com").promoCode
        val friends = listOf("bo", "cy").map { JsonParser.parseString(call("/melmetro/v1/user/create_guest", "device_id=$it", null))
            .asJsonObject["user_id"].asString.also { id -> call("/melmetro/v1/promo_code/redeem_promo_code", "promo_code=$code", id) } }
        call("/melmetro/v1/locations/checkin", "location_id=5001", friends[0])

        // the link again while home runs behind another app: the kickbacks and the two friends' tiles
        first.pause().stop().destroy()
        home.pause().stop()
        shadowOf(app).clearNextStartedActivities()
        assertTrue(Robolectric.buildActivity(DeeplinkInvisibleActivity::class.java, link).setup().get().isFinishing)
        home.restart().start().resume()
        fun kickbacksAndFriends(friends: List<String>, kicks: String) {
            val (details, list) = friendsList(next(app, DetailsActivity::class.java))
            assertEquals(kicks, list.getChildAt(0).findViewById<TextView>(R.id.friends_header_kickbacks).text.toString())
            assertEquals(friends.map { server.baseUrl() + "/images/friends/$it.png" },
                (1 until list.childCount).map { list.getChildAt(it).findViewById<ImageView>(R.id.friend_tile_image).tag })
            joinedThenBack(details, list, R.id.friends_header_kickbacks_row)
            details.pause().stop().destroy()
        }
        kickbacksAndFriends(friends, "250 kicks")

        // a second user, whose one friend walked in too: the link shows the kickbacks the friend brought and that friend
        app.userAccountDataSource.logout()
        idleUntil("the sign-out") { !app.userAccountDataSource.isLoggedInCheck() }
        signUp(app, email = "ben@example.com", firstName = "Ben", birthdate = "1991-05-02")
        val benCode = JsonParser.parseString(call("/melmetro/v1/friends/invite_promo_code_info", "",
            app.userAccountDataSource.getUserId())).asJsonObject["promo_code"].asString
        val dee = JsonParser.parseString(call("/melmetro/v1/user/create_guest", "device_id=dee", null)).asJsonObject["user_id"].asString
        call("/melmetro/v1/promo_code/redeem_promo_code", "promo_code=$benCode", dee)
        call("/melmetro/v1/locations/checkin", "location_id=5001", dee)
        // signed in again, home opens anew, then runs behind another app as the link comes
        home.pause().stop().destroy()
        val benHome = Robolectric.buildActivity(HomeActivity::class.java).setup().pause().stop()
        shadowOf(app).clearNextStartedActivities()
        Robolectric.buildActivity(DeeplinkInvisibleActivity::class.java, link).setup()
        benHome.restart().start().resume()
        kickbacksAndFriends(listOf(dee), "250 kicks")
    }
}
