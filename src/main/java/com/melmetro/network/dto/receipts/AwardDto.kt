/*
 * Defines the sealed award payload, whose only variant carries currency, precision and amount, and
 * maps it onto Award2.
 */
package com.melmetro.network.dto.receipts

import com.melmetro.models.receipts.Currency
import com.squareup.moshi.JsonClass

import dorlavel.Award2

sealed class AwardDto(val type: AwardType) {
    @JsonClass(generateAdapter = true)
    data class CurrencyAward(
        val currency: Currency,
        val precision: Int,
        val amount: Int,
    ) : AwardDto(AwardType.CurrencyAward)
}

/**
 * The when must be exhaustive, so each new AwardDto subclass needs a branch here.
 */
fun AwardDto.toAward(): Award2 {
    return when (this) {
        is AwardDto.CurrencyAward -> Award2.CurrencyAward(currency, precision, amount)
    }
}
