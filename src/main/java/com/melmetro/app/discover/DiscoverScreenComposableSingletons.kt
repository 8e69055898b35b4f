/*
 * Holds the discover tab's content as nested lambdas: the theme wraps RequiresLocationPermission,
 * which gets the gate lambda that picks between the screen and the permission view.
 */
package com.melmetro.app.discover

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import com.melmetro.compose.permissions.LocationPermissionsView
import com.melmetro.compose.permissions.RequiresLocationPermission
import com.melmetro.compose.theme.MelmetroTheme
import com.melmetro.discover.DiscoverScreen

object DiscoverScreenComposableSingletons {
    // Shows the discover screen once location permission is granted, otherwise the permission request view.
    val permissionGateContent: @Composable (Boolean, () -> Unit) -> Unit = { hasPermissions, requestPermission ->
        if (hasPermissions) {
            DiscoverScreen()
        } else {
            // remember keyed on requestPermission keeps one click lambda across recompositions
            // until a different callback is passed.
            LocationPermissionsView(onClick = remember(requestPermission) { { requestPermission() } })
        }
    }

    val permissionsPreviewContent: @Composable () -> Unit = {
        RequiresLocationPermission(composable = permissionGateContent)
    }

    /**
     * Stored as object properties, so every caller shares these lambda instances.
     */
    val themedPreviewContent: @Composable () -> Unit = {
        MelmetroTheme(content = permissionsPreviewContent)
    }
}
