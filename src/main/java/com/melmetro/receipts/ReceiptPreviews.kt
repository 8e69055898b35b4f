/*
 * Fixed sample receipt data: two row items and one product receipt reward, each built once as a
 * property of this object when it is first accessed.
 */
package com.melmetro.receipts

import dorlavel.ProductFamilyImage
import dorlavel.ReceiptReward
import dorlavel.TimeRange
import com.melmetro.receipts.details.ReceiptRowItem
import java.util.Date

object ReceiptPreviews {
    val popcornItem = ReceiptRowItem(
        name = "Rob's Backstage Popcorn, Sweet and Salty",
        quantity = 1,
        price = "$3.99"
    )

    /**
     * Positional arguments follow the ProductReceipt constructor order; the nulls and empty list
     * leave the other fields unset, and both ends of the time range are the moment the object is
     * initialized.
     */
    val popcornReceipt = ReceiptReward.ProductReceipt(
        "test",
        "Rob's Backstage Popcorn, Sweet and Salty",
        emptyList(),
        "Must be purchased after 2 Jan, 2023.",
        null,
        null,
        ProductFamilyImage(null, null),
        TimeRange(Date(), Date()),
        null,
        null,
        null,
        null,
        null
    )

    /**
     * This is the only sample row here that sets an errorMessage.
     */
    val colaItem = ReceiptRowItem(
        name = "Sam's Cola Soda, 2 Liter Bottle",
        quantity = 1,
        price = "2.99",
        errorMessage = "You already redeemed kicks for this offer on a previous receipt."
    )
}
