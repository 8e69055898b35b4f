package com.melmetro.app.store

import android.content.Intent
import android.location.Location
import android.location.LocationManager
import android.widget.TextView
import androidx.compose.ui.semantics.SemanticsActions
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import com.melmetro.storelistscreens.online.OnlineViewModel
import kotlinx.coroutines.Job
import com.melmetro.app.R
import com.melmetro.app.activities.DetailsActivity
import com.melmetro.app.store.storerefactor.VirtualStoresScreen
import com.melmetro.app.widget.SKButton
import androidx.recyclerview.widget.RecyclerView
import org.junit.Assert.assertNull
import com.melmetro.testing.placeInTown
import com.melmetro.testing.layOutAtPhoneSize
import com.melmetro.testing.LocatedApp
import com.melmetro.testing.ShadowLocationServices
import com.melmetro.testing.node
import org.robolectric.annotation.Config
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import com.melmetro.app.activities.home.HomeActivity
import com.melmetro.app.activities.splash.SplashActivity
import com.melmetro.app.application.SKApp
import com.melmetro.app.fetchers.api.skapi.TileInfoV2
import com.melmetro.app.util.CommonClickUtils
import com.melmetro.testing.StandInTest
import com.melmetro.testing.goOnline
import com.melmetro.testing.idleUntil
import com.rallelio.sdk.internal.ButtonPrivate
import com.rallelio.sdk.internal.WebViewActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import java.util.concurrent.TimeUnit

/**
 * An online offer on the home feed (its tile's button, CommonClickUtils.OnlineOfferButtonClickListener): the
 * visit manager shows its loading overlay, reports the visit to the stand-in, gets the chain's shop page and visit id,
 * has the in-app browser SDK (com/rallelio, Button) make a purchase path for it and starts it once the overlay's
 * minimum time has passed: the SDK's browser opens on the shop's page (Robolectric's WebView records the URL it loads).
 * The same for an online store from home's online tab.
 */
@RunWith(RobolectricTestRunner::class)
class OnlineStoreVisitTest : StandInTest() {
    @Test
    fun anOnlineOfferOpensTheChainsShopInTheSdksBrowser() {
        val app = RuntimeEnvironment.getApplication() as SKApp
        startStandIn(app)
        goOnline(app)
        signUp(app)
        val userId = server.accountByEmail("ana@example.com").userId

        // a full profile (home sends a user without a birthdate to the birthdate screen first)
        server.accountByEmail("ana@example.com").birthdate = "1990-04-01"
        // refresh() reuses a fetch the sign-up started, which may answer without the birthdate: ask until it shows
        idleUntil("the profile") {
            app.screenGlobals.profileInfo.refresh()
            app.screenGlobals.profileInfo.profileInfo?.birthdate == "1990-04-01"
        }

        // home, where the feed's online offer tiles are
        Robolectric.buildActivity(SplashActivity::class.java).setup()
        var homeIntent: Intent? = null
        idleUntil("home") { shadowOf(app).nextStartedActivity?.also { homeIntent = it } != null }
        val home = Robolectric.buildActivity(HomeActivity::class.java, homeIntent).setup().get()
        ShadowLooper.idleMainLooper()
        shadowOf(app).clearNextStartedActivities()

        val tile = TileInfoV2().apply { chainId = "301"; chainName = "Main Street Outfitters"; title = "Spring jackets" }
        CommonClickUtils.OnlineOfferButtonClickListener(app.screenGlobals.onlineStoreVisitManager, tile,
            "Online Offer Tapped").onClick(View(home))
        idleUntil("the visit at the stand-in") { server.account(userId).onlineVisits.isNotEmpty() }
        val visit = server.account(userId).onlineVisits.single()
        assertEquals("301", visit.get("chain_id").asString)

        var browser: Intent? = null
        idleUntil("the purchase path") {
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)
            shadowOf(app).nextStartedActivity?.also { browser = it } != null
        }
        assertEquals(WebViewActivity::class.java.name, browser!!.component?.className)
        assertEquals(visit.get("button_visit_uuid").asString, ButtonPrivate.getButton().getImageLoader().memoryCache.pubRef)
        // the SDK's browser shows the chain's shop
        val shop = Robolectric.buildActivity(WebViewActivity::class.java, browser).setup().get()
        val shopPage = shop.findViewById<ViewGroup>(android.R.id.content)!!.getChildAt(0) as WebView
        assertEquals(server.baseUrl() + "/shop/301", shadowOf(shopPage).lastLoadedUrl)
    }

    /**
     * Home's online tab lists the stand-in's two online stores (featured first), and again after home is reopened
     * (with the collectors of one load, not one more set each time), sorted by kicks at the filter sheet;
     * a category chip tapped by mistake and again lists both, the other category only its store; that store tapped
     * opens its online store page, whose "shop now" opens the in-app browser on its shop.
     */
    @Test
    @Config(application = LocatedApp::class, shadows = [ShadowLocationServices::class])
    fun theOnlineTabListsTheOnlineStoresAndOneOpensItsShop() {
        val app = RuntimeEnvironment.getApplication() as SKApp
        startStandIn(app)
        goOnline(app)
        placeInTown(app)
        signUp(app, "olive@example.com", "Olive", "Ng")
        val userId = server.accountByEmail("olive@example.com").userId

        Robolectric.buildActivity(SplashActivity::class.java).setup()
        var next: Intent? = null
        idleUntil("home") { shadowOf(app).nextStartedActivity?.also { next = it } != null }
        val homeController = Robolectric.buildActivity(HomeActivity::class.java, next).setup()
        val home = homeController.get()
        home.tabLayout!!.getTabAt(2)!!.select()
        // the online tab's screen (the nearby tab beside it lists the same chains' stores in the street)
        lateinit var root: View
        idleUntil("the online tab") { (home.getTopScreen() as? VirtualStoresScreen)?.view?.also { root = it } != null }
        /** The stores listed, top to bottom, as laid out at phone size (each row with a size). */
        val listed = {
            layOutAtPhoneSize(home.window)
            listOf("Main Street Outfitters", "Corner Electronics").mapNotNull { name -> node(root, name)?.let { name to it } }
                .filter { it.second.size.height > 0 }.sortedBy { it.second.boundsInRoot.top }.map { it.first }
        }
        val click = { text: String -> node(root, text)!!.config[SemanticsActions.OnClick].action!!.invoke() }
        idleUntil("the online stores") { listed().size == 2 }
        assertEquals(listOf("Main Street Outfitters", "Corner Electronics"), listed())

        // home left and reopened three times: the tab reloads each time, keeping only one load's collectors
        val model = ViewModelProvider(home.getTopScreen() as VirtualStoresScreen)[OnlineViewModel::class.java]
        repeat(3) { homeController.pause().resume() }
        idleUntil("one load's collectors") { model.viewModelScope.coroutineContext[Job]!!.children.count() <= 4 }
        idleUntil("the online stores again") { listed().size == 2 }

        // the filter sheet: sorted by kicks a dollar, then filed by category
        click(app.getString(R.string.stores_filter))
        click(app.getString(R.string.online_filter_sort_by_kicks_descending))
        idleUntil("the kicks order") { listed() == listOf("Corner Electronics", "Main Street Outfitters") }
        click("Clothing")
        idleUntil("the clothing store") { listed() == listOf("Main Street Outfitters") }
        click("Clothing")
        idleUntil("both again") { listed().size == 2 }
        click("Electronics")
        idleUntil("the electronics store") { listed() == listOf("Corner Electronics") }

        // the store tapped opens its online store page; its "shop now" opens the shop in the in-app browser
        shadowOf(app).clearNextStartedActivities()
        click("Corner Electronics")
        idleUntil("the store page") { shadowOf(app).nextStartedActivity?.also { next = it } != null }
        val page = Robolectric.buildActivity(DetailsActivity::class.java, next).setup().get()
        val store = page.getTopScreen() as StoreDetailsScreen
        assertEquals("302", store.getParams()!!["chain_id"])
        val layOut = {
            layOutAtPhoneSize(page.window)
        }
        // the first online store page explains itself in a tooltip, which the user closes once it has shown
        var close: View? = null
        idleUntil("the tooltip") { layOut(); close = page.findViewById(R.id.tooltip_close_button); close != null }
        ShadowLooper.idleMainLooper(7, TimeUnit.SECONDS)
        close!!.performClick()
        // its online offers, each with a button to shop; the first one's opens the store's shop
        var shopNow: SKButton? = null
        idleUntil("the online offers") {
            layOut()
            val offers = page.findViewById<ViewGroup>(R.id.store_details_list_view)!!.findViewById<RecyclerView>(R.id.recycler_view)
            val first = offers?.getChildAt(0)
            if (first != null && first.width > 0) {
                assertEquals("Noise-Cancelling Headphones", first.findViewById<TextView>(R.id.product_title).text.toString())
                assertEquals("Corner Electronics", first.findViewById<TextView>(R.id.chain_name).text.toString())
                assertEquals(2, offers.childCount)
                shopNow = first.findViewById<SKButton>(R.id.link_button)
            }
            shopNow?.takeIf { it.isShown && it.width > 0 } != null
        }
        assertEquals("SHOP NOW", shopNow!!.buttonText.text.toString().uppercase())
        assertNull(page.findViewById<View>(R.id.tooltip_close_button))
        shopNow!!.performClick()
        idleUntil("the visit at the stand-in") { server.account(userId).onlineVisits.isNotEmpty() }
        assertEquals("302", server.account(userId).onlineVisits.single().get("chain_id").asString)
        var browser: Intent? = null
        idleUntil("the shop") {
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)
            shadowOf(app).nextStartedActivity?.takeIf { it.component?.className == WebViewActivity::class.java.name }
                ?.also { browser = it } != null
        }
        val shop = Robolectric.buildActivity(WebViewActivity::class.java, browser).setup().get()
        val shopPage = shop.findViewById<ViewGroup>(android.R.id.content)!!.getChildAt(0) as WebView
        assertEquals(server.baseUrl() + "/shop/302", shadowOf(shopPage).lastLoadedUrl)
    }
}
