package com.melmetro.app.saves

import android.content.Intent
import android.location.Location
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.sdk.SdkHolder
import com.melmetro.app.R
import com.melmetro.app.activities.DetailsActivity
import com.melmetro.app.activities.home.HomeActivity
import com.melmetro.app.activities.splash.SplashActivity
import com.melmetro.app.application.SKApp
import com.melmetro.app.feed.FeedRecyclerViewAdapter
import com.melmetro.app.products.ProductDetailsScreen
import com.melmetro.app.widget.SKButton
import com.melmetro.testing.StandInTest
import com.melmetro.testing.goOnline
import com.melmetro.testing.idleUntil
import com.melmetro.testing.layOutAtPhoneSize
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.android.controller.ActivityController
import org.robolectric.Shadows.shadowOf
import org.robolectric.fakes.RoboMenuItem

/**
 * Saves: the first time, with nothing saved, the saves that home's saved-items menu opens show their empty state (the
 * no-saves tile, laid out at phone size, with the stand-in's header and message and its button); then two products
 * saved with their tiles' hearts (a product's similar products) are listed there, newest first (SavesScreen with
 * SavesController), their tiles shown at phone size with their pictures, hearts and prices; one unsaved with its
 * tile's heart there is gone the next time the saves open.
 */
@RunWith(RobolectricTestRunner::class)
class SavesTest : StandInTest() {
    private var details: ActivityController<DetailsActivity>? = null

    private fun startedDetails(app: SKApp): DetailsActivity {
        var next: Intent? = null
        assertTrue(idleUntil { generateSequence { shadowOf(app).nextStartedActivity }
            .firstOrNull { it.component?.className == DetailsActivity::class.java.name }?.also { next = it } != null })
        details = Robolectric.buildActivity(DetailsActivity::class.java, next).setup()
        return details!!.get()
    }

    /** A product tile's heart tapped, on the tile the list shows for [title]. */
    private fun tapHeart(list: RecyclerView, title: String) {
        val adapter = list.adapter as FeedRecyclerViewAdapter
        fun tileView() = (0 until list.childCount).map { list.getChildAt(it) }.firstOrNull {
            val holder = list.getChildViewHolder(it)
            holder.itemViewType == 27 && adapter.getTiles()[holder.adapterPosition].title == title }
        // scrolled to it, as the user would
        list.scrollToPosition(adapter.getTiles().indexOfFirst { it.type == 27 && it.title == title })
        assertTrue(idleUntil { tileView() != null })
        assertTrue(tileView()!!.findViewById<View>(R.id.fave_icon).performClick())
    }

    private fun openSaves(app: SKApp, home: HomeActivity): RecyclerView {
        assertTrue(home.onOptionsItemSelected(RoboMenuItem(R.id.action_saved_items)))
        val saves = startedDetails(app).getTopScreen() as SavesScreen
        assertTrue(idleUntil { saves.view != null })
        return saves.view!!.findViewById(R.id.recycler_view)!!
    }

    /**
     * The saved products' tiles that the saves show at phone size, in their order on screen: each tile, its picture,
     * its heart and its price shown with a size.
     */
    private fun savedShown(list: RecyclerView): List<View> {
        layOutAtPhoneSize(details!!.get().window)
        val tiles = (0 until list.childCount).map { list.getChildAt(it) }.filter { list.getChildViewHolder(it).itemViewType == 27 }
            .sortedWith(compareBy({ it.top }, { it.left }))
        for (tile in tiles) assertTrue(listOf(tile, tile.findViewById(R.id.product_image), tile.findViewById(R.id.fave_icon),
            tile.findViewById<View>(R.id.price_text)).all { it.isShown && it.width > 0 && it.height > 0 })
        return tiles
    }

    /** The price a product's tile shows. */
    private fun price(tile: View) = tile.findViewById<TextView>(R.id.price_text).text.toString()

    private fun savedTitles(list: RecyclerView) = (list.adapter as FeedRecyclerViewAdapter).getTiles().filter { it.type == 27 }.map { it.title }

    @Test
    fun emptySavesShowTheirEmptyStateThenTwoSavedAreListedAndOneRemovedIsGone() {
        val app = RuntimeEnvironment.getApplication() as SKApp
        startStandIn(app)
        goOnline(app)
        signUp(app)
        val accounts = app.userAccountDataSource
        Robolectric.buildActivity(SplashActivity::class.java).setup()
        val homeActivity = Robolectric.buildActivity(HomeActivity::class.java).setup()
        val home = homeActivity.get()
        generateSequence { shadowOf(app).nextStartedActivity }.count()
        SdkHolder.getClient().locationManager.javaClass.getDeclaredField("location").apply { isAccessible = true }
            .set(SdkHolder.getClient().locationManager, Location("fused").apply {
                latitude = 37.7749; longitude = -122.4194; accuracy = 10f; time = System.currentTimeMillis() })
        val account = server.account(accounts.getUserId()!!)

        // the first time, nothing saved: the saves show their empty state
        val empty = openSaves(app, home)
        var emptyTile: View? = null
        // the tile laid out in its row
        assertTrue(idleUntil { emptyTile = (0 until empty.childCount).map { empty.getChildAt(it) }
            .firstOrNull { empty.getChildViewHolder(it).itemViewType == -25 && !it.isLayoutRequested }; emptyTile != null })
        val header = emptyTile!!.findViewById<TextView>(R.id.nothing_saved_text)
        val button = emptyTile!!.findViewById<SKButton>(R.id.see_more_or_ping_button)
        assertTrue(header.width > 0 && header.height > 0 && button.width > 0 && button.height > 0)
        assertEquals("No saves yet", header.text.toString())
        assertEquals("Tap the heart on a product to save it here.",
            emptyTile!!.findViewById<TextView>(R.id.nothing_saved_subtext).text.toString())
        assertTrue(button.buttonTextView.text.toString().equals(app.getString(R.string.saves_tab_no_saved_products_button), true))
        details!!.pause().stop().destroy() // the user goes back home
        homeActivity.pause().resume()

        // a product's similar products: two of them saved with their hearts
        app.screenGlobals.urlHandler.createRouter().handleUrl("sk://screen/main/product_details?product_id=7001&chain_id=301")
        val product = startedDetails(app).getTopScreen() as ProductDetailsScreen
        assertTrue(idleUntil { product.view != null })
        val similar = product.view!!.findViewById<RecyclerView>(R.id.recycler_view)!!
        // (the page of similar products is sometimes fetched twice and shown twice; see ProductDetailsTest)
        assertTrue(idleUntil { savedTitles(similar).toSet().size == 2 })
        tapHeart(similar, "Quilted Vest")
        assertTrue(idleUntil { account.savedProducts.contains("7002") })
        tapHeart(similar, "Rain Shell Jacket")
        assertTrue(idleUntil { account.savedProducts.contains("7003") })

        // home's saved-items menu: both, newest first
        val saves = openSaves(app, home)
        assertTrue(idleUntil { savedTitles(saves).size == 2 })
        assertEquals(listOf("Rain Shell Jacket", "Quilted Vest"), savedTitles(saves))
        // shown at phone size: the jacket's tile, then the vest's, each with its price
        assertTrue(idleUntil { savedShown(saves).map { price(it) } == listOf("$95.00", "$80.00") })

        // one unsaved from its tile in the saves, with the heart shown on it
        assertTrue(idleUntil { savedTitles(saves).contains("Quilted Vest") })
        assertTrue(savedShown(saves).single { price(it) == "$80.00" }.findViewById<View>(R.id.fave_icon).performClick())
        assertTrue(idleUntil { !account.savedProducts.contains("7002") })
        val again = openSaves(app, home)
        assertTrue(idleUntil { savedTitles(again).isNotEmpty() })
        assertEquals(listOf("Rain Shell Jacket"), savedTitles(again))
        assertTrue(idleUntil { savedShown(again).map { price(it) } == listOf("$95.00") })
    }
}
