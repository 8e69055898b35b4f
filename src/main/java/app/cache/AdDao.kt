/*
 * Room access to cached ads, split by whether an ad is linked to a receipt scan. Reads come back
 * as Flows.
 */
package app.cache

import dorlavel.AdEntity
import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import kotlinx.coroutines.flow.Flow

@Dao
interface AdDao {
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(vararg ad: AdEntity)

    @Query("SELECT * FROM AdEntity WHERE receiptScanId=:receiptId")
    fun getByReceiptId(receiptId: Long): Flow<List<AdEntity>>

    /**
     * Returns only ads whose receiptScanId is null, not every row.
     */
    @Query("SELECT * FROM AdEntity WHERE receiptScanId is null")
    fun getAll(): Flow<List<AdEntity>>
}
