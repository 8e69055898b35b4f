package com.melmetro.testing

import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.viewpager.widget.ViewPager
import androidx.lifecycle.ViewModelProvider
import com.melmetro.app.R
import com.melmetro.app.activities.DetailsActivity
import com.melmetro.app.activities.home.HomeActivity
import com.melmetro.app.activities.splash.SplashActivity
import com.melmetro.app.application.SKApp
import com.melmetro.app.browse.BrowseScreen
import com.melmetro.app.lookbooks.brandedLookbookV2.BrandedLookbookScreenV2
import com.melmetro.app.lookbooks.brandedLookbookV2.BrandedLookbookViewModel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.robolectric.Robolectric
import org.robolectric.android.controller.ActivityController
import org.robolectric.Shadows.shadowOf

/** From the launcher to home, as a signed-in user starts the app: Splash opens HomeActivity. */
fun launchHome(app: SKApp): ActivityController<HomeActivity> {
    Robolectric.buildActivity(SplashActivity::class.java).setup()
    var next: Intent? = null
    idleUntil("home opened") { generateSequence { shadowOf(app).nextStartedActivity }
        .firstOrNull { it.component?.className == HomeActivity::class.java.name }?.also { next = it } != null }
    return Robolectric.buildActivity(HomeActivity::class.java, next).setup()
}

/** The words the views on or under [view] show. */
private fun shownTexts(view: View): List<String> = when {
    !view.isShown -> emptyList()
    view is TextView -> listOfNotNull(view.text?.toString()?.takeIf { it.isNotBlank() })
    view is ViewGroup -> (0 until view.childCount).flatMap { shownTexts(view.getChildAt(it)) }
    else -> emptyList()
}

/**
 * Home's promo carousel, the row its discover feed leads with, laid out at phone size and swiped page by page, as the
 * user swipes it, until the page shown shows [words] (a video's "watch for kicks", a promo's text): that page's cell,
 * for the tap.
 */
fun shownPromo(home: HomeActivity, words: String): View {
    val list = (home.getTopScreen() as BrowseScreen).getRecyclerView()!!
    var pager: ViewPager? = null
    idleUntil("home's promo carousel", idleMs = 50) {
        layOutAtPhoneSize(home.window)
        pager = (0 until list.childCount).firstNotNullOfOrNull {
            list.getChildAt(it).findViewById<ViewPager>(R.id.sliding_promo_view_pager) }
        (pager?.adapter?.count ?: 0) > 0
    }
    val carousel = pager!!
    val seen = mutableListOf<List<String>>()
    repeat(10) {
        layOutAtPhoneSize(home.window)
        val cell = (0 until carousel.childCount).map { carousel.getChildAt(it) }
            .firstOrNull { it.left == carousel.scrollX && it.width > 0 }
        val texts = cell?.let { shownTexts(it) } ?: emptyList()
        if (words in texts) return cell!!
        seen += texts
        carousel.setCurrentItem(carousel.currentItem + 1, false)
    }
    assertEquals("a promo page showing '$words'", words, seen.toString())
    throw AssertionError()
}

/**
 * Home's promo carousel at phone size, swiped (as the user swipes it) to the promo of the lookbook [name] by [brand];
 * its tap: the lookbook screen it opens in DetailsActivity over home, once loaded.
 */
fun openLookbookFromHome(app: SKApp, home: ActivityController<HomeActivity>, name: String, brand: String,
                         id: String): ActivityController<DetailsActivity> {
    val promo = shownPromo(home.get(), "$name: a lookbook by $brand")
    shadowOf(app).clearNextStartedActivities()
    promo.performClick()
    val next: Intent = waitFor(idleMs = 100) { generateSequence { shadowOf(app).nextStartedActivity }
        .firstOrNull { it.component?.className == DetailsActivity::class.java.name } }!!
    home.pause()
    val details = Robolectric.buildActivity(DetailsActivity::class.java, next).setup()
    val screen = details.get().getTopScreen() as BrandedLookbookScreenV2
    assertEquals(id, screen.params["ad_id"])
    val viewModel = ViewModelProvider(screen)[BrandedLookbookViewModel::class.java]
    assertTrue(viewModel.lookbookState.value.toString(), idleUntil(idleMs = 100) { viewModel.lookbookState.value.data?.id == id })
    return details
}
