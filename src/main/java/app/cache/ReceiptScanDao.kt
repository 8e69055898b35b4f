/*
 * Room storage for receipt scans. Scans are inserted with replace-on-conflict and observed one at
 * a time by numeric id.
 */
package app.cache

import dorlavel.ReceiptScan
import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import kotlinx.coroutines.flow.Flow

@Dao
interface ReceiptScanDao {
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(vararg receiptScan: ReceiptScan)

    @Query("SELECT * FROM ReceiptScan WHERE id=:id")
    fun getById(id: Long): Flow<ReceiptScan>
}
