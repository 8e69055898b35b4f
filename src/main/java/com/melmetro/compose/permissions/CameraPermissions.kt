/*
 * Requests the camera permission from the user when this composable first enters composition,
 * skipping the request if it is already granted.
 */
package com.melmetro.compose.permissions

import com.google.accompanist.permissions.ExperimentalPermissionsApi
import android.Manifest
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import com.google.accompanist.permissions.isGranted
import com.google.accompanist.permissions.rememberPermissionState

@OptIn(ExperimentalPermissionsApi::class)
@Composable
fun PromptForCameraPermissionIfRequired() {

    val cameraPermissionState = rememberPermissionState(Manifest.permission.CAMERA)

    // Keying on Unit runs the check once per entry into composition rather than on every
    // recomposition.
    LaunchedEffect(key1 = Unit, block = {
        if (!cameraPermissionState.status.isGranted) {
            cameraPermissionState.launchPermissionRequest()
        }
    })
}
