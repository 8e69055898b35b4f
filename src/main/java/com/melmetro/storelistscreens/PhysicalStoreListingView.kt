/*
 * Builds a row for a physical store listing by handing its logo URL, chain name, a formatted
 * distance and a set of kick badges to StoreListingView as slots. KickTypeViews decides which
 * badges appear: walk-in and scan amounts show only when above zero, receipt text only when
 * non-empty, and purchase text only when non-null, each badge followed by a 4dp spacer. Every
 * amount passes through KickTypeFormatter before display, and a preview renders one sample listing
 * at 380dp width.
 */
package com.melmetro.storelistscreens

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.width
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import com.melmetro.compose.modifiers.melmetroTestTag
import com.melmetro.compose.theme.MelmetroTheme
import com.melmetro.compose.theme.twelveMediumGray5
import formatting.KickTypeFormatter
import app.storelisting.PhysicalStoreListing

@Composable
fun Distance(distance: Float) {
    Text(
        text = KickTypeFormatter.formatDistance(distance = distance),
        modifier = Modifier.melmetroTestTag("distance_text"),
        style = MaterialTheme.typography.twelveMediumGray5()
    )
}

@Composable
fun KickTypeViews(storeListing: PhysicalStoreListing) {
    // Integer amounts become strings before formatting, so a walk-in amount of 4 reaches
    // formatKickAmount as "4"; zero or negative amounts add no badge and no spacer.
    if (storeListing.walkinKickAmount > 0) {
        val kickAmount = KickTypeFormatter.formatKickAmount(
            kickAmount = storeListing.walkinKickAmount.toString()
        )
        WalkinKickTypeView(kicksText = kickAmount)
        Spacer(modifier = Modifier.width(4.dp))
    }

    if (storeListing.scanKickAmount > 0) {
        val kickAmount = KickTypeFormatter.formatKickAmount(
            kickAmount = storeListing.scanKickAmount.toString()
        )
        ScanKickTypeView(kicksText = kickAmount)
        Spacer(modifier = Modifier.width(4.dp))
    }

    // Receipt text is checked only for emptiness, while the purchase text below is skipped only
    // when null, so an empty purchase string would still produce a badge.
    if (storeListing.receiptKickAmountText.length > 0) {
        val kickAmount = KickTypeFormatter.formatKickAmount(
            kickAmount = storeListing.receiptKickAmountText
        )
        ReceiptKickTypeView(kicksText = kickAmount)
        Spacer(modifier = Modifier.width(4.dp))
    }

    storeListing.purchaseKickAmountText?.let { purchaseKickAmountText ->
        val kickAmount = KickTypeFormatter.formatKickAmount(
            kickAmount = purchaseKickAmountText
        )
        PurchaseKickTypeView(kicksText = kickAmount)
        Spacer(modifier = Modifier.width(4.dp))
    }
}

@Preview(name = "Physical Store Listing (380w)", widthDp = 380,)
@Composable
fun PhysicalStoreListingPreview380() {
    MelmetroTheme {
        // Only some fields are overridden, so the receipt badge depends on whatever the sample
        // store already holds.
        val storeListing = SampleStores.sampleStore.copy(
            locationId = 95648254,
            lastKnownDistance = 3218.7f,
            chainName = "Sample Store",
            chainImageUrl = "https://images.example/store_key/sample",
            walkinKickAmount = 4,
            scanKickAmount = 98,
            purchaseKickAmountText = "2x"
        )
        PhysicalStoreListingView(storeListing)
    }
}

@Composable
fun PhysicalStoreListingView(storeListing: PhysicalStoreListing,
                             onClick: (() -> Unit)? = null) {
    // Distance and badges are passed as composable lambdas, leaving their placement to
    // StoreListingView, and onClick is forwarded as given, null by default.
    StoreListingView(
        logoUrl = storeListing.chainImageUrl,
        chainName = storeListing.chainName,
        upperRightCornerText = { Distance(distance = storeListing.lastKnownDistance) },
        kickTypeViews = { KickTypeViews(storeListing) },
        onClick = onClick
    )
}
