/*
 * Defines a Room table row for one physical store location, combining chain details, map
 * coordinates and the reward amounts shown for that store.
 */
package app.storelisting

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * Room keys rows by locationId, so two rows cannot share a location; lastKnownDistance is the only
 * field that can be reassigned.
 */
@Entity
data class PhysicalStoreListing(
    @PrimaryKey val locationId: Long,
    val timestamp: Long,
    val chainId: Long,
    val chainImageUrl: String,
    val chainName: String,
    val hasWalkinBonus: Boolean,
    val linkedCardPriceHighlight: Boolean,
    val latitude: Double,
    val longitude: Double,
    val purchaseKickAmountText: String?,
    val receiptKickAmountText: String,
    val scanKickAmount: Int,
    val walkinKickAmount: Int,
    var lastKnownDistance: Float,
    val countdownBonusWalkinKicks: Int?,
    val countdownBonusScanMultiplier: Float?,
    val bonusWalkinKicksAvailable: Boolean,
)
