/*
 * Holds shared composable lambda instances that the dialog and the details screen code reuse, so
 * each lambda object is built once when its nested object is first initialized and not on every
 * composition. Each lambda makes one composable call: the dialog with an empty callback, one of
 * two banners as animated-visibility content, or the details screen with fixed arguments.
 */
package com.melmetro.receipts.details

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.ComposerKt
import androidx.compose.runtime.internal.ComposableLambdaKt

internal object ComposableSingletons {
    object KicksOnTheWayDialogKt {
        val kicksOnTheWayLambda: (Composer, Int) -> Unit =
            ComposableLambdaKt.composableLambdaInstance(567735732, false) { composer: Composer, changed: Int ->
                if ((changed and 0xb) == 2 && composer.c()) {
                    composer.o()
                } else {
                    // ComposerKt.r0 and ComposerKt.q0 are each called only when ComposerKt.c0() is
                    // true, and they wrap the content call. r0 gets this lambda's key and a
                    // source-location string.
                    if (ComposerKt.c0()) {
                        ComposerKt.r0(
                            567735732,
                            changed,
                            -1,
                            "com.melmetro.receipts.details.ComposableSingletons\$KicksOnTheWayDialogKt.lambda-1.<anonymous> (KicksOnTheWayDialog.kt:76)"
                        )
                    }
                    // The callback is an empty lambda, so invoking it here has no effect.
                    KicksOnTheWayDialog({ }, composer, 6)
                    if (ComposerKt.c0()) {
                        ComposerKt.q0()
                    }
                }
            } as (Composer, Int) -> Unit
    }

    object ReceiptsDetailsScreenKt {
        /**
         * lambda1 and lambda2 ignore their AnimatedVisibilityScope argument and have no skip
         * check, so their banner is called on every invocation.
         */
        val lambda1: (AnimatedVisibilityScope, Composer, Int) -> Unit =
            ComposableLambdaKt.composableLambdaInstance(-1331645110, false) { it: AnimatedVisibilityScope, composer: Composer, changed: Int ->
                if (ComposerKt.c0()) {
                    ComposerKt.r0(
                        -1331645110,
                        changed,
                        -1,
                        "com.melmetro.receipts.details.ComposableSingletons\$ReceiptsDetailsScreenKt.lambda-1.<anonymous> (ReceiptsDetailsScreen.kt:109)"
                    )
                }
                showReceiptBeingProcessedBanner(composer, 0)
                if (ComposerKt.c0()) {
                    ComposerKt.q0()
                }
            } as (AnimatedVisibilityScope, Composer, Int) -> Unit
        val lambda2: (AnimatedVisibilityScope, Composer, Int) -> Unit =
            ComposableLambdaKt.composableLambdaInstance(-455755469, false) { it: AnimatedVisibilityScope, composer: Composer, changed: Int ->
                if (ComposerKt.c0()) {
                    ComposerKt.r0(
                        -455755469,
                        changed,
                        -1,
                        "com.melmetro.receipts.details.ComposableSingletons\$ReceiptsDetailsScreenKt.lambda-2.<anonymous> (ReceiptsDetailsScreen.kt:119)"
                    )
                }
                showMissingRequiredInformationBanner(composer, 0)
                if (ComposerKt.c0()) {
                    ComposerKt.q0()
                }
            } as (AnimatedVisibilityScope, Composer, Int) -> Unit
        val lambda3: (Composer, Int) -> Unit =
            ComposableLambdaKt.composableLambdaInstance(513996394, false) { composer: Composer, changed: Int ->
                if ((changed and 0xb) == 2 && composer.c()) {
                    composer.o()
                } else {
                    if (ComposerKt.c0()) {
                        ComposerKt.r0(
                            513996394,
                            changed,
                            -1,
                            "com.melmetro.receipts.details.ComposableSingletons\$ReceiptsDetailsScreenKt.lambda-3.<anonymous> (ReceiptsDetailsScreen.kt:551)"
                        )
                    }
                    // Passes 1L, null and three empty callbacks, followed by 28038 and 2 as the
                    // trailing integer arguments.
                    ReceiptsDetailsScreen(1L, null, {}, {}, {}, composer, 28038, 2)
                    if (ComposerKt.c0()) {
                        ComposerKt.q0()
                    }
                }
            } as (Composer, Int) -> Unit
    }
}
