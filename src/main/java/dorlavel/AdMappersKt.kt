/*
 * Converts between the stored AdEntity row and the ReceiptReward model in both directions. On
 * read, the row's type column picks the subtype; on write, the model's runtime subtype picks the
 * AdType. Both when expressions are used as values, so they must stay exhaustive: adding an AdType
 * or ReceiptReward subtype requires a branch in each function here.
 */
package dorlavel

import com.melmetro.models.receipts.AdType

/**
 * The bundle branch does not pass the ontology node, quantity, amount or frequency-cap columns to
 * Bundle, so any values stored there are dropped on read.
 */
fun AdEntity.toAdModel(): ReceiptReward {
    return when (this.type) {
        AdType.ProductReceiptFormat -> {
            ReceiptReward.ProductReceipt(
                id = id,
                name = name,
                description = description,
                awards = awards,
                ontologyNode = ontologyNode,
                engagementStatus = engagementStatus,
                    images = images,
                timeRange = timeRange,
                minQuantity = minQuantity,
                maxQuantity = maxQuantity,
                minAmountInCents = minAmountInCents,
                maxAmountInCents = maxAmountInCents,
                frequencyCapPer30Days = frequencyCapPer30Days
            )
        }
        AdType.BundleFormat -> {
            ReceiptReward.Bundle(
                id = id,
                name = name,
                description = description,
                awards = awards,
                engagementStatus = engagementStatus,
                    images = images,
                timeRange = timeRange
            )
        }
    }
}

/**
 * Each subtype is written with its matching AdType, so toAdModel restores the same subtype.
 * receiptScanId is never passed here and keeps its default of null.
 */
fun ReceiptReward.toAdEntity(): AdEntity {
    return when (this) {
        is ReceiptReward.ProductReceipt -> {
            AdEntity(
                id = this.id,
                type = AdType.ProductReceiptFormat,
                name = this.name,
                description = this.description,
                awards = this.awards,
                engagementStatus = this.engagementStatus,
                images = this.images,
                timeRange = this.timeRange,
                ontologyNode = this.ontologyNode,
                minQuantity = this.minQuantity,
                maxQuantity = this.maxQuantity,
                minAmountInCents = this.minAmountInCents,
                maxAmountInCents = this.maxAmountInCents,
                frequencyCapPer30Days = this.frequencyCapPer30Days
            )
        }
        is ReceiptReward.Bundle -> {
            // A Bundle carries no product limits, so these columns are written as null; reading
            // the row back with toAdModel yields every field Bundle was built from.
            AdEntity(
                id = this.id,
                type = AdType.BundleFormat,
                name = this.name,
                description = this.description,
                awards = this.awards,
                engagementStatus = this.engagementStatus,
                images = this.images,
                timeRange = this.timeRange,
                ontologyNode = null,
                minQuantity = null,
                maxQuantity = null,
                minAmountInCents = null,
                maxAmountInCents = null,
                frequencyCapPer30Days = null
            )
        }
    }
}
