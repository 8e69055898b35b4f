/*
 * The four stages a single capture passes through in the controller.
 */
package com.melmetro.receipts.capture

sealed class ReceiptState {
    object Idle : ReceiptState()
    object Rejected : ReceiptState()
    object Accepted : ReceiptState()
    object Reset : ReceiptState()
}
