/*
 * Room cache of instant bonus awards. Awards are written in batches, read per story as a Flow, and
 * wiped all at once.
 */
package app.cache

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import app.lookbook.model.AwardInstantBonusModel
import kotlinx.coroutines.flow.Flow

@Dao
interface AwardInstantBonusDao {
    /**
     * REPLACE overwrites any row that has a clashing primary key instead of failing.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insert(vararg data: AwardInstantBonusModel)

    @Query("SELECT * FROM AwardInstantBonusModel WHERE storyId=:storyId")
    fun getByStoryId(storyId: String): Flow<List<AwardInstantBonusModel>>

    @Query("DELETE FROM AwardInstantBonusModel")
    suspend fun deleteAll()
}
