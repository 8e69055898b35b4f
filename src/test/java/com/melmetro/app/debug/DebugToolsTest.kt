package com.melmetro.app.debug

import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView
import app.di3.DeviceServicesModule
import com.melmetro.app.R
import com.melmetro.app.activities.DetailsActivity
import com.melmetro.app.activities.home.HomeActivity
import com.melmetro.app.application.SKApp
import com.melmetro.app.more.MoreScreen
import com.melmetro.app.more.UserMenuScreen
import com.melmetro.standin.ApiStandInServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.fakes.RoboMenuItem
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowNetworkCapabilities

/**
 * The debug and QA tools in a debug build: home's user menu shows its debug features, which open the settings
 * screen's debug section; its flags screen turns on "Use provided GPS" and sets a position (one that doesn't parse
 * is refused), which the location code then gives; its log screen shows.
 */
@RunWith(DebugBuildTestRunner::class)
class DebugToolsTest {
    private lateinit var server: ApiStandInServer

    @After
    fun stopServer() {
        if (::server.isInitialized) server.stop()
    }

    private fun idleUntil(what: String, done: () -> Boolean) {
        for (i in 0 until 100) {
            ShadowLooper.idleMainLooper()
            if (done()) return
            Thread.sleep(100)
        }
        throw AssertionError("timed out waiting for $what")
    }

    private fun textView(root: View, text: String): TextView? {
        if (root is TextView && root.text.toString() == text) return root
        if (root is ViewGroup) for (i in 0 until root.childCount) textView(root.getChildAt(i), text)?.let { return it }
        return null
    }

    @Test
    fun theFlagsScreenSetsWhatTheAppReadsAndTheLogScreenShows() {
        val app = RuntimeEnvironment.getApplication() as SKApp
        assertTrue(app.debugMode())
        server = ApiStandInServer(DeviceServicesModule.provideAppInfo(app).getSecret()).apply { start() }
        app.resetEnvironment("stand-in", server.authority())
        val connectivity = app.getSystemService(ConnectivityManager::class.java)!!
        shadowOf(connectivity).setNetworkCapabilities(connectivity.activeNetwork,
            ShadowNetworkCapabilities.newInstance().also { shadowOf(it).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET) })
        val accounts = app.userAccountDataSource
        accounts.createGuest(0)
        idleUntil("a guest account") { accounts.hasAccount() }
        accounts.register("ana@example.com", "secret1", "Ana", "Lee", null, null, null, null, "94105", false,
            null, null, null, null)
        idleUntil("registration") { accounts.isLoggedInCheck() }

        // home's toolbar button opens the user menu, whose debug features open the settings' debug section
        val home = Robolectric.buildActivity(HomeActivity::class.java).setup()
        home.get().onOptionsItemSelected(RoboMenuItem(android.R.id.home))
        var next: Intent? = null
        idleUntil("the user menu") { shadowOf(app).nextStartedActivity?.also { next = it } != null }
        val details = Robolectric.buildActivity(DetailsActivity::class.java, next).setup().get()
        val menu = details.getTopScreen() as UserMenuScreen
        val debugFeatures = textView(menu.view!!, "Debug features")!!.parent as View
        assertEquals(View.VISIBLE, debugFeatures.visibility)
        debugFeatures.performClick()
        idleUntil("the settings screen") { details.getTopScreen() is MoreScreen }
        val more = details.getTopScreen() as MoreScreen
        assertEquals(View.VISIBLE, more.view!!.findViewById<View>(R.id.more_debug_section)!!.visibility)

        // the log screen
        more.view!!.findViewById<View>(R.id.more_debug_logcat_item)!!.performClick()
        idleUntil("the log screen") { details.getTopScreen() is DebugLogScreen }
        assertNotNull((details.getTopScreen() as DebugLogScreen).view!!.findViewById<TextView>(R.id.log_output))
        details.onBackPressed()
        idleUntil("the settings screen again") { details.getTopScreen() is MoreScreen }

        // the flags screen: "Use provided GPS" on, the location code gives the provided position
        val location = app.screenGlobals.locationNotifier
        more.view!!.findViewById<View>(R.id.more_debug_flags_item)!!.performClick()
        idleUntil("the flags screen") { details.getTopScreen() is DebugFlagsScreen }
        val flags = details.getTopScreen()!!.view!!
        val providedGps = flags.findViewWithTag<CheckBox>("DEBUG_FLAG_USE_PROVIDED_GPS")!!
        assertFalse(providedGps.isChecked)
        assertTrue(location.lastLocation?.latitude != 37.446613f.toDouble())
        providedGps.performClick()
        assertEquals(37.446613, location.lastLocation!!.latitude, 1e-4)
        assertEquals(-122.15972, location.lastLocation!!.longitude, 1e-4)

        // a latitude that doesn't parse is refused; a good position is what the location code gives
        val set = flags.findViewById<View>(R.id.set_gps_coord_button)!!
        flags.findViewById<EditText>(R.id.lat_text)!!.setText("north")
        set.performClick()
        val refused = ShadowAlertDialog.getLatestAlertDialog()!!
        assertTrue(refused.isShowing)
        assertEquals("Uh oh, had trouble parsing", (shadowOf(refused).view as TextView).text.toString())
        assertEquals(37.446613, location.lastLocation!!.latitude, 1e-4)
        refused.dismiss()
        flags.findViewById<EditText>(R.id.lat_text)!!.setText("40.5")
        flags.findViewById<EditText>(R.id.lng_text)!!.setText("-73.25")
        set.performClick()
        ShadowLooper.idleMainLooper()
        assertEquals(40.5, location.lastLocation!!.latitude, 1e-4)
        assertEquals(-73.25, location.lastLocation!!.longitude, 1e-4)
    }
}
