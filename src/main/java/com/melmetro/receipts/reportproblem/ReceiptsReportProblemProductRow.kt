/*
 * Draws one selectable product line for the report-a-problem screen: a bordered image box, a
 * column with name, description and an optional reward amount, and a round check indicator. The
 * row keeps no selection state of its own. The caller passes `checked` and gets taps through
 * `onClick`, so the indicator changes only when the caller updates its state and recomposes.
 * Checkmark and Award are private helpers used only by the row, and the preview function renders
 * it on several device sizes with sample data.
 */
package com.melmetro.receipts.reportproblem

import dorlavel.Award2
import dorlavel.ReceiptReward
import com.melmetro.receipts.ReceiptPreviews
import coil.compose.rememberAsyncImagePainter
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Icon
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Check
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalInspectionMode
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.melmetro.compose.R
import com.melmetro.compose.theme.MelmetroTheme
import com.melmetro.compose.theme.gray2
import com.melmetro.compose.theme.gray6
import com.melmetro.compose.theme.subtitle
import com.melmetro.compose.theme.twelveMedium
import com.melmetro.compose.theme.white

/**
 * Row of a single product and checkbox for the Receipt Report a Problem page
 * - Image
 * - Name
 * - Description
 * - Award
 * - Checkbox
 */
@Composable
fun ReceiptsReportProblemProductRow(
    modifier: Modifier = Modifier,
    ad: ReceiptReward,
    checked: Boolean,
    onClick: () -> Unit
) {
    // The whole row is one click target, so a tap on the image, the text or the indicator calls
    // the same onClick.
    Row(
        modifier = modifier
            .fillMaxWidth()
            .clickable { onClick() },
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically
    ) {
        // Product Image 74dp x 74dp
        Box(
            modifier = Modifier
                .border(
                    1.dp,
                    color = MaterialTheme.colors.gray2,
                    shape = RoundedCornerShape(8.dp)
                )
                .size(74.dp)
        ) {
            // Inside preview and inspection tools there is no network image loading, so a bundled
            // drawable stands in for the product picture.
            if (LocalInspectionMode.current) {
                // show preview image
                Image(
                    painter = painterResource(id = com.melmetro.receipts.R.drawable.example_bag_of_chips),
                    contentDescription = null,
                    modifier = Modifier
                        .size(64.dp)
                        .align(Alignment.Center)
                )
            } else {
                // When productFamilyImage is null nothing is drawn, leaving the 74dp bordered box
                // empty so rows stay aligned. The 64dp image is centred and leaves 5dp on each
                // side.
                ad.images.productFamilyImage?.let { url ->
                    Image(
                        painter = rememberAsyncImagePainter(url),
                        contentDescription = "Product Image",
                        modifier = Modifier
                            .size(64.dp)
                            .align(Alignment.Center)
                    )
                }
            }
        }

        Spacer(modifier = Modifier.width(8.dp))

        // weight(1f) gives the text column all width not taken by the fixed parts: 74dp image, 8dp
        // and 16dp spacers, and the 24dp indicator, which is 122dp in total.
        Column(
            modifier = Modifier.weight(1f),
            horizontalAlignment = Alignment.Start
        ) {
            // Product Name
            Text(
                ad.name,
                color = MaterialTheme.colors.gray6,
                style = MaterialTheme.typography.subtitle()
            )

            Spacer(modifier = Modifier.height(8.dp))

            // Product Description
            Text(
                ad.description,
                color = MaterialTheme.colors.gray6,
                style = MaterialTheme.typography.twelveMedium()
            )

            // Award may draw nothing, and then it adds no spacing under the description either.
            Award(reward = ad)
        }

        Spacer(modifier = Modifier.width(16.dp))

        // The indicator always sits at the right end because the weighted column takes the slack
        // width.
        Checkmark(checked = checked)
    }
}

/**
 * Checkmark showing whether this item is selected
 */
@Composable
private fun Checkmark(checked: Boolean = false) {
    // Checked and unchecked states differ only in the circle colour, primary or gray2.
    Box(
        modifier = Modifier
            .background(
                if (checked) MaterialTheme.colors.primary else MaterialTheme.colors.gray2, CircleShape
            )
            .size(24.dp),
        contentAlignment = Alignment.Center
    ) {
        // The white check is drawn in both states, so an unchecked row still shows a faint tick on
        // gray.
        Icon(
            imageVector = Icons.Default.Check,
            contentDescription = null,
            modifier = Modifier.size(16.dp),
            tint = MaterialTheme.colors.white
        )
    }
}

/**
 * Award section with Receipt icon and amount
 */
@Composable
private fun Award(reward: ReceiptReward) {
    // Only the first award is looked at. An empty list, or a first award that is not a
    // CurrencyAward, renders nothing, even if later awards are currency ones.
    reward.awards.firstOrNull()?.let { award ->
        if (award is Award2.CurrencyAward) {
            // This spacer sits inside the type check so the 8dp gap appears only when an amount is
            // shown.
            Spacer(modifier = Modifier.height(8.dp))
            Row(
                verticalAlignment = Alignment.CenterVertically
            ) {
                Icon(
                    painterResource(
                        id = R.drawable.receipt_icon
                    ),
                    contentDescription = null,
                    tint = MaterialTheme.colors.primary
                )

                Spacer(modifier = Modifier.width(8.dp))

                // The amount goes through a string template with no formatting, so a value of 250
                // shows as "250".
                Text(
                    text = "${award.amount}",
                    color = MaterialTheme.colors.primary,
                    fontSize = 16.sp,
                    style = MaterialTheme.typography.body1
                )
            }
        }
    }
}

@Preview(
    device = "id:pixel_6"
)
@Preview(
    device = "id:pixel_3a"
)
@Preview(
    name = "Galaxy S21",
    device = "spec:width=360dp,height=800dp,dpi=394",
)
@Preview(
    name = "Galaxy A32",
    device = "spec:width=412dp,height=915dp,dpi=411",
)
@Composable
fun ReceiptsReportProblemProductRowPreview() {
    MelmetroTheme {
        // The trailing empty lambda is onClick, so taps in the preview do nothing and the
        // indicator stays unchecked.
        ReceiptsReportProblemProductRow(
            ad = ReceiptPreviews.popcornReceipt,
            checked = false
        ) {}
    }
}
