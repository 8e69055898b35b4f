package com.melmetro.compose.quantityawarding

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.CornerBasedShape
import androidx.compose.foundation.shape.CornerSize
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Surface
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.melmetro.compose.theme.AppColors
import com.melmetro.compose.theme.MelmetroTheme

/**
 * This composable function represents a label for the User must buy quantity icon to
 * qualify for a quantity awarding.
 *
 * @param quantity the quantity that the user must buy this quantity in order to be qualified for
 * the quantity awarding.
 * @param modifier the [Modifier] to be applied to this label
 */
@Composable
fun MustBuyQuantityLabel(quantity: String, modifier: Modifier = Modifier) {
    // The caller formats the quantity text. It is inserted as given, so "2" becomes "Must buy 2".
    val backgroundColor = AppColors.cream
    val textColor = AppColors.orange
    QuantityLabel("Must buy $quantity", backgroundColor, textColor, modifier)
}

/**
 * This composable function represents a label for the Need to buy up to this much of a product to
 * qualify for a quantity awarding.
 * Specify the [quantity] of an item that Users are required to only buy up to and still qualify
 * for the quantity awarding.
 *
 * @param quantity the maximum quantity that the user may buy and still be qualified for
 * the quantity awarding.
 * @param modifier the [Modifier] to be applied to this label
 */
@Composable
fun LimitQuantityLabel(quantity: String, modifier: Modifier = Modifier) {
    // The text is inserted as given, so "4" becomes "Limit 4".
    val backgroundColor = AppColors.lavender
    val textColor = AppColors.steel
    QuantityLabel("Limit $quantity", backgroundColor, textColor, modifier)
}

/**
 * This composable function renders a rounded label with centered text which represents the
 * quantity label icons.
 * @param quantity the quantity for the label.
 * @param backgroundColor the color of the square background that contains the text.
 * @param textColor the color the text should be.
 * @param modifier the [Modifier] to be applied to this label
 */
@Composable
private fun QuantityLabel(
    quantity: String,
    backgroundColor: Color,
    textColor: Color,
    modifier: Modifier = Modifier,
) {
    // Copying the theme's small shape keeps its corner type but sets all four corners to 16.dp.
    // That is more than half of the 24.dp minimum height, so the label draws with fully rounded
    // ends rather than with merely rounded corners.
    val shape: CornerBasedShape =
        MaterialTheme.shapes.small.copy(all = CornerSize(16.dp))

    // The height is at least 24.dp and the width follows the text length. The caller's modifier
    // comes first, ahead of this size.
    Surface(
        modifier = modifier.heightIn(min = 24.dp),
        shape = shape,
        color = backgroundColor,
        elevation = 0.dp,
    ) {
        Box(contentAlignment = Alignment.Center) {
            // The explicit fontSize of 12.sp overrides the size from the body2 style. The rest of
            // body2 still applies.
            Text(
                text = quantity,
                modifier = Modifier
                    .padding(horizontal = 8.dp, vertical = 4.dp),
                color = textColor,
                fontSize = 12.sp,
                textAlign = TextAlign.Center,
                style = MaterialTheme.typography.body2
            )
        }
    }
}

@Preview(name = "Quantity Awarding Labels Preview")
@Composable
private fun QuantityAwardingLabelsPreview() {
    MelmetroTheme {
        Surface {
            Column(
                modifier = Modifier.padding(16.dp),
                verticalArrangement = Arrangement.spacedBy(8.dp),
                horizontalAlignment = Alignment.Start
            ) {
                // Must Buy labels
                MustBuyQuantityLabel(quantity = "2")
                // The escaped dollar sign prints a literal "$10" instead of starting a string
                // template. This shows that quantity may also be a money amount.
                MustBuyQuantityLabel(quantity = "\$10")

                // Limit labels
                LimitQuantityLabel(quantity = "4")
                LimitQuantityLabel(quantity = "\$10")
            }
        }
    }
}
