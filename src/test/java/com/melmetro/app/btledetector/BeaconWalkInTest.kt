package com.melmetro.app.btledetector

import android.Manifest
import android.bluetooth.BluetoothAdapter
import android.view.View
import android.widget.ImageButton
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import com.melmetro.app.R
import android.content.Context
import android.content.Intent
import app.sdk.SdkHolder
import com.google.android.gms.common.api.GoogleApiClient
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationServices
import com.google.android.gms.tasks.Tasks
import com.melmetro.app.activities.DetailsActivity
import com.melmetro.app.activities.home.HomeActivity
import com.melmetro.app.activities.splash.SplashActivity
import com.melmetro.app.application.SKApp
import com.melmetro.app.debug.DebugBuildTestRunner
import com.melmetro.app.geofencing.NearStoreAlertTest
import com.melmetro.app.more.MoreScreen
import com.melmetro.app.more.UserMenuScreen
import com.melmetro.fetchers.api.APIManager
import com.melmetro.sdk.presence.MelmetroPresenceSDKClient
import com.melmetro.sdk.zone.MelmetroZoneDetector
import com.melmetro.sdk.zone.Zone
import com.melmetro.sdk.zone.ZoneError
import com.melmetro.sdk.zone.ZoneStatusListener
import com.melmetro.standin.ApiStandInServer
import com.melmetro.testing.StandInTest
import com.melmetro.testing.fix
import com.melmetro.testing.goOnline
import com.melmetro.testing.idleUntil
import com.melmetro.testing.layOutAtPhoneSize
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import java.lang.reflect.Proxy

/**
 * A beacon walk-in: at a store, the user opens the beacon detector from home (a debug build's way: home's toolbar button
 * opens the user menu, whose debug features open the settings screen, whose "Shop beacon detection" row opens the
 * detector; each laid out at phone size and tapped where shown); the presence SDK starts,
 * its zone detector gets the store zones around the device's position (with their beacons) from the stand-in and
 * its beacon sensor scans; the walk-in campaigns of the stores around (fetched when the app came to the foreground)
 * listen on the zone detector; the user walks up to a store: its beacon is heard far off in one scan and close by in the
 * next, matched to the store's zone, and the walk-in (with the beacon's data) earns the store's walk-in kicks at the
 * stand-in; the detector shows the beacon it found (looked up at the stand-in): its store's name and address, its id
 * and proximity; then the same at a second store.
 * The test plays the device: Play services being present (NearStoreAlertTest's shadow of GoogleApiAvailability) and
 * its client connecting (a shadow of the client that GoogleApiClient.Builder builds), the fused provider's last fix
 * (a shadow of LocationServices), the same fix where the location SDK keeps its last reading (as GpsWalkInTest), the
 * Bluetooth LE adapter (ShadowBluetoothAdapter, on) and the advertisements of the store's beacon (its iBeacon packet
 * and the packet with its data) handed to the LE scan callback the beacon sensor registered. The SDK's requests go
 * to its own API host: the test adds the SDK's API table under the stand-in's authority (APIManager.addApis, as the
 * SDK's APIModule does for its environment's host).
 */
@RunWith(DebugBuildTestRunner::class)
@Config(shadows = [NearStoreAlertTest.PlayServicesPresent::class, BeaconWalkInTest.PlayServicesConnected::class,
    BeaconWalkInTest.FusedLastLocation::class])
class BeaconWalkInTest : StandInTest() {
    /** Play services' client is connected as soon as one asks: its connection callbacks hear so as they register. */
    @Implements(className = "com.google.android.gms.common.api.internal.zabe")
    class PlayServicesConnected {
        @Implementation
        fun connect() {
        }

        @Implementation
        fun registerConnectionCallbacks(callbacks: GoogleApiClient.ConnectionCallbacks) {
            callbacks.onConnected(null)
        }
    }

    /** The fused location provider: its last fix is the device's position. */
    @Implements(LocationServices::class)
    class FusedLastLocation {
        companion object {
            @JvmStatic
            @Implementation
            fun getFusedLocationProviderClient(context: Context): FusedLocationProviderClient =
                Proxy.newProxyInstance(FusedLocationProviderClient::class.java.classLoader,
                    arrayOf(FusedLocationProviderClient::class.java)) { _, method, _ ->
                    if (method.name == "getLastLocation") Tasks.forResult(fix())
                    else throw UnsupportedOperationException(method.name)
                } as FusedLocationProviderClient
        }
    }

    /** Waits with the main looper's clock going on (the SDK delays its requests and times its scans). */
    private fun idleUntil(what: String, done: () -> Boolean) = idleUntil(what, idleMs = 100, done = done)

    /** A scan record as the LE scan hands it on: its advertising data, padded to 62 bytes. */
    private fun record(vararg bytes: Int) = ByteArray(62).also { r -> bytes.forEachIndexed { i, b -> r[i] = b.toByte() } }

    /**
     * The store's beacon heard at [rssi] in the LE scan running now: its iBeacon packet, then the packet with its data;
     * then the scan's end, when the sensor hands on what it heard, and the next scan's start.
     */
    private fun hear(adapter: BluetoothAdapter, beacon: android.bluetooth.BluetoothDevice, locationId: String, rssi: Int) {
        val data = ApiStandInServer.beaconData(locationId).chunked(2).map { it.toInt(16) }.toIntArray()
        val scans = shadowOf(adapter).leScanCallbacks.toList()
        scans.forEach { scan ->
            scan.onLeScan(beacon, rssi, record(0x02, 0x01, 0x1a, 0x1a, 0xff, 0x4c, 0x00, 0x02, 0x15, *IntArray(21) { 7 }))
            scan.onLeScan(beacon, rssi, record(0x03, 0x03, 0x01, 0x12, 0x16, 0x16, 0x01, 0x12, *data))
        }
        idleUntil("the next LE scan") { shadowOf(adapter).leScanCallbacks.let { it.isNotEmpty() && it.none { c -> c in scans } } }
    }

    @Test
    fun aStoresBeaconHeardFarThenCloseEarnsItsWalkInKicks() {
        val app = RuntimeEnvironment.getApplication() as SKApp
        startStandIn(app)
        // The presence SDK's requests go to its own API host: the stand-in.
        APIManager.addApis(server.authority(), listOf(com.melmetro.sdk.R.raw.shop_beacon_sdk_api))
        goOnline(app)
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.BLUETOOTH)
        val adapter = BluetoothAdapter.getDefaultAdapter()
        shadowOf(adapter).setEnabled(true)

        // A signed-up user; the device is at Main Street Outfitters (location 5001, 50 walk-in kicks), near Corner Electronics (5002, 40).
        assertTrue(app.debugMode())
        signUp(app)
        val userId = app.userAcct.userId!!
        SdkHolder.getClient().locationManager.javaClass.getDeclaredField("location").apply { isAccessible = true }
            .set(SdkHolder.getClient().locationManager, fix())
        var zonesUpdated = false
        val zoneDetector = MelmetroPresenceSDKClient.getInstance()!!.zoneDetector
        zoneDetector.addZoneStatusListener(object : ZoneStatusListener {
            override fun onStarted(detector: MelmetroZoneDetector) {}
            override fun onStopped(detector: MelmetroZoneDetector) {}
            override fun onErrorReceived(detector: MelmetroZoneDetector, error: ZoneError) {}
            override fun onZonesUpdated(detector: MelmetroZoneDetector, zones: Collection<Zone>) {
                zonesUpdated = zones.isNotEmpty()
            }
        })

        // From the launcher, home; its toolbar button opens the user menu.
        Robolectric.buildActivity(SplashActivity::class.java).setup()
        val home = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
        layOutAtPhoneSize(home.window)
        val toolbar = home.findViewById<Toolbar>(R.id.toolbar)
        val menuButton = (0 until toolbar.childCount).map { toolbar.getChildAt(it) }
            .single { it is ImageButton && it.drawable != null && it.drawable === toolbar.navigationIcon }
        shadowOf(app).clearNextStartedActivities()
        menuButton.performClick()
        var menuIntent: Intent? = null
        idleUntil("the user menu") {
            menuIntent = generateSequence { shadowOf(app).nextStartedActivity }
                .firstOrNull { it.component?.className == DetailsActivity::class.java.name }
            menuIntent != null
        }
        val detector = Robolectric.buildActivity(DetailsActivity::class.java, menuIntent).setup().get()
        // The user menu's debug features, shown in a debug build, open the settings screen.
        val menu = detector.getTopScreen() as UserMenuScreen
        layOutAtPhoneSize(detector.window)
        val debugFeatures = menu.requireView().findViewById<View>(R.id.user_menu_debug_features)!!
        assertTrue(debugFeatures.isShown)
        debugFeatures.performClick()
        idleUntil("the settings screen") { detector.getTopScreen() is MoreScreen }
        // Its "Shop beacon detection" row opens the beacon detector.
        layOutAtPhoneSize(detector.window)
        val beaconRow = detector.getTopScreen()!!.requireView().findViewById<TextView>(R.id.shop_beacon_detection_item)!!
        assertTrue(beaconRow.isShown)
        assertEquals("Shop beacon detection", beaconRow.text.toString())
        beaconRow.performClick()
        idleUntil("the beacon detector") { detector.getTopScreen() is BTLEDetectorScreen }
        layOutAtPhoneSize(detector.window)
        idleUntil("the store zones") { zonesUpdated }
        idleUntil("the walk-in campaigns") { app.bleCampaignController.proximityListeners.isNotEmpty() }
        idleUntil("the LE scan") { shadowOf(adapter).leScanCallbacks.isNotEmpty() }

        // The user walks up to each store: its beacon heard far off (-97 dBm) in one scan, then a metre away in the next,
        // earns that store's walk-in kicks; the detector shows what it found, at phone size: the beacon's store, its
        // address, the beacon and how near it is.
        val view = (detector.getTopScreen() as BTLEDetectorScreen).view!!
        for ((store, name, kicks) in listOf(Triple("5001", "Main Street Outfitters", 50), Triple("5002", "Corner Electronics", 40))) {
            val before = server.kicksBalance(userId)
            val beacon = adapter.getRemoteDevice("00:11:22:33:44:" + store.takeLast(2))
            hear(adapter, beacon, store, -97)
            assertEquals(before, server.kicksBalance(userId))
            hear(adapter, beacon, store, -58)
            idleUntil("the beacon walk-in kicks at $store") { server.kicksBalance(userId) == before + kicks }
            assertEquals(before + kicks, server.kicksBalance(userId))
            idleUntil("the beacon found at $store") { view.findViewById<View>(R.id.beacon_success_area)!!.visibility == View.VISIBLE &&
                view.findViewById<TextView>(R.id.proximity)!!.text.toString() == "Proximity: Immediate" &&
                view.findViewById<TextView>(R.id.beacon_id)!!.text.toString() == "Beacon ID: $store" }
            layOutAtPhoneSize(detector.window)
            assertEquals(name, view.findViewById<TextView>(R.id.chain_name)!!.text.toString())
            assertEquals(mapOf("5001" to "1 Market St, San Francisco, CA 94105", "5002" to "20 Polk St, San Francisco, CA 94102")[store],
                view.findViewById<TextView>(R.id.store_address)!!.text.toString())
        }
    }
}
