package com.melmetro.compose.theme

import android.os.Looper
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.material.Colors
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Typography
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** The theme every Compose screen wraps itself in: palette from the system dark setting, text size from the screen width. */
@RunWith(RobolectricTestRunner::class)
class AppThemeTest {
    private fun themeOnScreen(): Pair<Colors, Typography> {
        var colors: Colors? = null
        var text: Typography? = null
        val activity = Robolectric.buildActivity(ComponentActivity::class.java).setup().get()
        activity.setContent { AppTheme { colors = MaterialTheme.colors; text = MaterialTheme.typography } }
        shadowOf(Looper.getMainLooper()).idle()
        return colors!! to text!!
    }

    @Test
    @Config(qualifiers = "w411dp-notnight")
    fun wideScreenInDayModeGetsTheLightPaletteAndRegularText() {
        val (colors, text) = themeOnScreen()
        assertTrue(colors.isLight)
        assertEquals(melmetroLightColors.primary, colors.primary)
        assertSame(typography, text)
    }

    @Test
    @Config(qualifiers = "w360dp-night")
    fun narrowScreenInNightModeGetsTheDarkPaletteAndTheAlternativeText() {
        val (colors, text) = themeOnScreen()
        assertFalse(colors.isLight)
        assertSame(typographyAlt, text)
    }
}
