/*
 * Models a reward as a sealed hierarchy of two data-class cases that share id, text, awards,
 * status, images and time range, so a when over a ReceiptReward can be exhaustive without an else
 * branch.
 */
package dorlavel

import com.melmetro.models.receipts.EngagementStatus

// Model representing a Product or Bundle reward
sealed class ReceiptReward(
    open val id: String,
    open val name: String,
    open val description: String,
    open val awards: List<Award2>,
    open val engagementStatus: EngagementStatus?,
    open val images: ProductFamilyImage,
    open val timeRange: TimeRange,
) {

    /**
     * Adds an optional ontology node and nullable quantity, cent-amount and 30-day frequency
     * limits; its constructor puts awards before description, unlike the parent, so positional
     * calls must follow this order.
     */
    data class ProductReceipt(
        override val id: String,
        override val name: String,
        override val awards: List<Award2>,
        override val description: String,
        val ontologyNode: OntologyNode?,
        override val engagementStatus: EngagementStatus?,
        override val images: ProductFamilyImage,
        override val timeRange: TimeRange,
        val minQuantity: Int?,
        val maxQuantity: Int?,
        val minAmountInCents: Int?,
        val maxAmountInCents: Int?,
        val frequencyCapPer30Days: Int?,
    ) : ReceiptReward(id, name, description, awards, engagementStatus, images, timeRange)

    /**
     * Holds only the shared fields, each passed up unchanged to the parent.
     */
    data class Bundle(
        override val id: String,
        override val name: String,
        override val awards: List<Award2>,
        override val description: String,
        override val engagementStatus: EngagementStatus?,
        override val images: ProductFamilyImage,
        override val timeRange: TimeRange,
    ) : ReceiptReward(id, name, description, awards, engagementStatus, images, timeRange)
}
