/*
 * Room entity for one submitted receipt scan, keyed by id. It holds the scan's status, totals and
 * dates, and stores the location fields as columns of the same table.
 */
package dorlavel

import androidx.room.Embedded
import androidx.room.Entity
import androidx.room.Ignore
import androidx.room.PrimaryKey
import com.melmetro.models.receipts.ReceiptScanRejectionReason
import com.melmetro.models.receipts.ReceiptScanStatus
import java.util.Date

@Entity
data class ReceiptScan (
	@PrimaryKey val id: Long,
	val estimatedKicks: Int,
	val receiptStatus: ReceiptScanStatus,
	val purchaseTotal: Float,
	val purchaseDate: Date,
	val submissionDate: Date,
	@Embedded val locationInfo: LocationInfo2,
	val recognizedProducts: List<RecognizedProduct>?,
	val rejectionReason: ReceiptScanRejectionReason?,
	)
{
	/**
	 * Room leaves this out of the table, so it is null after a load until code sets it.
	 */
	@Ignore
	var scanItems: List<ReceiptReward>? = null
}
