/*
 * Renders one receipt line item as a Compose layout with a 48dp image slot, the quantity, the
 * product name, and either the price and award or, when the item has an error message, a
 * red-bordered card with an error row underneath. Whether errorMessage is null drives most
 * branches: it toggles the outer border, removes the image frame and hides the price column. The
 * item's engagement status then picks which quantity label, if any, comes before the message. In
 * inspection mode a bundled drawable replaces the remote image, and two preview functions render
 * sample items inside the app theme.
 */
package com.melmetro.receipts

import androidx.compose.foundation.Image
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalInspectionMode
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import coil.compose.rememberAsyncImagePainter
import com.melmetro.compose.quantityawarding.LimitQuantityLabel
import com.melmetro.compose.quantityawarding.MustBuyQuantityLabel
import com.melmetro.compose.theme.MelmetroTheme
import com.melmetro.compose.theme.confirmation
import com.melmetro.compose.theme.extraInfo
import com.melmetro.compose.theme.gray2
import com.melmetro.compose.theme.gray4
import com.melmetro.compose.theme.gray5
import com.melmetro.compose.theme.gray6
import com.melmetro.compose.theme.inputFieldLabels14Heavy
import com.melmetro.compose.theme.newBlue6
import com.melmetro.compose.theme.red
import com.melmetro.models.receipts.EngagementStatus
import com.melmetro.receipts.details.ReceiptRowItem

@Composable
fun ReceiptProductRow(
    modifier: Modifier = Modifier,
    product: ReceiptRowItem
) {
    val errorText = product.errorMessage
    val imageUrl = product.image
    val awardText = product.award

    // The caller's modifier comes first and border comes before padding, so the 8dp padding sits
    // inside the red outline and any caller padding stays outside it; swapping border and padding
    // would put the gap outside the border.
    val modifierWithErrorBorder: Modifier =
        if (errorText != null) {
            // Adds the red border when there is a errorText
            modifier
                .border(1.dp, color = MaterialTheme.colors.red, shape = RoundedCornerShape(16.dp))
                .padding(8.dp)
        } else {
            modifier
        }

    // fillMaxWidth is chained after the caller's modifier and the error border, so the border
    // wraps the whole row width.
    Column(
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
        modifier = Modifier
            .then(modifierWithErrorBorder)
            .fillMaxWidth()
    ) {
        // The main Row containing the product info
        Row(verticalAlignment = Alignment.CenterVertically) {
            // image
            Box(
                modifier = Modifier
                    // Show border only if there is NO errorText AND we have an imageUrl
                    .then(
                        if (errorText == null && imageUrl != null) {
                            // A gray frame appears only for an error-free item that has a URL, so
                            // an item without an image leaves a blank 48dp gap with no outline.
                            Modifier.border(
                                width = 1.dp,
                                color = MaterialTheme.colors.gray2,
                                shape = RoundedCornerShape(8.dp)
                            )
                        } else {
                            Modifier // do nothing
                        }
                    )
                    .size(48.dp)
            ) {
                // Inside Android Studio previews a bundled drawable is shown regardless of
                // imageUrl, so previews never depend on loading a remote image.
                if (LocalInspectionMode.current) {
                    Image(
                        painter = painterResource(id = R.drawable.example_bag_of_chips),
                        contentDescription = null,
                        modifier = Modifier
                            .size(36.dp)
                            .align(Alignment.Center)
                    )
                } else if (imageUrl != null) {
                    // Coil loads the URL asynchronously; the 36dp image centred in the 48dp box
                    // leaves a 6dp margin on each side inside the frame.
                    Image(
                        painter = rememberAsyncImagePainter(model = imageUrl),
                        contentDescription = "Product Image",
                        modifier = Modifier
                            .size(36.dp)
                            .align(Alignment.Center)
                    )
                }
            }

            Spacer(modifier = Modifier.width(8.dp))

            // "2 x"
            Text(
                text = "${product.quantity} x",
                color = MaterialTheme.colors.gray5,
                style = MaterialTheme.typography.inputFieldLabels14Heavy()
            )

            // The name Text below takes weight(1f), so it fills the leftover width and keeps the
            // price column pinned to the end instead of being pushed off by a long name.
            Spacer(modifier = Modifier.width(8.dp))

            // product name
            Text(
                text = product.name,
                color = MaterialTheme.colors.gray6,
                style = MaterialTheme.typography.extraInfo(),
                modifier = Modifier.weight(1f)
            )

            Spacer(modifier = Modifier.width(8.dp))

            // price and award
            if (errorText == null) {
                // The price column is shown only when there is no error, so errored items show no
                // price; End alignment right-aligns the award under the price.
                Column(
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.End
                ) {
                    Text(
                        text = product.price,
                        color = MaterialTheme.colors.gray4,
                        style = MaterialTheme.typography.confirmation()
                    )
                    // The award line is added only when award is non-null, so the column otherwise
                    // holds just the price.
                    awardText?.let {
                        Text(
                            text = it,
                            color = MaterialTheme.colors.newBlue6,
                            style = MaterialTheme.typography.inputFieldLabels14Heavy()
                        )
                    }
                }
            }
        }

        // Optional row for errorText
        errorText?.let { errorText ->
            Row(
                verticalAlignment = Alignment.CenterVertically,
                modifier = Modifier.padding(8.dp)
            ){
                // Only these two statuses get a quantity label; any other status, including null,
                // counts as an other error. For example, LIMIT_QUANTITY_EXCEEDED with maxQuantity
                // 3 shows a label with "3", then the message in gray6, end-aligned. Any other
                // status shows the message alone in red, start-aligned.
                val hasMustBuyError = product.engagementStatus == EngagementStatus.MUST_BUY_QUANTITY_NOT_MET
                val hasLimitError = product.engagementStatus == EngagementStatus.LIMIT_QUANTITY_EXCEEDED
                val hasOtherError = !hasMustBuyError && !hasLimitError

                // display MUST BUY quantity label
                if (hasMustBuyError) {
                    // The label gets minQuantity as text, and the spacer after it keeps an 8dp gap
                    // before the message.
                    MustBuyQuantityLabel(product.minQuantity.toString())
                    Spacer(modifier = Modifier.width(8.dp))
                }

                // display LIMIT quantity label
                if (hasLimitError) {
                    LimitQuantityLabel(product.maxQuantity.toString())
                    Spacer(modifier = Modifier.width(8.dp))
                }

                // display errorText
                Text(
                    text = errorText,
                    color = if (hasOtherError) MaterialTheme.colors.red else MaterialTheme.colors.gray6,
                    textAlign = if (hasOtherError) TextAlign.Start else TextAlign.End,
                    style = MaterialTheme.typography.confirmation(),
                )
            }
        }

    }
}

@Preview(device = "id:pixel_6")
@Preview(device = "id:pixel_3a")
@Preview(name = "Galaxy S21", device = "spec:width=360dp,height=800dp,dpi=394")
@Preview(name = "Galaxy A32", device = "spec:width=412dp,height=915dp,dpi=411")
@Composable
fun ReceiptsProductRowPreview() {
    // The theme supplies the MaterialTheme colours and typography that the row reads. Each of the
    // four annotations renders this same item on a different device size.
    MelmetroTheme {
        ReceiptProductRow(
            product = ReceiptPreviews.popcornItem,
            modifier = Modifier
        )
    }
}

@Preview(device = "id:pixel_6")
@Preview(device = "id:pixel_3a")
@Preview(name = "Galaxy S21", device = "spec:width=360dp,height=800dp,dpi=394")
@Preview(name = "Galaxy A32", device = "spec:width=412dp,height=915dp,dpi=411")
@Composable
fun ReceiptsProductRowAlreadyRedeemedPreview() {
    // This preview uses colaItem under the same four device configurations, so the two sample
    // items can be compared side by side.
    MelmetroTheme {
        ReceiptProductRow(
            modifier = Modifier,
            product = ReceiptPreviews.colaItem
        )
    }
}
