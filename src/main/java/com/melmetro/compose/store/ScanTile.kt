/*
 * Renders a fixed-width, clickable store tile for one offer: a product image with an optional
 * featured-offer corner tag, the title, then scan (barcode) and receipt details. ScanTile picks a
 * layout from quantityAwardingLabelLocation. When it is Idle, the details are stacked in a column
 * whose position and size are reported back through the binding's callbacks. Any other status puts
 * them in a single row. When the status is Completed, a quantity label is also drawn over the
 * tile. QuantityLabel and Receipt each derive a kick-rate value from the offer details and
 * remember it per offerDetails, so both react to the same change.
 */
package com.melmetro.compose.store

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Divider
import androidx.compose.material.ExperimentalMaterialApi
import androidx.compose.material.Icon
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Surface
import androidx.compose.material.Text
import androidx.compose.material.icons.Icons
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.layout.positionInRoot
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.rememberAsyncImagePainter
import com.melmetro.compose.R
import com.melmetro.compose.common.pxToDp
import com.melmetro.compose.quantityawarding.LimitQuantityLabel
import com.melmetro.compose.quantityawarding.MustBuyQuantityLabel
import com.melmetro.compose.theme.AppColors
import com.melmetro.compose.theme.AppTheme
import app.lookbook.model.ScanTileConfiguratorBinding
import app.lookbook.model.ViewPositionInfo
import app.model.kickrate.KickRateStatus
import app.model.kickrate.KickRateValue
import app.offers.getQuantityText
import app.util.kickRateOf
import androidx.compose.material.icons.filled.Receipt
import androidx.compose.material.icons.filled.Lock

/**
 * Shared sizes for the tile. The 136dp image plus 8dp padding on each side takes 152dp, which fits
 * inside the 172dp tile width that the previews also use.
 */
private object ScanTileConstants {
    val TILE_WIDTH: Dp = 172.dp
    val IMAGE_SIZE: Dp = 136.dp
    val STANDARD_PADDING: Dp = 8.dp
    val SMALL_PADDING: Dp = 4.dp
    val INNER_PADDING: Dp = 2.dp
    val ICON_SIZE: Dp = 16.dp
    val SMALL_ICON_SIZE: Dp = 14.dp
    val LARGE_SPECIAL_DEAL_ICON_SIZE: Dp = 32.dp
    val MULTIPLIER_CORNER_SIZE: Dp = 2.dp
    val LOCKED_RECEIPT_CORNER_SIZE: Dp = 16.dp
    val DIVIDER_WIDTH: Dp = 1.dp
    val DIVIDER_HEIGHT: Dp = 24.dp

    val MULTIPLIER_FONT_SIZE = 12.sp
    val LOCKED_RECEIPT_FONT_SIZE = 12.sp
    val BD_PROMOTION_FONT_SIZE = 16.sp
    val NUMERIC_LABEL_FONT_SIZE = 14.sp
}

@Composable
private fun Barcode(contents: String, binding: ScanTileConfiguratorBinding) {
    // The multiplier check comes first, so a tile that has both a multiplier and a reached scan
    // limit is tinted purple, not gray.
    val color = when {
        binding.scanMultiplier != null -> AppColors.purple
        binding.scanLimitReached -> AppColors.gray2
        else -> MaterialTheme.colors.onSurface
    }
    // The icon and the number share one tint, so they change colour together.
    Row(verticalAlignment = Alignment.CenterVertically) {
        Icon(
            painter = painterResource(id = R.drawable.barcode),
            contentDescription = "Barcode",
            modifier = Modifier.size(ScanTileConstants.ICON_SIZE),
            tint = color
        )
        Spacer(Modifier.width(ScanTileConstants.STANDARD_PADDING))
        NumericLabel(contents, color)
    }
}

/**
 * Stacked layout: the scan row sits on top, and the receipt plus the quantity label sit in a row
 * below it. ScanTile uses it only when the status is Idle, and its modifier carries the position
 * reporting.
 */
@Composable
private fun BarcodeAndReceiptColumnLayoutA(
    binding: ScanTileConfiguratorBinding,
    kickRateStatus: KickRateStatus,
    modifier: Modifier = Modifier
) {
    Column(
        modifier,
        verticalArrangement = Arrangement.Top
    ) {
        // The scan row is left out when scanKicks is null or zero. For example, scanKicks 4 shows
        // "4" beside the barcode icon.
        binding.scanKicks?.takeIf { it != 0 }?.let { scanKicksValue ->
            Row {
                Barcode(scanKicksValue.toString(), binding)
                if (binding.scanMultiplier != null) {
                    Spacer(Modifier.width(ScanTileConstants.INNER_PADDING))
                    // The leading "×" is stripped because Multiplier adds its own, so both "×4"
                    // and "4" display as "×4".
                    Multiplier(binding.scanMultiplier.removePrefix("×"))
                }
            }

            // The gap is added only when a receipt row will have content below it.
            if (binding.offerDetails.getQuantityText() != null) Spacer(Modifier.height(ScanTileConstants.STANDARD_PADDING))
        }
        // This row is always composed. Without quantity text it holds only the spacer and, if
        // loaded, the quantity label.
        Row(verticalAlignment = Alignment.CenterVertically) {
            binding.offerDetails.getQuantityText()?.let { receiptValue ->
                when {
                    binding.receiptLocked -> LockedReceipt(receiptValue)
                    else -> Receipt(receiptValue, binding)
                }
            }
            Spacer(Modifier.width(ScanTileConstants.STANDARD_PADDING))
            // The quantity label is left out while the kick-rate status is Loading.
            if (kickRateStatus != KickRateStatus.Loading) QuantityLabel(binding)
        }
    }
}

/**
 * Single-row layout used for every status other than Idle: scan details, an optional divider, then
 * the receipt, with no quantity label in the row.
 */
@Composable
private fun BarcodeAndReceiptRowLayoutB(binding: ScanTileConfiguratorBinding) {
    Row(verticalAlignment = Alignment.CenterVertically) {
        binding.scanKicks?.takeIf { it != 0 }?.let { scanKicksValue ->
            Barcode(scanKicksValue.toString(), binding)
            if (binding.scanMultiplier != null) {
                Spacer(Modifier.width(ScanTileConstants.INNER_PADDING))
                Multiplier(binding.scanMultiplier.removePrefix("×"))
            }
            // Sitting inside the scanKicks block, the divider appears only when both scan and
            // receipt details exist. With just one of them, no separator is drawn.
            if (binding.offerDetails.getQuantityText() != null) {
                Spacer(Modifier.width(ScanTileConstants.STANDARD_PADDING))
                Divider(
                    modifier = Modifier
                        .width(ScanTileConstants.DIVIDER_WIDTH)
                        .height(ScanTileConstants.DIVIDER_HEIGHT)
                )
                Spacer(Modifier.width(ScanTileConstants.STANDARD_PADDING))
            }
        }
        // The receipt is shown whether or not there are scan kicks.
        binding.offerDetails.getQuantityText()?.let { receiptValue ->
            when {
                binding.receiptLocked -> LockedReceipt(receiptValue)
                else -> Receipt(receiptValue, binding)
            }
        }
    }
}

/**
 * Each preview copies the shared preview offer details with different values and converts them
 * into a binding, at the 172dp tile width.
 */
@Preview(name = "Labels Top", widthDp = 172)
@Composable
private fun OfferDetailsLimit4APreview() {
    AppTheme {
        ScanTile(model = OfferDetailsPreviewUtil.localOfferDetails().copy(
            scanKicksValue = 4,
        ).scanTileConfiguratorBinding())
    }
}

@Preview(name = "Labels Bottom", widthDp = 172)
@Composable
private fun OfferDetailsLimit4BPreview() {
    AppTheme {
        ScanTile(model = OfferDetailsPreviewUtil.localOfferDetails().copy(
            scanKicksValue = 4,
            receiptValue = 20,
            scanMultiplierValue = 4,
            isScanLimitReachedValue = true,
        ).scanTileConfiguratorBinding())
    }
}

@Preview(name = "Labels Bottom - Must Buy", widthDp = 172)
@Composable
private fun OfferDetailsMustBuy10Preview() {
    AppTheme {
        ScanTile(model = OfferDetailsPreviewUtil.localOfferDetails().copy(
            receiptValue = 20,
            scanKicksValue = 4,
            scanMultiplierValue = 4,
            isScanLimitReachedValue = true,
            mustBuyQuantityValue = 10,
        ).scanTileConfiguratorBinding())
    }
}

/**
 * Exercises the LockedReceipt branch in place of the normal receipt.
 */
@Preview(name = "Scan Tile Preview - Receipt Locked", widthDp = 172)
@Composable
private fun OfferDetailsReceiptLockedPreview() {
    AppTheme {
        ScanTile(model = OfferDetailsPreviewUtil.localOfferDetails().copy(
            receiptValue = 20,
            isReceiptLockedValue = true,
            scanKicksValue = 4,

        ).scanTileConfiguratorBinding())
    }
}

@Preview(name = "Scan Tile Preview - Show Multiplier", widthDp = 172)
@Composable
private fun OfferDetailsReceiptMultiplierPreview() {
    AppTheme {
        ScanTile(model = OfferDetailsPreviewUtil.localOfferDetails().copy(
            receiptValue = 20,
            scanKicksValue = 4,
            scanMultiplierValue = 4

        ).scanTileConfiguratorBinding())
    }
}


@Preview(name = "Scan Tile Preview", widthDp = 172)
@Composable
private fun OfferDetailsReceiptPreview() {
    AppTheme {
        ScanTile(model = OfferDetailsPreviewUtil.localOfferDetails().copy(
            scanKicksValue = 4,
            receiptValue = 20
        ).scanTileConfiguratorBinding())
    }
}

/**
 * The box keeps the full image size even when mainImageUrl is null, so the title's place in the
 * tile does not move.
 */
@Composable
private fun ProductImage(binding: ScanTileConfiguratorBinding, modifier: Modifier = Modifier) {
    Box(
        modifier = modifier.size(ScanTileConstants.IMAGE_SIZE)
    ) {
        binding.offerDetails.mainImageUrl?.let {
            Image(
                painter = rememberAsyncImagePainter(it),
                contentDescription = "Product image",
                modifier = Modifier.size(ScanTileConstants.IMAGE_SIZE)
            )
        }
        // Comparing with true treats a null isSpecial as not special. Drawn after the image, the
        // tag sits on top of it at the box's top-start corner.
        if (binding.offerDetails.isSpecial == true) SpecialDeal()
    }
}


@Composable
private fun QuantityLabel(binding: ScanTileConfiguratorBinding, modifier: Modifier = Modifier) {
    // The value is kept across recompositions and computed again when the offer details
    // change.
    val kickRateValue = remember(binding.offerDetails) {
        kickRateOf(binding.offerDetails)
    }
    // A KickRateWithLabels value shows the limit label unless hideLabels is set. A KickRateBasic
    // value always shows the must-buy label. Any other value shows nothing.
    when (kickRateValue) {
        is KickRateValue.KickRateWithLabels -> {
            if (!kickRateValue.hideLabels) {
                LimitQuantityLabel(quantity = kickRateValue.value, modifier = modifier)
            }
        }
        is KickRateValue.KickRateBasic -> {
            MustBuyQuantityLabel(kickRateValue.value, modifier = modifier)
        }
        else -> {}
    }
}

/**
 * Pill-shaped badge with a translucent gray background (alpha 0.8), a white lock icon and white
 * text. It is shown in place of Receipt when receiptLocked is set.
 */
@Composable
private fun LockedReceipt(receiptValue: String, modifier: Modifier = Modifier) {
    Surface(
        modifier = modifier,
        shape = RoundedCornerShape(ScanTileConstants.LOCKED_RECEIPT_CORNER_SIZE),
        color = AppColors.gray5.copy(alpha = 0.8f)

    ) {
        Row(
            modifier = Modifier.padding(ScanTileConstants.SMALL_PADDING),
            verticalAlignment = Alignment.CenterVertically
        ) {
            Icon(
                imageVector = Icons.Default.Lock,
                contentDescription = "Submit Receipt Locked",
                modifier = Modifier.size(ScanTileConstants.SMALL_ICON_SIZE),
                tint = Color.White
            )
            Spacer(Modifier.width(ScanTileConstants.SMALL_PADDING))
            Text(
                text = receiptValue,
                color = Color.White,
                fontSize = ScanTileConstants.LOCKED_RECEIPT_FONT_SIZE,
                style = MaterialTheme.typography.body1
            )
        }
    }
}

/**
 * Always prefixes "×", so callers pass the bare number.
 */
@Composable
private fun Multiplier(multiplierValue: String, modifier: Modifier = Modifier) {
    Surface(
        modifier = modifier,
        shape = RoundedCornerShape(ScanTileConstants.MULTIPLIER_CORNER_SIZE),
        color = AppColors.purple
    ) {
        Text(
            text = "×$multiplierValue",
            modifier = Modifier.padding(1.dp),
            color = Color.White,
            fontSize = ScanTileConstants.MULTIPLIER_FONT_SIZE,
            style = MaterialTheme.typography.body1
        )
    }
}

/**
 * Defaults to the theme's onSurface colour. Receipt relies on this default for its "BUY n FOR"
 * text.
 */
@Composable
private fun NumericLabel(
    contents: String,
    color: Color = MaterialTheme.colors.onSurface
) {
    Text(
        text = contents,
        fontSize = ScanTileConstants.NUMERIC_LABEL_FONT_SIZE,
        color = color,
        style = MaterialTheme.typography.subtitle1
    )
}

/**
 * The receipt icon and number are orange when the kick rate is KickRateBasic, and steel otherwise.
 */
@Composable
private fun Receipt(receiptValue: String, binding: ScanTileConfiguratorBinding) {
    // As in QuantityLabel, the value is computed again when the offer details change.
    val kickRateValue = remember(binding.offerDetails) {
        kickRateOf(binding.offerDetails)
    }
    val color = if (kickRateValue is KickRateValue.KickRateBasic) {
        AppColors.orange
    } else AppColors.steel

    Row(verticalAlignment = Alignment.CenterVertically) {
        // With a minimum purchase requirement and an empty kick rate, receiptValue is not shown.
        // Instead a label such as "BUY 3 FOR" (for a requirement of 3) is stacked above the icon.
        if (binding.offerDetails.minimumPurchaseRequirement != null && kickRateValue == KickRateValue.KickRateEmpty) {
            Column(
                verticalArrangement = Arrangement.Top
            ) {
                NumericLabel("BUY ${binding.offerDetails.minimumPurchaseRequirement} FOR")
                Icon(
                    imageVector = Icons.Default.Receipt,
                    contentDescription = "Receipt",
                    modifier = Modifier.size(ScanTileConstants.ICON_SIZE),
                    tint = color
                )
            }
        } else {
            Icon(
                imageVector = Icons.Default.Receipt,
                contentDescription = "Receipt",
                modifier = Modifier.size(ScanTileConstants.ICON_SIZE),
                tint = color
            )
            Spacer(Modifier.width(ScanTileConstants.STANDARD_PADDING))
            NumericLabel(receiptValue, color)
        }
    }
}

/**
 * Public entry point. It lays out the image, the title and one of the two detail layouts inside a
 * clickable surface, and may overlay the quantity label.
 */
@OptIn(ExperimentalMaterialApi::class)
@Composable
fun ScanTile(model: ScanTileConfiguratorBinding, modifier: Modifier = Modifier) {
    // This runs in the composable body, so it is called each time ScanTile recomposes, not only
    // once per display.
    model.onImpression?.invoke()
    Surface(
        onClick = { model.onClick?.invoke() },
        modifier = modifier.wrapContentHeight().width(ScanTileConstants.TILE_WIDTH)
    ) {
        Box {
            Column(
                modifier = Modifier.padding(ScanTileConstants.STANDARD_PADDING),
                verticalArrangement = Arrangement.Center
            ) {
                ProductImage(model, Modifier.align(Alignment.CenterHorizontally))
                Text(
                    text = model.offerDetails.title,
                    fontSize = ScanTileConstants.BD_PROMOTION_FONT_SIZE,
                    style = MaterialTheme.typography.subtitle1
                )
                Spacer(Modifier.height(ScanTileConstants.STANDARD_PADDING))
                // Idle is matched by equality, while Completed below is matched by type.
                if (model.quantityAwardingLabelLocation == KickRateStatus.Idle) {
                    BarcodeAndReceiptColumnLayoutA(
                        model,
                        kickRateStatus = model.quantityAwardingLabelLocation,
                        // Reports the laid-out position and size (in dp) once placed
                        modifier = Modifier.onGloballyPositioned {
                            // positionInRoot gives float pixels, which are truncated to Int before
                            // conversion. The size is already in whole pixels. The callback fires
                            // after layout and again when the position may have changed, for
                            // example on scroll.
                            val position = it.positionInRoot()
                            val size = it.size
                            model.onViewDrawDone?.invoke(
                                ViewPositionInfo(
                                    x = position.x.toInt().pxToDp(),
                                    y = position.y.toInt().pxToDp(),
                                    width = size.width.pxToDp(),
                                    height = size.height.pxToDp()
                                )
                            )
                            // Called after onViewDrawDone on every positioning pass.
                            model.onGloballyPositioned?.invoke()
                        }
                    )
                } else {
                    BarcodeAndReceiptRowLayoutB(binding = model)
                }
            }
            // Drawn after the column inside the Box, the label sits on top of the tile content at
            // the top-start corner, inset 4dp.
            if (model.quantityAwardingLabelLocation is KickRateStatus.Completed) {
                QuantityLabel(model, modifier = Modifier.padding(ScanTileConstants.SMALL_PADDING))
            }
        }
    }
}

/**
 * A tint of Color.Unspecified keeps the drawable's own colours instead of recolouring it.
 */
@Composable
private fun SpecialDeal() {
    return Icon(
        painter = painterResource(id = R.drawable.featured_offer_corner_tag),
        contentDescription = "Featured Offer",
        modifier = Modifier.size(ScanTileConstants.LARGE_SPECIAL_DEAL_ICON_SIZE),
        tint = Color.Unspecified
    )
}
