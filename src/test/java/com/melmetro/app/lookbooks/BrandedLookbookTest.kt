package com.melmetro.app.lookbooks

import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.compose.ui.node.RootForTest
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.lifecycle.ViewModelProvider
import com.melmetro.app.R
import com.melmetro.app.activities.DetailsActivity
import com.melmetro.app.activities.home.HomeActivity
import com.melmetro.app.application.SKApp
import com.melmetro.app.lookbooks.brandedLookbookV2.BrandedLookbookScreenV2
import com.melmetro.app.lookbooks.brandedLookbookV2.BrandedLookbookViewModel
import com.melmetro.testing.LocatedApp
import com.melmetro.testing.StandInTest
import com.melmetro.testing.goOnline
import com.melmetro.testing.idleUntil
import com.melmetro.testing.launchHome
import com.melmetro.testing.openLookbookFromHome
import com.melmetro.testing.layOutAtPhoneSize
import com.melmetro.testing.shownPromo
import com.melmetro.testing.waitFor
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowChoreographer

/**
 * Lookbooks from home: from the launcher, home's promo carousel (the stand-in's feed's promos) at phone size, swiped to
 * a lookbook's promo (its name and brand); its tap opens its lookbook (BrandedLookbookScreenV2, keyed by its ad id) in
 * DetailsActivity, which loads it from the stand-in (GET /ad/v1/lookbooks/{id}) and shows its pages under its name, at
 * phone size; back returns home, whose other lookbook promo opens that lookbook with its own pages.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = LocatedApp::class)
class BrandedLookbookTest : StandInTest() {
    // the lookbook's loading shimmer animates forever: run the main looper by the clock, not until idle
    private fun idleUntil(check: () -> Boolean): Boolean = idleUntil(idleMs = 100, check = check)


    /** The texts the views and compose nodes on or under [view] show. */
    private fun texts(view: View): List<String> = when {
        !view.isShown -> emptyList()
        view is RootForTest -> texts(view.semanticsOwner.unmergedRootSemanticsNode)
        view is TextView -> listOfNotNull(view.text?.toString()?.takeIf { it.isNotBlank() })
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    private fun texts(node: SemanticsNode): List<String> =
        (node.config.getOrNull(SemanticsProperties.Text)?.map { it.text } ?: emptyList()) + node.children.flatMap { texts(it) }

    /** The lookbook [details] shows at phone size: its name in the toolbar, its brand, and the pages it loaded. */
    private fun shownLookbook(details: DetailsActivity, name: String, brand: String, pages: List<String>) {
        val screen = details.getTopScreen() as BrandedLookbookScreenV2
        val lookbook = ViewModelProvider(screen)[BrandedLookbookViewModel::class.java].lookbookState.value.data!!
        assertEquals(pages, lookbook.items.map { it.id })
        assertTrue(idleUntil { details.findViewById<TextView>(R.id.tool_bar_title)?.text?.toString() == name })
        assertTrue(idleUntil { layOutAtPhoneSize(details.window); brand in texts(details.window.decorView) })
    }

    @Test
    fun twoLookbooksOpenFromHomesFeedEachWithItsPages() {
        val app = RuntimeEnvironment.getApplication() as SKApp
        startStandIn(app)
        goOnline(app)
        signUp(app, birthdate = "1990-04-02", idleMs = 100)
        val home = launchHome(app)
        // the lookbook's loading shimmer animates forever: frames run only as the test moves the clock
        ShadowChoreographer.setPaused(true)

        val fall = openLookbookFromHome(app, home, "Fall Looks", "Main Street Outfitters", "9001")
        shownLookbook(fall.get(), "Fall Looks", "Main Street Outfitters", listOf("9001-1", "9001-2", "9001-3"))

        // back home, the other lookbook's tile opens that lookbook
        fall.get().onBackPressed()
        assertTrue(fall.get().isFinishing)
        fall.pause().stop().destroy()
        home.resume()
        val sound = openLookbookFromHome(app, home, "Sound at Home", "Corner Electronics", "9002")
        shownLookbook(sound.get(), "Sound at Home", "Corner Electronics", listOf("9002-1", "9002-2"))
    }
}
