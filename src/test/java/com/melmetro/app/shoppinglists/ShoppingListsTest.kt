package com.melmetro.app.shoppinglists

import android.content.Intent
import android.view.KeyEvent
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.melmetro.app.R
import com.melmetro.app.activities.home.HomeActivity
import com.melmetro.app.activities.splash.SplashActivity
import com.melmetro.app.application.SKApp
import com.melmetro.app.feed.ClientExtendedTileInfoV2
import com.melmetro.app.feed.FeedRecyclerViewAdapter
import com.melmetro.testing.StandInTest
import com.melmetro.testing.goOnline
import com.melmetro.testing.idleUntil
import com.melmetro.testing.layOutAtPhoneSize
import com.melmetro.testing.waitFor
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper

/**
 * Shopping lists: with the stand-in's home tabs including the lists tab, a signed-in user taps home's lists tab (at
 * phone size); its first-use overlay is gone on by Next and closed by Done; the tab shows the user's own list, made for
 * them, under its title; two entries added through the add bar's picker (at phone size) are listed under their
 * category (-41 entry tiles under a -42 header).
 */
@RunWith(RobolectricTestRunner::class)
class ShoppingListsTest : StandInTest() {
    @Test
    fun aSignedInUserAddsTwoEntriesToTheirListFromHomesListsTab() {
        val app = RuntimeEnvironment.getApplication() as SKApp
        startStandIn(app)
        goOnline(app)
        // the server's home tabs for this user: products, nearby, online, invite and lists
        server.tabContextOrder.add("lists")
        signUp(app)
        val lists = app.screenGlobals.shoppingListDataSource

        // from the launcher, home; its lists tab, shown at phone size, tapped
        Robolectric.buildActivity(SplashActivity::class.java).setup()
        var next: Intent? = null
        idleUntil("home") { next = shadowOf(app).nextStartedActivity; next != null }
        assertEquals(HomeActivity::class.java.name, next!!.component?.className)
        val home = Robolectric.buildActivity(HomeActivity::class.java, next).setup().get()
        layOutAtPhoneSize(home.window)
        val tabs = home.tabLayout!!
        val listsTab = (0 until tabs.tabCount).map { tabs.getTabAt(it)!! }
            .single { it.text == app.getString(R.string.default_tab_name_lists) }
        assertTrue(listsTab.view.isShown && listsTab.view.width > 0 && listsTab.view.height > 0)
        listsTab.view.performClick()
        val screen = waitFor(idleMs = 100) { home.getTopScreen() as? ShoppingListsScreen }!!
        val view = screen.view!!

        // the first-use overlay: Next, then Done, each shown with its word once it can be tapped
        fun shownButton(id: Int) = waitFor(idleMs = 100) {
            layOutAtPhoneSize(home.window)
            view.findViewById<TextView>(id)?.takeIf { it.isShown && it.isEnabled && it.alpha == 1f }
        }!!
        shownButton(R.id.sl_first_use_screen1_dismiss_button).apply {
            assertEquals(app.getString(R.string.common_button_next), text.toString())
        }.performClick()
        shownButton(R.id.sl_first_use_screen2_dismiss_button).apply {
            assertEquals(app.getString(R.string.common_done_button), text.toString())
        }.performClick()
        idleUntil("the overlay closed", idleMs = 100) { view.findViewById<View>(R.id.sl_first_use_screen2_dismiss_button) == null }

        // the user's own list, made for them, its title shown over it
        val list = lists.getSelectedShoppingList()
        assertEquals(1, lists.getShoppingListCount())
        layOutAtPhoneSize(home.window)
        val header = view.findViewById<View>(R.id.list_flow_layout)!!
        assertTrue(header.isShown)
        assertEquals(list.name, header.findViewById<TextView>(R.id.title_text)!!.text.toString())

        // two entries, each typed into the picker that the add bar opens (at phone size) and taken with Enter
        for (entry in listOf("Milk", "Bread")) {
            layOutAtPhoneSize(home.window)
            view.findViewById<View>(R.id.search_bar_dummy)!!.performClick()
            ShadowLooper.idleMainLooper()
            layOutAtPhoneSize(home.window)
            val search = view.findViewById<EditText>(R.id.search_bar)!!
            search.setText(entry)
            search.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER))
            assertTrue(idleUntil { lists.getShoppingList(list.shoppingListId).entries.any { it.title == entry } })
        }

        // listed: the entry tiles (-41) under the list's category, shown in the list's rows at phone size
        val recycler = view.findViewById<RecyclerView>(R.id.recycler_view)!!
        val adapter = recycler.adapter as FeedRecyclerViewAdapter
        assertTrue(idleUntil { adapter.getTiles().count { it.type == -41 } == 2 })
        val entryTile = adapter.getTiles().first { it.type == -41 } as ClientExtendedTileInfoV2
        assertTrue(entryTile.shoppingListEntry.title in listOf("Milk", "Bread"))
        layOutAtPhoneSize(home.window)
        val shown = (0 until recycler.childCount).mapNotNull {
            recycler.getChildAt(it).findViewById<TextView>(R.id.title_text)?.text?.toString()
        }
        assertTrue(shown.toString(), shown.containsAll(listOf("Milk", "Bread")))
        assertTrue(shown.toString(), shown.contains(app.getString(R.string.shopping_lists_taxonomy_other)))
        assertEquals(setOf("Milk", "Bread"), lists.getShoppingList(list.shoppingListId).entries.map { it.title }.toSet())
    }
}
