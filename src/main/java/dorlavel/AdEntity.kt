/*
 * Defines the Room row for a receipt reward, with its images, time range and optional ontology
 * node embedded as columns of the same row rather than in separate tables.
 */
package dorlavel

import androidx.room.Embedded
import androidx.room.Entity
import androidx.room.PrimaryKey
import com.melmetro.models.receipts.AdType
import com.melmetro.models.receipts.EngagementStatus

/**
 * Only the product receipt format fills the ontology node and the quantity, amount and
 * frequency-cap fields; a bundle row stores null in each.
 */
@Entity
data class AdEntity(
    @PrimaryKey val id: String,
    val type: AdType,
    val name: String,
    val description: String,
    val awards: List<Award2>,
    val engagementStatus: EngagementStatus?,
    @Embedded val images: ProductFamilyImage,
    @Embedded val timeRange: TimeRange,
    @Embedded(prefix = "ontologyNode") val ontologyNode: OntologyNode?,
    val minQuantity: Int?,
    val maxQuantity: Int?,
    val minAmountInCents: Int?,
    val maxAmountInCents: Int?,
    val frequencyCapPer30Days: Int?,
        var receiptScanId: Long? = null
)
