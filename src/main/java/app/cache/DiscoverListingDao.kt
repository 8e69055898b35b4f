/*
 * Room cache of discover listings. Callers write them in bulk, clear them in one call and observe
 * every row as a single Flow.
 */
package app.cache

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import app.discover.DiscoverListing
import kotlinx.coroutines.flow.Flow

@Dao
interface DiscoverListingDao {

    /**
     * A row whose key already exists is replaced rather than rejected.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(vararg discoverListing: DiscoverListing)

    @Query("DELETE FROM DiscoverListing")
    fun deleteAll()

    @Query("SELECT * FROM DiscoverListing")
    fun getAll(): Flow<List<DiscoverListing>>
}
