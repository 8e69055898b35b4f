/*
 * Room cache of offer details, looked up either by product family or by offer bundle.
 */
package app.cache

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import offer.OfferDetails
import kotlinx.coroutines.flow.Flow

@Dao
interface OfferDetailsDao {
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insert(vararg offerDetails: OfferDetails)

    @Query("SELECT * FROM OfferDetails WHERE productFamilyId=:id")
    fun getByProductFamilyId(id: String): Flow<OfferDetails?>

    /**
     * Matches only bundle-level rows with no productFamilyId, so a family-specific row that shares
     * the bundle id is skipped.
     */
    @Query("SELECT * FROM OfferDetails WHERE offerBundleId=:id AND productFamilyId IS NULL")
    fun getByOfferBundleId(id: String): Flow<OfferDetails?>
}
