/*
 * Holds two prebuilt composable lambdas with a RowScope receiver, so they can be passed as content
 * to row-based button slots; each draws a localized label at 12 sp.
 */
package com.melmetro.compose.radiogroup

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.sp
import com.melmetro.compose.R

object ComposableSingletons {
    object RadioGroupKt {
        /**
         * A single val on an object, so every caller shares one lambda instance.
         */
        val confirmButtonContent: @Composable RowScope.() -> Unit = {
            Text(
                stringResource(R.string.confirm),
                fontSize = 12.sp
            )
        }
        val cancelButtonContent: @Composable RowScope.() -> Unit = {
            Text(
                stringResource(R.string.cancel),
                fontSize = 12.sp
            )
        }
    }
}
