/*
 * Builds the Compose pieces of an offer detail screen: a clickable bundle summary, a store row
 * with chain logo and name, a horizontal strip of scan tiles, and a post-scan reminder card. Each
 * composable is stateless. It reads only its parameters, the current theme and Android resources,
 * and passes clicks out through optional callbacks. The reminder card picks its text and button
 * colors from the ScanState it receives, and draws nothing when that state is missing or idle.
 */
package com.melmetro.productdetail

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.MaterialTheme
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import coil.compose.rememberAsyncImagePainter
import com.melmetro.compose.store.ScanTile
import com.melmetro.compose.theme.AppTheme
import com.melmetro.compose.theme.bonusKickStyle
import com.melmetro.compose.theme.bundleFooterStyle
import com.melmetro.compose.theme.gray1
import com.melmetro.compose.theme.reminderButtonStyle
import com.melmetro.compose.theme.reminderContentStyle
import com.melmetro.compose.theme.reminderTitleStyle
import com.melmetro.compose.theme.seeBundleStyle
import com.melmetro.compose.theme.storeNameStyle
import com.melmetro.compose.theme.surfaceBackground
import com.melmetro.compose.theme.white
import app.lookbook.model.ScanTileConfiguratorBinding
import app.offer.BundleInfo
import app.offer.LocationInfo
import app.offer.ScanState

@Composable
fun BundleInfoView(
    modifier: Modifier = Modifier,
    bundleInfo: BundleInfo,
    onClick: ((String?) -> Unit)? = null
) {
    val context = LocalContext.current
    val offerBundleId = bundleInfo.offerBundleId
    val bonusReceiptKicks = bundleInfo.bonusReceiptKicks
    val footerText = bundleInfo.footerText
    val mainImageUrl = bundleInfo.mainImageUrl

    // The kick count is used twice: once to choose the plural form and once as the format
    // argument. A null count becomes 0, so the label shows "0" in whatever plural form the locale
    // uses for zero.
    val bonusKickQuantity = context.resources.getQuantityString(
        com.melmetro.productdetail.R.plurals.bonus_kick_quantity,
        bonusReceiptKicks ?: 0,
        bonusReceiptKicks ?: 0
    )

    // The click is added after the caller's modifier, so any padding the caller passes sits
    // outside the clickable area. Clicks do nothing unless both offerBundleId and onClick are
    // non-null.
    Row(
        modifier = modifier
            .clickable { offerBundleId?.let { onClick?.invoke(it) } }
    ) {
        // Left side: Offer image
        Image(
            painter = rememberAsyncImagePainter(model = mainImageUrl),
            contentDescription = null,
            modifier = Modifier
                .height(112.dp)
                .width(112.dp)
        )

        // Right side: offer details
        Column(
            modifier = Modifier
                .padding(start = 16.dp)
        ) {
            // Top row: bonus icon and bonus kick count
            Row(
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.CenterVertically
            ) {
                // A fixed local drawable, unlike the remote main image, so it needs no async
                // loading.
                Image(
                    painter = painterResource(id = com.melmetro.productdetail.R.drawable.bonus_image),
                    contentDescription = null,
                    modifier = Modifier.size(20.dp)
                )

                Spacer(modifier = Modifier.width(4.dp))

                Text(
                    text = bonusKickQuantity,
                    style = MaterialTheme.typography.bonusKickStyle
                )
            }

            Spacer(modifier = Modifier.height(8.dp))

            // A null footer is shown as an empty string rather than skipped, so both spacers stay
            // and the layout keeps the same structure.
            Text(
                text = footerText ?: "",
                style = MaterialTheme.typography.bundleFooterStyle
            )

            Spacer(modifier = Modifier.height(8.dp))

            // See bundle text
            Text(
                text = stringResource(com.melmetro.productdetail.R.string.offer_details_screen_see_bundle_text),
                style = MaterialTheme.typography.seeBundleStyle
            )
        }
    }
}

@Preview(name = "BundleInfoViewPreview (380w)", widthDp = 380)
@Composable
private fun BundleInfoViewPreview() {
    AppTheme {

    }
}

/**
 * Shows one store as a logo and name. The 16dp corner radius is half of the 32dp logo size, so the
 * logo is clipped to a circle.
 */
@Composable
fun StoreItemView(
    modifier: Modifier = Modifier,
    location: LocationInfo
) {
    Row(
        modifier = modifier
            .padding(vertical = 8.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // Store Icon
        Image(
            painter = rememberAsyncImagePainter(model = location.chainLogoImageUrl),
            contentDescription = null,
            modifier = Modifier
                .size(32.dp)
                .clip(RoundedCornerShape(16.dp))
        )

        Spacer(modifier = Modifier.width(16.dp))

        // Store Name
        Text(
            text = location.name ?: "",
            color = MaterialTheme.colors.gray1,
            style = MaterialTheme.typography.storeNameStyle,
        )
    }
}

@Preview(name = "StoreItemView (380w)", widthDp = 380)
@Composable
private fun StoreItemViewPreview() {
    AppTheme {

    }
}

/**
 * Renders one ScanTile per binding in a horizontally scrolling lazy row, composing tiles only as
 * they come into view.
 */
@Composable
fun BundleProductsView(
    bundle: List<ScanTileConfiguratorBinding>
) {
    // The white background comes before the padding, so the white also fills the 16dp side
    // padding. An empty list leaves a blank white strip.
    LazyRow(
        modifier = Modifier
            .background(color = MaterialTheme.colors.white)
            .fillMaxWidth()
            .padding(start = 16.dp, end = 16.dp)
    ) {
        // No item key is given, so tiles are identified by their position in the list.
        items(bundle) { eachTileConfig ->
            ScanTile(model = eachTileConfig)
        }
    }
}

@Preview(name = "BundleProductsViewPreview (380w)", widthDp = 380)
@Composable
private fun BundleProductsViewPreview() {
    AppTheme {

    }
}

/**
 * Shows the reminder card for a scan, with a button whose meaning depends on the state. A
 * Scheduled state offers to cancel the reminder, and a Scanned state offers to set one. The click
 * goes to the caller, which must act on the current state itself, because no state is passed back.
 */
@Composable
fun PostScanNotificationView(
    modifier: Modifier = Modifier,
    scanState: ScanState?,
    onClick: (() -> Unit)? = null
) {
    // Nothing is shown without a scan state or while idle
    if (scanState == null || scanState is ScanState.Idle) {
        // Returning here emits nothing at all, before any resource or context lookup is done.
        return
    }

    val context = LocalContext.current

    // These act as defaults. Any state other than Scheduled or Scanned keeps empty texts and white
    // colors, yet the card is still drawn.
    var title = ""
    var subTitle = ""
    var buttonTitle = ""
    var backgroundColor = MaterialTheme.colors.white
    var outlineBackgroundColor = MaterialTheme.colors.white

    // The scheduled timestamp is passed as-is as the format argument of the content string, so its
    // formatting depends on how that string resource and the value fit together. The button
    // becomes a transparent pill with a primary-colored outline.
    if (scanState is ScanState.Scheduled) {
        title =
            context.resources.getString(com.melmetro.productdetail.R.string.offer_post_scan_reminder_cell_cancel_reminder_title)
        subTitle =
            context.resources.getString(com.melmetro.productdetail.R.string.offer_post_scan_reminder_cell_cancel_reminder_content, scanState.scheduledTimestamp)
        buttonTitle =
            context.resources.getString(com.melmetro.productdetail.R.string.cancel_reminder)
        backgroundColor = Color.Transparent
        outlineBackgroundColor = MaterialTheme.colors.primary
    } else if (scanState is ScanState.Scanned) {
        // The kick count chooses the plural form and also fills it in. For example, 3 kicks picks
        // the locale's form for 3, with "3" substituted.
        title = context.resources.getQuantityString(
            com.melmetro.productdetail.R.plurals.offer_post_scan_reminder_cell_set_reminder_title_string,
            scanState.receiptScanKicks,
            scanState.receiptScanKicks
        )

        subTitle =
            context.resources.getString(com.melmetro.productdetail.R.string.offer_post_scan_reminder_cell_set_reminder_content)
        buttonTitle =
            context.resources.getString(com.melmetro.productdetail.R.string.offer_post_scan_reminder_cell_set_reminder_button_title)
        // In this state the fill and the outline are the same white, so the button shows no
        // visible border.
        backgroundColor = MaterialTheme.colors.white
        outlineBackgroundColor = MaterialTheme.colors.white
    }

    // The rounded 16dp background is drawn first, then the padding is applied inside it. The
    // Surface fills only the padded inner area, in the same color, so the only corners that show
    // are the rounded outer ones.
    Surface(
        modifier = modifier
            .fillMaxWidth()
            .background(MaterialTheme.colors.surfaceBackground, RoundedCornerShape(16.dp))
            .padding(16.dp),
        color = MaterialTheme.colors.surfaceBackground
    ) {
        // SpaceBetween pushes the gift image to the start and the text column to the end of the
        // row.
        Row(
            horizontalArrangement = Arrangement.SpaceBetween
        ) {

            Image(
                painter = painterResource(com.melmetro.productdetail.R.drawable.gift_bag),
                contentDescription = null,
                modifier = Modifier
                    .width(68.dp)
                    .height(80.dp)
                    .align(Alignment.CenterVertically)
            )

            // This end padding adds to the Surface's own 16dp padding, so the text sits farther in
            // from the right edge than from the other edges.
            Column(
                modifier = Modifier.padding(end = 16.dp),
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                Text(
                    text = title,
                    color = MaterialTheme.colors.primary,
                    style = MaterialTheme.typography.reminderTitleStyle
                )

                Spacer(modifier = Modifier.height(4.dp))

                Text(
                    text = subTitle,
                    color = MaterialTheme.colors.primary,
                    style = MaterialTheme.typography.reminderContentStyle
                )

                Spacer(modifier = Modifier.height(8.dp))

                // The fill color is set twice, through the background modifier and through
                // containerColor, and both use the same shape as the border. That keeps the fill
                // and the outline on one pill outline. A click does nothing when onClick is null.
                Button(
                    onClick = { onClick?.invoke() },
                    modifier = Modifier
                        .background(backgroundColor, RoundedCornerShape(48.dp))
                        .border(width = 1.dp, color = outlineBackgroundColor, shape = RoundedCornerShape(48.dp)),
                    shape = RoundedCornerShape(48.dp),
                    colors = ButtonDefaults.buttonColors(containerColor = backgroundColor)
                ) {
                    Text(
                        text = buttonTitle,
                        color = MaterialTheme.colors.primary,
                        style = MaterialTheme.typography.reminderButtonStyle
                    )
                }

            }

        }
    }
}

@Preview(name = "PostScanNotificationNotificationNotSetView (380w)", widthDp = 380)
@Composable
private fun PostScanNotificationNotificationNotSetPreview() {
    AppTheme {

    }
}

@Preview(name = "PostScanNotificationNotificationSetView (380w)", widthDp = 380)
@Composable
private fun PostScanNotificationNotificationSetPreview() {
    AppTheme {

    }
}
