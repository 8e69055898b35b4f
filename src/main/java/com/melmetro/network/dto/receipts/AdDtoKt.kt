/*
 * Turns parsed receipt ad DTOs into ReceiptReward domain objects. Nested DTOs go through their own
 * mappers, and plain and nullable fields are copied unchanged.
 */
package com.melmetro.network.dto.receipts

import dorlavel.ReceiptReward

/**
 * The when covers every subclass of the sealed AdDto, so adding a subclass stops compilation here
 * until it gets a branch. A null ontologyNode stays null through the safe call.
 */
fun AdDto.toAd(): ReceiptReward = when (this) {
    is AdDto.ProductReceipt -> ReceiptReward.ProductReceipt(
        id = id,
        name = name,
        awards = awards.map(AwardDto::toAward),
        description = description,
        ontologyNode = ontologyNode?.toOntologyNode(),
        engagementStatus = engagementStatus,
        images = images.toProductFamilyImage(),
        timeRange = timeRange.toTimeRange(),
        minQuantity = minQuantity,
        maxQuantity = maxQuantity,
        minAmountInCents = minAmountInCents,
        maxAmountInCents = maxAmountInCents,
        frequencyCapPer30Days = frequencyCapPer30Days
    )

    is AdDto.Bundle -> ReceiptReward.Bundle(
        id = id,
        name = name,
        awards = awards.map(AwardDto::toAward),
        description = description,
        engagementStatus = engagementStatus,
        images = images.toProductFamilyImage(),
        timeRange = timeRange.toTimeRange()
    )
}
