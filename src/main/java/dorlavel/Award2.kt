/*
 * Models the award a receipt reward grants; a currency amount is its only kind.
 */
package dorlavel

import com.melmetro.models.receipts.Currency

sealed class Award2 {
    data class CurrencyAward(
        val currency: Currency,
        val precision: Int,
        val amount: Int,
    ): Award2()
}
