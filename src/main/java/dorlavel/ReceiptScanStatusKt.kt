/*
 * Sorts scans by status: accepted, awarded and rejected count as finalized, and only ACCEPTED
 * counts as accepted. A null scan is neither.
 */
package dorlavel

import com.melmetro.models.receipts.ReceiptScanStatus

val ReceiptScan?.isFinalized: Boolean
	get() = when (this?.receiptStatus) {
		null -> false
		ReceiptScanStatus.UNVALIDATED -> false
		ReceiptScanStatus.INTERPRETED -> false
		ReceiptScanStatus.ACCEPTED -> true
		ReceiptScanStatus.AWARDED -> true
		ReceiptScanStatus.REJECTED -> true
	}

val ReceiptScan?.isAccepted: Boolean
	get() = when (this?.receiptStatus) {
		ReceiptScanStatus.ACCEPTED -> true
		else -> false
	}
