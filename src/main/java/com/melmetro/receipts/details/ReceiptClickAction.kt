/*
 * Function object that passes its stored receipt id to the click callback when invoked.
 */
package com.melmetro.receipts.details

internal class ReceiptClickAction(private val onClick: (Long) -> Unit, private val receiptId: Long) : () -> Unit {
    override fun invoke() {
        onClick(receiptId)
    }
}
