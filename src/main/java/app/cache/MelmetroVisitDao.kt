package app.cache

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import app.visits.model.Visit2
import kotlinx.coroutines.flow.Flow

@Dao
interface MelmetroVisitDao {
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insert(vararg visit: Visit2)

    @Query("SELECT * FROM MelmetroVisit")
    fun getAll(): Flow<List<Visit2>>

    @Query("DELETE FROM MelmetroVisit WHERE arrivalTimestamp <= :time")
    suspend fun deleteOlderThan(time: Long)

    @Query("SELECT * FROM MelmetroVisit ORDER BY arrivalTimestamp DESC LIMIT 1")
    fun getLast(): Flow<Visit2>
}
