package com.melmetro.app.saves

import android.content.Intent
import android.location.Location
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import app.sdk.SdkHolder
import com.melmetro.app.R
import com.melmetro.app.activities.DetailsActivity
import com.melmetro.app.activities.home.HomeActivity
import com.melmetro.app.activities.splash.SplashActivity
import com.melmetro.app.application.SKApp
import com.melmetro.app.feed.FeedRecyclerViewAdapter
import com.melmetro.app.products.ProductDetailsScreen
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
import org.robolectric.fakes.RoboMenuItem

/**
 * Saves: two products saved with their tiles' hearts (a product's similar products) are listed, newest first,
 * in the saves that home's saved-items menu opens (SavesScreen with SavesController); one unsaved with its tile's heart
 * there is gone the next time the saves open.
 */
@RunWith(RobolectricTestRunner::class)
class SavesTest : StandInTest() {
    private fun startedDetails(app: SKApp): DetailsActivity {
        var next: Intent? = null
        assertTrue(idleUntil { generateSequence { shadowOf(app).nextStartedActivity }
            .firstOrNull { it.component?.className == DetailsActivity::class.java.name }?.also { next = it } != null })
        return Robolectric.buildActivity(DetailsActivity::class.java, next).setup().get()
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

    private fun savedTitles(list: RecyclerView) = (list.adapter as FeedRecyclerViewAdapter).getTiles().filter { it.type == 27 }.map { it.title }

    @Test
    fun twoProductsSavedFromTheirTilesAreListedAndOneRemovedIsGone() {
        val app = RuntimeEnvironment.getApplication() as SKApp
        startStandIn(app)
        goOnline(app)
        signUp(app)
        val accounts = app.userAccountDataSource
        Robolectric.buildActivity(SplashActivity::class.java).setup()
        val home = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
        generateSequence { shadowOf(app).nextStartedActivity }.count()
        SdkHolder.getClient().locationManager.javaClass.getDeclaredField("location").apply { isAccessible = true }
            .set(SdkHolder.getClient().locationManager, Location("fused").apply {
                latitude = 37.7749; longitude = -122.4194; accuracy = 10f; time = System.currentTimeMillis() })
        val account = server.account(accounts.getUserId()!!)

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

        // one unsaved from its tile in the saves
        assertTrue(idleUntil { savedTitles(saves).contains("Quilted Vest") })
        tapHeart(saves, "Quilted Vest")
        assertTrue(idleUntil { !account.savedProducts.contains("7002") })
        val again = openSaves(app, home)
        assertTrue(idleUntil { savedTitles(again).isNotEmpty() })
        assertEquals(listOf("Rain Shell Jacket"), savedTitles(again))
    }
}
