/*
 * Room cache of promo units. The whole table is read as a Flow, cleared in one call and filled
 * with replace-on-conflict inserts.
 */
package app.cache

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import app.storelisting.PromoUnit
import kotlinx.coroutines.flow.Flow

@Dao
interface PromoUnitDao {
    @Query("SELECT * FROM PromoUnit")
    fun getAll(): Flow<List<PromoUnit>>

    @Query("DELETE FROM PromoUnit")
    fun clear()

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(vararg promoUnit: PromoUnit)
}
