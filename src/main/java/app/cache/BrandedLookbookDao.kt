/*
 * Room cache of branded lookbooks, read by id either as a Flow or by a blocking call. Saved
 * lookbooks are listed newest save first, and only while their endTimestamp is still in the
 * future.
 */
package app.cache

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import app.lookbook.model.BrandedLookbookModel
import kotlinx.coroutines.flow.Flow

@Dao
interface BrandedLookbookDao {
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insert(vararg data: BrandedLookbookModel)

    @Query("SELECT * FROM BrandedLookbookModel WHERE id=:id")
    fun getById(id: String): Flow<BrandedLookbookModel>

    /**
     * Blocking lookup that returns null when no row has this id.
     */
    @Query("SELECT * FROM BrandedLookbookModel WHERE id=:id")
    fun getByIdSync(id: String): BrandedLookbookModel?

    @Query("SELECT * FROM BrandedLookbookModel WHERE isSaved=1 and endTimestamp > :currentTimeMillis ORDER BY saveTime DESC")
    fun getSaved(currentTimeMillis: Long): Flow<List<BrandedLookbookModel>>

    /**
     * Removes every lookbook, saved ones included.
     */
    @Query("DELETE FROM BrandedLookbookModel")
    suspend fun deleteAll()
}
