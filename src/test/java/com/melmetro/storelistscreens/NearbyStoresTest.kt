package com.melmetro.storelistscreens

import android.location.Location
import android.location.LocationManager
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import app.di2.DatabaseModule
import app.di3.RepositoryModule
import app.injection2.NetworkModule
import com.melmetro.app.activities.home.HomeActivity
import com.melmetro.app.activities.splash.SplashActivity
import com.melmetro.app.application.SKApp
import com.melmetro.app.fetchers.api.skapi.GetStoreDetailsResponse
import com.melmetro.app.store.StoreDetailsManager
import com.melmetro.app.store.storerefactor.NearbyStoresScreen
import com.melmetro.app.util.INotificationObserver
import com.melmetro.app.util.NotificationCenter
import com.melmetro.common.location.LocationModule
import com.melmetro.common.location.LocationRepository
import com.melmetro.network.api.MelmetroServiceV2
import com.melmetro.testing.layOutAtPhoneSize
import com.melmetro.testing.LocatedApp
import com.melmetro.testing.ShadowLocationServices
import com.melmetro.testing.StandInTest
import com.melmetro.testing.goOnline
import com.melmetro.testing.node
import com.melmetro.testing.waitFor
import network.ApiResponse2
import okhttp3.OkHttpClient
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowLooper
import java.util.concurrent.TimeUnit
import retrofit2.Retrofit

/**
 * The nearby stores list and a store's details: the list's view model loads the stores near the device's location
 * from the stand-in (nearest first, with their walk-in kicks), and the store details manager fetches the chosen one.
 * Home's nearby tab, laid out at phone size, lists the stores nearest first with their distances; pulled down to refresh
 * after the device moved, it lists them from the new position.
 */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ShadowLocationServices::class])
class NearbyStoresTest : StandInTest() {
    private val app = RuntimeEnvironment.getApplication() as SKApp
    private val database = DatabaseModule().provideDatabase(app)

    @After
    fun stop() {
        database.close()
    }

    @Test
    fun nearbyStoresComeNearestFirstWithTheirKicksAndTheChosenOneOpens() {
        startStandIn(app)
        // A new install's guest account, as the launcher makes it.
        Robolectric.buildActivity(SplashActivity::class.java).setup()
        val userId = waitFor { app.userAccountDataSource.getUserId() }!!
        // The device is in town, a few hundred metres from two of the stand-in's stores.
        shadowOf(app.getSystemService(LocationManager::class.java)).simulateLocation(
            Location(LocationManager.GPS_PROVIDER).apply { latitude = 37.7800; longitude = -122.4190; time = System.currentTimeMillis() })
        shadowOf(app).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION)
        // ... and online (the legacy client sends nothing while the active network lacks internet).
        goOnline(app)

        val api = Retrofit.Builder().baseUrl(server.baseUrl())
            .client(OkHttpClient.Builder().addInterceptor {
                it.proceed(it.request().newBuilder().header("X-User-Id", userId).build())
            }.build())
            .addConverterFactory(NetworkModule.provideMoshiConverterFactory(NetworkModule.provideMoshi())).build()
            .create(MelmetroServiceV2::class.java)
        val db = DatabaseModule()
        val globals = app.screenGlobals
        val repository = StoreListRepository(
            api, LocationRepository(app, LocationModule.fusedLocationProviderClient(app)),
            LegacyStoreListInterop(api, db.providePhysicalStoreListingDao(database), db.provideVirtualStoreListingDao(database),
                db.providePromoUnitDao(database), db.provideEarnBonusKicksBannerDao(database), db.provideLocationCategoryDao(database)),
            db.providePhysicalStoreListingDao(database), db.provideVirtualStoreListingDao(database), db.providePromoUnitDao(database),
            db.provideLocationCategoryDao(database), db.provideEarnBonusKicksBannerDao(database), globals.remoteConfig
        )
        val viewModel = NearbyViewModel(repository, globals.remoteConfig, RepositoryModule.provideVideoInterop(
            globals.urlHandler, globals.ftueStateManager, globals.appPrefs, globals.notificationCenter, globals.profilePoints))

        viewModel.loadNearbyStores(true)
        val stores = waitFor { viewModel.storeListState.value.stores.takeIf { it.isNotEmpty() } }!!
        assertEquals(listOf("Corner Electronics", "Main Street Outfitters", "Harbor Books"), stores.map { it.chainName })
        assertEquals(listOf(40, 50, 25), stores.map { it.walkinKickAmount })

        // The chosen store's details, as the details screen asks for them.
        val chosen = stores[1]
        var details: GetStoreDetailsResponse? = null
        val notificationCenter = NotificationCenter()
        val observer = object : INotificationObserver { // the notification center holds it weakly
            override fun onNotification(event: String?, params: HashMap<String, Any>?) {
                details = (params?.get(StoreDetailsManager.DATA_RESPONSE_PARAM) as ApiResponse2?)?.data
                    as GetStoreDetailsResponse?
            }
        }
        notificationCenter.addObserver(observer, StoreDetailsManager.STORE_DETAILS_READY_EVENT)
        StoreDetailsManager.notificationCenter = notificationCenter
        StoreDetailsManager.fetchStoreDetails(chosen.locationId.toString(), chosen.chainId.toString(), false)
        waitFor { details }
        notificationCenter.removeObserver(observer)
        assertEquals("Main Street Outfitters", details?.locationName)
        assertEquals(chosen.locationId.toString(), details?.locationId)
        assertEquals(50, details?.walkinCoinsAvailable)
    }

    /** The texts on or under [node]. */
    private fun texts(node: SemanticsNode): List<String> =
        (node.config.getOrNull(SemanticsProperties.Text)?.map { it.text } ?: emptyList()) + node.children.flatMap { texts(it) }

    /** The store rows shown on [list], top to bottom: each store's name and distance. */
    private fun rows(list: View): List<Pair<String, String>> =
        listOf("Corner Electronics", "Main Street Outfitters", "Harbor Books").mapNotNull { name ->
            node(list, name)?.let { row -> Triple(name, row.boundsInRoot.top, texts(row).firstOrNull { it.endsWith(" mi") }) }
        }.sortedBy { it.second }.map { it.first to (it.third ?: "") }

    /** The user's finger pulls [list] down from its top and lets go. */
    private fun pullDown(list: View) {
        val start = SystemClock.uptimeMillis()
        val onScreen = IntArray(2).also { list.getLocationOnScreen(it) }
        var y = 50f
        // the finger's place on the screen, as the list sees it
        fun touch(action: Int) = list.dispatchTouchEvent(MotionEvent.obtain(start, SystemClock.uptimeMillis(), action,
            onScreen[0] + list.width / 2f, onScreen[1] + y, 0).apply { offsetLocation(-onScreen[0].toFloat(), -onScreen[1].toFloat()) })
        touch(MotionEvent.ACTION_DOWN)
        repeat(20) {
            ShadowLooper.idleMainLooper(16, TimeUnit.MILLISECONDS)
            y += 40f
            touch(MotionEvent.ACTION_MOVE)
        }
        touch(MotionEvent.ACTION_UP)
    }

    @Test
    @Config(application = LocatedApp::class)
    fun theNearbyTabRefreshedAtANewPositionListsTheStoresFromThere() {
        // the main looper's clock moves on, so Compose's frames run
        fun <T> waitFor(what: () -> T?): T? = waitFor(idleMs = 50, sleepMs = 50, what = what)
        startStandIn(app)
        goOnline(app)
        val locations = shadowOf(app.getSystemService(LocationManager::class.java))
        fun at(lat: Double, lng: Double) = locations.simulateLocation(
            Location(LocationManager.GPS_PROVIDER).apply { latitude = lat; longitude = lng; time = System.currentTimeMillis() })
        // in town, near Corner Electronics, with location allowed
        at(37.7800, -122.4190)
        shadowOf(app).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION,
            android.Manifest.permission.ACCESS_COARSE_LOCATION)
        signUp(app, birthdate = "1990-04-02")
        Robolectric.buildActivity(SplashActivity::class.java).setup()
        val home = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
        home.tabLayout!!.getTabAt(1)!!.select()
        val nearby = waitFor { home.getTopScreen() as? NearbyStoresScreen }!!
        fun shown(): List<Pair<String, String>> {
            layOutAtPhoneSize(home.window)
            return rows(nearby.view!!)
        }

        val first = listOf("Corner Electronics" to "0.0 mi", "Main Street Outfitters" to "0.4 mi", "Harbor Books" to "1.9 mi")
        assertEquals(first, waitFor { shown().takeIf { it == first } } ?: shown())
        assertTrue(nearby.view!!.width > 0 && nearby.view!!.height > 0)

        // the device moves up to the harbour; the user pulls the list down to refresh it
        at(37.8050, -122.4180)
        repeat(5) { waitFor { Unit } }
        pullDown(nearby.view!!)
        val second = listOf("Harbor Books" to "0.2 mi", "Corner Electronics" to "1.8 mi", "Main Street Outfitters" to "2.1 mi")
        assertEquals(second, waitFor { shown().takeIf { it == second } } ?: shown())
        // and it stays so
        repeat(10) { waitFor { Unit } }
        assertEquals(second, shown())

        // without a position, a refresh keeps the list and tells of the failure on its banner
        locations.setLastKnownLocation(LocationManager.GPS_PROVIDER, null)
        repeat(5) { waitFor { Unit } }
        pullDown(nearby.view!!)
        val failed = app.getString(com.melmetro.app.R.string.no_internet_inline_error_message)
        assertTrue(waitFor { shown(); node(nearby.view!!, failed) } != null)
        assertEquals(second, shown())
    }
}
