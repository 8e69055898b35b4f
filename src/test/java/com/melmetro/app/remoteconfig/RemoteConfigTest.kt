package com.melmetro.app.remoteconfig

import android.content.Intent
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.node.RootForTest
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.melmetro.app.R
import com.melmetro.app.activities.DetailsActivity
import com.melmetro.app.activities.ScreenLink
import com.melmetro.app.application.SKApp
import com.melmetro.app.settings.UserSettingsScreen
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLooper

/**
 * Remote config reaching a feature: with the video ad autoplay parameter off in Firebase Remote Config, the user
 * settings screen (its view model takes the app's MelmetroRemoteConfig from the DI component) leaves out the video
 * autoplay setting. Firebase Remote Config reaches no server here, so the test plays the parameter through the
 * API's in-app defaults (setDefaultsAsync), which the config answers as it would a fetched value.
 */
@RunWith(RobolectricTestRunner::class)
class RemoteConfigTest {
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

        val link = ScreenLink(DetailsActivity::class.java, UserSettingsScreen::class.java, null)
        val details = Robolectric.buildActivity(DetailsActivity::class.java,
            Intent(app, DetailsActivity::class.java).putExtra("page_identifier", link.toJson())).setup().get()
        val settings = details.getTopScreen() as UserSettingsScreen
        val sounds = app.getString(R.string.settings_screen_sounds_toggle)
        var shown = emptyList<String>()
        for (i in 0 until 100) {
            ShadowLooper.idleMainLooper()
            shown = settings.view?.let { texts(it) }.orEmpty()
            if (sounds in shown) break
            Thread.sleep(100)
        }
        assertTrue("the settings list never showed: $shown", sounds in shown)
        assertFalse(app.getString(R.string.settings_screen_video_autoplay_settings) in shown)
    }
}
