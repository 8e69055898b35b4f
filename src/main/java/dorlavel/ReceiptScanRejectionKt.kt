/*
 * True when a scan was rejected for a missing purchase date or chain; a null scan gives false.
 */
package dorlavel

import com.melmetro.models.receipts.ReceiptScanRejectionReason

val ReceiptScan?.isMissingDateOrChain: Boolean
	get() = this?.rejectionReason == ReceiptScanRejectionReason.NO_PURCHASE_DATE_FOUND ||
			this?.rejectionReason == ReceiptScanRejectionReason.NO_CHAIN_FOUND
