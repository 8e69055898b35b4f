package bonuslayer

import app.pelnono.BonusAmountType
import app.pelnono.PelnoNoKicksAmountLayer
import com.melmetro.app.fetchers.api.skapi.ClientFlags

/**
 * The invite bonus values from the client flags; a flag the server did not send keeps the layer's
 * default.
 */
fun buildPelnoNoKicksAmountLayer(flags: ClientFlags): PelnoNoKicksAmountLayer {
    val defaults = PelnoNoKicksAmountLayer()
    return PelnoNoKicksAmountLayer(
        senderPelnoNoKicksV2 = flags.senderPelnoNoKicksV2 ?: defaults.senderPelnoNoKicksV2,
        receiverPelnoNoKicksV2 = flags.receiverPelnoNoKicksV2 ?: defaults.receiverPelnoNoKicksV2,
        bonusAmountType = flags.bonusAmountType?.let { BonusAmountType.fromValue(it) }
            ?: defaults.bonusAmountType,
        numberOfKicksReceiverMustEarnToGetBonus = flags.numberOfKicksReceiverMustEarnToGetBonus
            ?: defaults.numberOfKicksReceiverMustEarnToGetBonus,
        numberOfDaysBeforeActivationExpires = flags.numberOfDaysBeforeActivationExpires
            ?: defaults.numberOfDaysBeforeActivationExpires,
        inviteRewardCap = flags.inviteRewardCap ?: defaults.inviteRewardCap,
    )
}
