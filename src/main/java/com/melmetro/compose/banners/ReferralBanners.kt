package com.melmetro.compose.banners

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import com.melmetro.compose.R
import com.melmetro.compose.theme.AppTheme
import com.melmetro.compose.theme.ink
import com.melmetro.compose.theme.lightBlue

/**
 * Prompts the user to enter a referral code.
 *
 * @param modifier  Modifier applied to the banner.
 * @param onClick   Called when the banner is tapped.
 * @param onDismiss Called when the banner is dismissed.
 */
@Composable
fun ReferralInputBanner(
    modifier: Modifier = Modifier,
    onClick: (() -> Unit)? = null,
    onDismiss: (() -> Unit)? = null,
) {
    // Both callbacks are passed through as given, so a null one also reaches BannerView as null.
    // The icon is the same one ReferralSuccessBanner uses.
    BannerView(
        title = stringResource(R.string.banner_referral_input_title),
        subtitle = stringResource(R.string.permission_banner_referral_input_subtitle),
        backgroundColor = MaterialTheme.colors.lightBlue,
        imageRes = R.drawable.ic_permission_banner_code,
        onClick = onClick,
        onClose = onDismiss,
        modifier = modifier,
    )
}
 
/**
 * The width is fixed at 380dp so the banner's layout is checked at one known width.
 */
@Preview(name = "Referral Input Banner (380w)", widthDp = 380)
@Composable
private fun ReferralInputBannerPreview380() {
    AppTheme {
        ReferralInputBanner(
            modifier = Modifier.fillMaxWidth(),
            onClick = {},
            onDismiss = {},
        )
    }
}
 
/**
 * Shows a received referral promo code.
 *
 * @param modifier  Modifier applied to the banner.
 * @param promoCode Passed as the format argument of the subtitle.
 * @param onClick   Called when the banner is tapped.
 * @param onDismiss Called when the banner is dismissed.
 */
@Composable
fun ReferralSuccessBanner(
    modifier: Modifier = Modifier,
    promoCode: String,
    onClick: (() -> Unit)? = null,
    onDismiss: (() -> Unit)? = null,
) {
    // ink is imported directly rather than read from MaterialTheme.colors, unlike lightBlue in the
    // input banner. promoCode fills the subtitle's single format argument.
    BannerView(
        title = stringResource(R.string.permission_banner_referral_success_title),
        subtitle = stringResource(R.string.banner_referral_success_subtitle, promoCode),
        backgroundColor = ink,
        imageRes = R.drawable.ic_permission_banner_code,
        onClick = onClick,
        onClose = onDismiss,
        modifier = modifier,
    )
}
 
@Preview(name = "Referral Success Banner (380w)", widthDp = 380)
@Composable
private fun ReferralSuccessBannerPreview380() {
    AppTheme {
        Column(
            verticalArrangement = Arrangement.spacedBy(24.dp),
            modifier = Modifier.fillMaxWidth(),
        ) {
            // A long placeholder code and a short one sit 24dp apart, so the subtitle length can
            // be compared at 380dp.
            ReferralSuccessBanner(
                promoCode = "PROMO_CODE_PLACEHOLDER",
                modifier = Modifier.fillMaxWidth(),
                onClick = {},
                onDismiss = {},
            )
            ReferralSuccessBanner(
                promoCode = "SAVE10",
                modifier = Modifier.fillMaxWidth(),
                onClick = {},
                onDismiss = {},
            )
        }
    }
}
