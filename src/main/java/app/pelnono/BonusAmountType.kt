/*
 * Maps an integer code to a bonus type: 2 gives percent, and every other value, including unknown
 * ones, gives fixed.
 */
package app.pelnono

sealed class BonusAmountType {
    object FixedBonusType : BonusAmountType()
    object PercentBonusType : BonusAmountType()

    companion object {
        fun fromValue(value: Int): BonusAmountType = when (value) {
            2 -> PercentBonusType
            else -> FixedBonusType
        }
    }
}
