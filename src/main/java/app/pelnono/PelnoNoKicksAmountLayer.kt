/*
 * Immutable data holder whose six fields all have defaults, so it can be built without arguments
 * and changed field by field with copy().
 */
package app.pelnono

data class PelnoNoKicksAmountLayer(
    val senderPelnoNoKicksV2: Int = 2,
    val receiverPelnoNoKicksV2: Int = 2,
    val bonusAmountType: BonusAmountType = BonusAmountType.FixedBonusType,
    val numberOfKicksReceiverMustEarnToGetBonus: Int = 10,
    val numberOfDaysBeforeActivationExpires: Int = 7,
    val inviteRewardCap: Int = 100,
)
