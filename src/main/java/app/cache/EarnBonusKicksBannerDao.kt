/*
 * Room storage for a banner that callers treat as a single row. get reads at most one row, and
 * clear followed by insert swaps it out.
 */
package app.cache

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import app.storelisting.EarnBonusKicksBanner
import kotlinx.coroutines.flow.Flow

@Dao
interface EarnBonusKicksBannerDao {
    /**
     * Emits null when the table is empty; with no ORDER BY, which row LIMIT 1 picks among several
     * is not fixed.
     */
    @Query("SELECT * FROM EarnBonusKicksBanner LIMIT 1")
    fun get(): Flow<EarnBonusKicksBanner?>

    @Query("DELETE FROM EarnBonusKicksBanner")
    fun clear()

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(banner: EarnBonusKicksBanner)
}
