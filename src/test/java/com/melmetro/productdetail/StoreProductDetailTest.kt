package com.melmetro.productdetail

import android.content.Intent
import com.melmetro.datastore.stores.setNewProductDetailsVisibility
import com.melmetro.testing.LocatedApp
import com.melmetro.testing.StandInTest
import com.melmetro.testing.goOnline
import com.melmetro.testing.idleUntil
import kotlinx.coroutines.runBlocking
import androidx.compose.ui.platform.ComposeView
import androidx.lifecycle.ViewModelProvider
import com.melmetro.app.products.productsfactor.OfferDetailsViewModel
import com.melmetro.app.activities.DetailsActivity
import com.melmetro.app.activities.home.HomeActivity
import com.melmetro.app.activities.splash.SplashActivity
import com.melmetro.app.application.SKApp
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/**
 * A product's detail (com.melmetro.productdetail, the new product details) for a signed-in user: a store's in-store
 * offers, as its details screen asks for them (widget 4001, get_cpg_location_feed), are kept by the product detail
 * repository; an offer's details link then opens OfferDetailsScreenV2, whose view model shows that product. An offer
 * that no stored offer answers stops loading, with no product.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = LocatedApp::class)
class StoreProductDetailTest : StandInTest() {
    @Test
    fun aStoresOfferOpensItsProductDetail() {
        val app = RuntimeEnvironment.getApplication() as SKApp
        startStandIn(app)
        goOnline(app)
        signUp(app)

        Robolectric.buildActivity(SplashActivity::class.java).setup()
        Robolectric.buildActivity(HomeActivity::class.java).setup()
        // the new product details, as the debug settings' switch turns them on
        runBlocking { app.dataStore.setNewProductDetailsVisibility(true) }
        // a store's in-store offers, as its details screen asks the widget data for them (widget 4001)
        val widgets = app.screenGlobals.widgetDataManager
        assertTrue(idleUntil { widgets.getWidgetData(4001, "5002", "302", true) != null })
        // an offer's details link: with the new product details on, it opens the product detail (offer_details_screen_v2);
        // and, from home too, the link of an offer that no stored offer answers
        val router = app.screenGlobals.urlHandler.createRouter()
        val intents = listOf("8103", "8999").map { id ->
            router.handleUrl("sk://screen/main/offer_details_screen?product_family_id=$id")
            var next: Intent? = null
            idleUntil { generateSequence { shadowOf(app).nextStartedActivity }
                .firstOrNull { it.component?.className == DetailsActivity::class.java.name }?.also { next = it } != null }
            assertEquals(DetailsActivity::class.java.name, next?.component?.className)
            next
        }
        val details = Robolectric.buildActivity(DetailsActivity::class.java, intents[0]).setup().get()
        val product = details.getTopScreen()!!
        assertEquals("com.melmetro.app.products.productsfactor.OfferDetailsScreenV2", product.javaClass.name)
        // the product detail shows that product of the store, from the offers the store's widget stored
        val model = ViewModelProvider(product)[OfferDetailsViewModel::class.java]
        assertTrue(idleUntil { !model.uiState.value.isLoading })
        assertEquals("AA Batteries 8 Pack", model.uiState.value.data?.title)
        assertEquals("8103", model.uiState.value.data?.productFamilyId)
        assertTrue(product.view is ComposeView)

        // the offer that no stored offer answers: it stops loading, with no product
        val unknown = Robolectric.buildActivity(DetailsActivity::class.java, intents[1]).setup().get().getTopScreen()!!
        val unknownModel = ViewModelProvider(unknown)[OfferDetailsViewModel::class.java]
        assertTrue(idleUntil { !unknownModel.uiState.value.isLoading })
        assertEquals(null, unknownModel.uiState.value.data)
    }
}
