/*
 * Keeps one observable slot per merchant lookup result, each a MutableStateFlow starting at null,
 * plus a slot for the match type winner. The value accessors read each flow's current value, and
 * asList gathers the non-null lookup results. Because the properties are var, a whole flow can be
 * swapped out, and collectors of the old flow then miss values set on the new one.
 */
package com.microblink.internal.merchant.dto

import kotlinx.coroutines.flow.MutableStateFlow

/**
 *  Each type of Merchant Lookup is represented by a Merchant representation.
 *  This class is used to store values returned from each lookup identifier
 */

data class MerchantStore(
        var matchTypeWinner: MutableStateFlow<Merchant.MatchTypeWinner?> = MutableStateFlow(null),
        var logoMerchant: MutableStateFlow<Merchant.LogoMerchant?> = MutableStateFlow(null),
        var taxIdMerchant: MutableStateFlow<Merchant.TaxIdMerchant?> = MutableStateFlow(null),
        var phoneMerchant: MutableStateFlow<Merchant.PhoneMerchant?> = MutableStateFlow(null),
        var csvMerchant: MutableStateFlow<Merchant.CSVMerchant?> = MutableStateFlow(null),
        var rawTextBasedLookup: MutableStateFlow<Merchant.RawTextBasedLookup?> = MutableStateFlow(null),
        var productLookupMerchant: MutableStateFlow<Merchant.ProductLookupMerchant?> = MutableStateFlow(null),
        var longTailMerchant: MutableStateFlow<Merchant.LongTailMerchant?> = MutableStateFlow(null)
) {
    /**
     * The order is fixed: logo, tax id, phone, CSV, raw text, product lookup, long tail.
     * matchTypeWinner is never included, and the list is empty when every slot is null.
     */
    fun asList(): List<Merchant> {
        val list: MutableList<Merchant> = ArrayList()
        logoMerchantValue()?.let {
            list.add(it)
        }
        taxIdMerchantValue()?.let {
            list.add(it)
        }
        phoneMerchantValue()?.let {
            list.add(it)
        }
        csvMerchantValue()?.let {
            list.add(it)
        }
        rawTextBasedLookupValue()?.let {
            list.add(it)
        }
        productLookupMerchantValue()?.let {
            list.add(it)
        }
        longTailMerchantValue()?.let {
            list.add(it)
        }
        return list
    }

    fun csvMerchantValue(): Merchant.CSVMerchant? = csvMerchant.value

    fun logoMerchantValue(): Merchant.LogoMerchant? = logoMerchant.value

    fun longTailMerchantValue(): Merchant.LongTailMerchant? = longTailMerchant.value

    /**
     * A snapshot of the current value only, so later changes to the flow are not seen.
     */
    fun matchTypeWinnerValue(): Merchant.MatchTypeWinner? = matchTypeWinner.value

    fun phoneMerchantValue(): Merchant.PhoneMerchant? = phoneMerchant.value

    fun productLookupMerchantValue(): Merchant.ProductLookupMerchant? = productLookupMerchant.value

    fun rawTextBasedLookupValue(): Merchant.RawTextBasedLookup? = rawTextBasedLookup.value

    fun taxIdMerchantValue(): Merchant.TaxIdMerchant? = taxIdMerchant.value
}
