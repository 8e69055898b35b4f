package com.melmetro.app.remoteconfig

import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.node.RootForTest
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.melmetro.app.R
import com.melmetro.app.activities.home.HomeActivity
import com.melmetro.app.application.SKApp
import com.melmetro.app.settings.settingsFromHome
import com.melmetro.testing.StandInTest
import com.melmetro.testing.goOnline
import com.melmetro.testing.idleUntil
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/**
 * Remote config reaching a feature: with the video ad autoplay parameter off in Firebase Remote Config, the user
 * settings screen (reached by taps from home's user menu; its view model takes the app's MelmetroRemoteConfig from the
 * DI component) leaves out the video autoplay setting. Firebase Remote Config reaches no server here, so the test plays
 * the parameter through the API's in-app defaults (setDefaultsAsync), which the config answers as it would a fetched
 * value.
 */
@RunWith(RobolectricTestRunner::class)
class RemoteConfigTest : StandInTest() {
    /** The texts the Compose screens under [root] show. */
    private fun texts(root: View): List<String> {
        val found = mutableListOf<String>()
        if (root is RootForTest) {
            val all = mutableListOf(root.semanticsOwner.unmergedRootSemanticsNode)
            while (all.isNotEmpty()) {
                val n = all.removeAt(0)
                n.config.getOrNull(SemanticsProperties.Text)?.forEach { found += it.text }
                all += n.children
            }
        }
        if (root is ViewGroup) for (i in 0 until root.childCount) found += texts(root.getChildAt(i))
        return found
    }

    @Test
    fun theAutoplaySettingFollowsTheRemoteParameter() {
        val app = RuntimeEnvironment.getApplication() as SKApp
        FirebaseRemoteConfig.getInstance().setDefaultsAsync(mapOf<String, Any>("video_ad_autoplay_enabled" to false))
        startStandIn(app)
        goOnline(app)
        signUp(app, tries = 150, idleMs = 100)

        val details = settingsFromHome(app, Robolectric.buildActivity(HomeActivity::class.java).setup().get())
        val settings = details.getTopScreen()!!
        val sounds = app.getString(R.string.settings_screen_sounds_toggle)
        var shown = emptyList<String>()
        idleUntil(tries = 100) { shown = texts(settings.requireView()); sounds in shown }
        assertTrue("the settings list never showed: $shown", sounds in shown)
        assertFalse(app.getString(R.string.settings_screen_video_autoplay_settings) in shown)
    }
}
