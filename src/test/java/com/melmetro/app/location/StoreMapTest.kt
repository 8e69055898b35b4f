package com.melmetro.app.location

import android.content.Intent
import android.location.Location
import android.view.View
import android.widget.ListView
import android.widget.TextView
import app.chainlist.ChainListScreen
import app.sdk.SdkHolder
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.internal.ICameraUpdateFactoryDelegate
import com.google.android.gms.maps.internal.IGoogleMapDelegate
import com.google.android.gms.maps.model.MarkerOptions
import com.melmetro.app.R
import com.melmetro.app.activities.DetailsActivity
import com.melmetro.app.activities.home.HomeActivity
import com.melmetro.app.activities.splash.SplashActivity
import com.melmetro.app.application.SKApp
import com.melmetro.testing.StandInTest
import com.melmetro.testing.goOnline
import com.melmetro.testing.waitFor
import location.LocationMapScreen
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.lang.reflect.Proxy

/**
 * The store map (sk://screen/details/location_map_screen?location_id=...&chain_id=...) for two stores: the map screen
 * asks the stand-in where the store is (get_map_location) and puts its marker there; its "more stores" button opens the
 * chain's store list (get_nearby_locations_for_chain) with the store's address. A link to a store the stand-in doesn't
 * know places no marker. The test plays the device: the location SDK's position and Play services handing the screen
 * its ready map (a map whose drawing service records the markers; the camera service answers every camera move).
 */
@RunWith(RobolectricTestRunner::class)
class StoreMapTest : StandInTest() {
    /** A Play services service object: records the calls; answers a service with another, the rest with defaults. */
    private fun <T> service(type: Class<T>, calls: MutableList<Array<Any?>>): T =
        type.cast(Proxy.newProxyInstance(type.classLoader, arrayOf(type)) { _, m, args ->
            calls.add(args ?: arrayOf())
            val r = m.returnType
            when {
                r == Void.TYPE -> null
                r == java.lang.Boolean.TYPE -> false
                r == java.lang.Float.TYPE -> 0f
                r == java.lang.Integer.TYPE -> 0
                r.isInterface -> service(r, mutableListOf())
                else -> null
            }
        })

    @Test
    fun twoStoresMapsAndTheirChainsStores() {
        val app = RuntimeEnvironment.getApplication() as SKApp
        startStandIn(app)
        goOnline(app)
        SdkHolder.getClient().locationManager.javaClass.getDeclaredField("location").apply { isAccessible = true }
            .set(SdkHolder.getClient().locationManager, Location("fused").apply {
                latitude = 37.7760; longitude = -122.4190; accuracy = 10f; time = System.currentTimeMillis()
            })
        // Play services' camera service, which the maps SDK sets up with the map
        CameraUpdateFactory::class.java.getDeclaredField("zza").apply { isAccessible = true }
            .set(null, service(ICameraUpdateFactoryDelegate::class.java, mutableListOf()))
        signUp(app, birthdate = "1990-04-02")
        Robolectric.buildActivity(SplashActivity::class.java).setup()
        val home = Robolectric.buildActivity(HomeActivity::class.java).setup()

        var opened: org.robolectric.android.controller.ActivityController<DetailsActivity>? = null
        fun openMap(link: String): Pair<DetailsActivity, List<Array<Any?>>> {
            // back home from the store opened before
            opened?.pause()?.stop()?.destroy()
            home.pause().resume()
            shadowOf(app).clearNextStartedActivities()
            app.screenGlobals.urlHandler.createRouter().handleUrl(link)
            val next: Intent = waitFor { generateSequence { shadowOf(app).nextStartedActivity }
                .firstOrNull { it.component?.className == DetailsActivity::class.java.name } }!!
            opened = Robolectric.buildActivity(DetailsActivity::class.java, next).setup()
            val details = opened!!.get()
            val screen = details.getTopScreen() as LocationMapScreen
            // Play services hands the screen its ready map
            val mapCalls = mutableListOf<Array<Any?>>()
            LocationMapScreen.MapReadyListener(screen).onMapReady(GoogleMap(service(IGoogleMapDelegate::class.java, mapCalls)))
            return details to mapCalls
        }

        class Store(val locationId: String, val chainId: String, val name: String, val lat: Double, val lng: Double,
                    val address: String)
        val stores = listOf(
            Store("5001", "301", "Main Street Outfitters", 37.7749, -122.4194, "1 Market St\nSan Francisco, CA 94105"),
            Store("5002", "302", "Corner Electronics", 37.7793, -122.4192, "20 Polk St\nSan Francisco, CA 94102"))
        for (store in stores) {
            val (locationId, chainId, name) = Triple(store.locationId, store.chainId, store.name)
            val (details, mapCalls) = openMap("sk://screen/details/location_map_screen?location_id=$locationId&chain_id=$chainId")
            val screen = details.getTopScreen() as LocationMapScreen
            // the store's marker, where the stand-in says the store is
            val marker = waitFor { mapCalls.firstNotNullOfOrNull { it.singleOrNull() as? MarkerOptions } }!!
            assertEquals(name, marker.title)
            assertEquals(store.lat, marker.position.latitude, 1e-6)
            assertEquals(store.lng, marker.position.longitude, 1e-6)
            assertEquals(store.address.replace("\n", ", "), screen.locationAddress)
            assertEquals(View.GONE, screen.view!!.findViewById<View>(R.id.progress_bar).visibility)

            // "more stores": the chain's stores near the device, each with its address
            screen.view!!.findViewById<View>(R.id.more_stores_button).performClick()
            val chain = waitFor { details.getTopScreen() as? ChainListScreen }!!
            val list = waitFor { chain.view?.findViewById<ListView>(R.id.listView) }!!
            assertTrue(waitFor { (list.adapter.count == 2).takeIf { it } } == true)
            val header = list.adapter.getView(0, null, list)
            assertEquals(name, header.findViewById<TextView>(R.id.chain_name_row_text).text.toString())
            val row = list.adapter.getView(1, null, list)
            assertEquals(store.address, row.findViewById<TextView>(R.id.chain_list_address_text).text.toString())
        }

        // a link to a store the stand-in doesn't know: no marker, no chain to list
        val (details, mapCalls) = openMap("sk://screen/details/location_map_screen?location_id=5999")
        val screen = details.getTopScreen() as LocationMapScreen
        waitFor { (screen.pendingRequest == null).takeIf { it } }
        assertTrue(mapCalls.none { it.singleOrNull() is MarkerOptions })
        assertNull(screen.storeLatitude)
        assertEquals(View.GONE, screen.view!!.findViewById<View>(R.id.more_stores_button).visibility)
    }
}
