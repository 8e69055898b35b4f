package com.melmetro.storelistscreens

import android.location.Location
import android.location.LocationManager
import app.di2.DatabaseModule
import app.di3.RepositoryModule
import app.injection2.NetworkModule
import com.melmetro.app.activities.splash.SplashActivity
import com.melmetro.app.application.SKApp
import com.melmetro.app.fetchers.api.skapi.GetStoreDetailsResponse
import com.melmetro.app.store.StoreDetailsManager
import com.melmetro.app.util.INotificationObserver
import com.melmetro.app.util.NotificationCenter
import com.melmetro.common.location.LocationModule
import com.melmetro.common.location.LocationRepository
import com.melmetro.network.api.MelmetroServiceV2
import com.melmetro.testing.ShadowLocationServices
import com.melmetro.testing.StandInTest
import com.melmetro.testing.goOnline
import com.melmetro.testing.waitFor
import network.ApiResponse2
import okhttp3.OkHttpClient
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import retrofit2.Retrofit

/**
 * The nearby stores list and a store's details: the list's view model loads the stores near the device's location
 * from the stand-in (nearest first, with their walk-in kicks), and the store details manager fetches the chosen one.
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
}
