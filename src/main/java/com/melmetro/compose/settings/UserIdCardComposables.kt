/*
 * Provides a sample user id card from two composable lambdas. userIdCardSurface draws a white
 * Surface whose content is userIdCardItem, and userIdCardItem draws a UserIdCard for the fixed id
 * "12345678". Both bodies call o() instead of drawing when the bit test on changed holds and c()
 * returns true, and they trace only when c0() returns true.
 */
package com.melmetro.compose.settings

import androidx.compose.material.SurfaceKt
import androidx.compose.runtime.ComposerKt
import androidx.compose.runtime.Composer
import androidx.compose.runtime.internal.ComposableLambdaKt
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color

import units.DpValue

// Sample user id card content, shown inside a Surface.
object UserIdCardComposables {

    /**
     * This body reads userIdCardItem at call time, not during object initialization, so it can
     * refer to a property declared below it.
     */
    val userIdCardSurface = ComposableLambdaKt.composableLambdaInstance(1625021118, false) { composer: Composer, changed: Int ->
        if ((changed and 0xb) == 0x2 && composer.c()) {
            composer.o()
        } else {
            if (ComposerKt.c0()) {
                ComposerKt.traceEventStart(1625021118, changed, -1, "com.melmetro.compose.settings.ComposableSingletons\$UserIdCardKt.lambda-2.<anonymous> (UserIdCard.kt:63)")
            }
            SurfaceKt.b(
                modifier = null,
                shape = null,
                color = Color.White,
                contentColor = 0L,
                border = null,
                elevation = 0.0f,
                content = userIdCardItem,
                composer = composer,
                changed = 1573248,
                defaults = 59
            )
            if (ComposerKt.c0()) {
                ComposerKt.q0()
            }
        }
    }

    val userIdCardItem = ComposableLambdaKt.composableLambdaInstance(-780272126, false) { composer: Composer, changed: Int ->
        if ((changed and 0xb) == 0x2 && composer.c()) {
            composer.o()
        } else {
            if (ComposerKt.c0()) {
                ComposerKt.traceEventStart(-780272126, changed, -1, "com.melmetro.compose.settings.ComposableSingletons\$UserIdCardKt.lambda-1.<anonymous> (UserIdCard.kt:64)")
            }
            // userId is a string literal, so each run shows the same id. Only Modifier.a and one
            // 16f DpValue go to PaddingKt.k, unlike the four separate spacing values given to
            // PaddingKt.o for the account header.
            UserIdCard(
                modifier = androidx.compose.foundation.layout.PaddingKt.k(Modifier.a, DpValue.of(16f)),
                userId = "12345678",
                bottom = null,
                composer = composer,
                changed = 54,
                defaults = 4
            )
            if (ComposerKt.c0()) {
                ComposerKt.q0()
            }
        }
    }
}
