/*
 * Holds two composable button-content lambdas as static singletons, each created once by
 * composableLambdaInstance and taking a RowScope receiver. Each draws a single white Text label,
 * "Offer Deeplink" or "Reward Me", styled with the theme's textButtonSmall typography. Both read
 * typography and colors from MaterialTheme through the composer each time the body runs. A body
 * runs unless the masked flag bits match the checked value while the composer is skipping; in that
 * case skipToGroupEnd reuses the earlier output.
 */
package com.melmetro.storelistscreens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.runtime.Composer
import androidx.compose.runtime.internal.composableLambdaInstance
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import androidx.compose.ui.text.TextStyle
import com.melmetro.compose.theme.AppColors
import com.melmetro.compose.theme.textButtonSmall
import kotlin.jvm.functions.Function3

object `ComposableSingletons$StoreListDebugKt` {
    /**
     * Label for the "Offer Deeplink" button, drawn in the theme's white inside the button's row.
     */
    @JvmField
    var `lambda-1`: Function3<RowScope, Composer, Int, Unit> = composableLambdaInstance(
        -1489509605,
        false,
        { buttonScope: RowScope, composer: Composer, i: Int ->
            if ((i and 0x00000051) != 0x00000010 || !composer.skipping) {
                if (isTraceInProgress()) {
                    traceEventStart(
                        -1489509605,
                        i,
                        -1,
                        "com.melmetro.storelistscreens.ComposableSingletons\$StoreListDebugKt.lambda-1.<anonymous> (StoreListDebug.kt:26)"
                    )
                }
                // Typography is read before colors
                val style: TextStyle = MaterialTheme.getTypography(composer, MaterialTheme.`$stable`).textButtonSmall
                // Only the text, color and style are given. The color comes from
                // AppColors.getWhite applied to the MaterialTheme colors, which are read through
                // the same composer.
                Text(
                    "Offer Deeplink",
                    null,
                    AppColors.getWhite(MaterialTheme.getColors(composer, MaterialTheme.`$stable`)),
                    0L,
                    null,
                    null,
                    null,
                    0L,
                    null,
                    null,
                    0L,
                    0,
                    false,
                    0,
                    0,
                    null,
                    style,
                    composer,
                    0x00000006,
                    0,
                    0x0000fffa
                )
                if (isTraceInProgress()) {
                    traceEventEnd()
                }
            } else {
                // The skipped group keeps the label that was drawn in the previous composition.
                composer.skipToGroupEnd()
            }
        }
    ) as Function3<RowScope, Composer, Int, Unit>

    /**
     * Label for the "Reward Me" button, built the same way as lambda-1 with only the text changed.
     */
    @JvmField
    var `lambda-2`: Function3<RowScope, Composer, Int, Unit> = composableLambdaInstance(
        374208594,
        false,
        { buttonScope: RowScope, composer: Composer, i: Int ->
            if ((i and 0x00000051) != 0x00000010 || !composer.skipping) {
                if (isTraceInProgress()) {
                    traceEventStart(
                        374208594,
                        i,
                        -1,
                        "com.melmetro.storelistscreens.ComposableSingletons\$StoreListDebugKt.lambda-2.<anonymous> (StoreListDebug.kt:36)"
                    )
                }
                // Typography is read before colors
                val style: TextStyle = MaterialTheme.getTypography(composer, MaterialTheme.`$stable`).textButtonSmall
                // This Text has the same argument layout as the one in lambda-1. A change to one
                // label's styling has to be repeated here to keep the two buttons alike.
                Text(
                    "Reward Me",
                    null,
                    AppColors.getWhite(MaterialTheme.getColors(composer, MaterialTheme.`$stable`)),
                    0L,
                    null,
                    null,
                    null,
                    0L,
                    null,
                    null,
                    0L,
                    0,
                    false,
                    0,
                    0,
                    null,
                    style,
                    composer,
                    0x00000006,
                    0,
                    0x0000fffa
                )
                if (isTraceInProgress()) {
                    traceEventEnd()
                }
            } else {
                composer.skipToGroupEnd()
            }
        }
    ) as Function3<RowScope, Composer, Int, Unit>
}
