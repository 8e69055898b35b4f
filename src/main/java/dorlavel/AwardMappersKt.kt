/*
 * Copies currency, precision and amount unchanged between AwardEntity and Award2; toAwardEntity
 * needs a new branch for each new Award2 subclass.
 */
package dorlavel

fun AwardEntity.toCurrencyAward(): Award2 {
    return Award2.CurrencyAward(
        currency = currency,
        precision = precision,
        amount = amount,
    )
}

fun Award2.toAwardEntity(): AwardEntity {
    return when (val award = this) {
        is Award2.CurrencyAward -> AwardEntity(
            currency = award.currency,
            precision = award.precision,
            amount = award.amount
        )
    }
}
