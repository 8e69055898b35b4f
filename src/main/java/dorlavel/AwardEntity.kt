/*
 * Holds a currency award's three fields as a flat value, the form that toAwardEntity produces.
 */
package dorlavel

import com.melmetro.models.receipts.Currency

data class AwardEntity(
    val currency: Currency,
    val precision: Int,
    val amount: Int
)
