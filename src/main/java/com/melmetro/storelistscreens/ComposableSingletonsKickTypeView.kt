/*
 * Keeps two composable lambdas as static singletons, each created once by composableLambdaInstance
 * under its own integer key. When called with a Composer and an Int of flags, a lambda runs its
 * body unless the masked flag bits match the checked value while the composer is skipping. In that
 * case skipToGroupEnd reuses the earlier output instead. The body draws one kick-type view from
 * fixed text, and it is wrapped in a trace event only while tracing is on.
 */
package com.melmetro.storelistscreens

import androidx.compose.runtime.Composer
import androidx.compose.runtime.internal.composableLambdaInstance
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import kotlin.jvm.functions.Function2

object `ComposableSingletons$KickTypeViewKt` {
    /**
     * Draws WalkinKickTypeView for "430 kicks", with null as its second argument.
     */
    @JvmField
    var `lambda-1`: Function2<Composer, Int, Unit> = composableLambdaInstance(
        886878785,
        false,
        { composer: Composer, i: Int ->
            if ((i and 0x0000000b) != 0x00000002 || !composer.skipping) {
                if (isTraceInProgress()) {
                    traceEventStart(
                        886878785,
                        i,
                        -1,
                        "com.melmetro.storelistscreens.ComposableSingletons\$KickTypeViewKt.lambda-1.<anonymous> (KickTypeView.kt:176)"
                    )
                }
                WalkinKickTypeView("430 kicks", null, composer, 6, 2)
                if (isTraceInProgress()) {
                    traceEventEnd()
                }
            } else {
                composer.skipToGroupEnd()
            }
        }
    ) as Function2<Composer, Int, Unit>

    /**
     * Draws ScanKickTypeView from the two strings "430" and "900 kicks".
     */
    @JvmField
    var `lambda-2`: Function2<Composer, Int, Unit> = composableLambdaInstance(
        -1317810872,
        false,
        { composer: Composer, i: Int ->
            if ((i and 0x0000000b) != 0x00000002 || !composer.skipping) {
                if (isTraceInProgress()) {
                    traceEventStart(
                        -1317810872,
                        i,
                        -1,
                        "com.melmetro.storelistscreens.ComposableSingletons\$KickTypeViewKt.lambda-2.<anonymous> (KickTypeView.kt:184)"
                    )
                }
                ScanKickTypeView("430", "900 kicks", composer, 0x00000036, 0)
                if (isTraceInProgress()) {
                    traceEventEnd()
                }
            } else {
                composer.skipToGroupEnd()
            }
        }
    ) as Function2<Composer, Int, Unit>
}
