/*
 * Sample composable lambdas, each stored once as a field of an internal object, call
 * VideoCountdown and VideoPlayBtn with fixed arguments.
 */
package com.melmetro.compose.video

import androidx.compose.runtime.Composable

@Suppress("ktlint:standard:object-name")
internal object ComposableSingletons {
   val videoCountdownSample: @Composable () -> Unit = {
      VideoCountdown(
         text = "5 kicks in:09",
         offset = 0.8f
      )
   }
}

@Suppress("ktlint:standard:object-name")
internal object ComposableSingletons2 {
   val videoPlayBtnSample: @Composable () -> Unit = {
      VideoPlayBtn(
         progress = 0.8f
      )
   }
}
