/*
 * Room cache of discover promo units. Callers insert them with replace-on-conflict, clear them all
 * and watch the full table as a Flow.
 */
package app.cache

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import app.discover.DiscoverPromoUnit
import kotlinx.coroutines.flow.Flow

@Dao
interface DiscoverPromoUnitDao {
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(vararg promoUnit: DiscoverPromoUnit)

    @Query("SELECT * FROM DiscoverPromoUnit")
    fun getAll(): Flow<List<DiscoverPromoUnit>>

    @Query("DELETE FROM DiscoverPromoUnit")
    fun clear()
}
