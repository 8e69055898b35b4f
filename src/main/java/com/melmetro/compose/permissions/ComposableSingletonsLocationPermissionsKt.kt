/*
 * Holds one composable lambda that shows LocationPermissionsView with no arguments.
 */
package com.melmetro.compose.permissions

import androidx.compose.runtime.Composable

internal object ComposableSingletonsLocationPermissionsKt {
  internal val `lambda-1`: @Composable () -> Unit = {
    LocationPermissionsView()
  }
}
