package com.melmetro.app.btledetector

import android.Manifest
import android.bluetooth.BluetoothAdapter
import android.content.Intent
import android.view.View
import com.melmetro.app.R
import com.melmetro.app.activities.DetailsActivity
import com.melmetro.app.activities.PageIdentifierV2
import com.melmetro.app.application.SKApp
import com.melmetro.testing.StandInTest
import com.melmetro.testing.idleUntil
import com.melmetro.testing.layOutAtPhoneSize
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * Beacon presence as far as it runs here: the user opens the beacon detector (More > Beacon detector) with Bluetooth
 * on; the screen finds the presence SDK that the app built at start, takes its beacon sensor and starts the SDK, and
 * shows that it is detecting (laid out at phone size, with its message). When the user turns Bluetooth off, the SDK's Bluetooth state receiver (the manifest's)
 * tells the beacon sensor, whose status listeners (the screen) switch to the "Bluetooth off" view.
 * The test plays the Bluetooth LE adapter (ShadowBluetoothAdapter: on, then off) and the adapter's state broadcast
 * that the device sends. Google Play services are not on the host, so the SDK's campaign manager refuses to start and
 * the zone detector, which starts the LE scans, stays stopped: no beacon scan runs, and no walk-in follows.
 */
@RunWith(RobolectricTestRunner::class)
class BeaconPresenceTest : StandInTest() {
    @Test
    fun theBeaconDetectorDetectsWithTheSdkAndShowsBluetoothTurnedOff() {
        val app = RuntimeEnvironment.getApplication() as SKApp
        startStandIn(app)
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.BLUETOOTH)
        val adapter = BluetoothAdapter.getDefaultAdapter()
        shadowOf(adapter).setEnabled(true)

        val page = PageIdentifierV2(DetailsActivity::class.java, BTLEDetectorScreen::class.java, hashMapOf<String, String>())
        val intent = Intent(app, DetailsActivity::class.java).putExtra("page_identifier", page)
        val activity = Robolectric.buildActivity(DetailsActivity::class.java, intent).setup().get()
        val view = (activity.getTopScreen() as BTLEDetectorScreen).view!!
        idleUntil("the detecting view") { view.findViewById<View>(R.id.detecting_area)!!.visibility == View.VISIBLE }
        assertEquals(View.GONE, view.findViewById<View>(R.id.sdk_uninitialized_area)!!.visibility)
        layOutAtPhoneSize(activity.window)
        assertTrue(view.findViewById<View>(R.id.detecting_area)!!.height > 0)

        // Bluetooth is turned off: the adapter says so and broadcasts its new state.
        shadowOf(adapter).setEnabled(false)
        app.sendBroadcast(Intent(BluetoothAdapter.ACTION_STATE_CHANGED).putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_OFF))
        idleUntil("the Bluetooth off view") { view.findViewById<View>(R.id.bluetooth_off_area)!!.visibility == View.VISIBLE }
        assertTrue(view.findViewById<View>(R.id.detecting_area)!!.visibility == View.GONE)
        layOutAtPhoneSize(activity.window)
        assertTrue(view.findViewById<View>(R.id.bluetooth_off_area)!!.height > 0)
    }
}
