package com.melmetro.app.debug

import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView
import com.melmetro.app.R
import com.melmetro.app.activities.BackgroundService
import com.melmetro.app.activities.DetailsActivity
import com.melmetro.app.activities.home.HomeActivity
import com.melmetro.app.application.SKApp
import com.melmetro.app.more.MoreScreen
import com.melmetro.app.more.UserMenuScreen
import com.melmetro.app.util.FeatureFlagHelper
import com.melmetro.testing.StandInTest
import com.melmetro.testing.goOnline
import com.melmetro.testing.idleUntil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.fakes.RoboMenuItem
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowLooper

/**
 * The debug and QA tools in a debug build: home's user menu shows its debug features, which open the settings
 * screen's debug section; its geofencing log screen lists the geofence manager's lines once the app was in the
 * background; its flags screen toggles feature flags, which FeatureFlagHelper then answers, turns on "Use provided GPS"
 * and sets a position (one that doesn't parse is refused), which the location code then gives.
 */
@RunWith(DebugBuildTestRunner::class)
class DebugToolsTest : StandInTest() {
    private fun textView(root: View, text: String): TextView? {
        if (root is TextView && root.text.toString() == text) return root
        if (root is ViewGroup) for (i in 0 until root.childCount) textView(root.getChildAt(i), text)?.let { return it }
        return null
    }

    @Test
    fun theFlagsScreenSetsWhatTheAppReadsAndTheLogScreenShows() {
        val app = RuntimeEnvironment.getApplication() as SKApp
        assertTrue(app.debugMode())
        startStandIn(app)
        goOnline(app)
        signUp(app)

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

        // the app goes to the background (the system starts the background service); the geofencing log screen
        // lists the geofence manager's log lines
        Robolectric.buildService(BackgroundService::class.java,
            Intent().putExtra(BackgroundService.serviceStartSourceKey, 2)).create().startCommand(0, 1)
        more.view!!.findViewById<View>(R.id.more_debug_geofencing_logs_item)!!.performClick()
        idleUntil("the log screen") { details.getTopScreen() is DebugLogScreen }
        val log = (details.getTopScreen() as DebugLogScreen).view!!.findViewById<TextView>(R.id.log_output)!!.text
        assertTrue(log.toString(), log.contains("geofencing start on background (activity)"))
        details.onBackPressed()
        idleUntil("the settings screen again") { details.getTopScreen() is MoreScreen }

        // the flags screen: "Use provided GPS" on, the location code gives the provided position
        val location = app.screenGlobals.locationNotifier
        more.view!!.findViewById<View>(R.id.more_debug_flags_item)!!.performClick()
        idleUntil("the flags screen") { details.getTopScreen() is DebugFlagsScreen }
        val flags = details.getTopScreen()!!.view!!
        // a feature flag toggled there is what FeatureFlagHelper reads: one registered on turned off, one off turned on
        assertTrue(FeatureFlagHelper.isK4pEverywhereEnabled())
        flags.findViewWithTag<CheckBox>("FEATURE_FLAG_ENABLE_K4P_EVERYWHERE")!!.apply { assertTrue(isChecked) }.performClick()
        assertFalse(FeatureFlagHelper.isK4pEverywhereEnabled())
        assertFalse(FeatureFlagHelper.isMultipleProductImagesEnabled())
        flags.findViewWithTag<CheckBox>("FEATURE_FLAG_MULTIPLE_PRODUCT_IMAGES")!!.apply { assertFalse(isChecked) }.performClick()
        assertTrue(FeatureFlagHelper.isMultipleProductImagesEnabled())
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
