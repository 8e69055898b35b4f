/*
 * Renders an online-store listing by passing its logo, chain name, an online label and its kick
 * rows to StoreListingView. KickTypeViews formats the purchase kick text and shows it with the
 * strike price only when the raw text is non-empty. The preview feeds it
 * SampleStores.sampleVirtualStore inside MelmetroTheme at 380dp wide.
 */
package com.melmetro.storelistscreens

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import com.melmetro.compose.modifiers.melmetroTestTag
import com.melmetro.compose.theme.MelmetroTheme
import com.melmetro.compose.theme.twelveMediumGray5
import formatting.KickTypeFormatter
import app.storelisting.VirtualStoreListing

@Composable
private fun KickTypeViews(storeListing: VirtualStoreListing) {
    val purchaseKickTypeText = KickTypeFormatter.format(storeListing.onlineStorePurchaseKickAmountText)
    val purchaseStrikeTypeText = storeListing.onlineStoreStrikePrice

    // Tests the raw text, not the formatted one, and skips the 4dp spacer as well, so an empty
    // kick leaves no gap.
    if (storeListing.onlineStorePurchaseKickAmountText.isNotEmpty()) {
        PurchaseKickTypeView(purchaseKickTypeText, purchaseStrikeTypeText)

        Spacer(modifier = Modifier.height(4.dp))
    }
}

@Composable
private fun OnlineText() {
    // The test tag lets UI tests find this label.
    Text(
        stringResource(R.string.store_listing_online_text),
        modifier = Modifier.melmetroTestTag("online_text"),
        style = MaterialTheme.typography.twelveMediumGray5(),
    )
}

@Composable
@Preview(name = "Virtual Store Listing (380w)", widthDp = 380)
private fun VirtualStoreListingPreview380() {
    MelmetroTheme {
        VirtualStoreListingView(storeListing = SampleStores.sampleVirtualStore)
    }
}

/**
 * The upper-right slot always shows the online label, and a null onClick is passed through
 * unchanged.
 */
@Composable
fun VirtualStoreListingView(
    modifier: Modifier = Modifier,
    storeListing: VirtualStoreListing,
    onClick: (() -> Unit)? = null,
) {
    StoreListingView(
        modifier = modifier,
        logoUrl = storeListing.chainImageUrl,
        chainName = storeListing.chainName,
        upperRightCornerText = { OnlineText() },
        kickTypeViews = {
            KickTypeViews(storeListing)
        },
        onClick = onClick,
    )
}
