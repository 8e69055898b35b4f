/*
 * Room log of visits stamped with an arrival time. Visits are read in full or as the latest one,
 * and old ones are pruned by age.
 */
package app.cache

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.melmetro.app.location.foursquare.MelmetroVisit
import kotlinx.coroutines.flow.Flow

@Dao
interface MelmetroVisitDao {
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insert(vararg visit: MelmetroVisit)

    @Query("SELECT * FROM MelmetroVisit")
    fun getAll(): Flow<List<MelmetroVisit>>

    /**
     * The bound is inclusive: a visit arriving exactly at time is removed too.
     */
    @Query("DELETE FROM MelmetroVisit WHERE arrivalTimestamp <= :time")
    suspend fun deleteOlderThan(time: Long)

    /**
     * Emits null when no visits are stored.
     */
    @Query("SELECT * FROM MelmetroVisit ORDER BY arrivalTimestamp DESC LIMIT 1")
    fun getLast(): Flow<MelmetroVisit?>
}
