/*
 * Room cache of location categories. The delete suspends, while the insert and the Flow read do
 * not.
 */
package app.cache

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import app.storelisting.LocationCategory
import kotlinx.coroutines.flow.Flow

@Dao
interface LocationCategoryDao {
    @Query("SELECT * FROM LocationCategory")
    fun getAll(): Flow<List<LocationCategory>>

    /**
     * A row whose key already exists is overwritten.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(vararg locationCategory: LocationCategory)

    @Query("DELETE FROM LocationCategory")
    suspend fun deleteAll()
}
