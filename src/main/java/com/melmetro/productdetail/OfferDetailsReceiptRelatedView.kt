/*
 * Wraps an offer receipt in a rounded, white, elevated card and draws nothing when the model is
 * null. The caller's yes and no callbacks pass straight through to the inner receipt.
 */
package com.melmetro.productdetail

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import app.lookbook.model.OfferDetailsReceiptModel
import com.melmetro.compose.theme.AppTheme
import com.melmetro.compose.theme.white

@Composable
fun OfferDetailsReceiptRelatedView(
    modifier: Modifier = Modifier,
    model: OfferDetailsReceiptModel?,
    onYes: (() -> Unit)? = null,
    onNo: (() -> Unit)? = null
) {

    // A null model skips the whole Surface, so the card takes no space in the layout.
    model?.run {
        Surface(
            modifier = modifier,
            shape = RoundedCornerShape(16.dp),
            color = MaterialTheme.colors.white,
            shadowElevation = 4.dp
        ) {
            // onYes becomes the receipt's onClick and onNo its onLockedClick; the caller's
            // modifier stays on the Surface, while the receipt gets its own fixed 16dp padding.
            OfferDetailsReceipt(
                modifier = Modifier.padding(16.dp),
                model = model,
                onClick = onYes,
                onLockedClick = onNo
            )
        }
    }
}

@Preview(name = "OfferDetailsReceiptRelatedView")
@Composable
fun OfferDetailsReceiptRelatedViewPreview() {
    AppTheme {

    }
}
