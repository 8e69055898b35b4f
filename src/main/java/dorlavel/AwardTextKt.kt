/*
 * Builds an award's display label, for example amount 50 in KICKS gives "50 kicks"; precision is
 * ignored.
 */
package dorlavel

import com.melmetro.models.receipts.Currency

fun Award2.toDisplayText(): String {
    return when (this) {
        is Award2.CurrencyAward -> {
            when (this.currency) {
                Currency.KICKS -> "${this.amount} kicks"
            }
        }

    }
}
