/*
 * Lists the award kinds, and CurrencyAward is its only constant.
 */
package com.melmetro.network.dto.receipts

enum class AwardType {
    CurrencyAward
}
