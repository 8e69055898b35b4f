/*
 * Room store for profile attributes. get reads one row, and clear plus insert manage what is
 * stored.
 */
package app.cache

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import app.profile.ProfileAttributes
import kotlinx.coroutines.flow.Flow

@Dao
interface ProfileAttributesDao {
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(vararg profileAttributes: ProfileAttributes)

    /**
     * There is no ORDER BY, so with several rows the one emitted is not fixed.
     */
    @Query("SELECT * FROM ProfileAttributes LIMIT 1")
    fun get(): Flow<ProfileAttributes>

    @Query("DELETE FROM ProfileAttributes")
    fun clear()
}
