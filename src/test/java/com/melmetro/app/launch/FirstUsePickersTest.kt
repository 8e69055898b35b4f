package com.melmetro.app.launch

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.melmetro.app.R
import com.melmetro.app.application.SKApp
import com.melmetro.testing.StandInTest
import com.melmetro.testing.waitFor
import java.util.concurrent.TimeUnit
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper

/**
 * First use's store and category pickers at phone size: Next with nothing picked is refused; two of the stand-in's
 * stores picked (each tile checked) are saved as the favourite chains, then a shopping style alone still leaves Next
 * refused, and two categories with it are saved with the style; the tour goes on.
 */
@RunWith(RobolectricTestRunner::class)
class FirstUsePickersTest : StandInTest() {
    private fun <T> waitFor(what: () -> T?): T? = waitFor(idleMs = 100, sleepMs = 50, what = what)

    /** The tile on screen in [list] whose title shows [title]. */
    private fun tile(list: RecyclerView, title: String): View? =
        (0 until list.childCount).map { list.getChildAt(it) }
            .firstOrNull { it.findViewById<TextView>(R.id.title)?.text?.toString() == title && it.height > 0 }

    /** Whether the tile titled [title] in [list] shows its checkmark (with a size). */
    private fun checked(list: RecyclerView, title: String): Boolean =
        tile(list, title)?.findViewById<View>(R.id.checkmark)?.let { it.isShown && it.width > 0 && it.height > 0 } == true

    @Test
    fun aGuestPicksTwoStoresThenAShoppingStyleAndTwoCategories() {
        val activity = firstUseOf("first_use_store_picker", "first_use_category_picker", "first_use_v3_registration_intro")
        val app = activity.application as SKApp
        val guest = server.account(app.userAccountDataSource.getUserId()!!)!!
        val next = app.getString(R.string.common_button_next)

        // the store picker lists the stand-in's stores; Next with none picked is refused
        val stores = waitFor { activity.topScreen as? FirstUseStorePickerScreen }!!
        val storeList = stores.requireView().findViewById<RecyclerView>(R.id.recycler_view)
        val picked = app.screenGlobals.firstUseControllerV2.experimentData!!.firstUsePopularStoreDetails.take(2)
        assertNotNull(waitFor { tile(storeList, picked[1].displayName) })
        val storesNext = stores.requireView().findViewById<View>(R.id.next_button)
        assertFalse(storesNext.isEnabled)
        tapShown(activity, storesNext, next)
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)
        assertSame(stores, activity.topScreen)
        assertTrue(guest.favoritedChainIds.isEmpty())
        // two stores picked, each checked
        for (store in picked) tapShown(activity, tile(storeList, store.displayName)!!, store.displayName)
        for (store in picked) assertNotNull(store.displayName, waitFor { checked(storeList, store.displayName).takeIf { it } })
        assertTrue(storesNext.isEnabled)
        tapShown(activity, storesNext, next)

        // the category picker (the two stores saved); a shopping style alone leaves Next refused
        val categories = waitFor { activity.topScreen as? FirstUseCategoryPickerScreen }!!
        assertEquals(picked.map { it.chainId.toString() }.toSet(), guest.favoritedChainIds.toSet())
        val categoryList = categories.requireView().findViewById<RecyclerView>(R.id.recycler_view)
        val both = app.getString(R.string.first_use_personalization_survey_option_both)
        tapShown(activity, waitFor { tile(categoryList, both) }!!, both)
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS) // the list scrolls its categories into view
        val categoriesNext = categories.requireView().findViewById<View>(R.id.next_button)
        tapShown(activity, categoriesNext, next)
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)
        assertSame(categories, activity.topScreen)
        assertNull(guest.physicalAndOnlineStorePreferences)
        // two categories picked, each checked
        val women = app.getString(R.string.first_use_personalization_category_option_women_title)
        val men = app.getString(R.string.first_use_personalization_category_option_men_title)
        for (title in listOf(women, men)) tapShown(activity, waitFor { tile(categoryList, title) }!!, title)
        for (title in listOf(women, men)) assertNotNull(title, waitFor { checked(categoryList, title).takeIf { it } })
        // back at the top of the list, the style shows checked
        categoryList.scrollToPosition(0)
        assertNotNull(waitFor { checked(categoryList, both).takeIf { it } })
        assertTrue(categoriesNext.isEnabled)
        tapShown(activity, categoriesNext, next)

        // the tour goes on; the stand-in has the style (in stores and online) and the two categories
        assertNotNull(waitFor { activity.topScreen as? RegistrationIntroScreen })
        assertEquals(3, guest.physicalAndOnlineStorePreferences)
        assertEquals(setOf("17892291498", "17892291505"), guest.favoritedProductCategoryIds.toSet())
    }
}
