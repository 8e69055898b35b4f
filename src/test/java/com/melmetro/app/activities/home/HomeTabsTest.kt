package com.melmetro.app.activities.home

import android.content.Intent
import android.location.Location
import android.location.LocationManager
import androidx.lifecycle.ViewModelProvider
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
 * user selects each in turn and it shows its screen with what it loads from the stand-in.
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
        shadowOf(app.getSystemService(LocationManager::class.java)).simulateLocation(
            Location(LocationManager.GPS_PROVIDER).apply { latitude = 37.7800; longitude = -122.4190; time = System.currentTimeMillis() })
        shadowOf(app).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION,
            android.Manifest.permission.ACCESS_COARSE_LOCATION)

        signUp(app, "tabs@example.com", "Tess", "Abe", idleMs = 50, sleepMs = 50)

        Robolectric.buildActivity(SplashActivity::class.java).setup()
        val next = waitFor { shadowOf(app).nextStartedActivity }
        assertEquals(HomeActivity::class.java.name, next?.component?.className)
        val home = Robolectric.buildActivity(HomeActivity::class.java, next as Intent).setup().get()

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

        // and back to products
        tabs.getTabAt(0)!!.select()
        assertTrue(waitFor { home.getTopScreen() as? BrowseScreen } === browse)
    }

    /**
     * With the receipts feature on (Remote Config's enable_receipts_v2, which no server of the app's sets: played as the
     * config's in-app default), the nearby tab's receipt button, laid out at phone size, starts the receipts module.
     */
    @Test
    @Config(qualifiers = "w360dp-h800dp")
    fun theNearbyTabsReceiptButtonOpensTheReceiptsModule() {
        val app = RuntimeEnvironment.getApplication() as SKApp
        FirebaseRemoteConfig.getInstance().setDefaultsAsync(mapOf<String, Any>("enable_receipts_v2" to true))
        startStandIn(app)
        goOnline(app)
        shadowOf(app.getSystemService(LocationManager::class.java)).simulateLocation(
            Location(LocationManager.GPS_PROVIDER).apply { latitude = 37.7800; longitude = -122.4190; time = System.currentTimeMillis() })
        shadowOf(app).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION,
            android.Manifest.permission.ACCESS_COARSE_LOCATION)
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
