/*
 * Holds three sample settings rows, each built as a pair of composable lambdas. The outer lambda
 * draws a white Surface and passes the inner one as its content, and the inner one draws the row
 * itself. The three rows are an eReceipts item with an icon, a Sounds switch and an Autoplay
 * videos dropdown. All six bodies share one shape: a bit test on changed chooses between calling
 * o() and emitting content, and tracing runs only when c0() returns true. Each outer lambda reads
 * its inner one at call time, so the inner lambdas can be declared after the outer ones.
 */
package com.melmetro.compose.settings

import androidx.compose.material.SurfaceKt
import androidx.compose.runtime.ComposerKt
import androidx.compose.runtime.Composer
import androidx.compose.runtime.internal.ComposableLambdaKt
import androidx.compose.ui.graphics.Color

import com.melmetro.compose.common.ExposedDropdownMenu

import iconvectors.ItemIcons

// Sample settings rows (plain item, switch, dropdown), each shown inside a Surface.
object SettingsItemsComposables {

    /**
     * Each lambda here uses one integer key in two places, in composableLambdaInstance and in
     * traceEventStart, so a copied block needs both changed to the same new value.
     */
    val eReceiptsSurface = ComposableLambdaKt.composableLambdaInstance(303184765, false) { composer: Composer, changed: Int ->
        if ((changed and 0xb) == 0x2 && composer.c()) {
            composer.o()
        } else {
            if (ComposerKt.c0()) {
                ComposerKt.traceEventStart(303184765, changed, -1, "com.melmetro.compose.settings.ComposableSingletons\$SettingsItemsKt.lambda-2.<anonymous> (SettingsItems.kt:92)")
            }
            // This Surface gets the same literal arguments as the other two surfaces here; only
            // the content lambda differs.
            SurfaceKt.b(
                modifier = null,
                shape = null,
                color = Color.White,
                contentColor = 0L,
                border = null,
                elevation = 0.0f,
                content = eReceiptsItem,
                composer = composer,
                changed = 1573248,
                defaults = 59
            )
            // q0() runs under the same c0() check as the traceEventStart call above it.
            if (ComposerKt.c0()) {
                ComposerKt.q0()
            }
        }
    }

    val eReceiptsItem = ComposableLambdaKt.composableLambdaInstance(-464026951, false) { composer: Composer, changed: Int ->
        if ((changed and 0xb) == 0x2 && composer.c()) {
            composer.o()
        } else {
            if (ComposerKt.c0()) {
                ComposerKt.traceEventStart(-464026951, changed, -1, "com.melmetro.compose.settings.ComposableSingletons\$SettingsItemsKt.lambda-1.<anonymous> (SettingsItems.kt:93)")
            }
            // The icon is looked up each time this body runs, so it follows whatever
            // IconSets.instance.current() returns at that moment, not a value fixed when the
            // object was created.
            settingsItem(
                modifier = null,
                icon = ItemIcons.of(iconsets.IconSets.instance.current()),
                name = "eReceipts",
                bottom = null,
                composer = composer,
                changed = 384,
                defaults = 9
            )
            if (ComposerKt.c0()) {
                ComposerKt.q0()
            }
        }
    }

    val soundsSurface = ComposableLambdaKt.composableLambdaInstance(-1406133802, false) { composer: Composer, changed: Int ->
        if ((changed and 0xb) == 0x2 && composer.c()) {
            composer.o()
        } else {
            if (ComposerKt.c0()) {
                ComposerKt.traceEventStart(-1406133802, changed, -1, "com.melmetro.compose.settings.ComposableSingletons\$SettingsItemsKt.lambda-4.<anonymous> (SettingsItems.kt:105)")
            }
            SurfaceKt.b(
                modifier = null,
                shape = null,
                color = Color.White,
                contentColor = 0L,
                border = null,
                elevation = 0.0f,
                content = soundsItem,
                composer = composer,
                changed = 1573248,
                defaults = 59
            )
            if (ComposerKt.c0()) {
                ComposerKt.q0()
            }
        }
    }

    val soundsItem = ComposableLambdaKt.composableLambdaInstance(193067034, false) { composer: Composer, changed: Int ->
        if ((changed and 0xb) == 0x2 && composer.c()) {
            composer.o()
        } else {
            if (ComposerKt.c0()) {
                ComposerKt.traceEventStart(193067034, changed, -1, "com.melmetro.compose.settings.ComposableSingletons\$SettingsItemsKt.lambda-3.<anonymous> (SettingsItems.kt:106)")
            }
            // isChecked is the literal true and no onCheckedChange is passed, so every run draws
            // the switch as checked, whatever happened before.
            settingsSwitchItem(
                modifier = null,
                bottom = null,
                name = "Sounds",
                isChecked = true,
                onCheckedChange = null,
                composer = composer,
                changed = 3456,
                defaults = 19
            )
            if (ComposerKt.c0()) {
                ComposerKt.q0()
            }
        }
    }

    val autoplaySurface = ComposableLambdaKt.composableLambdaInstance(1184602932, false) { composer: Composer, changed: Int ->
        if ((changed and 0xb) == 0x2 && composer.c()) {
            composer.o()
        } else {
            if (ComposerKt.c0()) {
                ComposerKt.traceEventStart(1184602932, changed, -1, "com.melmetro.compose.settings.ComposableSingletons\$SettingsItemsKt.lambda-6.<anonymous> (SettingsItems.kt:118)")
            }
            SurfaceKt.b(
                modifier = null,
                shape = null,
                color = Color.White,
                contentColor = 0L,
                border = null,
                elevation = 0.0f,
                content = autoplayDropdown,
                composer = composer,
                changed = 1573248,
                defaults = 59
            )
            if (ComposerKt.c0()) {
                ComposerKt.q0()
            }
        }
    }

    val autoplayDropdown = ComposableLambdaKt.composableLambdaInstance(418314360, false) { composer: Composer, changed: Int ->
        if ((changed and 0xb) == 0x2 && composer.c()) {
            composer.o()
        } else {
            if (ComposerKt.c0()) {
                ComposerKt.traceEventStart(418314360, changed, -1, "com.melmetro.compose.settings.ComposableSingletons\$SettingsItemsKt.lambda-5.<anonymous> (SettingsItems.kt:119)")
            }
            // Keeping the first option in a local, and passing it both as the first list entry and
            // as selectedOption, keeps the selection equal to an entry of the list; editing the
            // text here updates both places.
            val option = "On Wi-Fi and cellular data"
            // A new three-element list is built on each run of this body.
            ExposedDropdownMenu(
                modifier = null,
                label = "Autoplay videos",
                options = listOf(
                    option,
                    "Option B",
                    "Option C"
                ),
                selectedOption = option,
                bottom = null,
                composer = composer,
                changed = 3504,
                defaults = 17
            )
            if (ComposerKt.c0()) {
                ComposerKt.q0()
            }
        }
    }
}
