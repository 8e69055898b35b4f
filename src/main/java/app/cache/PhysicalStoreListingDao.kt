/*
 * Room cache of physical store listings. Listings can be deleted all at once or by age, and the
 * walk-in amount can be reset for one location.
 */
package app.cache

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import app.storelisting.PhysicalStoreListing
import kotlinx.coroutines.flow.Flow
import java.util.Date

@Dao
interface PhysicalStoreListingDao {
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(vararg physicalStoreListing: PhysicalStoreListing)

    @Query("SELECT * FROM PhysicalStoreListing")
    fun getAll(): Flow<List<PhysicalStoreListing>>

    @Query("DELETE FROM PhysicalStoreListing")
    fun deleteAll()

    /**
     * Deletes rows timestamped at or before currentTime minus the window; by default the window is
     * one hour, so currentTime 10000000 deletes timestamps up to 6400000.
     */
    @Query("DELETE FROM PhysicalStoreListing WHERE timestamp <= (:currentTime - :howFarBackToDeleteInMilliseconds)")
    fun deleteStaleData(
        currentTime: Long = Date().time,
        howFarBackToDeleteInMilliseconds: Long = 3600000L
    )

    /**
     * Zeroes walkinKickAmount on every row with this locationId.
     */
    @Query("UPDATE PhysicalStoreListing SET walkinKickAmount = 0 WHERE locationId = :locationId")
    suspend fun resetWalkinKickAmount(locationId: Long)
}
