/*
 * Shows a full-screen prompt asking for location access, and wraps the multiple-permissions state
 * so a caller learns whether both coarse and fine location are granted and gets a callback that
 * opens the system request. The view holds no state: its button only forwards to the optional
 * onClick, so a caller can pass the request callback from RequiresLocationPermission into it.
 */
package com.melmetro.compose.permissions

import android.Manifest
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Surface
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.google.accompanist.permissions.ExperimentalPermissionsApi
import com.google.accompanist.permissions.rememberMultiplePermissionsState
import com.melmetro.compose.R
import com.melmetro.compose.common.MelmetroSolidButton
import com.melmetro.compose.theme.MelmetroTheme
import com.melmetro.compose.theme.gray5

/**
 * onClick defaults to null, and tapping the button then does nothing; the preview relies on this.
 */
@Composable
fun LocationPermissionsView(
    onClick: (() -> Unit)? = null
) {
    Surface {
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(24.dp),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            Spacer(modifier = Modifier.height(32.dp))
            Image(
                painter = painterResource(id = R.drawable.ic_moburst_map),
                contentDescription = null,
                modifier = Modifier.fillMaxWidth(0.8f)
            )
            Spacer(modifier = Modifier.height(32.dp))
            Text(
                text = stringResource(R.string.location_permissions_request_text),
                color = MaterialTheme.colors.gray5,
                fontSize = 16.sp,
                textAlign = TextAlign.Center,
                style = MaterialTheme.typography.body1
            )
            // The weighted spacer takes all height left over, which pins the button to the bottom;
            // this works only because the Column fills the screen.
            Spacer(modifier = Modifier.weight(1f))
            MelmetroSolidButton(
                text = stringResource(R.string.turn_on_permission),
                modifier = Modifier
                    .fillMaxWidth()
                    .height(48.dp),
                onClick = { onClick?.invoke() }
            )
        }
    }
}

@Preview("Location Permissions View (380w)", widthDp = 380)
@Composable
fun LocationPermissionsViewPreview() = MelmetroTheme {
    // With no onClick, the preview's button does nothing.
    LocationPermissionsView()
}

@OptIn(ExperimentalPermissionsApi::class)
@Composable
fun RequiresLocationPermission(composable: @Composable (Boolean, () -> Unit) -> Unit) {
    // The state is remembered across recompositions. allPermissionsGranted is true only when both
    // permissions are granted, so granting coarse location alone still yields false.
    val locationPermissionsState = rememberMultiplePermissionsState(
        listOf(
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_FINE_LOCATION
        )
    )

    // The second argument launches the system dialog; invoke it from an event such as a click, not
    // during composition.
    composable(locationPermissionsState.allPermissionsGranted) {
        locationPermissionsState.launchMultiplePermissionRequest()
    }
}
