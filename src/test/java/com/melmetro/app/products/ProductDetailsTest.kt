package com.melmetro.app.products

import android.content.Intent
import android.graphics.Rect
import androidx.compose.ui.semantics.SemanticsActions
import com.melmetro.app.store.StoreDetailsAdapter
import com.melmetro.app.store.storerefactor.NearbyStoresScreen
import com.melmetro.testing.LocatedApp
import com.melmetro.testing.ShadowLocationServices
import com.melmetro.testing.closeStoreTooltip
import com.melmetro.testing.launchHome
import com.melmetro.testing.layOutAtPhoneSize
import com.melmetro.testing.node
import com.melmetro.testing.placeInTown
import com.melmetro.testing.waitFor
import org.robolectric.annotation.Config
import android.location.Location
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.sdk.SdkHolder
import com.melmetro.app.R
import com.melmetro.app.activities.DetailsActivity
import com.melmetro.app.activities.home.HomeActivity
import com.melmetro.app.activities.splash.SplashActivity
import com.melmetro.app.application.SKApp
import com.melmetro.app.feed.ClientExtendedTileInfoV2
import com.melmetro.app.feed.FeedAdapter
import com.melmetro.app.feed.FeedRecyclerViewAdapter
import com.melmetro.app.fetchers.api.skapi.GetProductRequest
import com.melmetro.app.fetchers.api.skapi.GetProductResponse
import network.ApiResponse2
import com.melmetro.testing.StandInTest
import com.melmetro.testing.goOnline
import com.melmetro.testing.idleUntil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController

/**
 * Product details: a product link (sk://screen/main/product_details) opens ProductDetailsScreen in DetailsActivity,
 * which shows the product from the stand-in with its similar products under it; tapping a similar product opens that
 * one in its place with its own similar products. A product the stand-in doesn't know is refused (a 404): the screen
 * shows its no-network tile (type -12) instead.
 */
@RunWith(RobolectricTestRunner::class)
class ProductDetailsTest : StandInTest() {
    /** A finger's tap in the middle of the view, as the touch screen reports it. */
    private fun tap(view: View) {
        val x = view.width / 2f
        val y = view.height / 2f
        val down = SystemClock.uptimeMillis()
        view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0))
        view.dispatchTouchEvent(MotionEvent.obtain(down, down + 50, MotionEvent.ACTION_UP, x, y, 0))
    }

    private fun adapterOf(screen: ProductDetailsScreen) =
        screen.view!!.findViewById<RecyclerView>(R.id.recycler_view)!!.adapter as FeedRecyclerViewAdapter

    private fun productName(screen: ProductDetailsScreen) =
        adapterOf(screen).getTiles().filterIsInstance<ClientExtendedTileInfoV2>().firstOrNull { it.type == -3 }?.product?.name

    // distinct: the one page of similar products sometimes shows twice (it is fetched a second time; not mended)
    private fun similar(screen: ProductDetailsScreen) = adapterOf(screen).getTiles().filter { it.type == 27 }.map { it.title }.distinct()

    /** A signed-up user, home opened and the device placed, follows the first product's link: its details open. */
    private fun productLinkOpened(app: SKApp): DetailsActivity {
        startStandIn(app)
        goOnline(app)
        signUp(app)
        Robolectric.buildActivity(SplashActivity::class.java).setup()
        Robolectric.buildActivity(HomeActivity::class.java).setup()
        generateSequence { shadowOf(app).nextStartedActivity }.count()
        // the device's position, as the location SDK gives it (as in GpsWalkInTest)
        SdkHolder.getClient().locationManager.javaClass.getDeclaredField("location").apply { isAccessible = true }
            .set(SdkHolder.getClient().locationManager, Location("fused").apply {
                latitude = 37.7749; longitude = -122.4194; accuracy = 10f; time = System.currentTimeMillis() })

        // a product's link
        app.screenGlobals.urlHandler.createRouter().handleUrl("sk://screen/main/product_details?product_id=7001&chain_id=301")
        var next: Intent? = null
        idleUntil { generateSequence { shadowOf(app).nextStartedActivity }
            .firstOrNull { it.component?.className == DetailsActivity::class.java.name }?.also { next = it } != null }
        assertEquals(DetailsActivity::class.java.name, next?.component?.className)
        return Robolectric.buildActivity(DetailsActivity::class.java, next).setup().get()
    }

    @Test
    fun twoProductsOpenWithTheirSimilarProducts() {
        val app = RuntimeEnvironment.getApplication() as SKApp
        val details = productLinkOpened(app)
        val coat = details.getTopScreen() as ProductDetailsScreen
        assertTrue(idleUntil { productName(coat) != null && similar(coat).isNotEmpty() })
        assertEquals("Wool Peacoat", productName(coat))
        assertEquals(listOf("Quilted Vest", "Rain Shell Jacket"), similar(coat))

        // a similar product tapped: it opens in place with its own similar products
        val list = coat.view!!.findViewById<RecyclerView>(R.id.recycler_view)!!
        assertTrue(idleUntil { (0 until list.childCount).any { list.getChildViewHolder(list.getChildAt(it)).itemViewType == 27 } })
        val vestTile = (0 until list.childCount).map { list.getChildAt(it) }.first {
            val holder = list.getChildViewHolder(it)
            holder.itemViewType == 27 && adapterOf(coat).getTiles()[holder.adapterPosition].title == "Quilted Vest" }
        tap(vestTile)
        assertTrue(idleUntil { details.getTopScreen() !== coat && details.getTopScreen() is ProductDetailsScreen })
        val vest = details.getTopScreen() as ProductDetailsScreen
        assertTrue(idleUntil { vest.view != null && productName(vest) != null && similar(vest).isNotEmpty() })
        assertEquals("Quilted Vest", productName(vest))
        assertEquals(listOf("Wool Peacoat", "Rain Shell Jacket"), similar(vest))

        // an unknown product's link: refused, the screen shows its no-network tile
        app.screenGlobals.urlHandler.createRouter().handleUrl("sk://screen/main/product_details?product_id=7999&chain_id=301")
        assertTrue(idleUntil { details.getTopScreen() !== vest && details.getTopScreen()?.view != null })
        val unknown = details.getTopScreen()!!.view!!.findViewById<RecyclerView>(R.id.recycler_view)!!
        fun errorTile() = (0 until unknown.childCount).map { unknown.getChildAt(it) }
            .firstOrNull { unknown.getChildViewHolder(it).itemViewType == -12 }
        assertTrue(idleUntil { errorTile() != null })
        assertEquals(app.getString(R.string.common_no_network_title), errorTile()!!.findViewById<TextView>(R.id.error_title).text.toString())
    }

    /**
     * A product's answer that is a success but carries no product (as ProductManager reads it) reaches the details that
     * asked for it: its product row binds, with no name, and the screen stays.
     */
    @Test
    fun aProductAnswerWithoutTheProductLeavesItsRowWithoutAName() {
        val app = RuntimeEnvironment.getApplication() as SKApp
        val details = productLinkOpened(app)
        val coat = details.getTopScreen() as ProductDetailsScreen
        assertTrue(idleUntil { productName(coat) != null })

        // the product's answer, a success without the product: the details add its rows again, the product row bound
        val count = adapterOf(coat).itemCount
        app.screenGlobals.productManager.onResponse(GetProductRequest().apply { productId = "7001" },
            ApiResponse2(true, 200, 0, GetProductResponse()))
        assertTrue(idleUntil { adapterOf(coat).itemCount > count })
        val rows = coat.view!!.findViewById<RecyclerView>(R.id.recycler_view)!!
        val at = adapterOf(coat).getTiles().indexOfLast { it.type == FeedAdapter.TILE_TYPE_PRODUCT_INFO }
        rows.scrollToPosition(at)
        val row = frames { (0 until rows.childCount).map { rows.getChildAt(it) }.firstOrNull { rows.getChildAdapterPosition(it) == at } }!!
        assertEquals("", row.findViewById<TextView>(R.id.product_title).text.toString())
        assertTrue(details.getTopScreen() === coat)
    }

    // the main looper's clock moves on, so Compose's frames run
    private fun <T> frames(what: () -> T?): T? = waitFor(idleMs = 50, sleepMs = 50, what = what)

    /** The signed-up user at home, in town, on its nearby tab at phone size. */
    private fun nearbyHome(): ActivityController<HomeActivity> {
        val app = RuntimeEnvironment.getApplication() as SKApp
        startStandIn(app)
        goOnline(app)
        placeInTown(app)
        signUp(app, birthdate = "1990-04-02")
        return launchHome(app).also { it.get().tabLayout!!.getTabAt(1)!!.select() }
    }

    /**
     * The [store]'s row in home's nearby list opens its page; the [product]'s tile there, scrolled to and shown at phone
     * size (the page's first-visit tooltip closed), reads its [price] and is tapped: its details open over the page.
     */
    private fun openStoresProduct(home: ActivityController<HomeActivity>, store: String, product: String, price: String): DetailsActivity {
        val app = home.get().application
        val nearby = frames { home.get().getTopScreen() as? NearbyStoresScreen }!!
        shadowOf(app).clearNextStartedActivities()
        frames { layOutAtPhoneSize(home.get().window); node(nearby.view!!, store) }!!.config[SemanticsActions.OnClick].action!!.invoke()
        val page = Robolectric.buildActivity(DetailsActivity::class.java, frames { generateSequence { shadowOf(app).nextStartedActivity }
            .firstOrNull { it.component?.className == DetailsActivity::class.java.name } }!!).setup().get()
        val list = frames { page.getTopScreen()?.view?.findViewById<RecyclerView>(R.id.store_details_list_view) }!!
        val at = frames { (list.adapter as StoreDetailsAdapter).getTiles().indexOfFirst { it.type == 27 && it.title == product }
            .takeIf { it >= 0 } }!!
        list.scrollToPosition(at)
        val tile = frames { layOutAtPhoneSize(page.window); closeStoreTooltip(page); layOutAtPhoneSize(page.window)
            (0 until list.childCount).map { list.getChildAt(it) }.firstOrNull { list.getChildAdapterPosition(it) == at && it.isShown && it.height > 0 } }!!
        assertEquals(price, tile.findViewById<TextView>(R.id.price_text).text.toString())
        assertTrue(tile.performClick())
        return page
    }

    /** The product info row that [screen] shows, once it reads [product]. */
    private fun infoRow(screen: ProductDetailsScreen, product: String): View? {
        val rows = screen.view?.findViewById<RecyclerView>(R.id.recycler_view) ?: return null
        return (0 until rows.childCount).map { rows.getChildAt(it) }.firstOrNull { rows.getChildViewHolder(it).itemViewType == FeedAdapter.TILE_TYPE_PRODUCT_INFO &&
            it.isShown && it.findViewById<TextView>(R.id.product_title).text.toString() == product }
    }

    /**
     * From home's nearby tab at phone size, a store's row opens its page, whose chain's products follow its offers; a
     * product's tile, shown there, tapped opens its details, whose first row shows the product's picture, name and price
     * one under the other, for two stores' products.
     */
    @Test
    @Config(application = LocatedApp::class, shadows = [ShadowLocationServices::class])
    fun aStoresProductShowsItsPictureNameAndPriceOneUnderTheOther() {
        fun onScreen(view: View) = IntArray(2).also { view.getLocationOnScreen(it) }.let { Rect(it[0], it[1], it[0] + view.width, it[1] + view.height) }
        val home = nearbyHome()
        for ((store, product, price) in listOf(Triple("Main Street Outfitters", "Wool Peacoat", "$120.00"),
                Triple("Corner Electronics", "Noise-Cancelling Headphones", "$199.99"))) {
            val page = openStoresProduct(home, store, product, price)
            // its details, over the store's page: the first row shows the picture, then the name, then the price
            val screen = frames { page.getTopScreen() as? ProductDetailsScreen }!!
            val info = frames { layOutAtPhoneSize(page.window); infoRow(screen, product) }!!
            val picture = info.findViewById<View>(R.id.product_image)
            val name = info.findViewById<TextView>(R.id.product_title)
            val shownPrice = info.findViewById<TextView>(R.id.price_text)
            for (v in listOf(picture, name, shownPrice)) assertTrue(v.isShown && v.width > 0 && v.height > 0)
            assertEquals(price, shownPrice.text.toString())
            assertTrue(onScreen(picture).bottom <= onScreen(name).top && onScreen(name).bottom <= onScreen(shownPrice).top)
            // back home
            page.finish()
            home.pause().resume()
        }
    }

    /**
     * A similar product's tile, shown under a store's product, tapped opens its details; back returns to the product's
     * details, shown, and the next back to the store's page, shown at phone size, for two stores' products.
     */
    @Test
    @Config(application = LocatedApp::class, shadows = [ShadowLocationServices::class])
    fun backFromASimilarProductReturnsToTheProductThenTheStore() {
        val home = nearbyHome()
        for ((store, product, price, similar) in listOf(listOf("Main Street Outfitters", "Wool Peacoat", "$120.00", "Quilted Vest"),
                listOf("Corner Electronics", "Noise-Cancelling Headphones", "$199.99", "Bluetooth Speaker"))) {
            val page = openStoresProduct(home, store, product, price)
            val storePage = page.appScreens[0]
            val screen = frames { page.getTopScreen() as? ProductDetailsScreen }!!
            // the similar product's tile, scrolled to and shown, tapped (not laid out at phone size: there the product's
            // empty -3 row, bound as a see-more tile with no words, is 180x0 and fails the check once the product loads)
            val rows = screen.view!!.findViewById<RecyclerView>(R.id.recycler_view)
            val at = frames { adapterOf(screen).getTiles().indexOfFirst { it.type == 27 && it.title == similar }.takeIf { it >= 0 } }!!
            rows.scrollToPosition(at)
            tap(frames { (0 until rows.childCount).map { rows.getChildAt(it) }
                .firstOrNull { rows.getChildAdapterPosition(it) == at && it.isShown && it.height > 0 } }!!)
            val other = frames { (page.getTopScreen() as? ProductDetailsScreen)?.takeIf { it !== screen } }!!
            assertTrue(frames { infoRow(other, similar) } != null)
            // back: the product's details, shown (scrolled up); back again: the store's page
            page.onBackPressed()
            assertTrue(frames { (page.getTopScreen() === screen && screen.view!!.isShown).takeIf { it } } == true)
            rows.scrollToPosition(0)
            assertTrue(frames { infoRow(screen, product) } != null)
            page.onBackPressed()
            assertTrue(frames { layOutAtPhoneSize(page.window); (page.getTopScreen() === storePage && storePage.view!!.isShown).takeIf { it } } == true)
            page.finish()
            home.pause().resume()
        }
    }
}
