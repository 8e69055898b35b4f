/*
 * Turns one loosely typed tile, where any field may be null, into one of four specific listing
 * DTOs. Each function reads only the fields its target needs. Missing numbers become 0, missing
 * flags false and missing text the empty string, so the targets get concrete values, though a few
 * fields are handed over as they are. Nothing here checks the tile's type, so the caller must pick
 * the function that matches the tile.
 */
package com.melmetro.network.dto.refactor

import com.melmetro.network.dto.storelist.EarnBonusKicksBannerDto
import com.melmetro.network.dto.storelist.MCommerceAffiliateDisplayConfigurationDto
import com.melmetro.network.dto.storelist.PhysicalStoreListingDto
import com.melmetro.network.dto.storelist.PromoTileDto
import com.melmetro.network.dto.storelist.VirtualStoreListingDto

/**
 * File to house the conversion functions from a [LegacyTileDto] to the actual
 * type of data that it is supposed to represent.
 */

/**
 * Converts a [LegacyTileDto] to a [PhysicalStoreListingDto].
 */
fun LegacyTileDto.toPhysicalStoreListingDto(): PhysicalStoreListingDto {
    // Arguments are positional, so they must follow the constructor's parameter order; swapping
    // two same-typed ones such as latitude and longitude would still compile.
    // purchaseKickAmountText and the three countdown and bonus fields are passed unchanged,
    // without a default.
    return PhysicalStoreListingDto(
        locationId ?: 0L,
        chainId ?: 0L,
        chainImageUrl ?: "",
        chainName ?: "",
        hasWalkinBonus ?: false,
        linkedCardPriceHighlight ?: false,
        latitude ?: 0.0,
        longitude ?: 0.0,
        purchaseKickAmountText,
        receiptKickAmountText ?: "",
        scanKickAmount ?: 0,
        walkinKickAmount ?: 0,
        countdownBonusWalkinKicks,
        bonusWalkinKicksAvailable,
        countdownBonusScanMultiplier,
    )
}

/**
 * Converts a [LegacyTileDto] to a [VirtualStoreListingDto].
 */
fun LegacyTileDto.toVirtualStoreListingDto(): VirtualStoreListingDto {
    // onlineStoreStrikePrice is passed unchanged, and a missing affiliate configuration is
    // replaced by a new one built from 0.
    return VirtualStoreListingDto(
        onlineStoreClickKickTodayCompleted ?: false,
        onlineStoreAwardBackgroundColorRgb ?: "",
        onlineStoreClickKickCompleted ?: false,
        onlineStorePurchaseKickAmountText ?: "",
        onlineStoreEnablePriceHighlight ?: false,
        chainId ?: 0L,
        onlineStoreWebUrl ?: "",
        onlineStoreMerchantId ?: "",
        chainName ?: "",
        onlineStoreStrikePrice ,
        chainImageUrl ?: "",
        onlineStoreTotalAvailableOnlineOfferKicks ?: 0,
        mCommerceAffiliateDisplayConfigurationDto ?: MCommerceAffiliateDisplayConfigurationDto(0)
    )
}

/**
 * Converts a [LegacyTileDto] to a [EarnBonusKicksBannerDto].
 */
fun LegacyTileDto.toEarnBonusKicksBanner(): EarnBonusKicksBannerDto {
    // Unlike every other integer field in these conversions, a missing bonusAmountType falls back
    // to 1 rather than 0.
    return EarnBonusKicksBannerDto(
        friendImageUrl ?: "",
        friendName ?: "",
        bonusAmountType ?: 1,
        skLink ?: "",
        kickAmount ?: 0,
        descriptionText ?: ""
    )
}

/**
 * Converts a [LegacyTileDto] to a [PromoTileDto].
 */
fun LegacyTileDto.toPromoTile(): PromoTileDto {
    // Every field gets a default, so a tile that carries only its type still yields a promo tile
    // with empty text and a promoUnitId of 0L.
    return PromoTileDto(
        priority ?: "",
        mainImageUrl ?: "",
        skLink ?: "",
        promoUnitId ?: 0L

    )
}
