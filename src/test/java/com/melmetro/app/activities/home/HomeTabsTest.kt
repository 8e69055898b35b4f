package com.melmetro.app.activities.home

import android.content.Intent
import android.location.Location
import android.net.Uri
import android.location.LocationManager
import android.view.View
import android.widget.TextView
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import com.google.gson.JsonParser
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import androidx.lifecycle.ViewModelProvider
import com.melmetro.app.R
import com.melmetro.app.activities.splash.SplashActivity
import com.melmetro.app.application.SKApp
import com.melmetro.app.browse.BrowseScreen
import com.melmetro.app.feed.FeedRecyclerViewAdapter
import com.melmetro.app.invite.InvitePromoCodeScreen
import com.melmetro.app.store.storerefactor.NearbyStoresScreen
import com.melmetro.app.store.storerefactor.VirtualStoresScreen
import com.melmetro.invitefriends.InviteFriendsViewModel
import com.melmetro.storelistscreens.NearbyViewModel
import com.melmetro.storelistscreens.online.OnlineViewModel
import com.melmetro.testing.placeInTown
import com.melmetro.testing.layOutAtPhoneSize
import com.melmetro.testing.LocatedApp
import com.melmetro.testing.ShadowLocationServices
import com.melmetro.testing.StandInTest
import com.melmetro.testing.goOnline
import com.melmetro.testing.node
import com.melmetro.receipts.ReceiptsActivity
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import androidx.compose.ui.semantics.SemanticsActions
import com.melmetro.testing.waitFor
import java.util.concurrent.TimeUnit
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowLooper

/**
 * Home's four tabs as the stand-in's client UI flags order them (products, nearby, online, invite): a signed-in
 * user selects each in turn and it shows its screen with what it loads from the stand-in; products, shown again after
 * the far tabs, lists its feed again, and home closes cleanly.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = LocatedApp::class, shadows = [ShadowLocationServices::class])
class HomeTabsTest : StandInTest() {
    private fun <T> waitFor(what: () -> T?): T? = waitFor(idleMs = 50, sleepMs = 50, what = what)

    /** The view model of the given class once the screen's composed content has had it made (by Hilt's factory). */
    private fun <T : androidx.lifecycle.ViewModel> madeBy(screen: androidx.fragment.app.Fragment, type: Class<T>): T {
        assertNotNull(type.simpleName, waitFor { screen.viewModelStore.keys().firstOrNull { it.endsWith(type.canonicalName!!) } })
        return ViewModelProvider(screen)[type]
    }

    @Test
    fun aSignedInUserSelectsEachOfHomesFourTabs() {
        val app = RuntimeEnvironment.getApplication() as SKApp
        startStandIn(app)
        goOnline(app)
        // in town, a few hundred metres from two of the stand-in's stores, with location allowed
        placeInTown(app)

        signUp(app, "tabs@example.com", "Tess", "Abe", idleMs = 50, sleepMs = 50)

        Robolectric.buildActivity(SplashActivity::class.java).setup()
        val next = waitFor { shadowOf(app).nextStartedActivity }
        assertEquals(HomeActivity::class.java.name, next?.component?.className)
        val homeController = Robolectric.buildActivity(HomeActivity::class.java, next as Intent).setup()
        val home = homeController.get()

        // the stand-in's order: products, nearby, online, invite
        val tabs = home.tabLayout!!
        assertEquals(4, tabs.tabCount)

        // products: the discover feed from the stand-in
        val browse = waitFor { home.getTopScreen() as? BrowseScreen }!!
        val feed = browse.getRecyclerView()!!.adapter as FeedRecyclerViewAdapter
        assertNotNull(waitFor { feed.getTiles().firstOrNull { it.type == 74 } })

        // nearby: the stores near the device, nearest first
        tabs.getTabAt(1)!!.select()
        val nearby = waitFor { home.getTopScreen() as? NearbyStoresScreen }!!
        val nearbyModel = madeBy(nearby, NearbyViewModel::class.java)
        val stores = waitFor { nearbyModel.storeListState.value.stores.takeIf { it.isNotEmpty() } }!!
        assertEquals(listOf("Corner Electronics", "Main Street Outfitters", "Harbor Books"), stores.map { it.chainName })

        // online: the online stores' list asked of the stand-in, without an error
        tabs.getTabAt(2)!!.select()
        val online = waitFor { home.getTopScreen() as? VirtualStoresScreen }!!
        val onlineModel = madeBy(online, OnlineViewModel::class.java)
        for (i in 0 until 20) ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS).also { Thread.sleep(50) }
        assertFalse(onlineModel.networkState.value.hasLoadingError)

        // invite: the user's promo code from the stand-in
        tabs.getTabAt(3)!!.select()
        val invite = waitFor { home.getTopScreen() as? InvitePromoCodeScreen }!!
        val inviteModel = madeBy(invite, InviteFriendsViewModel::class.java)
        val code = waitFor { inviteModel.promoCodeState.value.promoCode }
        assertEquals(server.accountByEmail("tabs@example.com").promoCode, code)

        // back to products, from the far tabs (the pager removed it meanwhile): its feed is listed again, each time
        for (far in listOf(3, 2)) {
            tabs.getTabAt(far)!!.select()
            waitFor { home.getTopScreen()?.takeIf { it !is BrowseScreen } }
            tabs.getTabAt(0)!!.select()
            assertTrue(waitFor { home.getTopScreen() as? BrowseScreen } === browse)
            assertEquals("Walk in and earn, Tess", waitFor { shownHeader(home, browse) })
        }

        // a link to a screen that is no tab of this home (its deals) leaves products in place
        app.screenGlobals.urlHandler.createRouter().handleUrl("sk://screen/main/aggregate_deals")
        assertEquals("Walk in and earn, Tess", waitFor { shownHeader(home, browse) })
        assertEquals(0, tabs.selectedTabPosition)

        // and home closes cleanly
        homeController.pause().stop().destroy()
        ShadowLooper.idleMainLooper()
        assertTrue(home.isDestroyed)
    }

    /** A friend's request to the stand-in, as the friend's app sends it; the answer's JSON. */
    private fun friendCall(path: String, userId: String?, form: String) = JsonParser.parseString(OkHttpClient()
        .newCall(Request.Builder().url(server.baseUrl() + path).post(form.toRequestBody("application/x-www-form-urlencoded".toMediaType()))
            .apply { if (userId != null) header("X-User-Id", userId) }.build()).execute().use { it.body!!.string() }).asJsonObject

    /** A friend who joins (a new account, registered with [name]) and enters [code]: the stand-in's redemption status. */
    private fun friendRedeems(name: String, code: String): Int {
        val friend = friendCall("/melmetro/v1/user/create_guest", null, "device_id=$name")["user_id"].asString
        friendCall("/melmetro/v1/user/register", friend, "email=$name@example.com&password=secret1&first_name=$name")
        return friendCall("/melmetro/v1/promo_code/redeem_promo_code", friend, "promo_code=$code")["redemption_status"].asInt
    }

    @Test
    fun theInviteTabTracksEachFriendsTimeLeft() {
        val app = RuntimeEnvironment.getApplication() as SKApp
        startStandIn(app)
        goOnline(app)
        signUp(app, "tabs@example.com", "Tess", "Abe", idleMs = 50, sleepMs = 50)
        val user = server.accountByEmail("tabs@example.com")
        val code = friendCall("/melmetro/v1/friends/invite_promo_code_info", user.userId, "")["promo_code"].asString

        // Ana joins with the code today; Bo joined with it eight days ago; Cal mistypes it, which the stand-in refuses
        assertEquals(0, friendRedeems("Ana", code))
        assertEquals(0, friendRedeems("Bo", code))
        user.invites.values.single { it["name"].asString == "Bo" }
            .addProperty("timestamp", System.currentTimeMillis() - 8 * 86400000L)
        assertEquals(1, friendRedeems("Cal", code + "X"))

        Robolectric.buildActivity(SplashActivity::class.java).setup()
        val next = waitFor { shadowOf(app).nextStartedActivity }
        val home = Robolectric.buildActivity(HomeActivity::class.java, next as Intent).setup().get()
        home.tabLayout!!.getTabAt(3)!!.select()
        waitFor { home.getTopScreen() as? InvitePromoCodeScreen }!!

        // the invite tab, at phone size, tracks both friends' invites: Ana's with the days left, Bo's expired; no Cal
        val cards = waitFor {
            layOutAtPhoneSize(home.window)
            listOf("Ana", "Bo").map { node(home.window.decorView, it) ?: return@waitFor null }
        }!!
        assertEquals(listOf(listOf("Ana", "6 days left"), listOf("Bo", "Invite expired")),
            cards.map { card -> texts(card).filter { it in listOf("Ana", "Bo", "6 days left", "Invite expired") } })
        assertTrue(cards.all { it.size.width > 0 && it.size.height > 0 })
        assertNull(node(home.window.decorView, "Cal"))
    }

    /**
     * The invite tab's share button, at phone size, shows its word and is enabled once the attribution SDK has made the
     * invite link from the user's promo code; a tap shares the invite message with that link.
     */
    @Test
    fun theInviteTabSharesTheInviteLink() {
        val app = RuntimeEnvironment.getApplication() as SKApp
        startStandIn(app)
        goOnline(app)
        signUp(app, "share@example.com", "Sam", "Abe", idleMs = 50, sleepMs = 50)
        Robolectric.buildActivity(SplashActivity::class.java).setup()
        val next = waitFor { shadowOf(app).nextStartedActivity }
        val home = Robolectric.buildActivity(HomeActivity::class.java, next as Intent).setup().get()
        home.tabLayout!!.getTabAt(3)!!.select()
        waitFor { home.getTopScreen() as? InvitePromoCodeScreen }!!

        val words = app.getString(R.string.invite_friends_share_invite_link)
        val share = waitFor {
            layOutAtPhoneSize(home.window)
            node(home.window.decorView, words)?.takeIf { SemanticsProperties.Disabled !in it.config }
        }!!
        assertTrue(share.size.width > 0 && share.size.height > 0)
        shadowOf(app).clearNextStartedActivities()
        share.config[SemanticsActions.OnClick].action!!.invoke()

        // the chooser shares the message with the user's promo code and the link the SDK made from it, on this machine
        val chooser = waitFor { shadowOf(app).nextStartedActivity }!!
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        val text = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.getStringExtra(Intent.EXTRA_TEXT)!!
        val code = server.accountByEmail("share@example.com").promoCode
        val link = Regex("https?://\\S+").find(text)!!.value
        assertEquals(app.getString(R.string.invite_friends_share_message, code, link), text)
        assertEquals(code, Uri.parse(link).getQueryParameter("promo_code"))
        assertTrue(link, Uri.parse(link).host!!.endsWith("localhost"))
    }

    /** The texts of a Compose node and the nodes under it, in order. */
    private fun texts(n: SemanticsNode): List<String> =
        (n.config.getOrNull(SemanticsProperties.Text)?.map { it.text } ?: emptyList()) + n.children.flatMap { texts(it) }

    /** The products feed's header as shown: the screen laid out at phone size, the header row's title with a size. */
    private fun shownHeader(home: HomeActivity, browse: BrowseScreen): String? {
        layOutAtPhoneSize(home.window)
        val list = browse.getRecyclerView() ?: return null
        if (list.adapter !is FeedRecyclerViewAdapter || !list.isShown) return null
        for (i in 0 until list.childCount) {
            val title = list.getChildAt(i).findViewById<TextView>(R.id.section_header_title) ?: continue
            if (title.width > 0 && title.height > 0 && title.text.isNotEmpty()) return title.text.toString()
        }
        return null
    }

    /**
     * With the receipts feature on (Remote Config's enable_receipts_v2, which no server of the app's sets: played as the
     * config's in-app default), the nearby tab's receipt button, laid out at phone size, starts the receipts module.
     */
    @Test
    fun theNearbyTabsReceiptButtonOpensTheReceiptsModule() {
        val app = RuntimeEnvironment.getApplication() as SKApp
        FirebaseRemoteConfig.getInstance().setDefaultsAsync(mapOf<String, Any>("enable_receipts_v2" to true))
        startStandIn(app)
        goOnline(app)
        placeInTown(app)
        signUp(app, "fab@example.com", "Fay", "Abe", idleMs = 50, sleepMs = 50)
        Robolectric.buildActivity(SplashActivity::class.java).setup()
        val next = waitFor { shadowOf(app).nextStartedActivity }
        val home = Robolectric.buildActivity(HomeActivity::class.java, next as Intent).setup().get()
        home.tabLayout!!.getTabAt(1)!!.select()
        val nearby = waitFor { home.getTopScreen() as? NearbyStoresScreen }!!
        val scan = app.getString(com.melmetro.app.R.string.receipts_capture_scan_receipt)
        val fab = waitFor { nearby.view?.let { node(it, scan) } }!!
        assertTrue(fab.size.width > 0 && fab.size.height > 0)
        shadowOf(app).clearNextStartedActivities()
        fab.config[SemanticsActions.OnClick].action!!.invoke()
        val receipts = waitFor { shadowOf(app).nextStartedActivity }!!
        // (its first screen, the capture camera, stops at the recognition SDK's native engine on this host)
        assertEquals(ReceiptsActivity::class.java.name, receipts.component?.className)
    }
}
