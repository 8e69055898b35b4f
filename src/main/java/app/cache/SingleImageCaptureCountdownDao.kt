/*
 * Room store of capture countdowns keyed by product family. Callers observe one countdown, replace
 * it on insert, or delete it by the same id.
 */
package app.cache

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import app.offer.SingleImageCaptureCountdown
import kotlinx.coroutines.flow.Flow

@Dao
interface SingleImageCaptureCountdownDao {
    /**
     * Emits null while no countdown exists for this family.
     */
    @Query("SELECT * FROM SingleImageCaptureCountdown WHERE productFamilyId=:id")
    fun getByProductFamilyId(id: String): Flow<SingleImageCaptureCountdown?>

    @Query("DELETE FROM SingleImageCaptureCountdown WHERE productFamilyId=:id")
    suspend fun delete(id: String)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insert(vararg singleImageCaptureCountdown: SingleImageCaptureCountdown)
}
