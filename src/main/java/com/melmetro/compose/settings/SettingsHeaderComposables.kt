/*
 * Builds a sample account header from two composable lambdas held in one object. surfaceHeader
 * draws a white Surface whose content is myAccountHeader, and myAccountHeader draws a
 * SettingsHeader labelled "My account", with spacing values built through DpValue.of. Each body
 * first runs the same bit test on changed, and it wraps its work in trace calls under the same key
 * it was registered with.
 */
package com.melmetro.compose.settings

import androidx.compose.material.SurfaceKt
import androidx.compose.runtime.ComposerKt
import androidx.compose.runtime.Composer
import androidx.compose.runtime.internal.ComposableLambdaKt
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color

import units.DpValue

// Sample "My account" header content, shown inside a Surface.
object SettingsHeaderComposables {

    /**
     * This lambda reads myAccountHeader only when it is invoked, not while the object initializes,
     * so it can refer to a property declared further down.
     */
    val surfaceHeader = ComposableLambdaKt.composableLambdaInstance(540521994, false) { composer: Composer, changed: Int ->
        if ((changed and 0xb) == 0x2 && composer.c()) {
            composer.o()
        } else {
            if (ComposerKt.c0()) {
                ComposerKt.traceEventStart(540521994, changed, -1, "com.melmetro.compose.settings.ComposableSingletons\$SettingsHeaderKt.lambda-2.<anonymous> (SettingsHeader.kt:37)")
            }
            SurfaceKt.b(null, null, Color.White, 0L, null, 0.0f, myAccountHeader, composer, 1573248, 59)
            if (ComposerKt.c0()) {
                ComposerKt.q0()
            }
        }
    }

    val myAccountHeader = ComposableLambdaKt.composableLambdaInstance(-1942727346, false) { composer: Composer, changed: Int ->
        if ((changed and 0xb) == 0x2 && composer.c()) {
            composer.o()
        } else {
            if (ComposerKt.c0()) {
                ComposerKt.traceEventStart(-1942727346, changed, -1, "com.melmetro.compose.settings.ComposableSingletons\$SettingsHeaderKt.lambda-1.<anonymous> (SettingsHeader.kt:38)")
            }
            SettingsHeader(
                modifier = androidx.compose.foundation.layout.PaddingKt.o(Modifier.a, DpValue.of(16f), DpValue.of(8f), 0f, DpValue.of(8f), 4, null),
                text = "My account"
            )
            if (ComposerKt.c0()) {
                ComposerKt.q0()
            }
        }
    }
}
