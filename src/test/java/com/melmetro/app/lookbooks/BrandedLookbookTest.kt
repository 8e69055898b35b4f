package com.melmetro.app.lookbooks

import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import app.di2.DatabaseModule
import com.melmetro.app.R
import com.melmetro.app.activities.DetailsActivity
import com.melmetro.app.activities.home.HomeActivity
import com.melmetro.app.activities.splash.SplashActivity
import com.melmetro.app.application.SKApp
import com.melmetro.app.fetchers.api.skapi.AdInfo
import com.melmetro.app.fetchers.api.skapi.TileInfoV2
import com.melmetro.app.lookbooks.brandedLookbookV2.BrandedLookbookScreenV2
import com.melmetro.app.lookbooks.brandedLookbookV2.BrandedLookbookViewModel
import com.melmetro.app.util.CommonClickUtils
import com.melmetro.testing.StandInTest
import com.melmetro.testing.goOnline
import com.melmetro.testing.idleUntil
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowChoreographer

/**
 * Lookbooks: a branded lookbook tile's tap (as the home feed binds it) opens BrandedLookbookScreenV2 in DetailsActivity
 * with the lookbook's ad id; once the screen's toolbar menu is made, its view model loads the lookbook from the stand-in
 * (GET /ad/v1/lookbooks/{id}) and the screen shows its pages under the lookbook's name.
 */
@RunWith(RobolectricTestRunner::class)
class BrandedLookbookTest : StandInTest() {
    // the lookbook's loading shimmer animates forever: run the main looper by the clock, not until idle
    private fun idleUntil(check: () -> Boolean): Boolean = idleUntil(idleMs = 100, check = check)

    @Test
    fun aLookbookTappedInTheFeedOpensWithItsPagesFromTheStandIn() {
        val app = RuntimeEnvironment.getApplication() as SKApp
        startStandIn(app)
        goOnline(app)
        signUp(app, birthdate = "1990-04-02", idleMs = 100)
        Robolectric.buildActivity(SplashActivity::class.java).setup()
        var home: Intent? = null
        assertTrue(idleUntil { shadowOf(app).nextStartedActivity?.also { home = it } != null })
        assertEquals(HomeActivity::class.java.name, home!!.component?.className)
        Robolectric.buildActivity(HomeActivity::class.java, home).setup()

        // the lookbook's loading shimmer animates forever: frames run only as the test moves the clock
        ShadowChoreographer.setPaused(true)
        // a saved new-style lookbook's tile is tapped: the click opens the details activity on the lookbook's ad id
        val tile = TileInfoV2().apply { adInfo = AdInfo().apply { id = "9001"; type = "BRANDED_LOOKBOOK" }; isSavedNewLookbook = true }
        CommonClickUtils.BrandedLookbookClick(app.screenGlobals.urlHandler.createRouter(), tile).onClick(View(app))
        var details: Intent? = null
        assertTrue(idleUntil { shadowOf(app).nextStartedActivity?.also { details = it } != null })
        assertEquals(DetailsActivity::class.java.name, details!!.component?.className)
        val activity = Robolectric.buildActivity(DetailsActivity::class.java, details).setup().get()
        val screen = activity.getTopScreen() as BrandedLookbookScreenV2
        val viewModel = ViewModelProvider(screen)[BrandedLookbookViewModel::class.java]
        assertTrue(viewModel.lookbookState.value.toString(), idleUntil { viewModel.lookbookState.value.data != null })

        val lookbook = viewModel.lookbookState.value.data!!
        assertEquals("Fall Looks", lookbook.name)
        assertEquals("Main Street Outfitters", lookbook.subtitle)
        assertEquals(listOf("9001-1", "9001-2", "9001-3"), lookbook.items.map { it.id })
        // the toolbar shows the lookbook's name
        assertTrue(idleUntil { activity.findViewById<TextView>(R.id.tool_bar_title)?.text?.toString() == "Fall Looks" })
        // kept in the app's database, where the saves read lookbooks from
        val dao = DatabaseModule().provideBrandedLookbookDao(DatabaseModule().provideDatabase(app))
        assertEquals("Fall Looks", runBlocking { dao.getById("9001").first() }.name)
    }
}
