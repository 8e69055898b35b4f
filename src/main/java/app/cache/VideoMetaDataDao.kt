/*
 * Room cache of video metadata, looked up by ad id. clear removes every row.
 */
package app.cache

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.melmetro.models.VideoMetaData
import kotlinx.coroutines.flow.Flow

@Dao
interface VideoMetaDataDao {
    @Query("SELECT * FROM VideoMetaData WHERE adId=:adId")
    fun getByAdId(adId: String): Flow<VideoMetaData>

    /**
     * A row whose key already exists is replaced.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(vararg videoMetaData: VideoMetaData)

    @Query("DELETE FROM VideoMetaData")
    fun clear()
}
