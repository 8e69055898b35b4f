/*
 * Five receipt scan statuses: ACCEPTED, UNVALIDATED, INTERPRETED, AWARDED and REJECTED.
 */
package com.melmetro.models.receipts

enum class ReceiptScanStatus {
    ACCEPTED,
    UNVALIDATED,
    INTERPRETED,
    AWARDED,
    REJECTED;
}
