/*
 * Draws a small rounded card that shows a kick type (an icon plus a localized label) above a kick
 * amount, optionally preceded by a struck-through price. The four typed wrappers each fix the
 * icon, the label string and the test tags, then delegate to KickTypeView, which does all the
 * layout. Passing a non-null strikePrice changes three things together: it adds a purple border to
 * the card, shows the old price crossed out in gray, and turns the amount purple. The small text
 * and icon composables below keep the label, icon and struck price in the same gray and at
 * matching sizes.
 */
package com.melmetro.storelistscreens

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.Icon
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.painter.Painter
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.foundation.shape.RoundedCornerShape

import com.melmetro.compose.R
import com.melmetro.compose.modifiers.melmetroTestTag
import com.melmetro.compose.theme.AppColors
import com.melmetro.compose.theme.AppTheme
import com.melmetro.compose.theme.extraInfo
import com.melmetro.compose.theme.inputFieldLabels

import androidx.compose.material.icons.filled.Receipt
import androidx.compose.material.icons.filled.DirectionsWalk
import androidx.compose.material.icons.filled.ShoppingCart

import androidx.compose.material.icons.Icons

@Composable
fun PurchaseKickTypeView(kicksText: String, strikePrice: String? = null) {
    // All four wrappers share the amount tag "kicks_amount", so tests can tell them apart only by
    // the name tag.
    KickTypeView(
        amount = kicksText,
        strikePrice = strikePrice,
        vector = Icons.Default.ShoppingCart,
        painter = null,
        name = stringResource(R.string.purchase_kick_type_name),
        nameTag = "description_purchase",
        amountTag = "kicks_amount"
    )
}

@Composable
fun ReceiptKickTypeView(kicksText: String, strikePrice: String? = null) {
    KickTypeView(
        amount = kicksText,
        strikePrice = strikePrice,
        vector = Icons.Default.Receipt,
        painter = null,
        name = stringResource(R.string.receipt_kick_type_name),
        nameTag = "description_receipt",
        amountTag = "kicks_amount"
    )
}

@Composable
fun WalkinKickTypeView(kicksText: String, strikePrice: String? = null) {
    KickTypeView(
        amount = kicksText,
        strikePrice = strikePrice,
        vector = Icons.Default.DirectionsWalk,
        painter = null,
        name = stringResource(R.string.walkin_kick_type_name),
        nameTag = "description_walk_in",
        amountTag = "kicks_amount"
    )
}

@Composable
fun ScanKickTypeView(kicksText: String, strikePrice: String? = null) {
    // Scan is the only wrapper that passes a drawable painter instead of a vector, so its icon
    // comes from the painter branch of KickTypeView.
    KickTypeView(
        amount = kicksText,
        strikePrice = strikePrice,
        vector = null,
        painter = painterResource(R.drawable.barcode),
        name = stringResource(R.string.scans_kick_type_name),
        nameTag = "description_scan",
        amountTag = "kicks_amount"
    )
}

/**
 * vector and painter are checked independently: if both are given, two icons are drawn side by
 * side, and if neither is given, the row starts with the spacer and the name.
 */
@Composable
fun KickTypeView(
    amount: String,
    strikePrice: String? = null,
    vector: ImageVector? = null,
    painter: Painter? = null,
    name: String,
    nameTag: String,
    amountTag: String
) {
    Surface(
        shape = RoundedCornerShape(8.dp),
        color = AppColors.getWhite(MaterialTheme.colors),
        shadowElevation = 4.dp,
        border = strikePrice?.let {
            BorderStroke(2.dp, AppColors.getPurple(MaterialTheme.colors))
        }
    ) {
        Column(
            modifier = Modifier.padding(8.dp)
        ) {
            Row(
                verticalAlignment = Alignment.CenterVertically
            ) {
                vector?.let {
                    KickTypeIcon(it, name)
                }
                painter?.let {
                    KickTypeIcon(it, name)
                }
                // This spacer is kept even when no icon was drawn, so the label is always indented
                // by 4dp.
                Spacer(modifier = Modifier.width(4.dp))
                KickTypeText(text = name, testTag = nameTag)
            }
            Spacer(modifier = Modifier.height(4.dp))
            Row {
                // With strikePrice "900" and amount "430", the row reads a gray crossed-out "900",
                // a 4dp gap, then "430" in purple.
                strikePrice?.let {
                    StrikePriceText(it)
                    Spacer(modifier = Modifier.width(4.dp))
                }
                KickAmountText(
                    text = amount,
                    highlighted = strikePrice != null,
                    testTag = amountTag
                )
            }
        }
    }
}

@Composable
fun KickAmountText(text: String, highlighted: Boolean = false, testTag: String) {
    Text(
        text = text,
        modifier = Modifier.melmetroTestTag(testTag),
        style = MaterialTheme.typography.inputFieldLabels(),
        color = if (highlighted) {
            AppColors.getPurple(MaterialTheme.colors)
        } else {
            MaterialTheme.colors.primary
        }
    )
}

@Composable
fun StrikePriceText(text: String) {
    Text(
        text = text,
        color = AppColors.getGray4(MaterialTheme.colors),
        style = MaterialTheme.typography.inputFieldLabels(),
        textDecoration = TextDecoration.LineThrough,
    )
}

@Composable
fun KickTypeText(text: String, testTag: String) {
    Text(
        text = text,
        modifier = Modifier.melmetroTestTag(testTag),
        style = MaterialTheme.typography.extraInfo(),
        color = AppColors.getGray4(MaterialTheme.colors)
    )
}

@Composable
fun KickTypeIcon(imageVector: ImageVector, contentDescription: String) {
    Icon(
        imageVector = imageVector,
        contentDescription = contentDescription,
        tint = AppColors.getGray4(MaterialTheme.colors),
        modifier = Modifier.size(16.dp)
    )
}

@Composable
fun KickTypeIcon(painter: Painter, contentDescription: String) {
    Icon(
        painter = painter,
        contentDescription = contentDescription,
        tint = AppColors.getGray4(MaterialTheme.colors),
        modifier = Modifier.size(16.dp)
    )
}

@Preview
@Composable
fun PreviewWalkinKickTypeView() {
    AppTheme {
        WalkinKickTypeView(
            kicksText = "430"
        )
    }
}

/**
 * This preview passes a strikePrice so it shows the bordered, highlighted variant, while the
 * walk-in preview above shows the plain one.
 */
@Preview
@Composable
fun PreviewElevatedScanKickTypeView() {
    AppTheme {
        ScanKickTypeView(
            kicksText = "430",
            strikePrice = "900"
        )
    }
}
