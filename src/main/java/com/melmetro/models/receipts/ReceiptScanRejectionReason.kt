/*
 * Reasons a receipt scan is rejected, from missing receipt details to duplicates, suspected fraud
 * or OTHER.
 */
package com.melmetro.models.receipts

enum class ReceiptScanRejectionReason {
    NOT_A_RECEIPT,
    NO_AWARD_FOUND,
    NO_PURCHASE_DATE_FOUND,
    NO_ITEMS_FOUND,
    NO_CHAIN_FOUND,
    RETURN_RECEIPT,
    FRAUD_SUSPECTED,
    USER_DUPLICATE,
    GLOBAL_DUPLICATE,
    OTHER
}
