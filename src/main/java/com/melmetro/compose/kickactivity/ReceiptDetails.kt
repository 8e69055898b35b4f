/*
 * Renders one receipt line item as a single horizontal row built from a
 * KicksReceiptDetailsBinding. ReceiptDetails calls the private pieces in a fixed left-to-right
 * order: quantity, a 40dp image, the title/subtitle/status column, then the kick amount. Every
 * piece reads the same model, and the status line and the amount colour depend on receiptStatus,
 * flagReason and isRetailerReceipt. Two previews build bindings through chained copy calls, one
 * for a loading receipt and one for a flagged retailer receipt in the error state.
 */
package com.melmetro.compose.kickactivity

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Surface
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.rememberAsyncImagePainter
import com.melmetro.compose.R
import com.melmetro.compose.theme.AppColors
import com.melmetro.compose.theme.MelmetroTheme
import app.lookbook.model.KicksReceiptDetailsBinding
import app.lookbook.model.LookbookState
import androidx.compose.foundation.shape.RoundedCornerShape

@Composable
fun ReceiptDetails(modifier: Modifier = Modifier, model: KicksReceiptDetailsBinding) {
    Surface(modifier = modifier.fillMaxWidth()) {
        Row(
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically
        ) {
            Quantity(model)
            ProductImage(model)
            Spacer(modifier = Modifier.width(4.dp))
            // The weight gives ProductDetails all the width left over after the fixed-size pieces,
            // which pushes KickAmount against the end edge; without it the amount would sit right
            // after the text.
            ProductDetails(model, Modifier.weight(1f))
            KickAmount(model)
        }
    }
}

@Composable
private fun Quantity(model: KicksReceiptDetailsBinding) {
    // When hideQuantity is true, both the number and its 16dp spacer are dropped, so the image
    // starts at the row's start edge.
    if (!model.hideQuantity) {
        Text(
            text = model.quantity.toString(),
            style = MaterialTheme.typography.body2,
            color = AppColors.gray5,
            fontSize = 14.sp
        )
        Spacer(modifier = Modifier.width(16.dp))
    }
}

@Composable
private fun ProductImage(model: KicksReceiptDetailsBinding) {
    // The 40dp box is laid out even when imageUrl is null, so the text column starts at the same
    // offset whether or not an image loads.
    Box(modifier = Modifier.size(40.dp), contentAlignment = Alignment.Center) {
        model.imageUrl?.let {
            Image(
                rememberAsyncImagePainter(it),
                modifier = Modifier.fillMaxSize(),
                contentDescription = "Product image"
            )
            // Outline drawn over the image for retailer receipts
            if (model.isRetailerReceipt) {
                // This box comes after the Image inside the same Box, so its border is drawn on
                // top of the image and fills the same 40dp. Because it sits inside the let, a
                // receipt without an imageUrl gets no outline.
                Box(
                    modifier = Modifier.border(1.dp, AppColors.gray2, RoundedCornerShape(3.dp))
                        .fillMaxSize()
                )
            }
        }
    }
}

@Composable
private fun ProductDetails(model: KicksReceiptDetailsBinding, modifier: Modifier = Modifier) {
    Column(
        modifier = modifier,
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        Text(
            text = model.title,
            style = MaterialTheme.typography.body1,
            color = AppColors.gray6,
            fontSize = 14.sp
        )
        // A null subtitle removes the second line entirely, while an empty string still lays out
        // an empty Text.
        model.subtitle?.let {
            Text(
                text = it,
                style = MaterialTheme.typography.body1,
                color = AppColors.gray3,
                fontSize = 12.sp
            )
        }
        ReceiptStatus(model)
    }
}

@Composable
private fun KickAmount(model: KicksReceiptDetailsBinding) {
    Text(
        text = model.kickAmountText,
        style = MaterialTheme.typography.body1,
        color = when (model.receiptStatus) {
            LookbookState.LoadingState -> AppColors.navy
            LookbookState.SuccessState -> AppColors.gray4
            LookbookState.ErrorState -> AppColors.gray3
        },
        fontSize = 14.sp
    )
}

@Composable
private fun ReceiptStatus(model: KicksReceiptDetailsBinding) {
    // A non-empty flagReason wins over everything else and shows in red whatever the status is.
    // Otherwise the awarded text appears only for a loading receipt that is not a retailer
    // receipt, and every other combination shows no status line.
    if (!model.flagReason.isNullOrEmpty()) {
        Text(
            text = model.flagReason ?: "",
            style = MaterialTheme.typography.body2,
            color = AppColors.red,
            fontSize = 12.sp
        )
    } else if (model.receiptStatus == LookbookState.LoadingState && !model.isRetailerReceipt) {
        Text(
            text = stringResource(id = R.string.receipt_product_awarded),
            style = MaterialTheme.typography.body2,
            color = AppColors.gray4,
            fontSize = 12.sp
        )
    }
}

@Preview(name = "Offer Details Receipt")
@Composable
fun ReceiptDetailsPreview() {
    MelmetroTheme {
        MaterialTheme {
            Column(
                modifier = Modifier.fillMaxSize().background(color = AppColors.white),
                verticalArrangement = Arrangement.Top
            ) {
                // The constructor takes two positional arguments, the first being the status's
                // toString; each later copy returns a new binding that is reassigned to details.
                var details = KicksReceiptDetailsBinding(
                    LookbookState.LoadingState.toString(), "contentDescription"
                )
                details = details.copy(receiptStatus = LookbookState.LoadingState)
                details = details.copy(quantity = 2)
                details = details.copy(title = "Sample Store")
                details = details.copy(subtitle = "available")
                details = details.copy(kickAmountText = "135 Kicks")
                ReceiptDetails(model = details)
            }
        }
    }
}

@Preview(name = "Offer Details Receipt 2")
@Composable
fun ReceiptDetailsPreview2() {
    MelmetroTheme {
        MaterialTheme {
            Column(
                modifier = Modifier.fillMaxSize().background(color = AppColors.white),
                verticalArrangement = Arrangement.Top
            ) {
                var details = KicksReceiptDetailsBinding(
                    LookbookState.ErrorState.toString(), "contentDescription"
                )
                // Traced through the code, this preview shows the red flag text instead of the
                // awarded line, the outline only if an image URL is set, and "135 Kicks" in gray3.
                details = details.copy(receiptStatus = LookbookState.ErrorState)
                details = details.copy(isRetailerReceipt = true)
                details = details.copy(quantity = 2)
                details = details.copy(title = "Sample Store is receipt.")
                details = details.copy(subtitle = "available , pending")
                details = details.copy(kickAmountText = "135 Kicks")
                details = details.copy(flagReason = "It is flagged.")
                ReceiptDetails(model = details)
            }
        }
    }
}
