/*
 * Three permission banners are built here: foreground location, push notifications and background
 * location. Each fills the shared BannerView with fixed string resources, a HitlistSand background
 * colour and a drawable, and passes its tap and dismiss callbacks through unchanged as onClick and
 * onClose. None of them holds state, so the caller decides when to show a banner and what each
 * callback does. Each banner has a 380dp-wide preview that places it on the canvas background
 * colour inside MelmetroTheme.
 */
package com.melmetro.compose.banners

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import com.melmetro.compose.R
import com.melmetro.compose.theme.HitlistSand
import com.melmetro.compose.theme.MelmetroTheme

// ─── Location Permission Banner ─────────────────────────────────────────

@Composable
fun LocationPermissionBannerView(
    modifier: Modifier = Modifier,
    onBannerTapped: (() -> Unit)? = null,
    onDismiss: (() -> Unit)? = null,
) {
    // Title and subtitle are resolved with stringResource during composition, so they follow the
    // current locale and configuration. onBannerTapped becomes onClick and onDismiss becomes
    // onClose, and both are null by default.
    BannerView(
        modifier = modifier,
        title = stringResource(R.string.permission_banner_location_title),
        subtitle = stringResource(R.string.permission_banner_location_subtitle),
        backgroundColor = HitlistSand.Card,
        imageRes = R.drawable.ic_permission_banner_location,
        onClick = onBannerTapped,
        onClose = onDismiss,
    )
}

@Preview(name = "LocationPermissionBannerView (380w)", widthDp = 380)
@Composable
private fun LocationPermissionBannerViewPreview380() {
    MelmetroTheme {
        Surface(color = HitlistSand.CanvasBackground) {
            Column(Modifier.padding(32.dp), verticalArrangement = Arrangement.spacedBy(16.dp)) {
                // The two calls differ only in onDismiss, an empty lambda versus the default null.
                // The preview therefore shows how BannerView renders each case, one above the
                // other with 16dp spacing.
                LocationPermissionBannerView(onDismiss = {})
                LocationPermissionBannerView()
            }
        }
    }
}

// ─── Push Notification Permission Banner ────────────────────────────────

@Composable
fun PushNotificationPermissionBanner(
    modifier: Modifier = Modifier,
    onBannerTapped: (() -> Unit)? = null,
    onDismiss: (() -> Unit)? = null,
) {
    // Uses the toast background colour rather than the card colour of the location banner, and has
    // its own push notification drawable.
    BannerView(
        modifier = modifier,
        title = stringResource(R.string.moburst_permission_banner_push_title),
        subtitle = stringResource(R.string.moburst_permission_banner_push_subtitle),
        backgroundColor = HitlistSand.ToastBackground,
        imageRes = R.drawable.ic_permission_banner_push_notification,
        onClick = onBannerTapped,
        onClose = onDismiss,
    )
}

@Preview(name = "PushNotificationPermissionBanner (380w)", widthDp = 380)
@Composable
private fun PushNotificationPermissionBannerPreview380() {
    MelmetroTheme {
        Surface(color = HitlistSand.CanvasBackground) {
            Column(Modifier.padding(32.dp), verticalArrangement = Arrangement.spacedBy(16.dp)) {
                PushNotificationPermissionBanner(onDismiss = {})
                PushNotificationPermissionBanner()
            }
        }
    }
}

// ─── Background Location Permission Banner ──────────────────────────────

@Composable
fun BackgroundLocationPermissionBanner(
    modifier: Modifier = Modifier,
    onBannerTapped: (() -> Unit)? = null,
    onDismiss: (() -> Unit)? = null,
) {
    // Shares the location drawable with LocationPermissionBannerView, so only the strings and the
    // Forest background tell the two banners apart.
    BannerView(
        modifier = modifier,
        title = stringResource(R.string.moburst_permission_banner_background_location_title),
        subtitle = stringResource(R.string.moburst_permission_banner_background_location_subtitle),
        backgroundColor = HitlistSand.Forest,
        imageRes = R.drawable.ic_permission_banner_location,
        onClick = onBannerTapped,
        onClose = onDismiss,
    )
}

@Preview(name = "BackgroundLocationPermissionBanner (380w)", widthDp = 380)
@Composable
private fun BackgroundLocationPermissionBannerPreview380() {
    MelmetroTheme {
        Surface(color = HitlistSand.CanvasBackground) {
            Column(Modifier.padding(32.dp), verticalArrangement = Arrangement.spacedBy(16.dp)) {
                // Same pair as the other previews: one with a no-op dismiss callback and one with
                // none.
                BackgroundLocationPermissionBanner(onDismiss = {})
                BackgroundLocationPermissionBanner()
            }
        }
    }
}
