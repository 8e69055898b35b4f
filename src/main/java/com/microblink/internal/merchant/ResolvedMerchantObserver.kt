/*
 * Copies resolved merchants from the store's logo and phone flows into the receipt, with one
 * collector launched per flow in the given scope. A logo merchant sets the receipt's logo merchant
 * and its banner id even when that id is -1. A phone merchant sets only the banner id, and only
 * when it is not -1.
 */
package com.microblink.internal.merchant

import com.microblink.Receipt
import com.microblink.internal.merchant.dto.MerchantStore
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Observes merchant resolutions and updates the receipt with the resolved merchant details.
 */
internal class ResolvedMerchantObserver(
    private val coroutineScope: CoroutineScope,
    private val store: MerchantStore,
    private val receipt: Receipt
) {

    private fun updateReceiptBannerId(bannerId: Int) {
        if (bannerId != -1) receipt.detectedBannerId(bannerId)
    }

    fun observeMerchantResolutions() {
        coroutineScope.launch {
            store.logoMerchant.collect {
                if (it != null) {
                    receipt.logoMerchant(it)
                    receipt.detectedBannerId(it.bannerId)
                }

            }
        }
        coroutineScope.launch {
            store.phoneMerchant.collect {
                if (it != null) {
                    updateReceiptBannerId(it.bannerId)
                }
            }
        }

    }
}
