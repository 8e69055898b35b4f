package com.melmetro.app.launch

import android.content.Intent
import android.provider.Settings
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.compose.ui.node.RootForTest
import androidx.compose.ui.semantics.SemanticsActions
import app.di3.DeviceServicesModule
import com.melmetro.app.R
import com.melmetro.app.activities.DetailsActivity
import com.melmetro.app.activities.FirstUseActivityV2
import com.melmetro.app.activities.home.HomeActivity
import com.melmetro.app.activities.splash.SplashActivity
import com.melmetro.app.application.SKApp
import com.melmetro.app.store.storerefactor.VirtualStoresScreen
import com.melmetro.standin.ApiStandInServer
import com.melmetro.testing.LocatedApp
import com.melmetro.testing.ShadowLocationServices
import com.melmetro.testing.StandInTest
import com.melmetro.testing.layOutAtPhoneSize
import com.melmetro.testing.node
import com.melmetro.testing.waitFor
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowLooper

/**
 * The first-use flow of a new install: the splash screen's intent opens FirstUseActivityV2 on the first screen the
 * stand-in lists; the user goes on from the rewards education and skips registration (each tapped at phone size,
 * shown with its word), which completes first use and takes the app home. There, with location allowed, the online
 * tab's background location banner opens the background location screen, whose title and text tell what it asks
 * above its buttons: "get notified" opens the app's settings,
 * "no thanks" closes it.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = LocatedApp::class, shadows = [ShadowLocationServices::class])
class FirstUseFlowTest : StandInTest() {
    private fun nextStartedActivity(app: SKApp): Intent? = waitFor { shadowOf(app).nextStartedActivity }

    /** The Compose views on or under [view]. */
    private fun composeRoots(view: View): List<View> = when (view) {
        is RootForTest -> listOf(view)
        is ViewGroup -> (0 until view.childCount).flatMap { composeRoots(view.getChildAt(it)) }
        else -> emptyList()
    }

    @Test
    fun aGuestGoesThroughFirstUseAndOnToHome() {
        val app = RuntimeEnvironment.getApplication() as SKApp
        server = ApiStandInServer(DeviceServicesModule.provideAppInfo(app).getSecret()).apply { start() }
        // the server decides the tour: here the rewards education and the registration intro (FirstUseTourTest takes the whole tour)
        server.firstUseTour.retainAll { it.startsWith("first_use_v2_rewards_education") || it.startsWith("first_use_v3_registration_intro") }
        app.resetEnvironment("stand-in", server.authority())
        Robolectric.buildActivity(SplashActivity::class.java).setup()
        val firstUse = nextStartedActivity(app)!!
        assertEquals(FirstUseActivityV2::class.java.name, firstUse.component?.className)

        val activity = Robolectric.buildActivity(FirstUseActivityV2::class.java, firstUse).setup().get()
        assertTrue(activity.topScreen is RewardsEducationScreen)
        tapShown(activity, activity.topScreen!!.requireView().findViewById<android.view.View>(R.id.next_button)!!,
            app.getString(R.string.common_button_next))
        ShadowLooper.idleMainLooper()

        val intro = activity.topScreen
        assertTrue("${intro?.javaClass}", intro is RegistrationIntroScreen)
        assertFalse(app.appPrefs.isFirstUseCompleted())
        tapShown(activity, (intro as RegistrationIntroScreen).skipButton, app.getString(R.string.skip))

        val homeIntent = nextStartedActivity(app)
        assertEquals(HomeActivity::class.java.name, homeIntent?.component?.className)
        assertTrue(activity.isFinishing)
        assertTrue(app.appPrefs.isFirstUseCompleted())
        assertFalse(app.screenGlobals.firstUseControllerV2.firstUseInProgress)

        // home's online tab (location allowed, not in the background): the background location banner
        shadowOf(app).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION,
            android.Manifest.permission.ACCESS_COARSE_LOCATION)
        val home = Robolectric.buildActivity(HomeActivity::class.java, homeIntent).setup().get()
        home.tabLayout!!.getTabAt(2)!!.select()
        val online = waitFor { home.getTopScreen() as? VirtualStoresScreen }!!
        // (the host draws no frames, in which Compose lays out content that changed: its view is laid out again)
        val banner = waitFor {
            composeRoots(online.requireView()).forEach { it.requestLayout() }
            node(online.requireView(), app.getString(R.string.moburst_permission_banner_background_location_title))
        }!!
        assertTrue(banner.size.width > 0 && banner.size.height > 0)
        banner.config[SemanticsActions.OnClick].action!!.invoke()
        val details = nextStartedActivity(app)!!
        assertEquals(DetailsActivity::class.java.name, details.component?.className)
        val prompt = Robolectric.buildActivity(DetailsActivity::class.java, details).setup().get()
        val screen = waitFor { prompt.getTopScreen() as? BackgroundLocationScreen }!!
        val getNotified = screen.requireView().findViewById<View>(R.id.get_notified_button)
        val no = screen.requireView().findViewById<View>(R.id.no_button)
        layOutAtPhoneSize(prompt.window)
        // its title and text tell what it asks, above its two buttons
        val title = screen.requireView().findViewById<TextView>(R.id.title)
        val text = screen.requireView().findViewById<TextView>(R.id.subtitle)
        assertShown(title, app.getString(R.string.moburst_background_location_title))
        assertShown(text, app.getString(R.string.moburst_background_location_subtitle))
        assertShown(no, app.getString(R.string.common_button_no_thanks))
        assertInOrder(title, text, getNotified, no)
        // "get notified": the app's page of the system settings
        tapShown(prompt, getNotified, app.getString(R.string.moburst_background_location_get_notified))
        val settings = nextStartedActivity(app)!!
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.action)
        assertEquals(app.packageName, settings.data?.schemeSpecificPart)
        // "no thanks": the screen closes
        tapShown(prompt, no, app.getString(R.string.common_button_no_thanks))
        assertTrue(waitFor { (prompt.getTopScreen() !is BackgroundLocationScreen || prompt.isFinishing).takeIf { it } } == true)
    }
}
