/*
 * Room record of completed quizzes keyed by lookbook. Each lookbook is read as a Flow that emits
 * null while no matching row exists.
 */
package app.cache

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import app.lookbook.model.QuizCompletedModel
import kotlinx.coroutines.flow.Flow

@Dao
interface QuizCompletedDao {
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insert(vararg data: QuizCompletedModel)

    @Query("SELECT * FROM QuizCompletedModel WHERE lookbookId=:lookbookId")
    fun getByLookbookId(lookbookId: String): Flow<QuizCompletedModel?>

    @Query("DELETE FROM QuizCompletedModel")
    suspend fun deleteAll()
}
