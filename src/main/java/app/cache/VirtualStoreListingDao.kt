/*
 * Room cache of virtual store listings. Callers write them with replace-on-conflict, delete all of
 * them at once and observe the full table as a Flow.
 */
package app.cache

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import app.storelisting.VirtualStoreListing
import kotlinx.coroutines.flow.Flow

@Dao
interface VirtualStoreListingDao {
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(vararg virtualStoreListing: VirtualStoreListing)

    @Query("SELECT * FROM VirtualStoreListing")
    fun getAll(): Flow<List<VirtualStoreListing>>

    @Query("DELETE FROM VirtualStoreListing")
    fun deleteAll()
}
