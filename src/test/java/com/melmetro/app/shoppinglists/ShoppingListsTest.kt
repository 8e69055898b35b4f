package com.melmetro.app.shoppinglists

import android.content.Intent
import android.view.KeyEvent
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.melmetro.app.R
import com.melmetro.app.activities.DetailsActivity
import com.melmetro.app.activities.PageIdentifierV2
import com.melmetro.app.application.SKApp
import com.melmetro.app.feed.ClientExtendedTileInfoV2
import com.melmetro.app.feed.FeedRecyclerViewAdapter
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
import org.robolectric.shadows.ShadowLooper

/**
 * Shopping lists: a signed-in user creates a list, opens it, adds two entries through the add bar's picker (at phone
 * size) and sees them listed under their category (-41 entry tiles under a -42 header).
 */
@RunWith(RobolectricTestRunner::class)
class ShoppingListsTest : StandInTest() {
    @Test
    fun aSignedInUserCreatesAListAddsAnEntryAndSeesItListed() {
        val app = RuntimeEnvironment.getApplication() as SKApp
        startStandIn(app)
        goOnline(app)
        signUp(app)
        val lists = app.screenGlobals.shoppingListDataSource

        // a new list, as the lists screen's naming dialog makes it (that tab screen has no host in this version's
        // HomeActivity), opened as the list's title tile opens it: ShoppingListScreen in the details activity
        val groceries = lists.createShoppingList("Groceries")
        val page = PageIdentifierV2(DetailsActivity::class.java, ShoppingListScreen::class.java,
            hashMapOf("shopping_list_id" to groceries.shoppingListId))
        val intent = Intent(app, DetailsActivity::class.java).putExtra("page_identifier", page)
        val activity = Robolectric.buildActivity(DetailsActivity::class.java, intent).setup().get()
        val screen = activity.getTopScreen() as ShoppingListScreen
        val view = screen.view!!
        ShadowLooper.idleMainLooper()

        // two entries, each typed into the picker that the add bar opens (at phone size) and taken with Enter
        for (entry in listOf("Milk", "Bread")) {
            layOutAtPhoneSize(activity.window)
            view.findViewById<android.view.View>(R.id.search_bar_dummy)!!.performClick()
            ShadowLooper.idleMainLooper()
            layOutAtPhoneSize(activity.window)
            val search = view.findViewById<EditText>(R.id.search_bar)!!
            search.setText(entry)
            search.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER))
            assertTrue(idleUntil { groceries.entries.any { it.title == entry } })
        }

        // listed: the entry tiles (-41) under the list's category, shown in the list's rows at phone size
        val recycler = view.findViewById<RecyclerView>(R.id.recycler_view)!!
        val adapter = recycler.adapter as FeedRecyclerViewAdapter
        assertTrue(idleUntil { adapter.getTiles().count { it.type == -41 } == 2 })
        val entryTile = adapter.getTiles().first { it.type == -41 } as ClientExtendedTileInfoV2
        assertTrue(entryTile.shoppingListEntry.title in listOf("Milk", "Bread"))
        layOutAtPhoneSize(activity.window)
        val shown = (0 until recycler.childCount).mapNotNull {
            recycler.getChildAt(it).findViewById<TextView>(R.id.title_text)?.text?.toString()
        }
        assertTrue(shown.toString(), shown.containsAll(listOf("Milk", "Bread")))
        assertTrue(shown.toString(), shown.contains(app.getString(R.string.shopping_lists_taxonomy_other)))
        assertEquals(setOf("Milk", "Bread"), lists.getShoppingList(groceries.shoppingListId).entries.map { it.title }.toSet())
    }
}
